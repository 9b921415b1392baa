/*
 * Drives a password-reset screen that starts from one field holding either an email address or a
 * mobile number. onNextClick either sends an email reset request or switches to the mobile layout.
 * onGetVerifyCodeClick opens a NoteCaptchaView that, on a match, stores the salt and starts a
 * 90-second countdown; onSignUpClick then hashes the password with that salt and posts a mobile
 * reset or signup request. Every server reply returns through onSuccess or onError, keyed by the
 * API path given to its ZResponse. The viewState field records which layout is showing so the
 * toolbar home button can step back, and a successful mobile request stores the new credentials in
 * the local account table.
 */
package com.welvitor.homecare.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.utils.Base16;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Login.LoginErrorManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.PasswordUtils;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.NoteCaptchaView;

import java.sql.SQLException;
import java.util.List;

import lib.zte.homecare.entity.Login.Challenage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;

public class FindbackPWD extends HomecareActivity implements ResponseListener {
    public static final String TAG = FindbackPWD.class.getSimpleName();
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * The action field holds one of these two values; it selects both the action text passed to
     * NoteCaptchaView and which mobile endpoint onSignUpClick calls.
     */
    public static final Integer ACTION_SIGNUP = 0;
    public static final Integer ACTION_FIND_PWD = 1;
    /**
     * The view-state constants reuse the action values, so VIEW_MAIN is 0, VIEW_MOBILE is 1 and
     * VIEW_EMAIL is 2; comparing them with the int viewState unboxes the Integer, so numbers are
     * compared, not references.
     */
    public static final Integer VIEW_MAIN = ACTION_SIGNUP;	//页面状态：输入用户名
    public static final Integer VIEW_MOBILE = ACTION_FIND_PWD;
    public static final Integer VIEW_EMAIL = 2;				//页面状态：邮箱找回密码
    public int action; /* 	0- signup
                                1- find password
    						*/
    public int viewState;
    public Toolbar toolbar;
    public TextView titleText;
    public EditText usernameEdit; /*邮箱/手机号/用户名*/
    public EditText mobileEdit; /*手机号*/
    public ImageView mobileClearIcon;
    public TextView usernameErrMsg; /*邮箱/手机号/用户名错误提示*/
    public RelativeLayout usernameErrLayout; /*邮箱/手机号/用户名错误提示 布局*/
    public ImageView usernameClearIcon; /*邮箱/手机号/用户名编辑框的删除图标*/
    public TextView emailInform; /*邮箱找回密码提示信息*/
    public LinearLayout nextLayout; /*下一步布局*/
    public LinearLayout mobileLayout; /*手机号 布局*/
    public LinearLayout emailLayout; /*邮箱验证 布局*/
    public Button nextButton;
    public EditText verifyCodeEdit;
    public EditText passwordEdit;
    public RelativeLayout reserveLayout;
    public TextView passwordErrMsg;
    public ImageView eyeIcon;
    public boolean passwordVisible;
    public Button signupButton;
    public TextView verifyCodeErrMsg;
    public RelativeLayout verifyCodeErrLayout;
    /**
     * Filled by the captcha match callback or by a challenge reply, then appended to the password
     * before hashing in onSignUpClick.
     */
    public String salt; /*密码加密盐*/
    public TextView getVerifyText;
    /**
     * Number of countdownTask ticks since the code was requested; each tick adds one, and the 90th
     * tick ends the countdown.
     */
    public int countdown; /*验证码倒计时计数*/
    public TextView unreceivedTip;

    public Account account;
    /**
     * Text taken from usernameEdit on the last Next click; it is reused to refill that field on
     * going back and inside the email confirmation tip.
     */
    public String username = "";

    public NoteCaptchaView captchaView;

    /**
     * Account table, used to read the latest login and to store credentials after a mobile
     * request; obtained through getHelper in onCreate.
     */
    public RuntimeExceptionDao<Account, Integer> accountDao;
    /**
     * Set by getHelper and released and nulled in onDestroy, so each acquire is matched by one
     * release.
     */
    public DatabaseHelper databaseHelper;


    public FindbackPWD() {
        super(R.string.null_tilte, FindbackPWD.class, 5);
    }

