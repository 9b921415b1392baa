/*
 * Reports Home and recent-apps key presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts
 * and reading their "reason" extra. setOnHomePressedListener must come first, because it creates
 * the receiver that startWatch registers and stopWatch unregisters. Until it has run, both of
 * those calls do nothing. The receiver calls back through the outer instance's current listener.
 */
package com.talletia.smartrouter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvitor.homecare.utils.Log.NewLog;

public class HomeWatcher {
    public static final String TAG = "HomeWatcher";
    public final Context context;
    public final IntentFilter filter;
    public OnHomePressedListener listener;
    public HomeReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        // Each call replaces the receiver, so set the listener before startWatch and not again
        // until after stopWatch.
        this.receiver = new HomeReceiver();
    }

    public void startWatch() {
        if (this.receiver != null) {
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }

    public void stopWatch() {
        if (this.receiver != null) {
            // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, so pair each call with an earlier startWatch.
            this.context.unregisterReceiver(this.receiver);
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public class HomeReceiver extends BroadcastReceiver {
        public final String reasonKey = "reason";
        public final String globalActionsReason = "globalactions";
        public final String recentAppsReason = "recentapps";
        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(this.reasonKey);
                // Broadcasts without a reason are ignored, even for logging.
                if (reason != null) {
                    NewLog.debug(HomeWatcher.TAG, "action:" + action + ",reason:"
                            + reason);
                    if (HomeWatcher.this.listener != null) {
                        // "homekey" maps to onHomePressed and "recentapps" to onHomeLongPressed;
                        // any other reason, such as "globalactions", is only logged.
                        if (reason.equals(this.homeKeyReason)) {
                            HomeWatcher.this.listener.onHomePressed();
                        } else if (reason.equals(this.recentAppsReason)) {
                            HomeWatcher.this.listener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
