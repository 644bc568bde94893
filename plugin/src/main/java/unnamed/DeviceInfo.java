/*
 * Reads a set of device identifiers once, in the constructor, and exposes them through getters.
 * ANDROID_ID comes from secure settings, the device and subscriber IDs from TelephonyManager, and
 * the MAC address from the current Wi-Fi connection info. The values are never refreshed after
 * construction.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    private String macAddress;
    private String androidId;
    private String imei;
    private String imsi;
    private String isRooted;

    public String getMacAdress(){
        return macAddress;
    }

    public String getAndroidId(){
        return androidId;
    }

    public String getIMEI(){
        return imei;
    }

    public String getIMSI(){
        return imsi;
    }

    public String getIsRooted(){
        return isRooted;
    }

    public DeviceInfo(Context context){
        collectDeviceIds(context);
    }

    private final void collectDeviceIds(Context context) {
        this.androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // getDeviceId and getSubscriberId need the READ_PHONE_STATE permission; no
        // SecurityException is caught here, so one would escape the constructor.
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.imei = telephonyManager.getDeviceId();
        this.imsi = telephonyManager.getSubscriberId();

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        this.macAddress = wifiInfo.getMacAddress();


        // Set only to the string "0"; no check feeds this value.
        this.isRooted = "0";
    }
}
