package com.welvitor.homecare.utils;

/**
 * Log helpers of the player screens in upper-case form; they write through
 * com.welvitor.homecare.utils.Log.LogUtils, so its tag rules and the log switch apply.
 */
public class LogUtils {

    public static String makeLogTag(Class cls) {
        return com.welvitor.homecare.utils.Log.LogUtils.makeLogTag(cls);
    }

    public static void LOGV(String tag, String message) {
        com.welvitor.homecare.utils.Log.LogUtils.logv(tag, message);
    }

    public static void LOGD(String tag, String message) {
        com.welvitor.homecare.utils.Log.LogUtils.logd(tag, message);
    }

    public static void LOGI(String tag, String message) {
        com.welvitor.homecare.utils.Log.LogUtils.logi(tag, message);
    }

    public static void LOGE(String tag, String message) {
        com.welvitor.homecare.utils.Log.LogUtils.loge(tag, message);
    }
}
