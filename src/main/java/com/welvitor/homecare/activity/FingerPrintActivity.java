/*
 * Runs a fingerprint login screen on top of the shared FingerPrintHelper singleton: it registers a
 * listener and sets the attempt budget in onCreate, restarts identification on every resume and
 * cancels it on pause. A matching fingerprint shows a progress dialog and asks LoginDataManager to
 * log in, and that manager reports back through this activity's onSucceed or onFailed. Those open
 * the main screen or fall back to the regular login screen with the intent's "param" bundle.
 * Mismatches and failures drive a red status text whose content depends on the helper's remaining
 * attempt count.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.FingerPrintHelper;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.view.LoginChangeView;

/**
 * Description 指纹登录
 */
public class FingerPrintActivity extends HomecareActivity implements LoginDataManager.LoginDataManagerListener
{
    private TipDialog tipDialog;

    private LoginDataManager loginDataManager;

    private FingerPrintHelper.FingerprintHelperListener fingerprintListener;

    private TextView changeTypeView;

    private TextView fingerprintInfoView;

    private TextView accountNameView;

    private Handler handler;

    private Animation shakeAnimation;

    /**
     * Attempt budget given to the helper in onCreate; onResume compares the helper's count against
     * it to choose between the neutral prompt and the red remaining-attempts text.
     */
    private final int maxAvailableTimes = 5;

    public FingerPrintActivity()
    {
        super(R.string.null_tilte, Login.class, 5);
    }

    private void initView()
    {
        changeTypeView = (TextView) findViewById(R.id.login_change_type);
        fingerprintInfoView = (TextView) findViewById(R.id.fingerprint_info);
        accountNameView = (TextView) findViewById(R.id.account_name);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    public void onChangeType(View view)
    {
        // The same "param" bundle that onFailed passes to LoginController goes to the login-type
        // picker, which is anchored at the bottom centre of the root view.
        LoginChangeView loginChangeView = new LoginChangeView(this, getIntent().getBundleExtra("param"));
        loginChangeView.showAtLocation((View) findViewById(R.id.finger_main),
                                       Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                       0,
                                       0);
        loginChangeView.showFromFinger();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finger_print);
        initView();

        tipDialog = new TipDialog(this, "");
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.lockpatten_shake);
        // This activity is both the context and the listener, so login results arrive at the
        // onSucceed and onFailed methods below.
        loginDataManager = new LoginDataManager(this, this);
        accountNameView.setText(loginDataManager.getNameFormAccount());

        handler = new Handler();
        // 指纹识别
        fingerprintListener = new FingerPrintHelper.FingerprintHelperListener()
        {
            @Override
            public void onSucceed()
            {
                NewLog.debug("gpr", "onSucceed");
                tipDialog.changeTipWhenShowing(getString(R.string.logining));
                tipDialog.show();
                // The dialog stays up until this activity's onSucceed or onFailed dismisses it.
                loginDataManager.startLogin();
            }

            @Override
            public void onFailed(boolean b)
            {
                NewLog.debug("gpr", "onFailed");
                // Drops retry and text-reset posts queued by an earlier failure, so only the
                // latest failure's timers run.
                handler.removeCallbacksAndMessages(null);
                // With one attempt or fewer left, the screen gives up and goes to regular login
                // through the activity's onFailed, which also finishes it. Otherwise, only when
                // the flag is true, the text turns red, identification restarts after 5 s and the
                // neutral prompt returns at 8 s.
                if (FingerPrintHelper.getInstance().getAvailableTimes() <= 1)
                {
                    FingerPrintActivity.this.onFailed();
                }
                else if (b)
                {
                    fingerprintInfoView.setTextColor(0xffff0000);
                    fingerprintInfoView.setText(R.string.zhc_login_finger_try_error);
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FingerPrintHelper.getInstance().restartIdentify();
                        }
                    }, 5000);
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fingerprintInfoView.setTextColor(getResources().getColor(R.color.zbase_colorPrimary));
                            fingerprintInfoView.setText(R.string.zhc_login_finger_print_info);
                        }
                    }, 8000);
                }
            }

            @Override
            public void nNotMatch(int availableTimes)
            {
                NewLog.debug("gpr", "nNotMatch");
                // The remaining count is formatted into the attempts string. With 3, for example,
                // the text shows 3 in red and shakes.
                fingerprintInfoView.setText(getString(R.string.zhc_login_finger_print_timers, availableTimes));
                fingerprintInfoView.setTextColor(0xffff0000);
                fingerprintInfoView.startAnimation(shakeAnimation);
            }

            @Override
            public void onCatchException(Throwable throwable)
            {
                // Exceptions are only logged; the status text and the attempt count are left
                // unchanged.
                NewLog.debug("gpr", "onCatchException + " + throwable.getMessage());
            }
        };
        setmTintColor(R.color.transparent);
        // The helper is a singleton, so this replaces any listener set earlier; onDestroy clears
        // it only if it is still this one.
        FingerPrintHelper.getInstance().setFingerprintHelperListener(fingerprintListener);
        // The budget resets to 5 only when the activity is created, so failures counted before a
        // pause still count after resume.
        FingerPrintHelper.getInstance().setAvailableTimes(maxAvailableTimes);
    }

    @Override
    public void onSucceed()
    {
        tipDialog.dismiss();
        LoginController.startMainActivity(this);
    }

    @Override
    public void onFailed()
    {
        tipDialog.dismiss();
        // Finishing removes the fingerprint screen, so leaving the regular login screen does not
        // return to it.
        LoginController.startLoginActivity(this, getIntent().getBundleExtra("param"));
        finish();
    }

    @Override
    public void onPause()
    {
        // Removing queued posts stops a delayed restartIdentify from firing after cancelIdentify
        // while the screen is paused.
        handler.removeCallbacksAndMessages(null);
        FingerPrintHelper.getInstance().cancelIdentify();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Only this screen's own listener is cleared: a newer fingerprint screen may have set its
        // own already.
        if (FingerPrintHelper.getInstance().listener == fingerprintListener)
        {
            FingerPrintHelper.getInstance().setFingerprintHelperListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        FingerPrintHelper.getInstance().restartIdentify();
        // An untouched budget of 5 shows the neutral prompt; anything lower, for example 2, shows
        // the red text with that number.
        if (FingerPrintHelper.getInstance().getAvailableTimes() == maxAvailableTimes)
        {
            fingerprintInfoView.setTextColor(getResources().getColor(R.color.zbase_colorPrimary));
            fingerprintInfoView.setText(R.string.zhc_login_finger_print_info);
        }
        else
        {
            fingerprintInfoView.setText(getString(R.string.zhc_login_finger_print_timers,
                                                  FingerPrintHelper.getInstance().getAvailableTimes()));
            fingerprintInfoView.setTextColor(0xffff0000);
        }
        super.onResume();
    }
}
