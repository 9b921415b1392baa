/*
 * A dialog-like activity that swallows Back and outside touches until the close icon or the OK
 * button is pressed. Either one sends the app to login, marks the dialog dismissed and finishes
 * it. On stop, if the app is still active, the dialog has not been dismissed and needTop is true,
 * it schedules a fresh copy of itself two seconds later and finishes the old one. A
 * TirenNeedMessage on the EventBus updates needTop and cancels any pending relaunch. Each instance
 * is added to AppApplication.allActivity by weak reference.
 */
package com.welvitor.homecare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.LogSwitch;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import lib.zte.base.eventbus.TirenNeedMessage;
import lib.zte.base.utils.BaseUtil;

/**
 * 被踢下线的提示对话框，未关闭时离开前台后会重新弹出。
 */
public class TirenDialog extends Activity {

    public ImageView closeImage;
    public TextView okButton;
    public Handler handler;
    /**
     * Only the two buttons set dismissed; once it is true, no relaunch is scheduled. needTop
     * changes only through TirenNeedMessage.
     */
    public boolean dismissed;
    public boolean needTop = true;

    /**
     * Coordinates are relative to the window, so a touch counts as outside only when it lies more
     * than slop past the decor view bounds. With slop 16 and width 600, x=620 is outside but x=610
     * is not.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    private void relaunchAfterDelay() {//应用在前台且对话框未被关闭时，延时重新弹出
        if (!BaseUtil.isAppActive(AppApplication.getAppContext())) {
            return;
        }
        if(!needTop){
            return;
        }

        if (!dismissed) {
            // The new instance is started before this one finishes, so the dialog never disappears
            // entirely. If the start fails, the user is sent to login instead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        Intent intent = new Intent(AppApplication.getAppContext(), TirenDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppApplication.getAppContext().startActivity(intent);
                        TirenDialog.this.finish();
                    } catch (Exception e) {
                        if(LogSwitch.isLogOn){
                            e.printStackTrace();
                        }
                        AppApplication.getInstance().goToLoginAndClear(AppApplication.getAppContext());
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the restore check keeps the unregister in onDestroy balanced even
        // when the activity finishes early.
        EventBus.getDefault().register(this);
        // When the activity is recreated from saved state, it is not shown; it calls
        // memoryCausedGoPattern and finishes. handler stays null on this path, which is why
        // onDestroy checks it.
        if (savedInstanceState != null) {
            AppApplication.getInstance().memoryCausedGoPattern();
            this.finish();
            return;
        }
        setContentView(R.layout.dialog_tiren);
        //onStop后利用Handler延时2s重新启动该Dialog
        handler = new Handler();
        closeImage = (ImageView) findViewById(R.id.image_close);
        okButton = (TextView) findViewById(R.id.okBtn);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.getInstance().goToLoginAndClear(AppApplication.getAppContext());
                dismissed = true;
                TirenDialog.this.finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.getInstance().goToLoginAndClear(AppApplication.getAppContext());
                dismissed = true;
                TirenDialog.this.finish();
            }
        });

        // A WeakReference keeps this list entry from holding the activity in memory after it is
        // destroyed.
        AppApplication.allActivity.add(new WeakReference(TirenDialog.this));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Dropping pending callbacks stops a destroyed instance from launching a new dialog
            // two seconds later.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void onEventMainThread(TirenNeedMessage tirenNeedMessage){
        needTop = tirenNeedMessage.bNeedTop;
        // A relaunch already scheduled is cancelled here, while the new needTop only governs later
        // onStop calls.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // The first Back press is consumed, so Back cannot close the dialog.
            return true;//back键屏蔽
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // This runs on every stop, including the stop after a button press; there dismissed is
        // already true, so nothing is scheduled.
        relaunchAfterDelay();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchOutside(this, event)) {
            // Touches well outside the window are consumed, so tapping outside cannot dismiss the
            // dialog.
            return true;//外层屏蔽点击
        }
        return super.onTouchEvent(event);
    }
}
