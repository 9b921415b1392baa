/*
 * Builds Android log tags that carry a fixed prefix and fit the platform's 23-character tag limit.
 * Also declares leveled log methods (debug, error, info, verbose, warn) that take a tag, a message
 * and an optional Throwable.
 */
package com.ValbeTec.camera.utils;

public class LogUtils {
    public final static String logTagPrefix = "zte_";

    public final static int maxTagLength =23;

    public final static int tagPrefixLength = logTagPrefix.length();

    public static String makeLogTag(String str) {
        // The prefix is 4 characters, so names longer than 19 are cut to 18; a 25-character class
        // name yields a 22-character tag.
        if (str.length() > maxTagLength - tagPrefixLength) {
            return logTagPrefix + str.substring(0, maxTagLength - tagPrefixLength - 1);
        }
        return logTagPrefix + str;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void logd(final String tag, String msg) {
    }

    public static void logd(final String tag, String msg, Throwable tr) {
    }

    public static void loge(final String tag, String msg) {
    }

    public static void loge(final String tag, String msg, Throwable tr) {
    }

    public static void logi(final String tag, String msg) {
    }

    public static void logi(final String tag, String msg, Throwable tr) {
    }

    public static void logv(final String tag, String msg) {
    }

    public static void logv(final String tag, String msg, Throwable tr) {
    }

    public static void logw(final String tag, String msg) {
    }

    public static void logw(final String tag, String msg, Throwable tr) {
    }
}
