/*
 * Runs one screen that either registers an account by email (method 0) or requests a password
 * reset by email (any other method), chosen from the intent extra read in initPage. Typing and the
 * agreement checkbox re-run validation, which enables submit only for a well-formed address with
 * the box checked. Submitting sends one request and disables the button. The reply arrives through
 * onSuccess or onError, which switch between the input form and a result page and record the email
 * as the newest local account. The result button's current label doubles as page state:
 * onResultButton and finish both read it to decide where to go next.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.privacy.ParsSpannableString;
import com.welvitor.homecare.utils.EventReporter.AppEventReporter;
import com.welvitor.homecare.utils.EventReporter.RegEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAndFindPwdEmail extends HomecareActivity implements ResponseListener  {

	public static final String TAG = SignUpAndFindPwdEmail.class.getSimpleName();

	public Button submitButton;
	public EditText emailInput;
	public RelativeLayout emailInputLayout;
	public TextView emailErrorText;

	public TextView titleText;

	public CheckBox agreeCheckBox;
	public ParsSpannableString agreementSpan;

	public AQuery query;
	/**
	 * 0 for sign-up, any other value for password reset; read once in initPage and branched on by
	 * most later steps.
	 */
	public int method;

	/**
	 * Kept so onError can read its error text; only the sign-up request is stored here, while the
	 * reset request gets a fresh ZResponse.
	 */
	public ZResponse signUpResponse;

	public LinearLayout resultLayout;

	public LinearLayout signLayout;
	
	public RuntimeExceptionDao<Account, Integer> accountDao;
	/**
	 * Newest stored account from loadLastAccount, replaced by saveAccount after a successful
	 * reply.
	 */
	public Account account;
	/**
	 * Created lazily by getHelper and released once in onDestroy.
	 */
	public DatabaseHelper databaseHelper;
	
	//结果图片
	public ImageView resultImage;
	public TextView mailResult1Text;
	public TextView mailResult2Text;
	//注册时邮箱
	public TextView mailResult3Text;
	public TextView mailResult4Text;
	//结果按钮
	public Button resultButton;
	
	/**
	 * Webmail address opened by the 立即查看 result button; setMailProviderUrl sets it only for
	 * recognised domains and otherwise leaves the previous value.
	 */
	public String mailUrl = "";
	
	/**
	 * 启动注册或找回密码页面
	 * @param context
	 * @param method 0注册， 1找回密码
	 */
	public static void startActivity(Context context, int method) {
		Intent intent = new Intent(context, SignUpAndFindPwdEmail.class);
		// initPage reads this back with a default of 0, so an intent without the extra opens
		// sign-up.
		intent.putExtra("method", method);
		context.startActivity(intent);
	}

	public SignUpAndFindPwdEmail() {
		super(R.string.null_tilte, SignUpAndFindPwdEmail.class,5);
	}
	
	/**
	 * 清除输入的邮箱
	 * @param view
	 */
	public void clearMobile(View view) {
		// emailInput stays null until initView runs in onCreate.
		if (emailInput != null) {
			emailInput.setText("");
			emailInput.requestFocus();
		}
	}
	
	@Override
	public void finish() {
		// Either label means a success page was shown: text1 for unrecognised domains, text for
		// known webmail; the failure label text2 never leads to login.
		String str = resultButton.getText().toString();
		// Decided before super.finish() sets isFinishing(). Finishing first keeps
		// signUpSuccToLoginPassActivity, which finishes every open activity, from calling back here.
		boolean toLogin = !isFinishing() && resultButton.getVisibility() == View.VISIBLE
				&& (str.equals(getString(R.string.zhc_email_result_button_text1)) || str.equals(getString(R.string.zhc_email_result_button_text)));
		super.finish();
		if (toLogin) {
			LoginController.signUpSuccToLoginPassActivity(SignUpAndFindPwdEmail.this);
            Toast.makeText(SignUpAndFindPwdEmail.this, R.string.zhc_login_suc_welcom, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			// The null check pairs each helper obtained in getHelper with a single release, and
			// nulling the field prevents a second release.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			// Obtained on first use; onCreate calls this before the layout so accountDao exists
			// when initPage queries it.
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	public void initPage() {
		query = new AQuery(this);
		method = getIntent().getIntExtra("method", 0);
		int title;
		if (method == 0) {
			title = R.string.signup;
		} else {
			title = R.string.find_password;
		}
		setTitle(title);

		TextView agreementText = (TextView) findViewById(R.id.text_agreement);
		if (method == 0) {
			agreementText.setVisibility(View.VISIBLE);
			submitButton.setText(getString(R.string.registerbtn));

			// Links are attached only if pars() succeeds; span 0 opens the agreement URL and span
			// 1 the privacy URL, both in FAQActivity and reported as the same event.
			agreementSpan = new ParsSpannableString(getString(R.string.login_agreement_2), agreementText);
			if (agreementSpan.pars()) {
				agreementSpan.setSpanClick(0, new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						Intent intent = new Intent(SignUpAndFindPwdEmail.this, FAQActivity.class);
						intent.putExtra("url", AppApplication.getServerInfo().getAgreementurl());
						startActivity(intent);
						RegEventReporter.setRegEvent("RegAgreement");
					}
				});
				agreementSpan.setSpanClick(1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						Intent intent = new Intent(SignUpAndFindPwdEmail.this, FAQActivity.class);
						intent.putExtra("url", AppApplication.getServerInfo().getPrivacyUrl());
						startActivity(intent);
						RegEventReporter.setRegEvent("RegAgreement");
					}
				});
			}
		} else {
			agreementText.setVisibility(View.GONE);
			submitButton.setText(getString(R.string.find_password));
		}

		// Toggling the box re-evaluates submit without showing the email error hint.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState(false);
            }
        });
		// The button starts disabled unless the field already holds a valid address and the box is
		// checked.
		updateSubmitState(false);
		
		// Order matters: fillEmailFromAccount uses the account that loadLastAccount sets.
		loadLastAccount();
	    fillEmailFromAccount();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountDao = getHelper().getAccountDataDao();
		
		
		setContentView(R.layout.signup_findpwd);
		// Must run before initPage, whose setTitle and submit setup use the views found here.
		initView();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		initPage();
		
		emailInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        updateSubmitState(false);
                        // Any edit hides a previously shown error hint; only validateEmail(true)
                        // on submit shows it again.
                        emailInputLayout.setVisibility(View.GONE);                        
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {

                    }
                });
	}
	
	private void initView() {
	    signLayout = (LinearLayout)findViewById(R.id.signLayout);
	    submitButton = (Button) findViewById(R.id.signup_btn_email);
	    emailInput = (EditText) findViewById(R.id.input_email);
	    emailInputLayout = (RelativeLayout) findViewById(R.id.input_email_layout);
	    emailErrorText = (TextView) findViewById(R.id.input_email_errmsg);

	    titleText = (TextView) findViewById(R.id.myTitle);

	    agreeCheckBox = (CheckBox)findViewById(R.id.checkAgree);

	    resultLayout = (LinearLayout) findViewById(R.id.signResultLayout);
	    resultImage = (ImageView) findViewById(R.id.signResultImage);
	    mailResult1Text = (TextView)findViewById(R.id.mailResult1);
	    mailResult2Text = (TextView)findViewById(R.id.mailResult2);
	    mailResult3Text = (TextView)findViewById(R.id.mailResult3);
	    mailResult4Text = (TextView)findViewById(R.id.mailResult4);
	    resultButton = (Button)findViewById(R.id.signup_btn_result);
	}

	/**
	 * 设置邮箱结果页的邮箱网址
	 * @param str
	 */
	private void setMailProviderUrl(String str){
	    resultButton.setText(R.string.zhc_email_result_button_text);
	    if(str.endsWith("@hotmail.com")){//hotmail
	    	mailUrl = AppApplication.requestUrl.optString("hotmail.com");
	    }else if(str.endsWith("@gmail.com")){//Gmail
	    	mailUrl = AppApplication.requestUrl.optString("mail.google.com");
	    }else if(str.endsWith("@qq.com") || str.endsWith("@vip.qq.com")){//QQ
	    	mailUrl = AppApplication.requestUrl.optString("mail.qq.com");
	    }else if(str.endsWith("@163.com")){//网易
	    	mailUrl = AppApplication.requestUrl.optString("mail.163.com");
	    }else if(str.endsWith("@sina.com.cn") || str.endsWith("@sina.com")){//新浪
	    	mailUrl = AppApplication.requestUrl.optString("mail.sina.com.cn");
	    } else{
	        // Unrecognised domains get the 我知道了 label, which finishes to login instead of opening
	        // a mailbox.
	        resultButton.setText(R.string.zhc_email_result_button_text1);
	    }
	}
	
	/**
	 * 保存邮箱账户
	 */
	private void saveAccount(){
	    // Bails out without saving when the field returns no text.
	    if(query.id(R.id.input_email).getText() == null){
	        return;
	    }
		String email = query.id(R.id.input_email).getText().toString();
		account = new Account();
		account.setName(email);
		// Only the address is known here, so the account is stored with an empty password and the
		// current time as its last login.
		account.setPassword("");
		account.setLastLoginTs(System.currentTimeMillis());
		accountDao.createOrUpdate(account);
		
		
		// The last UID is cleared and the email stored as "lastname" in default preferences;
		// commit writes synchronously before returning.
		MyPreferenceManager.getInstance().setLastUID("");
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("lastname", email);
		editor.commit();
	}
	
	private void loadLastAccount() {
		try {
			
			// Sorts by lastLoginTs descending and keeps at most one row; an empty table leaves
			// account unchanged.
			List<Account> list = accountDao.queryBuilder().orderBy("lastLoginTs", false).limit(1L).query();
			if (!list.isEmpty()) {
				account = list.get(0);
			}
		} catch (SQLException ex) {
			if(LogSwitch.isLogOn) ex.printStackTrace();
			ExceptionHandler.handleError(this, ex);
		}
	}
	
	private void fillEmailFromAccount() {
		if (account == null) {
            return;
        }
		// Sign-up starts with an empty field; only password reset pre-fills the last used address.
		if (method == 0) {
            return;
        }
		
		query.id(R.id.input_email).text(account.getName());
	}

	private boolean updateSubmitState(boolean displayErrorHint) {
		// Both conditions must hold, and the checkbox is read only when the email is valid; a
		// valid address with the box unchecked still disables submit.
		boolean flag = validateEmail(displayErrorHint);
		if (flag) {
			flag = agreeCheckBox.isChecked();
		}
		submitButton.setEnabled(flag);
		return flag;
	}
	
	private boolean validateEmail(boolean displayErrorHint) {

        // A field with no text counts as invalid and never shows the hint.
        if(query.id(R.id.input_email).getText() == null){
            return false;
        }
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// matches() needs the whole text to fit the pattern, so an address with a trailing space
		// fails.
		boolean ok = emailPattern.matcher(query.id(R.id.input_email).getText()).matches();
		if (displayErrorHint && !ok) {
			emailErrorText.setText(TextUtils.stringOrSpannedString(getString(R.string.error_email)));
			emailInputLayout.setVisibility(View.VISIBLE);
		}
		return ok;
	}

	/**
	 * Reached from the dialog's register-again button and the failure page's 重新注册 button; it
	 * clears the field and returns to the form.
	 */
	private void showInputForm() {
		signLayout.setVisibility(View.VISIBLE);
	    resultLayout.setVisibility(View.GONE);
	    
	    emailInput.setText("");
        emailInput.requestFocus();
	    
	    updateSubmitState(false);
	}

	private void showResult(boolean succ, String msg) {
	    signLayout.setVisibility(View.GONE);
	    resultLayout.setVisibility(View.VISIBLE);
	    
	    if(succ){
	        resultImage.setImageResource(R.drawable.mail_succeeded);
	        mailResult1Text.setText(R.string.zhc_email_succ_text);
	        mailResult1Text.setTextColor(Utils.resToColor(R.color.url_color_blue));
	        mailResult2Text.setText(R.string.zhc_email_succ_text1);
	        mailResult3Text.setVisibility(View.VISIBLE);
	        // Echoes the address the request was sent for.
	        mailResult3Text.setText(emailInput.getText().toString());
	        mailResult4Text.setVisibility(View.VISIBLE);
	        
	        // Also sets the result button label, which onResultButton and finish later branch on.
	        setMailProviderUrl(emailInput.getText().toString().toLowerCase());
	    } else{
	        resultImage.setImageResource(R.drawable.mail_failure);
	        mailResult1Text.setText(R.string.zhc_email_error_text);
	        mailResult1Text.setTextColor(Utils.resToColor(R.color.email_error_color));
	        mailResult2Text.setText(msg);
	        
	        mailResult3Text.setVisibility(View.INVISIBLE);
	        mailResult4Text.setVisibility(View.INVISIBLE);
	        // This label sends onResultButton back to showInputForm.
	        resultButton.setText(R.string.zhc_email_result_button_text2);
	    }
	}
	
	private void showAccountExistsDialog() {
        // The first button saves the account before going to login, so the address is stored as
        // the newest account; the second returns to an empty form.
        DialogUtil.showDialog(this, R.layout.custom_login_dialog, getString(R.string.zhc_login_email_title), "", new DialogUtil.Button(Utils.resToString(R.string.zhc_login_username_button2),new DialogUtil.ButtonClickListener(){
            @Override
            public void onClick() {
                //去登录页面
                saveAccount();
                LoginController.signUpSuccToLoginPassActivity(SignUpAndFindPwdEmail.this);
                RegEventReporter.setRegEvent("RegEmailLogin");
            }
        }), new DialogUtil.Button(Utils.resToString(R.string.zhc_login_username_button1),new DialogUtil.ButtonClickListener(){
            @Override
            public void onClick() {
                //再注册一个
                showInputForm();
                RegEventReporter.setRegEvent("RegEmailReg");
            }
        }), true, false);
    }
	
	public void onSignUpByEmailClick(View view) {
		if (!validateEmail(true)) {
			emailInput.requestFocus();
			return;
		}
		// Its request id "/api/signup" routes the reply to the sign-up branches of onSuccess and
		// onError.
		signUpResponse = new ZResponse("/api/signup", this);
		signUpResponse.setAutoShowErrorTips(false);

	    if(query.id(R.id.input_email).getText() == null){
            return;
        }
		String email = query.id(R.id.input_email).getText().toString();
		if (method == 0) {
			HttpAdapterManger.getOssxRequest().createEmailAccount(email, signUpResponse);
		} else {
			// A separate "/api/reset-password" id lets onSuccess treat this reply too, while
			// onError ignores it.
			HttpAdapterManger.getOssxRequest().changeEmailPassword(email, new ZResponse("/api/reset-password", this));
		}
		// Stays disabled until onSuccess, a sign-up onError, an edit or a checkbox change re-runs
		// updateSubmitState.
		submitButton.setEnabled(false);
		RegEventReporter.setRegEvent("RegSendEmail");
	}

	public void onResultButton(View v) {
	    // Labels are compared with string resources, so the three branches follow whatever
	    // showResult or setMailProviderUrl last set.
	    String str = resultButton.getText().toString();
	    if(str.equals(getString(R.string.zhc_email_result_button_text1))){//我知道了
	        // finish() takes the shown success page to login with the welcome toast.
	        finish();
			RegEventReporter.setRegEvent("RegEmailISee");
	    } else if(str.equals(getString(R.string.zhc_email_result_button_text))){//立即查看
	        Intent intent = new Intent(this,FAQActivity.class);
	        intent.putExtra("url", mailUrl);
	        intent.putExtra("signUp", true);
	        startActivity(intent);
			RegEventReporter.setRegEvent("RegGotoEmail");
	    } else if(str.equals(getString(R.string.zhc_email_result_button_text2))){//重新注册
	        showInputForm();
			RegEventReporter.setRegEvent("RegEmailReReg");
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void setTitle(int titleId) {
		try {
			// The toolbar's own title is blanked and the text shown in titleText; any exception,
			// such as titleText still being null, is logged and swallowed.
			super.setTitle("");
			titleText.setText(getText(titleId));
		} catch (Exception e) {
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the custom finish so a success page leads to login, then default key handling
		// continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
		int id = item.getItemId();
		// The up arrow follows the same finish path as the back key.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSuccess(String reqId, Object object) {
		if ("/api/signup".equals(reqId) || "/api/reset-password".equals(reqId)) {
			try {
			    
			    // An error reply such as {"status":"error","error":{"code":1000}} yields status
			    // "1000"; any other status value is treated as success.
			    String status = "success";
			    if("error".equals(((JSONObject) object).getString("status"))){
                    status = ((JSONObject) object).getJSONObject("error").getInt("code") +"";
                }

			    // A 1000 code opens the account-exists dialog only when signing up. Only a
			    // success status takes the else-if branch below.
			    if ("1000".equals(status) && method != 1) {
			        showAccountExistsDialog();
			    } else if ("success".equals(status)) {
			        // For password reset the server's result.message replaces the default text
			        // when present, and the form stays on screen.
			        if(method == 1){
			            String msg =  getString(R.string.find_password_ok);
			            if(((JSONObject) object).has("result")){
			                msg = ((JSONObject) object).getJSONObject("result").getString("message");
			            }
			            AppEventReporter.setEVENT_APPFindPwd();
			            Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
			        } else{
			            AppEventReporter.setEVENT_APPRegest();
			            showResult(true, "");
			        }
			        
	                // Runs for both modes, but only on a success status.
	                saveAccount();
			    }
			} catch (JSONException e) {
				if(LogSwitch.isLogOn) e.printStackTrace();
			}
		}
		// Runs for every reply, re-enabling submit when the input is still valid.
		updateSubmitState(false);
	}

	@Override
	public void onError(String reqId, int statusCode) {
		// Only sign-up errors show the failure page; a reset-password error changes nothing here.
		if ("/api/signup".equals(reqId)) {
		    updateSubmitState(false);
            showResult(false, signUpResponse.getErrorString());
		}
	}

}
