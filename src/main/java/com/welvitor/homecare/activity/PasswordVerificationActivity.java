/*
 * Asks for the account password before opening the pattern-creation screen. onCreate loads the
 * most recently logged-in Account from the local ORMLite database. onLogin compares the typed text
 * with that account's stored password after a 500 ms delay. On a match, it starts
 * LockPatternActivity and closes with RESULT_CANCELED. The class also listens for a server login
 * chain, where a challenge reply triggers the oauth request and the oauth reply triggers the
 * signin request. A successful signin opens the pattern screen in the same way. The database
 * helper is acquired lazily by getHelper and released in onDestroy.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.ValbeTec.camera.utils.Base16;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Utils;

import java.sql.SQLException;
import java.util.List;

import lib.zte.homecare.entity.Login.Challenage;
import lib.zte.homecare.entity.Login.Oauth;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class PasswordVerificationActivity extends HomecareActivity implements ResponseListener {
    public static final String TAG = PasswordVerificationActivity.class.getSimpleName();
    public Toolbar toolbar;
    public TextView titleView;
    public RelativeLayout passwordLayout;
    public EditText passwordInput;
    public TextView errorView;
    public ImageView seePasswordView;
    /**
     * When true, the next seePassword call shows the typed text as plain characters. Each call
     * flips it.
     */
    public boolean passwordVisible = true;
    public Button loginButton;
    public RuntimeExceptionDao<Account, Integer> accountDao;
    public DatabaseHelper databaseHelper;

    public Handler handler;
    public Account account;

    public PasswordVerificationActivity() {
        super(R.string.null_tilte, PasswordVerificationActivity.class, 5);
    }

    /**
     * Every exit from this screen goes through here. Each caller in this class passes
     * RESULT_CANCELED.
     */
    private void setResultAndClose(int what) {
        setResult(what);
        this.finish();
    }


    /** Opens the create-pattern screen; its pattern goes on to this screen's caller (SecurityActivity). */
    private void startCreateLock() {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
        intent.putExtra("TYPE", true);
        // With FLAG_ACTIVITY_FORWARD_RESULT, the reply target of this activity passes to
        // LockPatternActivity. Its result reaches this screen's caller even though this screen
        // finishes right after. This works only if this screen was started for a result.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    }

    private void initView() {
        passwordInput = (EditText) findViewById(R.id.login_input_pwd);
        seePasswordView = (ImageView) findViewById(R.id.login_btn_see);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        errorView = (TextView) findViewById(R.id.login_pwd_errmsg);
        passwordLayout = (RelativeLayout) findViewById(R.id.login_pwd_layout);
        loginButton = (Button) findViewById(R.id.login_btn_login);
    }

    /**
     * Creates the ORMLite helper only on first use, so each acquisition is matched by the single
     * release in onDestroy.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only if getHelper created one. The field is cleared so a second
        // release cannot happen.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_verification);
        initView();
        titleView.setText(R.string.title_activity_password_verification);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        handler = new Handler();
        accountDao = getHelper().getAccountDataDao();
        try {
            QueryBuilder<Account, Integer> queryBuilder = accountDao.queryBuilder();
            // Sorting lastLoginTs descending with a limit of 1 picks the most recently used
            // account. With an empty table, account stays null and every password check fails.
            queryBuilder.orderBy("lastLoginTs", false).limit(1);
            List<Account> result = queryBuilder.query();
            if (!result.isEmpty()) {
                account = result.get(0);
            }
        } catch (SQLException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            ExceptionHandler.handleError(AppApplication.getInstance(), e);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResultAndClose(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key event cancels, including repeats, unlike the other screens, which check the
        // repeat count.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultAndClose(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击登陆按钮,验证输入密码是否正确,正确跳转到添加门锁页面,错误则展示错误提示
     *
     * @param view
     */
    public void onLogin(View view) {
        String password = passwordInput.getText().toString();
        // Empty input shows the inline error at once, without the delay and without disabling the
        // controls.
        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            errorView.setText(TextUtils.stringOrSpannedString(this.getString(R.string.password_cannot_empty)));
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            // The button and field stay disabled until the delayed check ends, so the input cannot
            // change and a second tap cannot queue another check.
            loginButton.setEnabled(false);
            passwordInput.setEnabled(false);
            this.setSupportProgressBarIndeterminateVisibility(true);
            // The check runs 500 ms later on the main thread through the Handler made in onCreate.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (account == null) {
                        loginButton.setEnabled(true);
                        passwordInput.setEnabled(true);
                        Toast.makeText(PasswordVerificationActivity.this, getString(R.string.check_password_error), Toast.LENGTH_SHORT).show();
                    } else {
                        String input = passwordInput.getText().toString();
                        String accountPwd = account.getPassword();
                        // The match uses exact, case-sensitive String.equals. A null stored
                        // password never matches.
                        if (accountPwd != null && accountPwd.equals(input)) {
                            startCreateLock();
                            // On success the controls are not re-enabled, because the screen
                            // finishes. The pattern itself reaches the caller through the
                            // forwarded result, not through this result code.
                            setResultAndClose(Activity.RESULT_CANCELED);
                        } else {
                            loginButton.setEnabled(true);
                            passwordInput.setEnabled(true);
                            Toast.makeText(PasswordVerificationActivity.this, getString(R.string.check_password_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Toggles between plain and masked text. The cursor is then moved to the end of the text,
     * because changing the transformation method can move the selection.
     */
    public void seePassword(View view) {
        if (passwordVisible) {
            seePasswordView.setImageResource(R.drawable.view_on);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            seePasswordView.setImageResource(R.drawable.view_off);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;
        passwordInput.postInvalidate();
        Editable pwdText = passwordInput.getText();
        if (pwdText != null) {
            Selection.setSelection(pwdText, pwdText.length());
        }
    }


    @Override
    public void onSuccess(String path, Object msg) {
        if (path.equals("/api/challenge")) {
            try {
                String userName = AppApplication.UserName;
                String password = passwordInput.getText().toString();
                this.setSupportProgressBarIndeterminateVisibility(true);
                Challenage temp = (Challenage) msg;

                // The password sent to oauth is built in two SHA-1 rounds. First it hashes the
                // typed password with the salt appended. Then it hashes the Base16 text of that
                // result with the nonce appended. The final digest is Base16-encoded and sent.
                byte[] hashedPwd = com.welvitor.homecare.utils.Utils.sha1Bytes(password + temp.getSalt());
                // If either hash returns null, the chain stops here without sending oauth and
                // without re-enabling the controls.
                if (hashedPwd == null) {
                    return;
                }
                byte[] pwd_nonce = com.welvitor.homecare.utils.Utils.sha1Bytes(Base16.encode(hashedPwd, false) + temp.getNonce());
                if (pwd_nonce == null) {
                    return;
                }
                String pwdSha1Hex = Base16.encode(pwd_nonce, false);
                HttpAdapterManger.getOssxRequest().oauth(userName, pwdSha1Hex, new ZResponse<Object>("/oauth/token", this));
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(this, e);
            }
        } else if ("/oauth/token".equals(path)) {
            try {
                Oauth temp = (Oauth) msg;
                // The token and its lifetime are stored in static AppApplication fields.
                // expires_in is narrowed from a long to an int.
                AppApplication.access_token = temp.getAccess_token();
                AppApplication.expires_in = (int) temp.getExpires_in();
                HttpAdapterManger.getOssxRequest().login(new ZResponse<Object>("/api/signin", this));
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(this, e);
            }
        } else if ("/api/signin".equals(path)) {
            try {
                // The controls are re-enabled before the result is checked. If isLogon is false,
                // the user stays on this screen and can try again.
                MyPreferenceManager.getInstance().setInterceptPush(false);
                loginButton.setEnabled(true);
                passwordInput.setEnabled(true);
                SigninInfo temp = (SigninInfo) msg;
                if (temp.isLogon()) {
                    startCreateLock();
                    setResultAndClose(Activity.RESULT_CANCELED);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(this, e);
            }
        }
    }

    /**
     * A failure on any path only unlocks the input and button. No error text is shown.
     */
    @Override
    public void onError(String path, int error) {
        loginButton.setEnabled(true);
        passwordInput.setEnabled(true);
    }
}
