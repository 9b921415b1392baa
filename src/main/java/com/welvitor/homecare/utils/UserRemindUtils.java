/*
 * Shows a reminder toast when no onResume follows an activity's onPause within 500 ms. onPause
 * keeps a soft reference to the activity and schedules a RemindTask on a shared Timer. onResume
 * disables and drops the most recently added task, assuming it belongs to the pause now ending. A
 * task that fires while still enabled posts to the UI thread, shows R.string.user_remind_msg and
 * removes itself from remindTasks.
 */
package com.welvitor.homecare.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserRemindUtils {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile  UserRemindUtils instance = null;



    public Timer timer;

    public List<RemindTask> remindTasks;

    /**
     * Keyed by activity class name, so a later pause of another instance of the same class
     * replaces the entry; tasks already built keep the reference they copied.
     */
    public HashMap<String,SoftReference<Activity>> activityRefs = null;


    public UserRemindUtils(){
        remindTasks = new ArrayList<RemindTask>();
        timer = new Timer();
        activityRefs = new HashMap<String,SoftReference<Activity>>();
    }
    /**
     * 获取实例
     */
    public static UserRemindUtils getInstance()
    {
        try {
            if (instance == null)
            {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                synchronized (UserRemindUtils.class) {
                    if (instance == null) {
                        instance = new UserRemindUtils();
                    }
                }
            }
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
        // Null is returned only when the constructor threw; that exception is printed only if
        // LogSwitch.isLogOn.
        if (instance != null)
        {
            return instance;
        }
        else
        {
            return null;
        }
    }


    /**
     * True when the package of the top running task has FLAG_SYSTEM set; false for a null context,
     * a missing task list, or a package the PackageManager cannot find.
     */
    public boolean isSystem(Context context)
    {
        if(context != null)
        {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null && am.getRunningTasks(1) != null)
            {
                String pkg_name = am.getRunningTasks(1).get(0).topActivity.getPackageName();
                if(pkg_name != null)
                {
                    try{
                        PackageManager pm = context.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(pkg_name, 0);
                        if(info != null && info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        {
                            return true;
                        }
                    }
                    catch (PackageManager.NameNotFoundException nofound)
                    {

                    }
                }
            }
        }
        return false;
    }

    public void onPause(Activity currentActivity)
    {
        if (currentActivity == null)
        {
            return;
        }

        try {
            // Must be stored before RemindTask is built, since its constructor looks the reference
            // up by the same class name.
            activityRefs.put(currentActivity.getClass().getName(),new SoftReference<Activity>(currentActivity));

            RemindTask reminder = new RemindTask(currentActivity);


            remindTasks.add(reminder);

            // Example: a pause at 0 ms and a resume at 200 ms disable the task before it acts;
            // with no resume it fires at 500 ms and shows the toast.
            timer.schedule(reminder, 500);
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }

    public void onResume()
    {
        try {

            if (remindTasks.size() > 0) {
                // Disabling rather than cancelling also covers a task that has already fired but
                // whose UI runnable has not run yet, since that runnable checks enabled.
                remindTasks.get(remindTasks.size() - 1).setEnabled(false);
                remindTasks.remove(remindTasks.size() - 1);
            }

        }
        catch (IndexOutOfBoundsException e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }

    public class RemindTask extends TimerTask{

        public boolean enabled = true;
        public SoftReference<Activity> activityRef = null;

        public RemindTask(Activity currentActivity) {
            activityRef = activityRefs.get(currentActivity.getClass().getName());
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void run() {
            // If the activity has been reclaimed, the reminder is dropped without a toast.
            final Activity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, after onResume may already have cleared it, so a
                    // resume arriving after the timer still suppresses the toast.
                    if (enabled)
                    {
                        ToastUtil.makeText(R.string.user_remind_msg, 3000);
                        remindTasks.remove(RemindTask.this);
                    }
                }
            });
        }
    }

}
