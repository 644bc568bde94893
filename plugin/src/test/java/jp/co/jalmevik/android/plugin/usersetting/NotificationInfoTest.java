/*
 * Tests NotificationInfo.parse, which turns one JSON notification into its trigger times in
 * `when`, in milliseconds. The repeat is five fields "minute|hour|day|month|weekday" with "*",
 * lists and ranges, and it is bounded by start and end in seconds. Expected values come from at()
 * in the current year, so they follow the year the test runs in.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationInfoTest {

	/** Seconds of this year's date and time. */
	static long at(int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so at() always returns a whole minute; month is
		// taken 1-based and stored 0-based.
		calendar.clear();
		calendar.set(Calendar.getInstance().get(Calendar.YEAR), month - 1, day, hour, minute);
		return calendar.getTimeInMillis() / 1000;
	}

	static NotificationInfo parse(String repeat, long start, long end) throws Exception {
		return NotificationInfo.parse(new JSONObject().put("id", "n1").put("title", "T").put("body", "B")
				.put("start", start).put("end", end).put("repeat", repeat));
	}

	private static ArrayList<Long> seconds(NotificationInfo info) {
		ArrayList<Long> result = new ArrayList<Long>();
		// `when` is in milliseconds; dividing by 1000 makes it comparable with at()'s seconds.
		for (Long when : info.when) {
			result.add(when / 1000);
		}
		return result;
	}

	@Test
	public void starListAndRangeExpandOnTheMinute() throws Exception {
		// Star day and month over January 1 00:00 to January 2 23:59 give 09:00 on each of the two
		// days.
		assertEquals("[" + at(1, 1, 9, 0) + ", " + at(1, 2, 9, 0) + "]",
				seconds(parse("0|9|*|*|*", at(1, 1, 0, 0), at(1, 2, 23, 59))).toString());
		// The hour range 9-11 expands to three times on January 1.
		assertEquals("[" + at(1, 1, 9, 0) + ", " + at(1, 1, 10, 0) + ", " + at(1, 1, 11, 0) + "]",
				seconds(parse("0|9-11|1|1|*", at(1, 1, 0, 0), at(1, 1, 23, 59))).toString());
		// lists of minutes and hours of equal length pair up; otherwise every hour gets every minute
		assertEquals(2, parse("0,30|9,10|1|1|*", at(1, 1, 0, 0), at(1, 1, 23, 59)).when.size());
		// Two minutes against three hours do not pair up, so all combinations are made: 2 × 3 = 6.
		assertEquals(6, parse("0,30|9,10,11|1|1|*", at(1, 1, 0, 0), at(1, 1, 23, 59)).when.size());
	}

	@Test
	public void monthsWithoutThe31stAreSkipped() throws Exception {
		// Over a whole year, only January, March, May, July, August, October and December have a
		// 31st, giving 7.
		assertEquals(7, parse("0|9|31|*|*", at(1, 1, 0, 0), at(12, 31, 23, 59)).when.size());
	}

	@Test
	public void weekdayMustMatch() throws Exception {
		Calendar jan1 = Calendar.getInstance();
		jan1.setTimeInMillis(at(1, 1, 9, 0) * 1000);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 numbers the days from Sunday as 0;
		// (weekday + 1) % 7 is the next day and wraps Saturday 6 to 0.
		int weekday = jan1.get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals(1, parse("0|9|1|1|" + weekday, at(1, 1, 0, 0), at(1, 1, 23, 59)).when.size());
		assertEquals(0, parse("0|9|1|1|" + (weekday + 1) % 7, at(1, 1, 0, 0), at(1, 1, 23, 59)).when.size());
	}

	@Test
	public void timesOutsideStartAndEndAreLeftOut() throws Exception {
		// Start and end both equal to the occurrence still include it, so both bounds are
		// inclusive.
		assertEquals(1, parse("0|9|*|1|*", at(1, 10, 9, 0), at(1, 10, 9, 0)).when.size());
		// A window from 09:01 to 08:59 the next day misses both 09:00 occurrences.
		assertTrue(parse("0|9|*|1|*", at(1, 10, 9, 1), at(1, 11, 8, 59)).when.isEmpty());
	}

	@Test
	public void aRepeatThatDoesNotParseEmptiesTheId() throws Exception {
		// A non-numeric minute or too few fields leaves id "", which the manager treats as not to
		// be set.
		assertEquals("", parse("x|9|*|*|*", 0, 1).id);
		assertEquals("", parse("0|9", 0, 1).id);
	}
}
