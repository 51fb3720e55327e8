/*
 * Tests snapping times to a five-minute grid, with and without subtracting half a step.
 */
package rs.zendenix.icmynet.utility.shared;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

	private static final int FIVE_MINUTES = 300000;

	private static final long NOON = 1765540800000L; // a round hour

	@Test
	public void ceilsAndRoundsToTheGrid() {
		Date at031 = new Date(NOON + 190000); // 12:03:10
		assertEquals(NOON + FIVE_MINUTES, DateUtils.ceilDate(at031, FIVE_MINUTES).getTime());
		// A time already on the grid ceils to itself; NOON is a multiple of 300000.
		assertEquals(NOON, DateUtils.ceilDate(new Date(NOON), FIVE_MINUTES).getTime());
		assertEquals(NOON + FIVE_MINUTES / 2, DateUtils.ceilAndSubtract(at031, FIVE_MINUTES, FIVE_MINUTES / 2).getTime());
		// 2:20 past is under half a step, so it rounds down to NOON before 150000 ms is
		// subtracted; 3:10 rounds up instead.
		assertEquals(NOON - FIVE_MINUTES / 2, DateUtils.roundAndSubtract(new Date(NOON + 140000), FIVE_MINUTES, FIVE_MINUTES / 2).getTime());
		assertEquals(NOON + FIVE_MINUTES / 2, DateUtils.roundAndSubtract(at031, FIVE_MINUTES, FIVE_MINUTES / 2).getTime());
	}
}
