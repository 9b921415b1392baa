package com.welvitor.homecare.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date strings of the album/alarm headers (yyyy-MM-dd), the calendar keys (yyyyMMdd) and validity days. */
public class DateUtil {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Today as a calendar key, yyyyMMdd. */
    public static String getDay() {
        return format("yyyyMMdd", new Date());
    }

    public static String getDay(long ms) {
        return format("yyyy-MM-dd", new Date(ms));
    }

    public static String getTime(long ms) {
        return format("yyyy-MM-dd HH:mm", new Date(ms));
    }

    /** A start time in ms as the album shows it, yyyy-MM-dd HH:mm:ss. */
    public static String parseUpdateTime(Long ms) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(ms));
    }

    public static String dateToStr(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** The day that lies the given number of months after ms. */
    public static String getDayOff(Long ms, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms == null ? System.currentTimeMillis() : ms);
        c.add(Calendar.MONTH, months);
        return getDay(c.getTimeInMillis());
    }
}
