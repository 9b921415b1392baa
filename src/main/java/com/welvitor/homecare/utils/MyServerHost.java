/*
 * Picks the server host name once, when the class loads: the default comes from the app's
 * requestUrl table, and a non-empty "server" value in the preferences replaces HOSTNAME, while
 * serverList holds only that default.
 */
package com.welvitor.homecare.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;

import java.util.ArrayList;

public class MyServerHost {
    public static String HOSTNAME = AppApplication.requestUrl.optString("ossx.ztehome.com.cn");
    public static final ArrayList<String> serverList = new ArrayList<String>();

    static {
        serverList.add(AppApplication.requestUrl.optString("ossx.ztehome.com.cn"));

        SharedPreferences sp = CoverityFile.getInstance().MyServerHost();
        String str = "";

        if (sp != null) {
            str = sp.getString("server", "");
        }

        // a server saved in preferences overrides the default host
        if (!TextUtils.isEmpty(str)) {
            HOSTNAME = str;
        }
    }
}
