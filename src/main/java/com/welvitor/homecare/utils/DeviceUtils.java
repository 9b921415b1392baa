package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.UUID;

/** Facts about the phone: an id stable across installs (from the build), the screen width, dp to px. */
public class DeviceUtils {
    public static String getUniqueId() {
        String board = "35" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new UUID(board.hashCode(), String.valueOf(Build.FINGERPRINT).hashCode()).toString();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
