/*
 * Activity that shows the update view supplied by the current AppUpdateOperator and reacts to
 * broadcasts while it is open. showDialog starts it, onCreate registers stateReceiver, and
 * onDestroy unregisters it. A connectivity change tells the operator whether mobile data is in
 * use, FINISH_ACTION closes the activity, and REFRESH_ACTION rewrites the download and cancel
 * buttons from intent extras. Back presses are ignored during a forced update, and touches outside
 * the window are consumed.
 */
package com.welvitor.homecare.updataAPK;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;

public class UpgradeDialog extends Activity {

    public static final String FINISH_ACTION = "upgrad.dialog.finish";
    public static final String REFRESH_ACTION = "upgrad.dialog.refresh";
    /**
     * Set in onCreate from the operator's view; the REFRESH_ACTION handler looks its buttons up
     * here.
     */
    public View contentView;

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                AppUpdateOperator optor = AppUpdateManager.getInstance().getAppUpdateOperator();

                // The mobile tip is shown only when connected over mobile; on any other network or
                // when disconnected it is hidden. A null operator skips both.
                if (Connectivity.isConnected(UpgradeDialog.this) && Connectivity.isConnectedMobile(UpgradeDialog.this)) {
                    // 当前使用2G/3G网络
                    if (optor != null) {
                        AppUpdateManager.getInstance().getAppUpdateOperator().showMobileConnectTip(true);
                    }
                } else {
                    if (optor != null) {
                        optor.showMobileConnectTip(false);
                    }
                }
            } else if (FINISH_ACTION.equals(action)) {
                finish();
            } else if (REFRESH_ACTION.equals(action)) {
                Button btn = (Button) contentView.findViewById(R.id.download);
                btn.setText(intent.getStringExtra("state"));
                btn.setEnabled(intent.getBooleanExtra("enable", true));
                ((Button) contentView.findViewById(R.id.cancel)).setVisibility(intent.getIntExtra(
                        "cancelVisible", View.GONE));
            }
        }
    };

    /**
     * Reports a touch as outside when its coordinates lie more than the scaled window slop beyond
     * the decor view. With a slop of 16 and a width of 600, x=-20 and x=620 are outside but x=-10
     * is not. A null window yields false.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        int windowTouchSlop = configuration.getScaledWindowTouchSlop();

        Window window = getWindow();

        if (window != null) {
            View decorView = window.getDecorView();
            if (x < -windowTouchSlop || y < -windowTouchSlop
                    || x > decorView.getWidth() + windowTouchSlop
                    || y > decorView.getHeight() + windowTouchSlop) {
                result = true;
            }
        }

        return result;
    }

    public static void showDialog(Context context) {
        Intent intent = new Intent(context, UpgradeDialog.class);
        // NEW_TASK is needed because the caller may pass a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // A forced update swallows Back so the dialog cannot be dismissed that way.
        if (AppUpdateManager.getInstance().getAppUpdateOperator() != null
                && AppUpdateManager.getInstance().getAppUpdateOperator().isForceUpdate()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUpdateOperator optor = AppUpdateManager.getInstance().getAppUpdateOperator();
        // Without an operator there is no content view and no receiver; the unregister in
        // onDestroy then throws and is caught there.
        if (optor == null) {
            return;
        }
        contentView = optor.getView();
        setContentView(contentView);

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(FINISH_ACTION);
            filter.addAction(REFRESH_ACTION);
            registerReceiver(stateReceiver, filter);
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 检测是否是窗口以外的点击
        if (isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
