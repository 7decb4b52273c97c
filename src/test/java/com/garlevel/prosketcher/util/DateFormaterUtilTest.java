package com.garlevel.prosketcher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
		assertEquals(12 * 60, Math.round((pm - am) / 60000.0));
	}

	@Test
	public void blankInputGivesEmptyText() {
		assertEquals("", util.formateDate("  ", "dd/mm/yyyy", "Mmm dd, yyyy"));
	}
}
