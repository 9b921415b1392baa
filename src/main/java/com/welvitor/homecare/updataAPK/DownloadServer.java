package com.welvitor.homecare.updataAPK;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the button of the update notification: installs the downloaded APK once the
 * download has succeeded, or downloads it again after a failure.
 */
public class DownloadServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUpdateOperator operator = AppUpdateManager.getInstance().getAppUpdateOperator();
        if (operator != null) {
            if (AppUpdateOperator.downloadState == AppUpdateOperator.DOWN_STATE.DOWNSUCC) {
                operator.installApk(AppUpdateOperator.filePath);
            } else if (AppUpdateOperator.downloadState == AppUpdateOperator.DOWN_STATE.DOWNFAILT) {
                operator.download();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
