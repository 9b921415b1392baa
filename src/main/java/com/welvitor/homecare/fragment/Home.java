/*
 * Account settings page. It shows the nickname and last-login details held in AppApplication, and
 * hands the change-password, lock-pattern and sign-out controls to separate listener classes. A
 * pattern returned for REQ_CREATE_PATTERN is stored through MyPreferenceManager. As a
 * ResponseListener, any successful reply clears the session and returns to login, and errors are
 * ignored.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import org.json.JSONObject;

import unnamed.ChangePwdClickListener;
import unnamed.ChangeLockPatternClickListener;
import unnamed.SignOutClickListener;
import unnamed.LockPatternCheckedListener;

public class Home extends Fragment implements ResponseHandler.ResponseListener {
    /**
     * These request codes match results in onActivityResult; only REQ_CREATE_PATTERN is handled
     * here.
     */
    public static final int REQ_CREATE_PATTERN = 1212;
    public static final int REQ_RESET_PWD = 12121;
    public static final int REQ_SET_SUB = 12122;
    /**
     * Public so that listener classes outside this fragment can reach the layout.
     */
    public RelativeLayout changeLockPatternLayout;
    private TextView usernameView;
    private static final String TAG = More.class.getSimpleName();

    public static Home newInstance() {
        Home fragment = new Home();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        usernameView = (TextView) view.findViewById(R.id.username);
        RelativeLayout changePwd = (RelativeLayout) view.findViewById(R.id.change_pwd);
        changePwd.setOnClickListener(new ChangePwdClickListener(this));
        view.findViewById(R.id.change_lock_pattern).setOnClickListener(new ChangeLockPatternClickListener(this));
        view.findViewById(R.id.signout).setOnClickListener(new SignOutClickListener(this));

        SwitchCompat useLockPattern = (SwitchCompat) view.findViewById(R.id.use_lock_pattern);
        changeLockPatternLayout = (RelativeLayout) view.findViewById(R.id.change_lock_pattern);

        Boolean enabled = MyPreferenceManager.getInstance().useLockPattern();
        // The listener is attached before setChecked, so restoring the stored value also reaches
        // LockPatternCheckedListener whenever that value differs from the layout's initial state.
        useLockPattern.setOnCheckedChangeListener(new LockPatternCheckedListener(this));
        useLockPattern.setChecked(enabled);

        ((TextView) view.findViewById(R.id.last_login_device)).setText(AppApplication.LastLoginDevice);
        ((TextView) view.findViewById(R.id.last_login_time)).setText(AppApplication.LastLoginTs);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, and a cancelled pattern creation, change nothing.
        switch (requestCode) {
            case REQ_CREATE_PATTERN: {
                if (resultCode == Activity.RESULT_OK) {
                    char[] pattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    Log.d(TAG, "pattern set");
                    // Stores both the flag and the pattern, converted from the returned char array
                    // into a String.
                    MyPreferenceManager.getInstance().setHasLockPattern(true);
                    MyPreferenceManager.getInstance().setLockPattern(new String(pattern));
                    ToastUtil.makeText(getActivity(), R.string.lock_pattern_created, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreateView, so a nickname changed elsewhere
        // shows when the user returns.
        usernameView.setText(AppApplication.UserNickName);
    }

    @Override
    public void onSuccess(String api, JSONObject response) {
        // Every successful reply signs out, whatever its api, by clearing the session and going to
        // the login screen.
        AppApplication.getInstance().goToLoginAndClear();
    }

    @Override
    public void onError(String errorMessage) {

    }


}
