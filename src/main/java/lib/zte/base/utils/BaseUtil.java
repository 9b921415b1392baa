/*
 * Asks ActivityManager for running processes and reports whether one named after this package is
 * at foreground importance.
 */
package lib.zte.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class BaseUtil {
    /** True while one of the app's processes runs in the foreground. */
    public static boolean isAppActive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no service or no process list the app counts as inactive.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String name = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // startsWith also matches the package's own subprocesses, whose names carry a suffix
            // such as ":sub".
            if (p.processName != null && p.processName.startsWith(name)
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
