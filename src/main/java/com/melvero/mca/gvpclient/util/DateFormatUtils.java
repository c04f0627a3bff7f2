package com.melvero.mca.gvpclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times in milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's time zone, for logs.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Millisecond text; text that is not a number is returned as it is. */
    public static String format(String millis) {
        try {
            return format(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
