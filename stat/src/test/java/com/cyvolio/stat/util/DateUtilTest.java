/*
 * Checks DateUtil's date arithmetic, Monday-to-Sunday weeks, strict yyyy-MM-dd and two-digit hour
 * checks, concurrent calls, and signed versus unsigned day differences.
 */
package com.cyvolio.stat.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void addCarriesAcrossYearAndMonthEnds() throws Exception {
		assertEquals("2012-01-01", DateUtil.add("2011-12-31", "D", 1));
		// One month after January 31 gives the last day of February, 2011-02-28, rather than a day
		// in March; these tests use "D" for days and "m" for months.
		assertEquals("2011-02-28", DateUtil.add("2011-01-31", "m", 1));
		assertEquals("2010-12-31", DateUtil.addYear("2011-12-31", -1));
		assertEquals("2011-08-08", DateUtil.addWeek("2011-08-01", 1));
		// an unknown type leaves the date as it was
		assertEquals("2011-08-01", DateUtil.add("2011-08-01", "X", 5));
	}

	@Test
	public void weekOfADateRunsFromMondayToSunday() {
		// 2011-08-04 is a Thursday, so its week runs from Monday 2011-08-01 to Sunday 2011-08-07,
		// and that Sunday stays in the same week.
		assertArrayEquals(new String[] { "2011-08-01", "2011-08-07" },
				DateUtil.getCurrentWeekFirstAndLastDates("2011-08-04"));
		assertArrayEquals(new String[] { "2011-08-01", "2011-08-07" },
				DateUtil.getCurrentWeekFirstAndLastDates("2011-08-07"));
		assertEquals(DateUtil.getWeekNumOfYearDay("2011-08-01"), DateUtil.getWeekNumOfYearDay("2011-08-07"));
		// dayForWeek numbers Sunday as 0 even though the week ends on Sunday.
		assertEquals(0, DateUtil.dayForWeek("2011-08-07", "yyyy-MM-dd"));
		// weeks that reach into the year before or after
		assertEquals("2013-12-30", DateUtil.getYearWeekFirstDay(2014, 1));
		assertTrue(DateUtil.getYearWeekEndDay(2016, 53).startsWith("2017-01-"));
	}

	@Test
	public void isDateAndIsHourCheckTheArgumentFormats() {
		assertTrue(DateUtil.isDate("2011-08-01"));
		assertFalse(DateUtil.isDate("2011/08/01"));
		assertFalse(DateUtil.isDate(""));
		assertFalse(DateUtil.isDate("2011-13-01"));
		// Dates must exist, so February 30 and month 13 fail; hours need two digits from 00 to 23.
		assertFalse(DateUtil.isDate("2011-02-30"));
		assertTrue(DateUtil.isHour("07"));
		assertTrue(DateUtil.isHour("23"));
		assertFalse(DateUtil.isHour("7"));
		assertFalse(DateUtil.isHour("24"));
		assertFalse(DateUtil.isHour("ab"));
	}

	@Test
	public void severalThreadsParseAndFormatAtOnce() throws Exception {
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// The four threads get 2010-01-10, 2011-02-11, 2012-03-12 and 2013-04-13; adding zero
			// days must hand each back unchanged, and a wrong value or an exception counts as a
			// failure.
			final String day = "201" + t + "-0" + (t + 1) + "-1" + t;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 2000; i++) {
					try {
						if (!day.equals(DateUtil.addDay(day, 0))) {
							wrong.incrementAndGet();
						}
					} catch (RuntimeException e) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}

	@Test
	public void subtractDateKeepsTheSignAndDaysBetweenDoesNot() {
		// subtractDate is the first date minus the second, 1 minus 7 giving -6, while
		// getDaysBetweenTwoDate returns the absolute gap and 0 when the second date is null.
		assertEquals(-6, DateUtil.subtractDate("2011-08-01", "2011-08-07"));
		assertEquals(6, DateUtil.subtractDate("2011-08-07", "2011-08-01"));
		assertEquals(6, DateUtil.getDaysBetweenTwoDate("2011-08-01", "2011-08-07"));
		assertEquals(0, DateUtil.getDaysBetweenTwoDate("2011-08-01", null));
	}
}
