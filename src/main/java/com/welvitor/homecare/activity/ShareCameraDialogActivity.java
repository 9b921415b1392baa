package com.welvitor.homecare.activity;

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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Modal prompt for an incoming camera share, with every text taken from intent extras. "ok"
 * accepts the invite from masterName for camera oid, and "cancel" declines it. Back presses and
 * outside touches are swallowed, so the user must pick one of the two buttons.
 */
public class ShareCameraDialogActivity extends Activity {

    public TextView titleView;
    public TextView messageView;
    public TextView cancelView;
    public TextView ensureView;
    public LinearLayout contentLayout;

    public String titleString;
    public String contentString;
    public String cancelString;
    public String okString;

    public String masterName;
    public String oid;

    public TipDialog tipDialog;

    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleString = getIntent().getStringExtra("title");
        contentString = getIntent().getStringExtra("content");
        cancelString = getIntent().getStringExtra("cancel");
        okString = getIntent().getStringExtra("ok");
        masterName = getIntent().getStringExtra("masterName");
        oid = getIntent().getStringExtra("oid");


        setContentView(R.layout.dialog_activity);
        tipDialog = new TipDialog(this, "");
        handler = new Handler();

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        cancelView = (TextView) findViewById(R.id.cancel);
        ensureView = (TextView) findViewById(R.id.ensure);

        contentLayout = (LinearLayout) findViewById(R.id.content_Layout);

        titleView.setText(titleString);
        messageView.setText(contentString);
        cancelView.setText(cancelString);
        ensureView.setText(okString);


        contentLayout.setVisibility(View.VISIBLE);

        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.show();
                // Hides the buttons while the request runs so neither can be pressed again.
                contentLayout.setVisibility(View.GONE);
                HttpAdapterManger.getOssxRequest().acceptShareCamera(masterName, oid,
                        new ZResponse("/api/accept-invite-camera", new ResponseListener() {

                            // On failure the prompt just closes and no device list refresh is
                            // posted.
                            @Override
                            public void onError(String errorMsg, int errorNo) {

                                tipDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onSuccess(String s, Object o) {
                                // Asks the device list to reload for this oid.
                                EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, oid));
                                // Keeps the progress dialog up for one more second (1000 ms) after
                                // success before closing.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipDialog.dismiss();
                                        finish();
                                    }
                                }, 1000);
                            }
                        }));

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.show();
                contentLayout.setVisibility(View.GONE);
                HttpAdapterManger.getOssxRequest()

                        .deleteShareCamera(oid,"",
                                new ZResponse("/api/delete-invite-camera", new ResponseListener() {

                                    @Override
                                    public void onError(String errorMsg, int errorNo) {

                                        tipDialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(String s, Object o) {
                                        EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, oid));
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                tipDialog.dismiss();
                                                finish();
                                            }
                                        }, 1000);
                                    }
                                }));
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent only brings the buttons back. Titles, masterName and oid keep the
        // values read in onCreate.
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽Back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 屏蔽外面触摸
        if (isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断是否点击外面
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        Window window = getWindow();
        boolean outside = false;
        // Without a window, no touch counts as outside.
        if (window != null) {
            View decorView = window.getDecorView();
            if ((x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                    || (y > (decorView.getHeight() + slop))) {
                outside = true;
            }
        }
        return outside;
    }
}
