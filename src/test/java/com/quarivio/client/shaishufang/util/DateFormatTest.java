/*
 * Checks that times given as strings of Unix seconds are turned into list labels: 刚刚 for now, a
 * date for long ago, hours or days ago, and empty for empty input. It also checks whether two
 * times fall on the same day.
 */
package com.quarivio.client.shaishufang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateFormatTest {
    /**
     * 1000036800 seconds after the epoch is 2001-09-09 12:00 UTC.
     */
    private static final long NOON_2001_09_09 = 1000036800L;

    /**
     * The current Unix time in seconds minus the offset, as the string the formatters take.
     */
    private static String secondsAgo(long seconds) {
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void listTimesShowHowLongAgo() {
        assertEquals("刚刚", DateFormatter.format(secondsAgo(0)));
        assertEquals("2001-09-09", DateFormatter.format(String.valueOf(NOON_2001_09_09)));
        assertEquals("", DateFormatter.format(""));
        // The extra 60 seconds keep each offset just past the two-hour or three-day mark rather
        // than exactly on it.
        assertEquals("2小时前", TimeUtil.getTimeOffset(secondsAgo(2 * 3600 + 60)));
        assertEquals("3天前", TimeUtil.getTimeOffset(secondsAgo(3 * 86400 + 60)));
    }

    @Test
    public void dayGrouping() {
        assertTrue(TimeUtil.ifToDay(secondsAgo(0)));
        assertTrue(TimeUtil.ifSameDay(String.valueOf(NOON_2001_09_09), String.valueOf(NOON_2001_09_09 + 3600)));
        // 86400 seconds later is the same clock time on the next day, so the two times must not
        // group together.
        assertFalse(TimeUtil.ifSameDay(String.valueOf(NOON_2001_09_09), String.valueOf(NOON_2001_09_09 + 86400)));
    }
}
