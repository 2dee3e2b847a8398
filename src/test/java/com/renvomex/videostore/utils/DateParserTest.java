/*
 * Unit tests of DateParser, DateFormatter and TextTruncator, with no Android runtime.
 */
package com.renvomex.videostore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/** The date rules the daily picks' test does not reach: the day before across a month, a bad or missing text; publish times; label widths. */
public class DateParserTest {

	@Test
	public void dayBeforeAcrossAMonthAndBadTextGivesNull() {
		// The day before 2026-12-01 crosses into November. Format 1 reads a bare date here, and an
		// unreadable or null text gives null. Formatting null gives "".
		assertEquals("2026-11-30", DateParser.formatDate(DateParser.previousDay(DateParser.parse("2026-12-01", 1)), 1));
		assertNull(DateParser.parse("16/12/2026", 1));
		assertNull(DateParser.parse(null, 1));
		assertEquals("", DateParser.formatDate(null, 1));
	}

	@Test
	public void formatterShowsTodayAsTimeEarlierWithDateAndRelativeAsAgo() {
		long now = System.currentTimeMillis();
		Date today = new Date(now - 60 * 1000);
		// A time one minute ago counts as today and prints as HH:mm alone.
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(today), DateFormatter.formatTime(today, true, false));
		Date earlier = DateParser.parse("2025-03-05 07:09:00", 2);
		assertEquals("3月5日 07:09", DateFormatter.formatTime(earlier, true, false));
		assertEquals("2025-03-05", DateFormatter.formatTime(earlier, false, false));
		// Three hours and one second ago: the extra second keeps the gap in the third hour, so it
		// prints "3小时前".
		assertEquals("3小时前", DateFormatter.formatTime(new Date(now - 3 * 3600 * 1000L - 1000), false, true));
		assertEquals("", DateFormatter.formatTime(null, true, true));
	}

	@Test
	public void truncatorCountsFullWidthAsOneAndAsciiAsHalf() {
		assertEquals("城市早高", TextTruncator.truncate("城市早高峰新变化", 4).toString());
		// Limit 3: "a" and "b" are half a unit each, and with 城 and 市 the total is 3, so 早 is cut.
		// In the next case "abc" is 1.5 units, under the limit of 2, and stays whole.
		assertEquals("ab城市", TextTruncator.truncate("ab城市早", 3).toString());
		assertEquals("abc", TextTruncator.truncate("abc", 2).toString());
		// "a" uses 0.5 of the limit of 1, and adding 城 would make 1.5, so only "a" is kept.
		assertEquals("a", TextTruncator.truncate("a城", 1).toString());
		assertEquals("", TextTruncator.truncate(null, 3).toString());
	}
}
