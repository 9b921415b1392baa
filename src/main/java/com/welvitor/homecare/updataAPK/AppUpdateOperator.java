/*
 * Base class for update operators. It holds the application context, the forced flag, a
 * main-thread Handler and static download state shared by every instance: downloadState, filePath
 * and isExit. Its download listener callbacks report progress, success or failure through
 * UpdateNotification unless the update is forced or isExit is set. It also builds the install
 * intent, checks whether a downloaded archive has the expected version code, and checks whether
 * this app is on top, so that dialogPoller can delay show. Subclasses supply download and may
 * override getView, resLayoutId and showMobileConnectTip.
 */
package com.welvitor.homecare.updataAPK;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

import java.io.File;
import java.util.List;

import lib.zte.homecare.utils.Utils;

public abstract class AppUpdateOperator implements OperateAPK, UpdateDownloadListener {


    public final Context context;
    /**
     * The states that subclasses map to button labels.
     */
    public enum DOWN_STATE{
        WILLDOWN, DOWNLOGING, DOWNSUCC, DOWNFAILT
    };
    /**
     * Static, so it survives when AppUpdateManager replaces the operator. clear resets it to
     * WILLDOWN.
     */
    public static DOWN_STATE downloadState= DOWN_STATE.WILLDOWN;
    public final boolean forceUpdate;
    public View view;

    public AppUpdateOperator(Context context, boolean forceUpdate) {
        // The application context means the operator holds no Activity reference, and intents
        // started from it need FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.forceUpdate = forceUpdate;
        // Bound to the main looper, so dialogPoller runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public Handler handler;
    public long downloadedSize;
    /**
     * Static path of the last finished download, read by the next operator's getView.
     */
    public static String filePath;
    /**
     * Set by clear and reset by the Baidu download button. While true it suppresses notifications
     * and the automatic install.
     */
    public static boolean isExit = false;

    public void clear() {
        if (null != context) {
            UpdateNotification.cancel(context);
        }
        // isExit is set before finish and the handler reset, so late download callbacks stop
        // posting notifications.
        isExit = true;
        finish();
        downloadState = DOWN_STATE.WILLDOWN;
        if (null != handler) {
            // A null token removes every pending post, including a queued dialogPoller.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    public void deletefile(String delFile)  //根据路径删除指定的文件
    {
        Utils.deleteFile(delFile);
    }

    @Override
    public void downloadComplete(String filePath) {
        if (!forceUpdate && !isExit) {
            // Integer division gives whole megabytes: 5,500,000 bytes / 1024 / 1024 = 5, shown as
            // "5M".
            UpdateNotification.notify(context, context.getString(R.string.update_downsucess), (downloadedSize / 1024 / 1024) + "M", 100,
                    context.getString(R.string.update_downsucc));
        }

    }

    @Override
    public void downloadFailed(String filePath) {
        if (!forceUpdate && !isExit) {
            UpdateNotification.notify(context, context.getString(R.string.update_downfail), "0M", 0,
                    context.getString(R.string.update_retry));
        }
    }

    @Override
    public void downloadPercent(int percent, long size, long downloadedSize) {
        // Stored even for forced updates, so downloadComplete can report the final size.
        this.downloadedSize = downloadedSize;
        if (!forceUpdate && !isExit) {
            // Shows the total size, not the bytes received: 10,485,760 gives "10M".
            UpdateNotification.notify(context, context.getString(R.string.update_download_percent,percent),
                    (size / 1024 / 1024) + "M", percent,"");
        }
    }

    /**
     * Only sends the "upgrad.dialog.finish" broadcast; no view is touched here.
     */
    public void finish() {
        if (null != context) {
            Intent intent = new Intent("upgrad.dialog.finish");
            context.sendBroadcast(intent);
        }
    }

    public abstract void download();

    /**
     * Inflates a new view on every call and keeps it in view. Subclasses call this first and then
     * look up children.
     */
    public View getView() {
        view = View.inflate(context, resLayoutId(), null);
        return view;
    }

    @Override
    public void installApk(String filePath) {

        Intent install_intent = new Intent(Intent.ACTION_VIEW);
        // Required because the context is not an Activity.
        install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(filePath);
        Uri fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getApplicationContext().getPackageName() + ".fileprovider";

            fileUri = FileProvider.getUriForFile(context, authority, apkFile);
            install_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(apkFile);
        }

        install_intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

        Utils.startActivity(context, install_intent);

    }


    /**
     * Returns true if any foreground process lists this package.
     */
    public boolean isAppActive(Context context) {
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);

        // 获取当前正在运行的appProcesses
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // 遍历运行的过程, 并判断是否处于前台.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // 找出当前的进程, 并判断进程是否处于前台.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                // 获取到进程中正在运行的pkg(可能多个)
                String[] pkgList = appProcess.pkgList;

                // 遍历所有运行的包名
                for (String pkgName : pkgList) {

                    // 包名相同, 说明已经有了的
                    if (context.getPackageName().equals(pkgName)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }


    /**
     * Returns true only if the file parses as an APK whose versionCode equals code. A missing or
     * unparsable file gives false.
     */
    public boolean isFileExist(String filePath, int code) {
        boolean result = false;

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);

            if (null != packageInfo) {
                int versionCode = packageInfo.versionCode;
                if (code == versionCode) {
                    result = true;
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    /**
     * Returns true only when the top task's top activity belongs to this package and is not
     * UpgradeDialog itself.
     */
    public boolean isShowDialog() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (null == taskList || taskList.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo topTask = taskList.get(0);
        if (topTask == null) {
            return false;
        }
        ComponentName topActivity = topTask.topActivity;
        if (!topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())
                || UpgradeDialog.class.getName().equalsIgnoreCase(topActivity.getClassName())) {
            return false;
        }

        return true;
    }

    /**
     * Delay in milliseconds between dialogPoller retries.
     */
    public final int pollInterval = 1000;
    /**
     * Retries every second until isShowDialog is true, then calls show once and stops
     * rescheduling.
     */
    public final Runnable dialogPoller = new Runnable() {
        @Override
        public void run() {
            if (isShowDialog()) {
                show();
            } else {
                handler.postDelayed(this, pollInterval);
            }
        }
    };

    /**
     * Always true, so the Baidu refreshDownloadState always updates its views.
     */
    public boolean isShowing(){
        return true;
    }

    public void show() {
        UpgradeDialog.showDialog(context);
    }

    public int resLayoutId(){
        return R.layout.activity_dialog_upgrade;
    }
    /**
     * No-op by default; BaiduAppUpdateOperator uses it to toggle the mobile-data tip.
     */
    public void showMobileConnectTip(boolean isConnectMobile){};
}
