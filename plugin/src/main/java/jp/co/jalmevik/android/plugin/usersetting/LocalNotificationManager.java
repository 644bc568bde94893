/*
 * Schedules, shows, cancels and persists local notifications through AlarmManager,
 * NotificationManager and a "plugin" SharedPreferences entry. init must run first: it fills the
 * static context, handler, system services and id map that every other method uses, and registers
 * a receiver for the alarm action. setNotification and removeNotification post their work to the
 * handler, which removes any entry with the same id and then sets alarms, so re-registering an id
 * replaces its times. Each firing time, truncated to whole seconds and converted to int, is both
 * the PendingIntent request code and the notification id, which lets cancel calls rebuild a
 * matching PendingIntent. onReceive shows the notification when an alarm fires and, on boot,
 * reschedules everything saved in preferences.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.plugin.R;
import jp.co.jalmevik.android.plugin.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.JsonUtils;

/**
 * ローカル通知処理クラス.
 */
public class LocalNotificationManager extends BroadcastReceiver {

	/**
	 * Every alarm broadcast uses this action. Cancelling matches on the action and request code,
	 * not on extras, so a cancel intent carrying fewer extras still finds the scheduled alarm.
	 */
	private static final String NOTIFY_ACTION       = "jp.co.jalmevik.poitto.intent.LocalNotificationAlarm";

	/**
	 * Holds the firing time in milliseconds as a decimal string, which onReceive parses back with
	 * Long.valueOf.
	 */
	private static final String NOTIFY_WHEN         = "NotifyWhen";

	private static final String NOTIFY_TITLE        = "NotifyTitle";
	private static final String NOTIFY_MSG          = "NotifyMessage";
	private static final String NOTIFY_SHOWLIGHT    = "NotifyShowLight";
	private static final String NOTIFY_VIBRATE      = "NotifyVibrate";
	private static final String NOTIFY_EVENTCNT     = "NotifyEventCnt";
	/**
	 * Key, inside the "plugin" preferences file, of a JSON object that maps each id to the string
	 * form of getNotification's result, or "" when nothing is registered.
	 */
	private static final String PREF_LOCALNOTIFY    = "local_notification";

	/**
	 * Shared by every static method. init sets it, and onReceive overwrites it with the receiver's
	 * context.
	 */
	private static Context mContext;

	/** ハンドラー. */
	private static Handler mHandler;

	/** 通知ID と通知情報のマップ. */
	private static HashMap<String, NotificationInfo> mNotificationIdMap;

	/** 通知処理. */
	private static NotificationManager mNotificationManager;

	/** 通知アラーム管理. */
    private static AlarmManager mAlarmManager;

    /**
     * ローカル通知を作成する.
     * 
     * @param when 通知発生時刻
     * @param title 通知タイトル文字列
     * @param message 通知メッセージ文字列
     * @param eventcnt 通知数
     * @param showLight LEDを点灯するときはtrue、しないときはfalse
     * @param vibrate バイブレーションすればtrue、しなければfalse
     * @param contentIntent ステータスバーをタップしたときに発行される PendingIntent
     * @return 作成した通知
     */
	public static Notification createLocalNotification(Long when, String title, String message, int eventcnt, boolean showLight, boolean vibrate, PendingIntent contentIntent) {

		// Requires mContext to be set by init or onReceive, because setLatestEventInfo below uses
		// it.
		Notification no = new Notification(R.drawable.app, title, when);

		no.icon = R.drawable.app;
		no.number = eventcnt;

		//AutoCancel
		no.flags |= Notification.FLAG_AUTO_CANCEL;

		if(showLight) {
			//show LED
			no.flags |= Notification.FLAG_SHOW_LIGHTS;
			// ARGB, so the leading ff makes the LED colour fully opaque. It blinks 500 ms on and
			// 500 ms off.
			no.ledARGB = 0xff00ffff;
			no.ledOnMS = 500;
			no.ledOffMS = 500;
		}

		//Vibration
		if(vibrate) {
			// Alternating off and on durations in milliseconds, beginning with a 100 ms wait
			// before the first buzz.
			no.vibrate = new long[] { 100, 200, 200, 200, 200, 200, 1000, 200, 200, 200, 1000, 200 };
		}

		//set informations
		no.setLatestEventInfo(mContext, title, message, contentIntent);

		return no;
	}

