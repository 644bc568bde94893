package jp.co.jalmevik.android.plugin.usersetting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.jalmevik.android.plugin.R;

/**
 * リモート通知を行うクラス.
 */
public class RemoteNotification {

	/** 通知 ID. */
    private static final int NOTIFY_ID = 0x1001;

    /**
     * リモート通知を送信する.
     * @param context コンテキスト
     * @param clazz アクティビティのクラス
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param ticker ティッカー文字列
     * @param eventcnt 通知数
     * @param showLight 通知をライトで表現する場合は true, しなければ false
     * @param vibrate バイブレーションを行う場合は true, しないなら false
     */
    public static void sendNotification(Context context, Class<?> clazz, String title, String message, String ticker, int eventcnt, boolean showLight, boolean vibrate) {

        // Every call posts under the same NOTIFY_ID, so a new notification replaces the one still
        // shown instead of adding a second one.
        NotificationManager nm = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        //icon
        Notification no = new Notification(R.drawable.app, "", System.currentTimeMillis());
        //icon
        no.icon = R.drawable.app;
        //ticker
        no.tickerText = ticker;

        //set time
        no.when = System.currentTimeMillis();
        // eventcnt is passed through unchanged as the event count of the notification.
        no.number = eventcnt;

        //AutoCancel
        no.flags |= Notification.FLAG_AUTO_CANCEL;

        if(showLight) {
            //show LED
            no.flags |= Notification.FLAG_SHOW_LIGHTS;
            // Opaque cyan, in ARGB byte order.
            no.ledARGB = 0xff00ffff;
            // The light blinks 500 ms on and 500 ms off.
            no.ledOnMS = 500;
            no.ledOffMS = 500;
        }

        //Vibration
        if(vibrate) {
            // The first value is a wait and later values alternate on and off, in ms: wait 100,
            // then three 200 ms pulses, pause 1000, two pulses, pause 1000, one pulse, 3700 ms in
            // all.
            no.vibrate = new long[] { 100, 200, 200, 200, 200, 200, 1000, 200, 200, 200, 1000, 200 };
        }

        //set informations
        Intent intent = new Intent(context, clazz);
        // With request code 0 and no flags, calls for the same activity class get back the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        no.setLatestEventInfo(context, title, message, pendingIntent);

        //notification
        nm.notify(NOTIFY_ID, no);
    }
}
