/*
 * Plain JUnit without Robolectric: CronTimeUtils keeps an offset DiffTime between server and
 * client clock. It also expands single cron fields into comma-separated value lists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CronTimeUtilsTest {

	@Test
	public void serverTimeIsClientTimeShiftedByTheStoredOffset() {
		CronTimeUtils.setServerTime(CronTimeUtils.getClientTime() + 600);
		// Both clocks are read separately, so a tolerance of 1 lets the clock tick between the two
		// calls.
		assertTrue(Math.abs(CronTimeUtils.getServerTime() - CronTimeUtils.getClientTime() - 600) <= 1);
		// Setting the server time to 0 resets the offset to 0 instead of storing minus the client
		// time, so server time equals client time again.
		CronTimeUtils.setServerTime(0L);
		assertEquals(Long.valueOf(0), CronTimeUtils.DiffTime);
		assertTrue(Math.abs(CronTimeUtils.getServerTime() - CronTimeUtils.getClientTime()) <= 1);
	}

	@Test
	public void cronFieldsExpand() {
		// Field index 4's star expands to 0 through 6, a range expands inclusively, a reversed
		// range gives "", and a list stays as given. Index 5's star gives "".
		assertEquals("0,1,2,3,4,5,6", CronTimeUtils.getCronDate(4, "*"));
		assertEquals("3,4,5", CronTimeUtils.getCronDate(1, "3-5"));
		assertEquals("", CronTimeUtils.getCronDate(1, "5-3"));
		assertEquals("1,15", CronTimeUtils.getCronDate(2, "1,15"));
		assertEquals("", CronTimeUtils.getCronDate(5, "*"));
	}
}