    /**
     * 通知情報を取得する.
     * 
     * @param id 通知ID
     * @return 通知情報JSONObject
     */
	public static JSONObject getNotification(String id) {

		// Returns null for an unknown id. saveNotificationToPreference only asks for ids taken
		// from the map, so it always gets an object.
		if(!isIdExist(id)) {
			return null;
		}

		JSONObject o = new JSONObject();
		JSONArray notifications = new JSONArray();

		try {
			NotificationInfo info = mNotificationIdMap.get(id);
			String title = info.title;
			String body = info.body;

			ArrayList<Long> whenList = info.when;
			int count = whenList.size();
			// Produces one entry per firing time, repeating id, title and body. For example, two
			// times give {"notifications":[{id,title,body,time:t1},{id,title,body,time:t2}]}, and
			// an empty time list gives an empty array.
			for(int i = 0; i < count; i++) {
				JSONObject noteObj = new JSONObject();
				noteObj.put("id", id);
				noteObj.put("title", title);
				noteObj.put("body", body);
				noteObj.put("time", whenList.get(i));

				notifications.put(noteObj);
			}

			o.put("notifications", notifications);

			AppLogger.d("LocalNotificationManager", "getNotification : " + notifications.toString());

		} catch(Exception e) {
			AppLogger.e("LocalNotificationManager", "getNotification Exception : " + e.toString());
			return null;
		}

		return o;
	}

    /**
     * 初期化する.
     * 通知のときに必要な各種情報を取得する.
     * 
     * @param context コンテキスト
     * @param handler ハンドラー
     */
	public static void init(Context context, Handler handler) {

		// Every later call depends on these statics, so this must run before any set or remove.
		// Calling it again replaces the map and drops entries held only in memory.
		LocalNotificationManager.mContext = context;
		LocalNotificationManager.mHandler = handler;

		//通知処理
		mNotificationManager =
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        //通知アラーム管理
        mAlarmManager = (AlarmManager)LocalNotificationManager.mContext.getSystemService(Context.ALARM_SERVICE);

        mNotificationIdMap = new HashMap<String, NotificationInfo>();

    	//BroadcastReceiver動的登録
    	IntentFilter intentFilter = new IntentFilter(NOTIFY_ACTION);
    	// A fresh instance registered on the application context, so alarms fire while the process
    	// is alive without relying on this caller's lifetime.
    	BroadcastReceiver notificationReceiver = new LocalNotificationManager();
    	LocalNotificationManager.mContext.getApplicationContext().registerReceiver(notificationReceiver, intentFilter);
	}

