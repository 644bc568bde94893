/*
 * Posts a notification directly through RemoteNotification.sendNotification with the application
 * context. It reads the notification back from the shadow NotificationManager by id 0x1001 and
 * checks the icon, ticker, number, title and lights flag.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import jp.co.jalmevik.android.plugin.R;
import jp.co.jalmevik.android.plugin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationTest {

	@Test
	public void sendNotificationPostsIt() {
		Context context = RuntimeEnvironment.getApplication();
		RemoteNotification.sendNotification(context, MainActivity.class, "Title", "Message", "Ticker", 2, true, true);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0x1001);
		assertEquals(R.drawable.app, notification.icon);
		assertEquals("Ticker", notification.tickerText);
		assertEquals(2, notification.number);
		assertEquals("Title", shadowOf(notification).getContentTitle());
		// Masking keeps only the lights bit, so other flags set on the notification do not affect
		// the comparison.
		assertEquals(Notification.FLAG_SHOW_LIGHTS, notification.flags & Notification.FLAG_SHOW_LIGHTS);
	}
}
