/*
 * Lets a returning user confirm the password of the most recently used local account before
 * continuing into the app. onCreate loads the account with the newest lastLoginTs through the
 * ORMLite DAO and pre-fills its name. onLogin checks the input and passes the credentials to
 * LoginDataManager, which reports back through onSucceed or onFailed. onSucceed reads the
 * "after_login_type" intent extra and hands a matching verify type to LoginController. The
 * database helper is fetched lazily by getHelper and released in onDestroy. Request code 1 in
 * onActivityResult stores a lock pattern in MyPreferenceManager.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Intent;
import java.sql.SQLException;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.Utils;

import java.util.List;

public class AccountVerificationActivity extends HomecareActivity implements LoginDataManager.LoginDataManagerListener
{
    public static final String TAG = AccountVerificationActivity.class.getSimpleName();

    public LoginDataManager loginDataManager;
    public RuntimeExceptionDao<Account, Integer> accountDao;
    public DatabaseHelper databaseHelper;

    public Toolbar toolbar;
    public TextView titleView;
    public TipDialog tipDialog;

    public Account currentAccount;
    public EditText passwordInput;
    public TextView accountNameInput;
    public TextView pwdErrorMsg;
    public RelativeLayout pwdErrorLayout;
    public Button loginButton;

    public AccountVerificationActivity()
    {
        super(R.string.null_tilte, AccountVerificationActivity.class, 5);
    }

    private void initView()
    {
        passwordInput = (EditText) findViewById(R.id.login_input_pwd);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        accountNameInput = (TextView) findViewById(R.id.login_input_name);
        pwdErrorMsg = (TextView) findViewById(R.id.login_pwd_errmsg);
        pwdErrorLayout = (RelativeLayout) findViewById(R.id.login_pwd_layout);
        loginButton = (Button) findViewById(R.id.login_btn_login);
    }

    /**
     * The helper is fetched only on first use and kept in databaseHelper. onDestroy releases it
     * only when it is non-null, so each acquisition here is paired with exactly one release.
     */
    public DatabaseHelper getHelper()
    {
        if (databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // On RESULT_OK the returned pattern chars are stored as a String, and both the
            // has-pattern and use-pattern flags are set. Any other result only clears the
            // use-pattern flag.
            case 1:  //LockPatternActivity result
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    NewLog.debug(TAG, "pattern set");
                    MyPreferenceManager.getInstance().setHasLockPattern(true);
                    MyPreferenceManager.getInstance().setLockPattern(new String(pattern));
                    MyPreferenceManager.getInstance().setUseLockPattern(true);
                }
                else
                {
                    MyPreferenceManager.getInstance().setUseLockPattern(false);
                }
                // This runs after both outcomes, so a cancelled pattern screen still opens the
                // main activity, with pattern use turned off.
                LoginController.startMainActivity(this);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verification);
        initView();

        loginDataManager = new LoginDataManager(this, this);
        tipDialog = new TipDialog(this, "");

        titleView.setText(R.string.title_activity_password_verification);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 检出本地账号
        accountDao = getHelper().getAccountDataDao();
        try
        {
            // Sorting lastLoginTs in descending order with a limit of 1 picks the most recently
            // logged-in account. An empty table leaves currentAccount null and the name field
            // blank.
            List<Account> list = accountDao.queryBuilder().orderBy("lastLoginTs", false).limit(1L).query();
            if (!list.isEmpty())
            {
                currentAccount = list.get(0);
                accountNameInput.setText(currentAccount.getName());
            }
        }
        catch (SQLException e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
            // Only SQLException is passed to ExceptionHandler. Any other exception is just printed
            // when logging is on, and the screen carries on with no account.
            ExceptionHandler.handleError(AppApplication.getInstance(), e);
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
        //显示虚拟键盘
        if (accountNameInput.getText().length() != 0)
        {
            // The keyboard is forced open on the password field only when an account name was
            // filled in from the database.
            passwordInput.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onFailed()
    {
        tipDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The checks run in a fixed order: empty name, empty password, then a name that is neither a
     * valid email nor a valid China mobile number. The first failure focuses its field, shows a
     * toast and returns before the progress dialog is shown.
     */
    public void onLogin(View v)
    {
        String username = accountNameInput.getText().toString();
        if (TextUtils.isEmpty(username))
        {
            accountNameInput.requestFocus();
            Toast.makeText(this, TextUtils.stringOrSpannedString(getString(R.string.username_cannot_empty)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString()))
        {
            passwordInput.requestFocus();
            Toast.makeText(this, TextUtils.stringOrSpannedString(getString(R.string.password_cannot_empty)), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isValidEmail(username)  && !Utils.isValidChinaMobile(username))
        {
            accountNameInput.requestFocus();
            Toast.makeText(this, TextUtils.stringOrSpannedString(getString(R.string.username_not_valid)), Toast.LENGTH_SHORT).show();
            return;
        }
        String appendName = username;
        // Only mobile numbers get the prefix. Email names pass through unchanged, so appendName
        // equals username for them.
        if (Utils.isValidChinaMobile(username))
        {
            appendName = "0086" + username;
        }

        tipDialog.changeTipWhenShowing(getString(R.string.logining));
        tipDialog.show();
        // Both the raw name and the prefixed name are passed on. The dialog shown above is
        // dismissed in onSucceed or onFailed.
        loginDataManager.startLogin(accountNameInput.getText().toString(), appendName, passwordInput.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Setting the field back to null keeps a second call from releasing the helper again.
        if (databaseHelper != null)
        {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onSucceed()
    {
        String pwdVerifyType = getIntent().getStringExtra("after_login_type");
        tipDialog.dismiss();
        int verifyType;
        // "finger" maps to 0 and "logpat" maps to 1. Any other value, including a missing extra
        // (null), maps to -1.
        if ("finger".equals(pwdVerifyType))
        {
            verifyType = 0;
        }
        else if ("logpat".equals(pwdVerifyType))
        {
            verifyType = 1;
        }
        else
        {
            verifyType = -1;
        }
        LoginController.passLoginAfterByVerify(this, verifyType);

    }
}