    /**
     * ID が存在するかを判定する
     * 
     * @param id 通知ID
     * @return 存在すれば true, しなければ false.
     */
	private static boolean isIdExist(String id) {

		// Throws NullPointerException if neither init nor onReceive has created the map.
		if (mNotificationIdMap.containsKey(id)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 全ての登録してあるLocalNotificationをクリアする.
	 */
	public static void removeAllNotification() {

		AppLogger.d("LocalNotificationManager", "removeAllNotification");

		try {

			// Reads the persisted JSON rather than the in-memory map, so it can also cancel alarms
			// that were saved earlier but never loaded into this process.
			SharedPreferences settings = mContext.getSharedPreferences("plugin", Context.MODE_PRIVATE);
			String localNotifyPref = settings.getString(PREF_LOCALNOTIFY, "");

			if(!localNotifyPref.equals("")) {
				JSONObject jsonObject = new JSONObject(localNotifyPref);
				Iterator<?> it = jsonObject.keys();
				while(it.hasNext()) {
					String key = it.next().toString();
					String value = jsonObject.get(key).toString();
					JSONObject object = new JSONObject(value);
					JSONArray notifications = JsonUtils.getJSONArray(object, "notifications");
					for (int i = 0; i < notifications.length(); i++) {

						JSONObject obj = (JSONObject)notifications.get(i);
						Long when = JsonUtils.getLong(obj, "time");
						// Seconds truncated from milliseconds, converted through a string;
						// Integer.valueOf throws NumberFormatException if the value exceeds the
						// int range. For example, 1700000000123 ms gives 1700000000, which is
						// below 2147483647.
						int whenSecInt = Integer.valueOf(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(when)));

						Bundle bundle = new Bundle();
						Intent intent = new Intent(NOTIFY_ACTION);
						String whenStr = String.valueOf(when);
						bundle.putString(NOTIFY_WHEN, whenStr);
						intent.putExtras(bundle);
						// Rebuilds the scheduled PendingIntent only to identify it. Flags 0
						// returns the existing one when action and request code match.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, whenSecInt, intent, 0);

						//Cancel notification
						mNotificationManager.cancel(whenSecInt);
						//Cancel Alarm
						mAlarmManager.cancel(pendingIntent);

						AppLogger.d("LocalNotificationManager", "removeAllNotification whenSecInt : " + whenSecInt);
					}
				}
			}
		} catch(Exception e) {
			// An exception stops the cancel loop, but the map is still cleared and the empty state
			// is still saved below.
			AppLogger.e("LocalNotificationManager", "removeAllNotification Exception : " + e.toString());
		}

		if(mNotificationIdMap != null) {
			mNotificationIdMap.clear();
		}

		saveNotificationToPreference();
	}

    /**
     * 通知を 1 つクリアするラッパ.
     * @param id クリアしたい通知のID
     */
	public synchronized static void removeNotification(final String id) {

		// Ignores null or empty ids instead of posting.
		if(TextUtils.isEmpty(id)) {
			return;
		}

		// Only the post is synchronized. The removal itself runs later on the handler's thread, in
		// posting order with setNotification work.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				removeNotificationAlarm(id);
			}
		});
	}

    /**
     * 通知を 1 つクリアする.
     * @param id クリアしたい通知のID
     */
	public static void removeNotificationAlarm(String id) {

		// An unknown id does nothing, so the remove-before-set step in setNotification is harmless
		// for new ids.
		if(!isIdExist(id)) {
			return;
		}

		//get this notification info
		NotificationInfo info = mNotificationIdMap.get(id);
		ArrayList<Long> whenList = info.when;
		int count = whenList.size();
		for(int i = 0; i < count; i++) {

			Long when = whenList.get(i);
			int whenSecInt = Integer.valueOf(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(when)));

			Bundle bundle = new Bundle();
			Intent intent = new Intent(NOTIFY_ACTION);

			String whenStr = String.valueOf(when);

			bundle.putString(NOTIFY_WHEN, whenStr);
			bundle.putString(NOTIFY_TITLE, info.title);
			bundle.putString(NOTIFY_MSG, info.body);
			bundle.putBoolean(NOTIFY_SHOWLIGHT, false);
			bundle.putBoolean(NOTIFY_VIBRATE, false);
			bundle.putInt(NOTIFY_EVENTCNT, 1);

			intent.putExtras(bundle);

			// Matches the alarm created in setLocalNotificationAlarm because both use the same
			// action and request code. The extras are rebuilt only for symmetry and do not affect
			// matching.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, whenSecInt, intent, 0);

			//cancel default notification.
			mNotificationManager.cancel(whenSecInt);

			//cancel alarm.
			mAlarmManager.cancel(pendingIntent);

			AppLogger.d("LocalNotificationManager", "removeNotificationAlarm, id : " + id + " when : " + whenSecInt);
		}

		// Removed only after every time has been cancelled, then persisted so a reboot does not
		// restore this id.
		mNotificationIdMap.remove(id);
		saveNotificationToPreference();
	}

    /**
     * 登録中の通知情報を JSON 文字列にしてプリファレンスに保存する.
     */
	private static void saveNotificationToPreference() {

		// The editor is committed synchronously at the end, so the stored JSON reflects the map as
		// soon as this returns.
		SharedPreferences settings = mContext.getSharedPreferences("plugin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// An empty or missing map writes "", which the readers in removeAllNotification and
		// onReceive treat as nothing stored.
		if(mNotificationIdMap != null && !mNotificationIdMap.isEmpty()) {

			HashMap<String, String> notificationJsonMap = new HashMap<String, String>();
			for(Map.Entry<String, NotificationInfo> entry : mNotificationIdMap.entrySet()) {

				String id = entry.getKey();

				//NotificationInfo -> JSONObject.
				JSONObject jsonObject = getNotification(id);
				// Each value is stored as a JSON string nested inside the outer object, so readers
				// must parse it a second time.
				notificationJsonMap.put(id, jsonObject.toString());
			}

			AppLogger.d("LocalNotificationManager", "saveNotificationToPreference, notificationJsonMap : " + notificationJsonMap.toString());

			//Save to preference
			editor.putString(PREF_LOCALNOTIFY, new JSONObject(notificationJsonMap).toString());

		} else {

			AppLogger.d("LocalNotificationManager", "saveNotificationToPreference, notificationJsonMap : " + "nothing");

			editor.putString(PREF_LOCALNOTIFY, "");
		}

		editor.commit();
	}

    /**
     * ローカル通知でアラームを設定する.
     * 
     * @param info 通知情報
     */
	public static void setLocalNotificationAlarm(NotificationInfo info) {

		// Each time in the list gets its own alarm whose request code is that time in whole
		// seconds. Two times in the same second share one PendingIntent, and the later call
		// replaces the earlier one's extras.
		ArrayList<Long> whenList = info.when;
		int count = whenList.size();
		for(int i = 0; i < count; i++) {

			Bundle bundle = new Bundle();
			Intent intent = new Intent(NOTIFY_ACTION);

			Long when = whenList.get(i);
			Long whenSecFullL = TimeUnit.MILLISECONDS.toSeconds(when);

			String whenStr = String.valueOf(when);
	        bundle.putString(NOTIFY_WHEN, whenStr);
			bundle.putString(NOTIFY_TITLE, info.title);
			bundle.putString(NOTIFY_MSG, info.body);
			bundle.putBoolean(NOTIFY_SHOWLIGHT, false);
			bundle.putBoolean(NOTIFY_VIBRATE, false);
			bundle.putInt(NOTIFY_EVENTCNT, 1);

			intent.putExtras(bundle);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Integer.valueOf(String.valueOf(whenSecFullL)), intent, 0);
			// Past times are skipped for scheduling but stay in the list, so they are still saved
			// and can later be cancelled.
			if(System.currentTimeMillis() < when) {
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
			}

			AppLogger.d("LocalNotificationManager", "setLocalNotificationAlarm, set whenSec : " + whenSecFullL);
		}

		// Stored even when no time was scheduled, replacing any entry with the same id.
		mNotificationIdMap.put(info.id, info);

		saveNotificationToPreference();
	}

	/**
	 * ローカル通知を設定する.
	 */
	public synchronized static void setNotification(final String notificationData) {

		// Null or empty data is dropped before anything is posted.
		if(TextUtils.isEmpty(notificationData)) {
			return;
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				//url -> NotificationInfo.
				NotificationInfo info = NotificationInfo.parse(notificationData);

				// parse sets the id to "" on any failure, so this check discards bad input.
				if(info.id.isEmpty()) {
					return;
				}

				//remove notification if duplicate.
				LocalNotificationManager.removeNotificationAlarm(info.id);
				//set notification.
				LocalNotificationManager.setLocalNotificationAlarm(info);
			}
		});
	}

    /**
     * ローカル通知を設定する.
     * @param notificationInfo 設定したいローカル通知情報
     */
	public synchronized static void setNotification(final NotificationInfo notificationInfo) {

		// notificationInfo and its id must be non-null, otherwise this throws NullPointerException
		// on the caller's thread.
		if(notificationInfo.id.isEmpty()) {
			return;
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				//remove notification if duplicate.
				LocalNotificationManager.removeNotificationAlarm(notificationInfo.id);
				//set notification.
				LocalNotificationManager.setLocalNotificationAlarm(notificationInfo);
			}
		});
	}

    /**
     * ローカル通知受け取り.
     */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Unlike the other methods, this one runs on whatever instance the system delivers to, so
		// it rebuilds the context and services itself before using them.
		Bundle bundle;

		String title;
		String message;
		boolean showLight;
		boolean vibrate;
		int eventcnt;

		Long when;
		int whenSecInt;

		AppLogger.d(this, "LocalNotificationManager onReceive intent.getAction() = " + intent.getAction());

		mContext = context;

		//通知処理
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        //通知アラーム管理
        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

        // The map is created only if missing, so entries already registered through init are kept.
        if(mNotificationIdMap == null) mNotificationIdMap = new HashMap<String, NotificationInfo>();

		try {
			// intent.getAction() being null throws NullPointerException here; the catch below logs
			// it.
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				// セットしたアラームされたローカル通知をロードしなおす.
				SharedPreferences settings = mContext.getSharedPreferences("plugin", Context.MODE_PRIVATE);
				String localNotifyPref = settings.getString(PREF_LOCALNOTIFY, "");

				if(!localNotifyPref.equals("")) {
					JSONObject jsonObject = new JSONObject(localNotifyPref);
					Iterator<?> it = jsonObject.keys();
					while(it.hasNext()) {
						String id = it.next().toString();
						String value = jsonObject.get(id).toString();
						JSONObject notification = new JSONObject(value);
						JSONArray notifications = JsonUtils.getJSONArray(notification, "notifications");

						// Title and body come only from the first element, because every element
						// repeats them. An empty array throws here, and the catch ends the restore
						// for all remaining ids.
						JSONObject notifyObj = (JSONObject)notifications.get(0);

						NotificationInfo notifyInfo = new NotificationInfo();
						notifyInfo.id = id;
						notifyInfo.title = JsonUtils.getString(notifyObj, "title");
						notifyInfo.body = JsonUtils.getString(notifyObj, "body");
						notifyInfo.when = new ArrayList<Long>();

						for (int i = 0; i < notifications.length(); i++) {
							JSONObject obj = (JSONObject)notifications.get(i);
							notifyInfo.when.add(JsonUtils.getLong(obj, "time"));
						}

						// Reschedules future times, re-adds the id and rewrites the preference.
						LocalNotificationManager.setLocalNotificationAlarm(notifyInfo);
					}
				}

			} else if (intent.getAction().equals(NOTIFY_ACTION)) {

				bundle = intent.getExtras();

				// The extras written when the alarm was set supply everything; the light and
				// vibrate values are always false and the count is always 1.
				when = Long.valueOf(bundle.getString(NOTIFY_WHEN));
				whenSecInt = Integer.valueOf(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(when)));
				title = bundle.getString(NOTIFY_TITLE);
				message = bundle.getString(NOTIFY_MSG);
				eventcnt = bundle.getInt(NOTIFY_EVENTCNT);
				showLight = bundle.getBoolean(NOTIFY_SHOWLIGHT);
				vibrate = bundle.getBoolean(NOTIFY_VIBRATE);

				//pending intent for creating notification.
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class), 0);

				// Using the firing second as the notification id lets removeNotificationAlarm
				// cancel this exact notification later.
				mNotificationManager.notify(whenSecInt, createLocalNotification(when, title, message, eventcnt, showLight, vibrate, contentIntent));

				//Cancel Alarm
                PendingIntent pendingIntent = PendingIntent.getBroadcast(LocalNotificationManager.mContext, whenSecInt, intent, 0);
				// Rebuilds the broadcast PendingIntent from the received intent with the same
				// request code and cancels it, so this alarm is not delivered again.
				mAlarmManager.cancel(pendingIntent);
			}
		} catch(Exception e) {
			AppLogger.e(this, "LocalNotificationRecieve Exception = " + e.toString());
		}
	}
}
