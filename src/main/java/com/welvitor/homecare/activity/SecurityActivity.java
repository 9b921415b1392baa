/*
 * Shows the security settings screen: a fingerprint-login switch, a lock-pattern switch with a
 * change-pattern row, a change-password row and a login-info row. Every switch writes straight to
 * the MyPreferenceManager singleton, so the switches and stored flags stay in step without local
 * state. The change-pattern row starts a verification screen under REQ_CREATE_PATTERN, and
 * onActivityResult stores the pattern it returns. onResume shows two marker dots when the stored
 * show type is 1, and onStop updates that show type each time the screen stops.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.LoginUtils.FingerPrintHelper;

public class SecurityActivity extends HomecareActivity {

    public static final int REQ_CREATE_PATTERN = 1212;
    /**
     * onActivityResult here only acts on REQ_CREATE_PATTERN, so a result returned under this code
     * is not handled by this class.
     */
    public static final int REQ_RESET_PWD = 12121;
    public LinearLayout changePswLayout;
    public ToggleButton useLockPatternToggle;
    public LinearLayout changeLockPatternLayout;
    public RelativeLayout fingerLayout;
    public ToggleButton useFingerToggle;
    public LinearLayout systemLoginInfoLayout;
    public ImageView fingerDot;
    public ImageView lockDot;
    public Toolbar toolbar;
    public TextView titleView;

    public SecurityActivity() {
        super(R.string.null_tilte, SecurityActivity.class, 5);
    }

    private void initViews() {
        changePswLayout = (LinearLayout) findViewById(R.id.change_psw);
        useLockPatternToggle = (ToggleButton) findViewById(R.id.use_lock_pattern);
        changeLockPatternLayout = (LinearLayout) findViewById(R.id.change_lock_pattern);
        fingerLayout = ((RelativeLayout) getView(R.id.finger_layout));
        useFingerToggle = ((ToggleButton) getView(R.id.use_finger));
        systemLoginInfoLayout = (LinearLayout) findViewById(R.id.system_login_info);
        fingerDot = (ImageView) findViewById(R.id.finger_dot);
        lockDot = (ImageView) findViewById(R.id.lock_dot);

        // When the helper reports fingerprint as not enabled, the whole row is hidden and no
        // listener is attached, so the fingerprint preferences are never written from this screen.
        if(!FingerPrintHelper.getInstance().isFingerprintEnable()){
            fingerLayout.setVisibility(View.GONE);
        }else{
            // The switch is only on when both flags are true. It is set before the listener is
            // attached, so this initial state does not write back to the preferences.
            useFingerToggle.setChecked(MyPreferenceManager.getInstance().useFingerPrint() && MyPreferenceManager.getInstance().hasFingerPrint());
            useFingerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both flags take the same value, so on the next visit the check above sees
                    // them agree.
                    MyPreferenceManager.getInstance().setUseFingerPrint(isChecked);
                    MyPreferenceManager.getInstance().setHasFingerPrint(isChecked);
                }
            });
        }
        changePswLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventReporter.setMyEvent("MySecureSetPwd");
                Intent intent = new Intent(SecurityActivity.this, ResetPassword.class);
                startActivityForResult(intent, REQ_RESET_PWD);
            }
        });

        // A pattern only counts when the flag is on and the stored pattern string is non-empty. A
        // true flag with an empty pattern shows the switch off.
        boolean hasLockPattern = MyPreferenceManager.getInstance().useLockPattern()
                && !TextUtils.isEmpty((MyPreferenceManager.getInstance().getLockPattern()));
        // This listener is attached before setChecked below. A starting value of true therefore
        // runs it once, which shows the row and rewrites the flag as true. A starting value of
        // false makes no change from the default unchecked state, so the listener does not fire.
        useLockPatternToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getChangeLockPatternLayout().setVisibility(View.VISIBLE);
                    MyPreferenceManager.getInstance().setUseLockPattern(true);
                } else {
                    getChangeLockPatternLayout().setVisibility(View.GONE);
                    MyPreferenceManager.getInstance().setUseLockPattern(false);
                }
            }
        });
        // The row visibility is set explicitly because the listener only runs when the checked
        // state actually changes.
        if (hasLockPattern) {
            changeLockPatternLayout.setVisibility(View.VISIBLE);
        } else {
            changeLockPatternLayout.setVisibility(View.GONE);
        }
        useLockPatternToggle.setChecked(hasLockPattern);
        changeLockPatternLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckLock();
            }
        });
        systemLoginInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEventReporter.setEVENT_MyLastLoginInfo();
                Intent intent = new Intent(SecurityActivity.this, LoginInfoActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQ_CREATE_PATTERN == requestCode) {
            if (resultCode == RESULT_OK) {

                // On RESULT_OK the returned Intent must carry EXTRA_PATTERN. The char array is
                // stored as a String and the has-pattern flag is set.
                char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                MyPreferenceManager.getInstance().setHasLockPattern(Boolean.TRUE);
                MyPreferenceManager.getInstance().setLockPattern(new String(pattern));
                Toast.makeText(this, R.string.lock_pattern_created, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = ((TextView) getView(R.id.myTitle));
        titleView.setText(R.string.zhc_security_set);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The marker dots appear only when the show type equals exactly 1. Any other value hides
        // both dots.
        if (MyPreferenceManager.getInstance().getSecurityLoginShowType() == 1) {
            fingerDot.setVisibility(View.VISIBLE);
            lockDot.setVisibility(View.VISIBLE);
        } else {
            fingerDot.setVisibility(View.GONE);
            lockDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // This runs after super.onStop on every stop, so the next onResume reads the value left by
        // this call.
        MyPreferenceManager.getInstance().setSecurityLoginShowType();
    }

    /**
     * Gives the anonymous switch listener access to the row.
     */
    private LinearLayout getChangeLockPatternLayout() {
        return changeLockPatternLayout;
    }

    /**
     * Uses the compare action but targets PasswordVerificationActivity under REQ_CREATE_PATTERN. A
     * RESULT_OK from it therefore goes through the pattern-saving branch of onActivityResult.
     */
    public void startCheckLock() {
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this,
                PasswordVerificationActivity.class);
        startActivityForResult(intent, REQ_CREATE_PATTERN);
    }

    /**
     * Opens the library's create screen with TYPE set to true. It shares REQ_CREATE_PATTERN, so
     * the new pattern is saved by the same onActivityResult branch.
     */
    public void startCreateLock() {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this,
                LockPatternActivity.class);
        intent.putExtra("TYPE", true);
        startActivityForResult(intent, REQ_CREATE_PATTERN);
    }

}
