package com.cyvibex.core.tools;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats server timestamps, which are in seconds, in the device's locale and time zone.
 */
public class Tools {

    public static String timestampToDateString(long timestamp) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timestamp * 1000));
    }

    public static String timestampToTimeString(long timestamp) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timestamp * 1000));
    }

    public static String timestampToDateTimeString(long timestamp) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timestamp * 1000));
    }
}
