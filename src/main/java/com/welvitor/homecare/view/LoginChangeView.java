/*
 * Popup panel that lets the user switch from the current login method (fingerprint, lock pattern
 * or password) to another one. A showFrom call relabels the two option buttons for the screen it
 * is opened from. onClick then reads each option button's text against string resources, so the
 * labels decide the action. Picking a method starts that method's screen and finishes the host
 * activity. In verify mode it opens the account verification screen and only dismisses the popup.
 */
package com.welvitor.homecare.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AccountVerificationActivity;
import com.welvitor.homecare.utils.LoginUtils.LoginController;

public class LoginChangeView extends PopupWindow implements View.OnClickListener {

    public final AppCompatActivity activity;
    /**
     * Passed unchanged to every LoginController start method.
     */
    public final Bundle extras;
    public Button loginOneBtn;
    public Button loginTwoBtn;
    public Button cancelBtn;
    public Button changeBtn;

    public View contentView;

    public View dividerLine;

    public boolean verifyMode = false;

    public LoginChangeView(AppCompatActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
        initViews();
    }

    //verifyMode为true时，选择登录方式后进入账号验证页
    public LoginChangeView(AppCompatActivity activity, Bundle extras, boolean verifyMode) {
        this.activity = activity;
        this.extras = extras;
        this.verifyMode = verifyMode;
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(activity, R.layout.view_login_change, null);

        // loginOneBtn and loginTwoBtn have no fixed meaning: the showFrom methods assign their
        // text and onClick reads it back.
        loginOneBtn = (Button) contentView.findViewById(R.id.LoginOne);
        loginTwoBtn = (Button) contentView.findViewById(R.id.LoginTwo);
        changeBtn = (Button) contentView.findViewById(R.id.changeBtn);
        cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        dividerLine = contentView.findViewById(R.id.line1);

        cancelBtn.setOnClickListener(this);
        loginTwoBtn.setOnClickListener(this);
        loginOneBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);

        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Alpha 0x80 gives the popup a half-transparent black background.
        final ColorDrawable backGroundColor = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(backGroundColor);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger lifted above the top of the pop_layout panel, in contentView
                // coordinates, dismisses the popup. With the panel top at 900, a release at y=400
                // dismisses and one at y=1000 does not.
                View view = contentView.findViewById(R.id.pop_layout);
                int top = view.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, whether or not it
                // dismisses.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelBtn) dismiss();
        else if (v.getId() == R.id.changeBtn) {
            // changeBtn always leads to the password login screen, whatever verifyMode is.
            LoginController.startLoginActivity(activity, extras);
            activity.finish();
        } else if (v instanceof Button) {
            Button btn = (Button) v;
            //验证模式：进入账号验证页
            if (verifyMode) {
                // Options are matched by label, not id. A label matching neither string here opens
                // nothing and only dismisses.
                if (btn.getText().equals(activity.getString(R.string.zhc_login_finger))) {
                    Intent intent = new Intent(activity, AccountVerificationActivity.class);
                    // The receiving activity reads after_login_type, so these values must match
                    // what it checks.
                    intent.putExtra("after_login_type", "finger");
                    activity.startActivity(intent);
                } else if (btn.getText().equals(activity.getString(R.string.zhc_login_lockpat))) {
                    Intent intent = new Intent(activity, AccountVerificationActivity.class);
                    intent.putExtra("after_login_type", "logpat");
                    activity.startActivity(intent);
                }
                dismiss();
            } else {//切换到所选的登录方式
                if (btn.getText().equals(activity.getString(R.string.zhc_login_finger))) {
                    LoginController.startFingerprintActivity(activity, extras);
                    // Finishing removes the current login screen from the back stack.
                    activity.finish();
                } else if (btn.getText().equals(activity.getString(R.string.zhc_login_lockpat))) {
                    LoginController.startComparePatternActivity(activity, extras);
                    activity.finish();
                } else if (btn.getText().equals(activity.getString(R.string.zhc_login_password))) {
                    LoginController.startLoginActivity(activity, extras);
                    activity.finish();
                } else {
                    // A label matching no method only closes the popup.
                    dismiss();
                }
            }
        }
    }

    /**
     * For the fingerprint screen, offers lock pattern and password, and hides the pattern option
     * and its divider when canGotoLockPattern(true) is false.
     */
    public void showFromFinger() {
        loginOneBtn.setText(R.string.zhc_login_lockpat);
        loginTwoBtn.setText(R.string.zhc_login_password);
        if (!LoginController.canGotoLockPattern(true)) {
            loginOneBtn.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showFromFinger for the lock pattern screen, gated on canGotoFingerprint(true).
     */
    public void showFromLockpat() {
        loginOneBtn.setText(R.string.zhc_login_finger);
        loginTwoBtn.setText(R.string.zhc_login_password);
        if (!LoginController.canGotoFingerprint(true)) {
            loginOneBtn.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * No availability check runs here, so neither option is hidden by this method.
     */
    public void showFromPassword() {
        loginOneBtn.setText(R.string.zhc_login_finger);
        loginTwoBtn.setText(R.string.zhc_login_lockpat);
    }

}
