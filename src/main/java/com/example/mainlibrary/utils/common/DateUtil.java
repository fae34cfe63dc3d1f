package com.example.mainlibrary.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts. The long arguments are UNIX times in seconds, as the server sends them.
 */
public class DateUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentDateTimeStr() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    /** Reads the format of getCurrentDateTimeStr(); null when the text does not match it. */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyy-MM-dd */
    public static String getDateStr(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getDateTimeStr(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDateTimeStrByUNIX(long seconds) {
        return format(DATE_TIME, seconds);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getDateToString(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
