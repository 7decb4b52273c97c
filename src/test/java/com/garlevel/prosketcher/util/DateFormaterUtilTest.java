/*
 * Tests the shared DateFormaterUtil instance through its two formateDate forms: one rewrites a
 * date string from an input pattern into an output pattern, and the other reads a string into a
 * Date. The cases cover month names, two-digit years, day names, 12-hour and 24-hour times with a
 * zone, a one-character final field and blank input.
 */
package com.garlevel.prosketcher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormaterUtilTest {

	private final DateFormaterUtil util = DateFormaterUtil.getInstance();

	@Test
	public void numericDateWrittenWithCapitalisedMonthName() {
		assertEquals("Mar 12, 1987", util.formateDate("12/03/1987", "dd/mm/yyyy", "Mmm dd, yyyy"));
	}

	@Test
	public void monthNameAndTwoDigitYearWrittenWithDayName() {
		// "07" takes the current century; 5 January 2007 was a Friday.
		assertEquals("Friday, 05/01/2007", util.formateDate("5 january 07", "dd month yy", "Days, dd/mm/yyyy"));
	}

	@Test
	public void amAndPmOfTwelveHourClockAreTwelveHoursApart() {
		long am = util.formateDate("hh:minute am zone", "03:15 am gmt").getTime();
		long pm = util.formateDate("hh:minute am zone", "03:15 pm gmt").getTime();
		// Worked example: 03:15 pm minus 03:15 am is 720 minutes; dividing milliseconds by 60000.0
		// before rounding absorbs any stray milliseconds.
		assertEquals(12 * 60, Math.round((pm - am) / 60000.0));
		// Noon with pm must stay hour 12, not become 0 or 24.
		assertEquals(12, gmtHour(util.formateDate("hh:minute am zone", "12:30 pm gmt")));
	}

	@Test
	public void twentyFourHourTimeWithZoneKeepsItsHalfOfTheDay() {
		// It is afternoon in the default zone, which a 12-hour reading of 09 would take on.
		int hourNow = gmtHour(new Date());
		// The offset makes local time 14:00; at 10 GMT this gives GMT+4.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - hourNow)));
		try {
			assertEquals(9, gmtHour(util.formateDate("hh:minute zone", "09:30 gmt")));
		} finally {
			// Passing null restores the JVM's original default zone, so later tests are
			// unaffected.
			TimeZone.setDefault(null);
		}
	}

	@Test
	public void oneCharacterFieldAtTheEndIsRead() {
		// Two days, so that today's date cannot stand in for both.
		assertEquals("05/01/2007", util.formateDate("2007/01/5", "yyyy/mm/dd", "dd/mm/yyyy"));
		assertEquals("06/01/2007", util.formateDate("2007/01/6", "yyyy/mm/dd", "dd/mm/yyyy"));
	}

	@Test
	public void dayNameDoesNotMoveParsedDate() {
		assertEquals("05/01/2007", util.formateDate("Friday, 05/01/2007", "Days, dd/mm/yyyy", "dd/mm/yyyy"));
	}

	@Test
	public void blankInputGivesEmptyText() {
		assertEquals("", util.formateDate("  ", "dd/mm/yyyy", "Mmm dd, yyyy"));
	}

	/**
	 * Reads the hour in GMT, so results don't depend on the default zone.
	 */
	private static int gmtHour(Date date) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
}