    //点击下一步按钮的响应方法。先处理邮箱/手机号的合法性。
    public void onNextClick(View view) {
        username = usernameEdit.getText().toString();
        // The input must match either the email or the mobile pattern; otherwise the error row is
        // shown, focus stays on the field and nothing is sent.
        if (!Utils.isValidEmail(username) && !Utils.isValidChinaMobile(username)) {
            usernameEdit.requestFocus();
            usernameErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.username_not_valid)));
            usernameErrLayout.setVisibility(View.VISIBLE);
            return;
        }
        /* 邮箱重置密码*/
        if (username.contains("@"))
        {
            // An @ selects the email branch, which only sends the request; the screen switches to
            // the email layout in onSuccess when /api/reset-password returns.
            HttpAdapterManger.getOssxRequest().changeEmailPassword(username,new ZResponse("/api/reset-password", this));
        }
        else /* 手机重置密码*/
        {
            // The mobile branch changes the screen locally with no request: the number is copied
            // into the read-only mobileEdit and focus moves to the code field.
            usernameErrLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            mobileEdit.setText(username);
            viewState = VIEW_MOBILE;

            verifyCodeEdit.requestFocus();
        }
    }

    public void onGetVerifyCodeClick(View view) {
        // These two checks repeat the mobile validation on mobileEdit, since the code request
        // reads that field.
        if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
            usernameErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_phone)));
            usernameErrLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (!Utils.isValidChinaMobile(mobileEdit.getText().toString())) {
            usernameErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.signup_and_findpwd_mobile_invalid)));
            usernameErrLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The rate-limit key and the captcha key are both the string from CylaRo followed by the
        // typed number; onError for /api/challenge removes the stored time under this same key.
        String phoneNumber = CylaRo.getInstence().getPhoneNumber();
        // When the preference manager refuses this key, a toast asks the user to wait and no
        // captcha is shown.
        if (!MyPreferenceManager.getInstance().canGetEMCTime(phoneNumber + mobileEdit.getText())) {
            Toast.makeText(this, getResources().getText(R.string.zhc_get_verify_quick_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SIGNUP maps to signup and any other action value to resetpassword; the initial
        // value is always overwritten by one of the branches.
        String action = "signup"; /*实名认证动作，signup,resetpassword */
        if (this.action == ACTION_SIGNUP) {
            action = "signup";
        } else  {
            action = "resetpassword";
        }
        captchaView = new NoteCaptchaView(FindbackPWD.this, phoneNumber
                + mobileEdit.getText().toString(),toolbar, action);
        captchaView.showNoteCaptcha();
        // Runs after the captcha matches. Only an /api/interrogate match carries a Challenage
        // whose salt is kept, but every match starts the countdown.
        captchaView.setOnCaptchaMatchCallback(new NoteCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(NoteCaptchaView self, String apiMethod, Object data) {
                if ("/api/interrogate".equals(apiMethod)) {
                    try {
                        Challenage challenage = (Challenage)data;
                        salt = challenage.getSalt();
                        Toast.makeText(FindbackPWD.this, FindbackPWD.this.getResources().getText(R.string.verify_code_tips), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        if(LogSwitch.isLogOn)
                            e.printStackTrace();
                        ExceptionHandler.handleError(FindbackPWD.this, e);
                    }
                }
                // Resets the counter and greys out the link before posting countdownTask; the
                // first tick, one second later, shows 89 seconds remaining.
                countdown = 0;
                getVerifyText.setEnabled(false);
                getVerifyText.setTextColor(getResources().getColor(android.R.color.darker_gray));
                handler.postDelayed(countdownTask, 1000L);
            }

            @Override
            public void matchFailed(NoteCaptchaView self) {

            }
        });
    }

    public void onSignUpClick(View view){

        // The same prefixed number used as the captcha key is sent to the server as the account
        // name.
        String phoneNumber = CylaRo.getInstence().getPhoneNumber() + mobileEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        String password = this.passwordEdit.getText().toString();

        String newPass = password;
        // Checks run in order: empty password, non-digit code, password containing the number,
        // then the password rule. Each failure shows its message and returns before any hashing.
        if (TextUtils.isEmpty(newPass)) {
            passwordEdit.requestFocus();
            passwordErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_pwd)));
            reserveLayout.setVisibility(View.VISIBLE);
            return;
        }

        // TextUtils.isDigitsOnly returns true for an empty string, so an empty code passes here;
        // the text watchers keep signupButton disabled while the code field is empty.
        if (!TextUtils.isDigitsOnly(verifyCode)) {
            verifyCodeErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_valid_code)));
            verifyCodeErrLayout.setVisibility(View.VISIBLE);
            return;
        }

        StringBuffer temp = new StringBuffer(phoneNumber);
        // Both the prefixed number and its reverse are refused as substrings of the password; for
        // a number abc123, both abc123 and 321cba are rejected.
        String reversePhone = temp.reverse().toString();

        //--- password不能包含用户名,或者反转的用户名.
        if (newPass.contains(phoneNumber) || newPass.contains(reversePhone)) {
            passwordEdit.requestFocus();
            passwordErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.password_username_same)));
            reserveLayout.setVisibility(View.VISIBLE);
            return;
        }

        //--- password合法性.
        if (!PasswordUtils.isValidPassword(newPass)) {
            passwordEdit.requestFocus();
            passwordErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.password_simple)));
            reserveLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The digest is SHA-1 over the password followed by the salt, then hex-encoded by Base16.
        // If no salt has arrived, Java string concatenation appends the text null. A null hash
        // ends the click with no message.
        byte[] sha1 = Utils.sha1Bytes(newPass + salt);
        if (sha1 == null) {
            return;
        }

        String digest = Base16.encode(sha1, false);

        // Both endpoints take the same arguments; the path given to ZResponse is what onSuccess
        // matches before it stores the account.
        if (action == ACTION_SIGNUP) {
            ZResponse response = new ZResponse("/api/signup-mobile", this);
            HttpAdapterManger.getOssxRequest().signupMobile(phoneNumber, verifyCode, digest, response);
        }else {
            ZResponse response = new ZResponse("/api/reset-password-mobile", this);
            HttpAdapterManger.getOssxRequest().
                    resetPasswordMobile(phoneNumber, verifyCode, digest, response);
        }

    }


    public void onEyeClick(View view) {
        // === toggle方式切换密码可视状态.
        if (!passwordVisible) {
            eyeIcon.setImageResource(R.drawable.view_on);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eyeIcon.setImageResource(R.drawable.view_off);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        passwordVisible  = !passwordVisible;
        passwordEdit.postInvalidate();

        // Puts the cursor after the last character once the display mode has changed.
        Editable etext = passwordEdit.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection(etext, etext.length());
        }

    }

    //返回键的响应方法。
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /*加载最近登录的账号*/
    private void loadLastAccount() {
        try {
            // Sorts by lastLoginTs descending and keeps one row. An empty table leaves account
            // unchanged, and a query error is passed to ExceptionHandler.
            List<Account> list = accountDao.queryBuilder().
                    orderBy("lastLoginTs", false).limit(1L).query();
            if (!list.isEmpty()) {
                account = list.get(0);
            }
        } catch (SQLException e) {
            if(LogSwitch.isLogOn)
                e.printStackTrace();
            ExceptionHandler.handleError(this, e);
        }
    }

    private void setupHints() {
        // Called once from onCreate after initView, because it reads the widget fields bound
        // there.
        loadLastAccount();

        // Find-password is the default; initExtras runs afterwards, so anything it set would
        // override it, but its body is empty.
        action = ACTION_FIND_PWD;
        initExtras();

        // The button stays disabled until the password and code watchers both accept the input.
        signupButton.setEnabled(false);

        String agreement = getString(R.string.login_agreement_2);
        SpannableString sp = new SpannableString(agreement);
        String e2 = AppApplication.getServerInfo().getAgreementurl();
        // The agreement link uses the server-provided URL and falls back to a string resource when
        // that is empty.
        if (TextUtils.isEmpty(e2)) {
            e2 = getString(R.string.login_agreement_url);
        }
        URLSpan span = new URLSpan(e2);
        sp.setSpan(span, 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.url_color_blue)), 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The not-received tip stays hidden until the countdown runs out. Its second part is a
        // blue link, and LinkMovementMethod makes that span respond to taps.
        unreceivedTip.setVisibility(View.GONE);
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(getResources().getString(R.string.signup_and_findpwd_unreceived_tip1));
        SpannableString tmp = new SpannableString(getResources().getString(R.string.signup_and_findpwd_unreceived_tip2));
        ForegroundColorSpan bfcs = new ForegroundColorSpan(Color.BLUE);
        String e3 = AppApplication.getServerInfo().getPubcamvcodetimeoutfaqurl();
        // When the server gives no FAQ address, one is looked up in requestUrl by key; optString
        // returns an empty string if the key is absent.
        if (TextUtils.isEmpty(e3)) {
            e3 = AppApplication.requestUrl.optString("help.ztehome.com.cn/validatetimeout");
        }
        URLSpan urlSpan = new URLSpan(e3);
        tmp.setSpan(urlSpan, 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tmp.setSpan(bfcs, 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append(tmp);
        unreceivedTip.setText(message);
        unreceivedTip.setMovementMethod(LinkMovementMethod.getInstance());

        // Starts on the username layout with the mobile field read-only, so the number in it can
        // only come from onNextClick.
        viewState = VIEW_MAIN;
        mobileLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        mobileEdit.setEnabled(false);
    }

    private void initExtras() {

    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * countdownTask runs on the UI thread and may update views.
     */
    public final Handler handler = new Handler();
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Because of the pre-increment, the 90th run, about 90 seconds after the match,
            // restores the link and shows the not-received tip. Earlier runs show 90 minus
            // countdown, for example 89 and then 88, and post themselves again.
            if (++countdown >= 90) {
                handler.removeCallbacks(this);
                getVerifyText.setText(R.string.get_verify);
                getVerifyText.setEnabled(true);
                getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
                unreceivedTip.setVisibility(View.VISIBLE);
                return;
            }

            getVerifyText.setText((90 - countdown)+getString(R.string.signup_and_findpwd_countdown));
            handler.postDelayed(this, 1000L);

        }
    };

    private void initView() {
        // Binds every widget field. It must run after setContentView and before any method that
        // reads these fields.
        usernameEdit = (EditText) findViewById(R.id.findback_username);
        nextButton = (Button) findViewById(R.id.findback_next_btn);
        unreceivedTip = (TextView) findViewById(R.id.unreceived_textview);
        usernameErrLayout = (RelativeLayout) findViewById(R.id.signup_mobile_uname_layout);
        usernameErrMsg = (TextView) findViewById(R.id.signup_mobile_uname_errmsg);
        mobileEdit = (EditText) findViewById(R.id.signup_mobile_tel);
        nextLayout = (LinearLayout) findViewById(R.id.findback_next);
        mobileLayout = (LinearLayout) findViewById(R.id.findback_mobile);
        emailLayout = (LinearLayout) findViewById(R.id.findback_eMail);
        passwordEdit = (EditText) findViewById(R.id.signup_mobile_password);
        verifyCodeEdit = (EditText) findViewById(R.id.signup_mobile_verify_code);
        signupButton = (Button) findViewById(R.id.signup_mobile_btn_signup);
        getVerifyText = (TextView) findViewById(R.id.signup_mobile_get_verify);
        titleText = (TextView) findViewById(R.id.myTitle);
        emailInform = (TextView) findViewById(R.id.email_inform);
        passwordErrMsg = (TextView) findViewById(R.id.signup_mobile_pwd_errmsg);
        reserveLayout = (RelativeLayout) findViewById(R.id.signup_mobile_pwd_layout);
        verifyCodeErrMsg = (TextView) findViewById(R.id.signup_mobile_code_errmsg);
        verifyCodeErrLayout = (RelativeLayout) findViewById(R.id.signup_mobile_code_layout);
        eyeIcon = (ImageView) findViewById(R.id.signup_mobile_eye);
        usernameClearIcon = (ImageView) findViewById(R.id.findback_username_clear);
        mobileClearIcon = (ImageView) findViewById(R.id.signup_mobile_clear);
    }

    @Override
    public void onCreate(Bundle saveState) {
        super.onCreate(saveState);
        // A secure window keeps the system from taking screenshots of it or showing it on
        // non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//设置应用的窗口保护属性
        setContentView(R.layout.register_findback_pwd);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Acquiring the helper here makes databaseHelper non-null, so onDestroy releases it.
        accountDao = getHelper().getAccountDataDao();
        initView();
        titleText.setText(R.string.reset_password_mobile);
        setupHints();

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the username hides its error row.
                usernameErrLayout.setVisibility(View.GONE);
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // View.INVISIBLE is 4 and View.GONE is 8, so the button is enabled only when both
                // fields have text and the password error row is hidden.
                if (verifyCodeEdit.getText().toString().length() == 0 || passwordEdit.getText().toString().length() == 0
                        || (reserveLayout.getVisibility() != 4 && reserveLayout.getVisibility() != 8)) {
                    signupButton.setEnabled(false);
                } else {
                    signupButton.setEnabled(true);
                }
                verifyCodeErrLayout.setVisibility(View.GONE);
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPass = passwordEdit.getText().toString();
                // Mirrors the checks in onSignUpClick, but compares against usernameEdit through
                // PasswordUtils. Each failure shows the row and disables the button, and the
                // visible row also keeps the code watcher from enabling it.
                if (PasswordUtils.isSamePassword(usernameEdit.getText().toString(), newPass)) {
                    passwordErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.password_username_same)));
                    reserveLayout.setVisibility(View.VISIBLE);
                    signupButton.setEnabled(false);
                    return;
                }
                if (!PasswordUtils.isValidPassword(newPass)) {
                    passwordErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.password_error)));
                    reserveLayout.setVisibility(View.VISIBLE);
                    signupButton.setEnabled(false);
                    return;
                }

                // A valid password hides the error row; the button then depends only on the code
                // field having text.
                reserveLayout.setVisibility(View.GONE);
                if (verifyCodeEdit.getText().toString().length() == 0) {
                    signupButton.setEnabled(false);
                } else {
                    signupButton.setEnabled(true);
                }
            }
        });

        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, both checks run. If the pattern check also rejects
                // empty text, its message replaces the empty-field message.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
                        usernameErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_phone)));
                        usernameErrLayout.setVisibility(View.VISIBLE);
                    }
                    if (!Utils.isValidChinaMobile(mobileEdit.getText().toString())) {
                        usernameErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.signup_and_findpwd_mobile_invalid)));
                        usernameErrLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only non-digit text shows an error; empty text passes isDigitsOnly.
                    if (!TextUtils.isDigitsOnly(verifyCodeEdit.getText().toString())) {
                        verifyCodeErrMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_valid_code)));
                        verifyCodeErrLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Drops any pending countdownTask so it cannot touch views after destruction, then
        // releases the helper acquired in getHelper.
        handler.removeCallbacksAndMessages(null);
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // From the mobile or email layout, home steps back to the first layout instead of
            // closing; from the first layout it finishes the activity.
            if (VIEW_MOBILE == viewState || VIEW_EMAIL == viewState) /*隐藏校验界面*/
            {
                if (VIEW_MOBILE == viewState) /*只有手机号找回密码 才返回用户名界面*/
                {
                    // Going back from the mobile layout clears the code and password, restores the
                    // typed username with the cursor at its end, masks the password again and
                    // stops the countdown, so the next request starts fresh.
                    verifyCodeEdit.setText("");
                    passwordEdit.setText("");
                    usernameEdit.setText(username);
                    Editable text = usernameEdit.getText();
                    if (text instanceof Spannable) {
                        Selection.setSelection(text, text.length());
                    }
                    eyeIcon.setImageResource(R.drawable.view_off);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //--- 清空验证码
                    handler.removeCallbacks(countdownTask);
                    getVerifyText.setText(R.string.get_verify);
                    getVerifyText.setEnabled(true);
                    getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
                    unreceivedTip.setVisibility(View.GONE);
                }

                viewState = VIEW_MAIN;
                mobileLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                nextLayout.setVisibility(View.VISIBLE);
                // captchaView is null until a code has been requested at least once.
                if (captchaView != null) {
                    captchaView.dismissPopWindow();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String apiMethod, Object orignData) {
        // A /api/challenge reply stores the salt the same way the captcha's /api/interrogate match
        // does.
        if ("/api/challenge".equals(apiMethod)) {
            try {
                Challenage challenage = (Challenage)orignData;
                salt = challenage.getSalt();
                Toast.makeText(FindbackPWD.this, R.string.verify_code_tips, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
                ExceptionHandler.handleError(this, e);
            }
        }
        else if ("/api/reset-password-mobile".equals(apiMethod) || "/api/signup-mobile".equals(apiMethod)) {
            try {
                LocalLog log = LocalLog.open();

                // Error records for the prefixed number are cleared before the reply is read.
                LoginErrorManager.getInstance().clearErrorRecords(
                        CylaRo.getInstence().getPhoneNumber() + mobileEdit.getText());
                JSONObject response = (JSONObject)orignData;
                // An error status carries error.code. Code 1000 suppresses the success toast; any
                // other code, including 0 for a non-error status, shows signup or reset text
                // chosen by action.
                String status = response.getString("status"); /* success / error*/
                int errorCode = 0;
                if ("error".equals(status))
                {
                    JSONObject errorObject = response.getJSONObject("error");

                    errorCode = errorObject.getInt("code");
                }

                // The account is saved under the typed number without the prefix, with the plain
                // password and the current time, so loadLastAccount picks it first next time.
                account = new Account();
                account.setName(mobileEdit.getText().toString());
                if (errorCode != 1000) {
                    Toast.makeText(this, action==0 ? R.string.suc_signup : R.string.find_password_ok, Toast.LENGTH_SHORT).show();
                }

                account.setPassword(passwordEdit.getText().toString());
                account.setLastLoginTs(System.currentTimeMillis());
                accountDao.createOrUpdate(account);
                // finish only schedules the activity to close, so the statements after it still
                // run.
                finish();

                account.setLastLoginTs(System.currentTimeMillis());
                accountDao.createOrUpdate(account);

                // LocalLog.open may return null, in which case nothing is logged.
                if (log != null) {

                    log.info("action---ResetPasswordMobile", "message---username:"+ mobileEdit.getText().toString());
                }

            } catch (Exception e) {
                // A missing status or a malformed error object throws JSONException, which reaches
                // ExceptionHandler before any account is written.
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
                ExceptionHandler.handleError(this, e);
            }

        }
        else if ("/api/reset-password".equals(apiMethod)) {
            // An email reset reply switches to the email layout and builds the tip as the first
            // resource string, then the address, then the second resource string.
            LoginErrorManager.getInstance().clearErrorRecords(username);
            usernameErrLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
            viewState = VIEW_EMAIL;
            String emailTip = getString(R.string.validation_email_tip1) + username + getString(R.string.validation_email_tip2);
            emailInform.setText(emailTip);
        }
    }

    @Override
    public void onError(String apiMethod, int errorCode) {

        // Only challenge failures are handled. All pending handler work, including the countdown,
        // is dropped, the link is re-enabled, and the first-request time stored under the key
        // checked in onGetVerifyCodeClick is removed.
        if ("/api/challenge".equals(apiMethod)) {
            handler.removeCallbacksAndMessages(null);
            getVerifyText.setText(R.string.get_verify);
            getVerifyText.setEnabled(true);
            getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
            String phoneNumber = CylaRo.getInstence().getPhoneNumber();
            phoneNumber = phoneNumber + mobileEdit.getText();
            MyPreferenceManager.getInstance().removeFirstCTime(phoneNumber);
        }
    }

    public void clearMobile(View view) {
        // The null guard covers a click arriving before initView has bound the field.
        if (mobileEdit != null) {
            mobileEdit.setText("");
            mobileEdit.requestFocus();
        }
    }

    public void clearUsername(View view) {
        if (usernameEdit != null) {
            usernameEdit.setText("");
            usernameEdit.requestFocus();
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    public DatabaseHelper getHelper() {
        // Lazily acquires the helper; later calls return the same instance until onDestroy
        // releases it.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        return databaseHelper;
    }

    public boolean validateInput(String input, EditText editText, TextView errMsg, boolean digit) {
        // An empty input fails with the empty-username message. When digit is true, non-digit
        // input fails with the code message. In both cases the field takes focus, and any other
        // input returns true.
        if (TextUtils.isEmpty(input)) {
            editText.requestFocus();
            errMsg.setVisibility(View.VISIBLE);
            errMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.username_cannot_empty)));
            return false;
        }
        if (!TextUtils.isDigitsOnly(input) && digit) {
            editText.requestFocus();
            errMsg.setVisibility(View.VISIBLE);
            errMsg.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_valid_code)));
            return false;
        }

        return true;
    }
}
