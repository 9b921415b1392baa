package com.welvitor.homecare;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive in the background once the splash screen has started it; on app
 * exit it clears the app's notifications and stops.
 */
public class DaemonService extends Service {
    public static DaemonService _instance;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onAppExit() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        _instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
