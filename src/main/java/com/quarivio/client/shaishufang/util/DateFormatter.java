/*
 * Turns an entry's time in epoch seconds into the timeline's text by handing it to TimeUtil.
 */
package com.quarivio.client.shaishufang.util;

/** The time of a list entry (seconds since the epoch) as the timeline shows it. */
public class DateFormatter {

    public static String format(String seconds) {
        return TimeUtil.getTimeLineTimeDescription(seconds);
    }
}
