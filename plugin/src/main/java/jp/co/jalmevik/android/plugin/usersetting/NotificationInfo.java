package jp.co.jalmevik.android.plugin.usersetting;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.CronTimeUtils;
import unnamed.JsonUtils;
import unnamed.UrlAnalysis;

/**
 * ローカル通知の時間を cron の文字列フォーマットから変換し格納するクラス.
 */
public class NotificationInfo {

	/** 通知ID. */
	public String id;

	/** 通知タイトル文字列. */
	public String title;

	/** 通知ボディ文字列. */
	public String body;

	/** 通知開始時間. */
	public Long start;

	/** 通知終了時間. */
	public Long end;

	/** 通知リピート時間. */
	public String repeat;

	/** cron 形式の各項目(分・時・日・月・週). */
	public String[] date;

	/** 通知時刻(ミリ秒)のリスト. */
	public ArrayList<Long> when; //creating by date.

	/**
	 * 一時カレンダーに時・分を設定した Calendar を作成する.
	 * @param minutes 分指定.
	 * @param hours 時間指定.
	 * @param calendars 日付の決まった Calendar のリスト.
	 * @return 作成した Calendar のリスト
	 */
	private static ArrayList<Calendar> createTempCalendars(int[] minutes, int[] hours, ArrayList<Calendar> calendars) {

		// 作成された Calendar オブジェクトのリスト.
        ArrayList<Calendar> calendarsList = new ArrayList<Calendar>();

        Calendar calendar;
        // Unequal lengths pair every hour with every minute. Equal lengths pair by index, e.g.
        // minutes {0,30} with hours {9,18} give 9:00 and 18:30 only.
        if(minutes.length != hours.length) {
            for(int i = 0; i < calendars.size(); i++) {
                for(int hour : hours ) {
                    for(int minute : minutes ) {
                        calendar = Calendar.getInstance(TimeZone.getDefault());
                        // Clearing zeroes seconds and milliseconds so times fall on the minute.
                        calendar.clear();
                        calendar.set(calendars.get(i).get(Calendar.YEAR), calendars.get(i).get(Calendar.MONTH), calendars.get(i).get(Calendar.DATE), hour, minute);
                        calendarsList.add(calendar);
                    }
                }
            }
        } else {
            for(int i = 0; i < calendars.size(); i++) {
                for(int j = 0; j < hours.length; j++) {
                    calendar = Calendar.getInstance(TimeZone.getDefault());
                    calendar.clear();
                    calendar.set(calendars.get(i).get(Calendar.YEAR), calendars.get(i).get(Calendar.MONTH), calendars.get(i).get(Calendar.DATE), hours[j], minutes[j]);
                    calendarsList.add(calendar);
                }
            }
        }

        return calendarsList;
	}

    /**
     * 日・月・週の指定から、曜日の合う日付の Calendar を作成する.
     * @param days 日指定.
     * @param months 月指定.
     * @param weeks 週指定.
     * @param firstYear 最初の年.
     * @param lastYear 最後の年.
     * @return 作成した Calendar のリスト
     */
	private static ArrayList<Calendar> createTempCalendars(int[] days, int[] months, int[] weeks, int firstYear, int lastYear) {

		// 作成された Calendar オブジェクトのリスト.
        ArrayList<Calendar> ret = new ArrayList<Calendar>();

        // Calendar オブジェクト 1 つ.
        Calendar cal = null;

        // 作成された Calendar の曜日 (DAY_OF_WEEK - 1). SUNDAY = 0, MONDAY = 1, ...,
        // SATURDAY = 6
        int dow = 0;

        // The checks below treat months as 1-based. A date is kept only when both its day and its
        // weekday are listed.
        for (int year = firstYear; year <= lastYear; year++)
        for (int month : months) {
            for (int dayIndex = 0; dayIndex < days.length; dayIndex++) {
                int day = days[dayIndex];
                // Example: 2024 allows day 29 in month 2, and 2023 does not. Days over 31 are not
                // checked here.
                if (month == 2 && day > (new GregorianCalendar().isLeapYear(year) ? 29 : 28)) // 2 月.
                    continue;
                else if ((month == 4 || month == 6 || month == 9 || month == 11) && day > 30) // 30 日までの月.
                    continue;

                // calendar ver.
                cal = CronTimeUtils.createCalendar(day, month);
                cal.set(Calendar.YEAR, year);

                // DayOfWeek 取得.
                // SUNDAY = 1, MONDAY = 2, TUESDAY = 3, WEDNESDAY = 4,
                // THURSDAY = 5, FRIDAY = 6, SATURDAY = 7
                dow = (cal.get(Calendar.DAY_OF_WEEK) - 1);

                // 週指定とマッチするかどうか.
                for (int weekIndex = 0; weekIndex < weeks.length; weekIndex++) {

                    if (dow == weeks[weekIndex]) {
                        // break adds each date once even if its weekday is listed twice. Repeated
                        // days are still added twice.
                        ret.add(cal); // 指定可能であれば追加.
                        break;
                    }
                }
            }
        }
        return ret;
	}

