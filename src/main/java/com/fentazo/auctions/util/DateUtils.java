/*
 * Formats the time remaining, given in milliseconds or as an end Date, as days, hours and minutes,
 * or as hours, minutes and seconds when under a day.
 */
package com.fentazo.auctions.util;

import java.util.Date;
import java.util.Locale;

/**
 * Time left as the lists show it.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * "2d 5h 30m" while a day or more is left, else "5h 30m 12s"; "0h 0m 0s" once the time is up.
     */
    public static String convertDateToTimeLeftString(long millisLeft) {
        long seconds = Math.max(0, millisLeft / 1000);
        long days = seconds / 86400;
        if (days > 0) {
            // For example, 190,212,000 ms is 190,212 s, or 2 days, giving "2d 4h 50m"; this form
            // drops the seconds.
            return String.format(Locale.US, "%dd %dh %dm", days, seconds / 3600 % 24, seconds / 60 % 60);
        }
        // Under a day, hours are not reduced mod 24: 45,000 s gives "12h 30m 0s".
        return String.format(Locale.US, "%dh %dm %ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The time left until the given end.
     */
    public static String convertDateToTimeLeftString(Date end) {
        return convertDateToTimeLeftString(end.getTime() - System.currentTimeMillis());
    }
}
