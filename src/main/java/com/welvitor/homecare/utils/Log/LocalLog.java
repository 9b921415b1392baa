package com.welvitor.homecare.utils.Log;

import android.util.Log;

import com.peltelin.LogSwitch;

/**
 * Step log of the account and router flows: lines go to the system log while logging is on.
 */
public class LocalLog {
    private static final LocalLog instance = new LocalLog();

    public static LocalLog open() {
        return instance;
    }

    public void info(String tag, String msg) {
        if (LogSwitch.isLogOn) {
            Log.i(tag, msg);
        }
    }
}
