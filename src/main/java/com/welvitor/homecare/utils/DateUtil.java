package com.welvitor.homecare.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show and compare them: days as "yyyy-MM-dd" (the headers of the record
 * lists), times as "yyyy-MM-dd HH:mm:ss"; all values in milliseconds.
 */
public class DateUtil {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDay() {
        return getDay(System.currentTimeMillis());
    }

    public static String getDay(long millis) {
        return format("yyyy-MM-dd", new Date(millis));
    }

    public static String getDay(Long millis) {
        return getDay(millis == null ? 0L : millis.longValue());
    }

    public static String getTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String dateToStr(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** Time of day of a moment, as a record's start time is shown. */
    public static String parseUpdateTime(Long millis) {
        return format("HH:mm:ss", new Date(millis == null ? 0L : millis.longValue()));
    }

    /** The day a validity ending at millis (or today, if that is past) ends after months more. */
    public static String getDayOff(Long millis, int months) {
        Calendar calendar = Calendar.getInstance();
        if (millis != null && millis.longValue() > calendar.getTimeInMillis()) {
            calendar.setTimeInMillis(millis.longValue());
        }
        calendar.add(Calendar.MONTH, months);
        return dateToStr(calendar.getTime());
    }
}
