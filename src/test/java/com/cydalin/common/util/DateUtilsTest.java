/*
 * Covers DateUtils parsing of ISO times with an offset, cloud-style date-times and plain dates,
 * and its rejection of other shapes. Also covers seconds-to-clock formatting, same-day and
 * latest-day comparisons, and expiry checks.
 */
package com.cydalin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void readsCloudTimesDaysAndIsoTimesWithOffset() {
        Date iso = DateUtils.parseDate("2020-01-01T08:00:00+08:00");
        // 08:00 at +08:00 is midnight UTC, 1577836800000 ms after the epoch, which shows the
        // offset is applied.
        assertEquals(1577836800000L, iso.getTime());

        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.parseDate("2021-03-04 05:06:07"));
        assertEquals(2021, c.get(Calendar.YEAR));
        // Calendar months count from 0, hence the constant rather than 3.
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(7, c.get(Calendar.SECOND));

        assertEquals("2021-03-04", DateUtils.formatDate(DateUtils.parseDate("2021-03-04")));
        // A day-first form with slashes, trailing text and an empty string all give null.
        assertNull(DateUtils.parseDate("04/03/2021"));
        assertNull(DateUtils.parseDate("2021-03-04 05:06:07 trailing"));
        assertNull(DateUtils.parseDate(""));
    }

    @Test
    public void secondsOfTheDayBecomeHoursMinutesSeconds() {
        // 3661 s is 1 h, 1 min and 1 s.
        assertEquals("01:01:01", DateUtils.toTimeString(3661));
        // 72000 s is 20 h exactly.
        assertEquals("20:00:00", DateUtils.toDayTimeString(72000));
        // Each part is padded to two digits, and hours past 24 are not wrapped.
        assertEquals("25:05", DateUtils.formatTime(25, 5));
    }

    @Test
    public void dayComparisons() {
        assertTrue(DateUtils.isSameDay("2021-03-04 00:00:01", "2021-03-04 23:59:59"));
        assertFalse(DateUtils.isSameDay("2021-03-04 23:59:59", "2021-03-05 00:00:00"));
        // A null on one side makes the days differ instead of throwing.
        assertFalse(DateUtils.isSameDay("2021-03-04", null));
        assertTrue(DateUtils.isLatestDay(DateUtils.today()));
        assertFalse(DateUtils.isLatestDay("2000-01-01"));
        // A full time and a bare date can be compared, since now and today fall on the same day.
        assertTrue(DateUtils.isSameDay(DateUtils.now(), DateUtils.today()));
    }

    @Test
    public void expiry() {
        assertTrue(DateUtils.isExpired("2000-01-01 00:00:00"));
        assertFalse(DateUtils.isExpired("2999-01-01 00:00:00"));
        assertFalse("no time means no expiry", DateUtils.isExpired(null));
        assertTrue("an unreadable time counts as expired", DateUtils.isExpired("soon"));
        // One millisecond ago already counts as past.
        assertTrue(DateUtils.isPast(System.currentTimeMillis() - 1));
    }
}
