package com.welvitor.homecare.utils.Log;

/**
 * Utility class for logging.
 */
public class LogUtils {
    /**
     * The logv to loge methods below have empty bodies, so nothing is printed; call sites still
     * build their argument strings.
     */
    public static final String LOG_TAG_PREFIX = "zte_";
    public static final int LOG_TAG_MAX_LENGTH = 23;
    public static final int PREFIX_LENGTH = LOG_TAG_PREFIX.length();

    /**
     * Make log tag by string.
     * @param str logging string
     * @return log tag
     */
    public static String makeLogTag(String str) {
        // Room left after the 4-char "zte_" prefix: 23 - 4 = 19. A longer name is cut to 18 chars,
        // giving a 22-char tag, while a name of exactly 19 is kept whole, giving 23. A null str
        // throws NullPointerException.
        int maxLength = LOG_TAG_MAX_LENGTH - PREFIX_LENGTH;
        if (str.length() > maxLength) {
            return LOG_TAG_PREFIX + str.substring(0, maxLength - 1);
        }

        return LOG_TAG_PREFIX + str;
    }

    /**
     * Make log tag.
     * @param cls class of log
     * @return log tag
     */
    public static String makeLogTag(Class cls) {
        // getSimpleName() is empty for an anonymous class, which yields just "zte_".
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Logger with Verbose Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     */
    public static void logv(String tag, String message) {
    }

    /**
     * Logger with Verbose Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable.
     */
    public static void logv(String tag, String message, Throwable throwable) {
    }

    /**
     * Logger with Debug Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     */
    public static void logd(String tag, String message) {
    }

    /**
     * Logger with Debug Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable.
     */
    public static void logd(String tag, String message, Throwable throwable) {
    }

    /**
     * Logger with Info Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     */
    public static void logi(String tag, String message) {
    }

    /**
     * Logger with Info Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable.
     */
    public static void logi(String tag, String message, Throwable throwable) {
    }

    /**
     * Logger with Warning Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     */
    public static void logw(String tag, String message) {
    }

    /**
     * Logger with Warning Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable.
     */
    public static void logw(String tag, String message, Throwable throwable) {
    }

    /**
     * Logger with Error Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     */
    public static void loge(String tag, String message) {
    }

    /**
     * Logger with Error Level (output disabled).
     *
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable.
     */
    public static void loge(String tag, String message, Throwable throwable) {
    }
}
