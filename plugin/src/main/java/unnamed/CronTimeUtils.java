/*
 * Expands cron-style field values into explicit comma-separated number lists and tracks the offset
 * between the device clock and a server-supplied clock, in whole epoch seconds. getCronDate turns
 * "*" into the full range of a field through cronFieldValues, and turns "a-b" into a range through
 * buildRange; any other value is returned unchanged. setServerTime records ServerTime and derives
 * DiffTime from getClientTime. getServerTime later adds DiffTime to the current device time, so
 * the offset only applies once setServerTime has run.
 */
package unnamed;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CronTimeUtils {

    /**
     * Last value passed to setServerTime, in seconds; zero or a negative value means no server
     * time is known.
     */
    public static Long ServerTime = 0L;
    /**
     * Server seconds minus device seconds at the moment setServerTime ran; for example, server
     * 1000 and device 990 give 10.
     */
    public static Long DiffTime = 0L;

    /**
     * The index follows cron field order: 0 minute, 1 hour, 2 day of month, 3 month, 4 day of
     * week; any other index yields "".
     */
    private static String cronFieldValues(int field) {
        String str = "";

        switch (field) {
        case 0:
            str = buildRange(0, 59);
            break;
        case 1:
            str = buildRange(0, 23);
            break;
        case 2:
            str = buildRange(1, 31);
            break;
        case 3:
            str = buildRange(1, 12);
            break;
        case 4:
            str = buildRange(0, 6);
            break;
        }

        return str;
    }

    /**
     * Both ends are inclusive, so buildRange(2, 5) gives "2,3,4,5"; a start greater than end gives
     * "".
     */
    private static String buildRange(int start, int end) {
        String r = "";

        if (start > end) {
            return r;
        }

        r = "" + start;

        for (int i = start + 1; i < end + 1; i++) {
            r += ("," + i);
        }

        return r;
    }

    /**
     * The month is 1-based here and is shifted to the 0-based Calendar.MONTH; year and time of day
     * keep their current values.
     */
    public static Calendar createCalendar(int day, int month) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar;
    }

    public static Long getClientTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return getSecondsFromCalendar(calendar);
    }

    /**
     * A range needs integers on both sides of the first "-": "3-x" throws NumberFormatException.
     * Lists such as "1,5" come back exactly as given.
     */
    public static String getCronDate(int field, String value) {
        String result = value;

        if (value.equals("*")) {
            result = cronFieldValues(field);
        } else if (value.indexOf("-") != -1) {
            String[] pieces = value.split("-");
            int start = Integer.parseInt(pieces[0]);
            int end = Integer.parseInt(pieces[1]);
            result = buildRange(start, end);
        }
        return result;
    }

    /**
     * date is in seconds and is multiplied by 1000 for the millisecond-based Timestamp.
     */
    public static String getFormatedTime(Long date, DateFormat dateFormat) {
        Timestamp ts = new Timestamp(date * 1000);
        return dateFormat.format(ts);
    }

    public static Long getMilliSecondsFromCalendar(Calendar calendar) {
        return calendar.getTimeInMillis();
    }

    /**
     * Truncates toward zero, so 1999 ms gives 1 second.
     */
    public static Long getSecondsFromCalendar(Calendar calendar) {
        return TimeUnit.MILLISECONDS.toSeconds(getMilliSecondsFromCalendar(calendar));
    }

    /**
     * Until setServerTime has stored a positive value, DiffTime is 0 and this returns the plain
     * device time.
     */
    public static Long getServerTime() {
        Long time = 0L;

        if (DiffTime != 0) {
            time = getClientTime() + DiffTime;
        } else {
            time = getClientTime();
        }

        return time;
    }

    public static void setServerTime(Long serverTime) {
        ServerTime = serverTime;
        // A non-positive server time clears the offset instead of computing one.
        if (ServerTime <= 0)
            DiffTime = 0L;
        else
            DiffTime = ServerTime - getClientTime();
    }
}