	/**
	 * Cron 記法から作成した配列を Calendar ミリ秒のリストに変換.
	 * @param start 開始時間
	 * @param end 終了時間
	 * @param date 日時.
	 * @return ミリ秒のリスト
	 * @throws Exception
	 */
	private static ArrayList<Long> createWhen(Long start, Long end, String[] date) throws Exception {

		// ミリ秒.
		ArrayList<Long> ret = new ArrayList<Long>();

		// A start of 0 means from the client's current time.
		if(start == 0)
			start = CronTimeUtils.getClientTime();

		// 作成された Calendar オブジェクトのリスト.
        ArrayList<Calendar> tmps;

        // 分読み込み.
        int[] minutes = getDateAry(date[0]);
        // 時間読み込み.
        int[] hours = getDateAry(date[1]);
        // 日にち読み込み.
        int[] days = getDateAry(date[2]);
        // 月読み込み.
        int[] months = getDateAry(date[3]);
        // 週読み込み.
        int[] weeks = getDateAry(date[4]);

        tmps = createTempCalendars(days, months, weeks, yearOf(start), yearOf(end));
        tmps = createTempCalendars(minutes, hours, tmps);

        int length = tmps.size();

        for (int index = 0; index < length; index++) {

        	Calendar cal = tmps.get(index);

        	Long seconds = CronTimeUtils.getSecondsFromCalendar(cal);
        	// Bounds are inclusive and in seconds, while the list stores milliseconds.
        	if(seconds <= end && seconds >= start) {
        		ret.add(CronTimeUtils.getMilliSecondsFromCalendar(cal));
        	}
        }
        return ret;
	}

	/** The year of a time in seconds. */
	private static int yearOf(Long seconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Seconds to milliseconds, e.g. 1,700,000,000 gives 2023 in the default zone.
		calendar.setTimeInMillis(seconds * 1000);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Cron フォーマットの文字列から、時間を int 配列に格納する.
	 * @param str 分・時間・週・月・日
	 * @return 週・月・日の int 配列.
	 * @exception Exception
	 */
	private static int[] getDateAry(String str) throws Exception {
		int[] ret;
		// Only comma lists or a single number are accepted, e.g. "0,30" gives {0,30}. Anything
		// else throws NumberFormatException.
		if (str.indexOf(",") != -1) {
			// 配列
			String[] array = str.split(",");
			ret = new int[array.length];
			for (int index = 0; index < array.length; index++)
				ret[index] = Integer.parseInt(array[index]);
		} else {
			// 1つ
			ret = new int[1];
			ret[0] = Integer.parseInt(str);
		}
		return ret;
	}

	/**
	 * 文字列から NotificationInfo を生成する.
	 * @param data 文字列
	 * @return NotificationInfo Id が空の場合異常発生用.
	 */
	public static NotificationInfo parse(String data) {

		AppLogger.d("NotificationInfo", "NotificationInfo : " + data);

		NotificationInfo info = new NotificationInfo();

		try {

			Uri uri = Uri.parse(data);

			info.id = UrlAnalysis.getStringQueryParameter(uri, "id");
			info.title = UrlAnalysis.getStringQueryParameter(uri, "title");
			info.body = UrlAnalysis.getStringQueryParameter(uri, "body");

			info.start = UrlAnalysis.getLongQueryParameter(uri, "start");
			info.end = UrlAnalysis.getLongQueryParameter(uri, "end");
			info.repeat = UrlAnalysis.getStringQueryParameter(uri, "repeat");

			// 繰り返し情報の handle.
			String[] cronFields = info.repeat.split("\\|");
			int length = cronFields.length;
			info.date = new String[length];
			for (int index = 0; index < length; index++) {
				info.date[index] = CronTimeUtils.getCronDate(index, cronFields[index]);
			}
			// Any exception up to here leaves id empty as the failure signal.
			info.when = createWhen(info.start, info.end, info.date);

		} catch (Exception e) {

			AppLogger.e("NotificationInfo parse error ", "NotificationInfo Exception : " + e.getMessage());

			// ID を空にして異常を示す.
			info.id = "";
		}

		return info;
	}

	/**
	 * JSONObject を NotificationInfo に格納する.
	 * @param object JSONObject 形式の登録したい情報
	 * @return NotificationInfo
	 */
	public static NotificationInfo parse(JSONObject object) {

		NotificationInfo info = new NotificationInfo();

		try {
			info.id = JsonUtils.getString(object, "id");
			info.title = JsonUtils.getString(object, "title");
			info.body = JsonUtils.getString(object, "body");

			info.start = JsonUtils.getLong(object, "start");
			info.end = JsonUtils.getLong(object, "end");
			info.repeat = JsonUtils.getString(object, "repeat");

			// 繰り返し情報の handle.
			String[] cronFields = info.repeat.split("\\|");
			int length = cronFields.length;
			info.date = new String[length];
			for (int index = 0; index < length; index++) {
				info.date[index] = CronTimeUtils.getCronDate(index, cronFields[index]);
			}
			info.when = createWhen(info.start, info.end, info.date);

		} catch (Exception e) {

			AppLogger.e("NotificationInfo parse", "NotificationInfo Exception : " + e.getMessage());
			e.printStackTrace();

			// ID を空にして異常を示す.
			info.id = "";
		}

		return info;
	}
}
