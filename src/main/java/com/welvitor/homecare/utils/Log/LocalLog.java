package com.welvitor.homecare.utils.Log;

import com.welvitor.homecare.AppApplication;

/**
 * The app's local action log (sign-in, sign-up, password and account changes), one file in the
 * app's files directory. open() answers null when the file cannot be opened; callers check.
 */
public class LocalLog {
    public static LocalLog instance;
    public final Log log;

    public LocalLog(Log log) {
        this.log = log;
    }

    public static synchronized LocalLog open() {
        if (instance == null) {
            Log log = Log.open(AppApplication.getInstance().getFilesDir().getAbsolutePath(), "local");
            if (log != null) {
                instance = new LocalLog(log);
            }
        }
        return instance;
    }

    public int info(String tag, String content) {
        return log.info(tag, content);
    }
}
