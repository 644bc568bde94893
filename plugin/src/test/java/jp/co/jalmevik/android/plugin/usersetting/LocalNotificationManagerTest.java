/*
 * Tests the local notification path through MainActivity. setLocalNotification takes Unity's JSON
 * list, schedules one AlarmManager alarm per computed time and saves the list in the "plugin"
 * preferences under "local_notification". A fired alarm posts its notification. Remove calls
 * cancel alarms and rewrite the saved text, and a BOOT_COMPLETED broadcast schedules the saved
 * list again. Most calls are followed by idling the main looper so posted work has run before
 * alarms are counted.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.jalmevik.android.plugin.R;
import jp.co.jalmevik.android.plugin.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
	private MainActivity activity;
	private AlarmManager alarms;
	/**
	 * Trigger time in milliseconds of the first notification set by setNotifications, a whole
	 * minute four to five minutes ahead.
	 */
	private long target;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// initPlugin runs before any notification call; the same arguments are used in the other
		// activity tests.
		activity.initPlugin(false, "app", "Game", "127.0.0.1", "a@b.c", activity.getPackageName(), "Game");
		alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		// Adding five minutes and then zeroing seconds and milliseconds gives a whole minute; at
		// 10:17:42.300 this yields 10:22:00.000.
		calendar.add(Calendar.MINUTE, 5);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		target = calendar.getTimeInMillis();
	}

	/** Unity's call: the i-th id daily at i minutes after the target minute, in the window [now - 1 day, now + 1 hour]. */
	private void setNotifications(String... ids) throws Exception {
		Calendar t = Calendar.getInstance();
		long now = System.currentTimeMillis() / 1000;
		JSONArray list = new JSONArray();
		for (String id : ids) {
			// list.length() is the number of entries already added, so the first id gets target,
			// the second target plus 60000 ms, and so on.
			t.setTimeInMillis(target + list.length() * 60000L);
			// repeat is "minute|hour|*|month|*" built from that time, with 1 added because
			// Calendar.MONTH counts from 0. The window from a day ago to an hour ahead also holds
			// yesterday's occurrence, which is already past. The tests expect one alarm per id,
			// the upcoming one.
			list.put(new JSONObject().put("id", id).put("title", "Title " + id).put("body", "Body").put("start", now - 86400).put("end", now + 3600)
					.put("repeat", t.get(Calendar.MINUTE) + "|" + t.get(Calendar.HOUR_OF_DAY) + "|*|" + (t.get(Calendar.MONTH) + 1) + "|*"));
		}
		activity.setLocalNotification(new JSONObject().put("notifications", list).toString());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
		return shadowOf(alarms).getScheduledAlarms();
	}

	private String saved() {
		// Raw saved list, or null when nothing was ever written.
		return activity.getSharedPreferences("plugin", 0).getString("local_notification", null);
	}

	@Test
	public void anAlarmPostsItsNotificationAndTheOtherNotificationCanStillBeRemoved() throws Exception {
		setNotifications("raid", "daily");
		assertEquals(2, scheduled().size());
		// The first alarm is "raid", at exactly target; "daily" is second, one minute later.
		assertEquals(target, scheduled().get(0).triggerAtTime);
		assertTrue(saved().contains("daily"));

		// Firing the second alarm's PendingIntent by hand stands for the alarm going off; it must
		// post "Title daily" and leave only raid's alarm scheduled.
		scheduled().get(1).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.app, notification.icon);
		assertEquals("Title daily", shadowOf(notification).getContentTitle());
		// Tapping the notification must open MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, scheduled().size());

		// Removing the alarm that has not fired must still cancel it after the other one was
		// consumed.
		activity.removeLocalNotification("raid");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scheduled().size());
	}

	@Test
	public void removeOneOrAllCancelsTheAlarmsAndUpdatesThePreferences() throws Exception {
		setNotifications("a");
		// After "a" is removed, an empty id and an unknown id must be accepted without error and
		// leave nothing scheduled. The saved value becomes "" rather than null.
		activity.removeLocalNotification("a");
		activity.removeLocalNotification("");
		activity.removeLocalNotification("unknown");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scheduled().size());
		assertEquals("", saved());

		setNotifications("b");
		// No looper idle follows, so removeAllLocalNotification has to cancel alarms and clear the
		// preference before it returns.
		activity.removeAllLocalNotification();
		assertEquals(0, scheduled().size());
		assertEquals("", saved());
	}

	@Test
	public void afterARebootTheSavedNotificationsAreSetAgainAndRemoveAllCancelsThem() throws Exception {
		setNotifications("1", "2");
		// Iterating over a copy keeps the cancels from changing the list being walked; this
		// empties AlarmManager as a reboot would.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(scheduled())) {
			alarms.cancel(alarm.operation);
		}
		// Only the saved preference remains, so the boot receiver must rebuild both alarms from
		// it, the first again at target.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, scheduled().size());
		assertEquals(target, scheduled().get(0).triggerAtTime);

		activity.removeAllLocalNotification();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scheduled().size());
	}

	@Test
	public void aDailyNotificationOverTheNewYearGetsAnAlarmEachDay() throws Exception {
		Calendar start = Calendar.getInstance();
		// December 20 at 00:00:00 of this year, moved to next year if it has passed, so the window
		// always lies ahead.
		start.set(start.get(Calendar.YEAR), Calendar.DECEMBER, 20, 0, 0, 0);
		if (start.getTimeInMillis() < System.currentTimeMillis()) {
			start.add(Calendar.YEAR, 1);
		}
		long from = start.getTimeInMillis() / 1000;
		// The end is 31 days minus one second after the start, December 20 through January 19 at
		// 23:59:59. That is 12 December days and 19 January days, so a daily 09:00 repeat with any
		// month must give 31 alarms across the year change.
		activity.setLocalNotification(new JSONObject().put("notifications", new JSONArray().put(new JSONObject().put("id", "daily")
				.put("title", "T").put("body", "B").put("start", from).put("end", from + 31 * 86400 - 1).put("repeat", "0|9|*|*|*"))).toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31, scheduled().size());
	}

	@Test
	public void aNotificationWithAnEmptyOrUnsetIdIsNotSet() throws Exception {
		// One entry has an empty id and the other none; despite valid repeats, neither may be
		// scheduled.
		activity.setLocalNotification("{\"notifications\":[{\"id\":\"\",\"repeat\":\"0|9|*|*|*\"},{\"repeat\":\"0|9|*|*|*\"}]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, scheduled().size());
	}
}
