/*
 * Decides the update status by comparing the installed version code and name, read through
 * PackageManager, with the fields of an UpdateModel. getUpdateState returns -1 when there is no
 * usable update, 0 in several listed cases, and otherwise the model's priority.
 */
package com.welvitor.homecare.updataAPK;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.peltelin.LogSwitch;

/**
 * 判断检查更新的 条件的类
 */
public class UpdateUtil {
    /**
     * 判断到检查更新的状态
     *
     * @param context 上下文
     * @param obj     更新的响应体
     */
    public static int getUpdateState(Context context, UpdateModel obj) {
        // A missing context or model counts the same as no update.
        if (context == null || obj == null) {
            return -1;
        }
        int code = getVersionCode(context);
        String versionName = getVersionName(context);
        // The offer must be strictly newer and the device SDK must be high enough; installed code
        // 12 with offered code 12 gives -1.
        if (Build.VERSION.SDK_INT < obj.getMinimumSDKVersion() || obj.getCode() <= code) {
            return -1;
        }

        // An installed code below supportedminversion gives 0 before priority is even looked at.
        if (code < obj.getSupportedminversion()) {
            return 0;
        }

        if (obj.getPriority() == 0) {
            return 0;
        }
        // getUpgradeVersions must not be null. A case-insensitive match of the installed
        // versionName against any entry gives 0.
        if (!obj.getUpgradeVersions().isEmpty()) {
            boolean b = false;
            for (String name : obj.getUpgradeVersions()) {
                if (versionName.equalsIgnoreCase(name)) {
                    b = true;
                    break;
                }
            }
            if (b) {
                return 0;
            }
        }

        return obj.getPriority();

    }

    public static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails, which sorts the app as older than any offered code.
        int code = 0;
        try {

            code = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return code;

    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
}
