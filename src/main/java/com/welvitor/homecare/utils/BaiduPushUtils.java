package com.welvitor.homecare.utils;

import android.content.Context;

/** Remembers whether the Baidu push channel is bound. */
public class BaiduPushUtils {
    public static void setBind(Context context, boolean bind) {
        context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).edit().putBoolean("bind", bind).apply();
    }
}
