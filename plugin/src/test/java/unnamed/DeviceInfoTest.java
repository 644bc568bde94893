/*
 * Builds DeviceInfo from a Robolectric activity and checks that the root flag is the string "0"
 * and that the Android ID equals the one read from Settings.Secure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void deviceInfoCollectsTheIds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfo info = new DeviceInfo(activity);
		assertEquals("0", info.getIsRooted());
		assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), info.getAndroidId());
	}
}
