/*
 * Drives one screen that either registers a new account or resets a password by mobile number,
 * chosen by the "method" intent extra. Text watchers, focus listeners and the agreement checkbox
 * re-run the isMobileValid, isPasswordValid and isVerifyCodeValid checks. These checks show inline
 * error rows and enable the get-code and submit buttons. Requesting a code opens a
 * NoteCaptchaView; a returned salt starts a 90-tick countdown on handler50, while an empty salt
 * instead offers the account dialog. Submitting hashes the password with the shared salt field and
 * sends it with the code, and onSuccess stores the number as the newest local account before
 * moving to the login flow.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.welvitor.homecare.privacy.ParsSpannableString;
import com.ValbeTec.camera.utils.Base16;
import com.welvitor.homecare.utils.EventReporter.AppEventReporter;
import com.welvitor.homecare.utils.EventReporter.RegEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.PasswordUtils;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.NoteCaptchaView;

import java.sql.SQLException;
import java.util.List;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.Login.Challenage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;

/**
 * Also the ResponseListener for its own HTTP requests: onSuccess and onError pick a branch by the
 * path string given to each ZResponse.
 */
public class SignUpAndFindPwdMobile extends HomecareActivity implements
		ResponseListener {
	public static final String TAG = SignUpAndFindPwdMobile.class
			.getSimpleName();
	private RuntimeExceptionDao<Account, Integer> accountDao;// 本地数据库

	private EditText mobileInput ;
	private EditText passwordInput;
	private EditText verifyCodeInput;
	private Button signUpButton;
	private CheckBox agreeCheckBox;
	private TextView getVerifyText;
	ParsSpannableString agreementText;
	LinearLayout signUpLayout;
	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 *account info 
	 */
	private Account account;	
	private DatabaseHelper databaseHelper;
	/**
	 * Mode of the screen, ACTION_SIGNUP or ACTION_FIND_PWD, read from the "method" extra in
	 * setupPage.
	 */
	int action;
	Toolbar toolbar;
	/**
	 * Compared with the int action field through unboxing.
	 */
	public static final Integer ACTION_SIGNUP = 0;
	public static final Integer ACTION_FIND_PWD = 1;
	private TextView titleText;
	/**
	 * Ticks elapsed in the current code countdown, one per second, from 0 up to 90.
	 */
	int countdown;
	/**
	 * True while the countdown runs; both get-code enable checks refuse to enable the button while
	 * it is set.
	 */
	boolean counting = false;
	boolean passwordVisible = false;
	/**
	 * Salt from the last challenge reply, appended to the password before hashing in
	 * onSignUpClick; null until a challenge reply sets it.
	 */
	private String salt;
	private TextView mobileErrorText,passwordErrorText,codeErrorText;
	private RelativeLayout mobileErrorLayout,passwordErrorLayout,codeErrorLayout;
	private ImageView passwordEyeIcon,clearIcon;
	private TextView unreceivedText,overseasSignUpText;
	NoteCaptchaView captchaView;
	public SignUpAndFindPwdMobile() {
		super(R.string.null_tilte, SignUpAndFindPwdMobile.class,
				5);
	}
	/**
	 * Casts source to Activity, so callers must pass an Activity; method should be ACTION_SIGNUP
	 * or ACTION_FIND_PWD, and the result comes back with request code 11.
	 */
	public static void startActivityForResult(Context source,int method){
		Intent intent=new Intent(source, SignUpAndFindPwdMobile.class);
		intent.putExtra("method", method);
		((Activity)source).startActivityForResult(intent,11);
	}
	
	
	/**
	 * Returns true only for a non-empty password that differs from the mobile text, passes
	 * isValidPassword and is not flagged by isSamePassword. With required true and a non-empty
	 * password it also shows the error row; if both checks fail, the username-same message wins
	 * because it is set last. It never hides the row; the watchers do that.
	 */
	private boolean isPasswordValid(boolean required) {
		String password = passwordInput.getText().toString();
		String username = mobileInput.getText().toString();
		if(required&&!password.isEmpty()){
			if (!PasswordUtils.isValidPassword(password)) {
				passwordErrorLayout.setVisibility(View.VISIBLE);
				passwordErrorText.setText(TextUtils.stringOrSpannedString(getString(R.string.password_error)));
			}
			if (PasswordUtils.isSamePassword(username, password)) {
				passwordErrorLayout.setVisibility(View.VISIBLE);
				passwordErrorText.setText(TextUtils.stringOrSpannedString(getString(R.string.password_username_same)));
			}
		}
		return !password.isEmpty() && !username.equals(password)
				&& PasswordUtils.isValidPassword(password)
				&& !PasswordUtils.isSamePassword(username, password);
	}
	/**
	 * The result depends only on isValidChinaMobile; required just decides whether a non-empty
	 * invalid number shows the error row, so an empty field returns false without a message.
	 */
	private boolean isMobileValid(boolean required){
		if(required&&!mobileInput.getText().toString().isEmpty()&&!Utils.isValidChinaMobile(mobileInput.getText().toString())){
			mobileErrorText.setText(TextUtils.stringOrSpannedString(getString(R.string.signup_and_findpwd_mobile_invalid)));
			mobileErrorLayout.setVisibility(View.VISIBLE);
		}
       return Utils.isValidChinaMobile(mobileInput.getText().toString());
	}
	/**
	 * Valid means non-empty and digits only: "4821" passes, while "48a1" fails and, with required
	 * true, shows the code error row.
	 */
	private boolean isVerifyCodeValid(boolean required){
		if(required&&!verifyCodeInput.getText().toString().isEmpty()&&!TextUtils.isDigitsOnly(verifyCodeInput.getText().toString())){
			codeErrorText.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_valid_code)));
			codeErrorLayout.setVisibility(View.VISIBLE);
		}
		return !verifyCodeInput.getText().toString().isEmpty() &&TextUtils.isDigitsOnly(verifyCodeInput.getText().toString());
	}
	/**
	 * Bound to the clear icon; emptying the field fires the mobile watcher, which hides the icon
	 * again and disables the buttons.
	 */
	public void clearMobile(View view){
		if(mobileInput!=null){
			mobileInput.setText("");
			mobileInput.requestFocus();
		}
	}
	/**
	 * Only looks up views; it must run after setContentView and before setupPage and the
	 * listeners, which all dereference these fields.
	 */
	private void initView(){
		mobileInput = (EditText) findViewById(R.id.signup_mobile_tel);
		passwordInput = (EditText) findViewById(R.id.signup_mobile_password);
		verifyCodeInput = (EditText) findViewById(R.id.signup_mobile_verify_code);
		signUpButton = (Button) findViewById(R.id.signup_mobile_btn_signup);
		getVerifyText = (TextView) findViewById(R.id.signup_mobile_get_verify);
		signUpLayout = (LinearLayout) findViewById(R.id.signup_up_ly);
		titleText = (TextView) findViewById(R.id.myTitle);
		mobileErrorText = (TextView)findViewById(R.id.signup_mobile_uname_errmsg);
		mobileErrorLayout = (RelativeLayout) findViewById(R.id.signup_mobile_uname_layout);
		passwordErrorText = (TextView )findViewById(R.id.signup_mobile_pwd_errmsg);
		passwordErrorLayout= (RelativeLayout) findViewById(R.id.signup_mobile_pwd_layout);
		codeErrorText = (TextView)findViewById(R.id.signup_mobile_code_errmsg);
		codeErrorLayout= (RelativeLayout) findViewById(R.id.signup_mobile_code_layout);
		unreceivedText = (TextView) findViewById(R.id.unreceived_textview);
		overseasSignUpText = (TextView)findViewById(R.id.OverseasSignup);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkAgree);
		passwordEyeIcon = (ImageView) findViewById(R.id.signup_mobile_eye);
		clearIcon = (ImageView)findViewById(R.id.signup_mobile_clear);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing every callback stops countdownRunnable from rescheduling itself and touching
		// views after the screen is gone.
		handler50.removeCallbacksAndMessages(null);
		// Releases the helper only if getHelper opened one, and nulls it so a later getHelper
		// would open a fresh one.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * Picks the account with the newest lastLoginTs (descending order, limit 1); on an empty table
	 * or a SQLException the account field keeps its value, null on first use.
	 */
	private void loadLastAccount(){
		try {
			QueryBuilder<Account, Integer> queryBuilder = accountDao.queryBuilder();
			queryBuilder.orderBy("lastLoginTs", false).limit(1);
			List<Account> accountList = queryBuilder.query();
			if(!accountList.isEmpty()){
				account = accountList.get(0);
			}
		} catch (SQLException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(this, e);
		}
	}
	private void fillMobileFromAccount(){
		// Prefills the number only when resetting a password; sign-up always starts with an empty
		// field.
		if(account!=null&&(action!=ACTION_SIGNUP)){
			mobileInput.setText(account.getName());
		}
	}
	
	private void setupPage() {
		loadLastAccount();
		// action must be set before fillMobileFromAccount, which reads it; a missing extra
		// defaults to sign-up.
		action = getIntent().getIntExtra("method", ACTION_SIGNUP);
		int title = action == ACTION_SIGNUP ? R.string.newaccount
				: R.string.reset_password_mobile;
		setTitle(title);
		fillMobileFromAccount();
		// Both buttons start disabled. The text watchers are attached after this method returns,
		// so a prefilled number does not run them, and the buttons only change on the next edit.
		signUpButton.setEnabled(false);
		getVerifyText.setEnabled(false);
		getVerifyText.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		TextView aggTextView = (TextView) findViewById(R.id.text_agreement_url);
		if (action == ACTION_FIND_PWD) {
			signUpButton.setText(R.string.reset_password_mobile_new);
			aggTextView.setVisibility(View.GONE);
		} else {
			aggTextView.setVisibility(View.VISIBLE);
		}
		unreceivedText.setVisibility(View.GONE);
		String overSeaText = getString(R.string.overseas_customers_register);
		SpannableString msp = new SpannableString(overSeaText);
		msp.setSpan(new UnderlineSpan(), 0, msp.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		overseasSignUpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		unreceivedText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		unreceivedText.getPaint().setAntiAlias(true);
		agreementText = new ParsSpannableString(getString(R.string.login_agreement_2),
				aggTextView);
		// Click targets are attached only when pars succeeds. Span 0 opens the agreement URL and
		// span 1 the privacy URL, both in FAQActivity, and both report the same RegAgreement
		// event.
		if(agreementText.pars()){
			agreementText.setSpanClick(0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SignUpAndFindPwdMobile.this,
							FAQActivity.class);
					intent.putExtra("url",
							AppApplication
									.getServerInfo().getAgreementurl());
					startActivity(intent);
					RegEventReporter.setRegEvent("RegAgreement");
				}
			});
			agreementText.setSpanClick(1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SignUpAndFindPwdMobile.this,
							FAQActivity.class);
					intent.putExtra("url",
							AppApplication.getServerInfo()
									.getPrivacyUrl());
					startActivity(intent);
					RegEventReporter.setRegEvent("RegAgreement");
				}
			});
		}
	}
	/**
	 * 根据输入是手机号和密码，设置获取验证码的按钮可不可用。
	 * @return
	 */
	 private boolean updateVerifyButtonState(){
		 // counting keeps the button grey and disabled while the countdown runs; the checks use
		 // required false, so no error rows appear from here.
		 if (counting||!isMobileValid(false) || !isPasswordValid(false)) {
		     getVerifyText.setTextColor(getResources().getColor(android.R.color.darker_gray));
		     getVerifyText.setEnabled(false);
		     return false;
		 }
		 getVerifyText.setTextColor(getResources().getColor(android.R.color.black));	
		 getVerifyText.setEnabled(true);
		 return true;
	 }
	 /**
	  * 根据手机号、密码、验证码，设置注册按钮可否使用。
	  * @return
	  */
	 private boolean updateSignUpButton(boolean required){
		// Submit needs all three fields valid plus the agreement box; && short-circuits, so with
		// required true only the first failing field gets its error row.
		if(isMobileValid(required)&&isPasswordValid(required)&& isVerifyCodeValid(required)&&agreeCheckBox.isChecked()){
			signUpButton.setEnabled(true);
			return true;
		}
		signUpButton.setEnabled(false);
		return false;
	 }
	 /**
	  * 
	  * 设置获取验证码按钮可否使用
	  * @param required
	  * @return
	  */
	 private boolean setVerifyButtonEnabled(boolean required){
		// Same enable rule as updateVerifyButtonState, but it leaves the text colour alone; the
		// watchers call both in turn.
		if(!counting&&isMobileValid(required)&&isPasswordValid(required)){
			getVerifyText.setEnabled(true);
			return true;
		}
		getVerifyText.setEnabled(false);
		return false;
	  }
	 private void showAccountDialog() {
			// Shown when a challenge returns an empty salt or a submit returns status code 1000.
			DialogUtil.showDialog(SignUpAndFindPwdMobile.this,
					R.layout.custom_login_dialog,
					getString(R.string.zhc_login_username_title), "",
					new DialogUtil.Button(Utils
							.resToString(R.string.zhc_login_username_button2),
							new DialogUtil.ButtonClickListener() {

								// Saves the number as an account with an empty password and the
								// current time, so it becomes the newest row by lastLoginTs. It
								// then clears the last UID and hands over to the login flow.
								@Override
								public void onClick() {
									// 登陆
									account = new Account();
									account.setName(mobileInput.getText()
											.toString());
									account.setPassword("");
									account.setLastLoginTs(System
											.currentTimeMillis());
									accountDao.createOrUpdate(account);
									MyPreferenceManager.getInstance()
											.setLastUID("");
									LoginController
											.signUpSuccToLoginPassActivity(SignUpAndFindPwdMobile.this);
									SignUpAndFindPwdMobile.this.finish();
									RegEventReporter.setRegEvent("RegPhoneLogin");
								}
							}),
					new DialogUtil.Button(Utils
							.resToString(R.string.zhc_login_username_button1),
							new DialogUtil.ButtonClickListener() {

								// Emptying all three fields also fires their watchers; the refresh
								// calls then leave both buttons disabled, because an empty number
								// is never valid.
								@Override
								public void onClick() {
									// 返回
									mobileInput.setText("");
									passwordInput.setText("");
									verifyCodeInput.setText("");
									mobileInput.requestFocus();
									updateVerifyButtonState();
									updateSignUpButton(false);
									setVerifyButtonEnabled(false);
									RegEventReporter.setRegEvent("RegPhoneReg");
								}
							}), true, false);
	    }
	/**
	 * OnFocusChangeListener => 输入框失去焦点，检测输入框的合法性，并在输入错误时显示错误提示信息。
	 */
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// FLAG_SECURE keeps the window content out of screenshots and non-secure displays
			// while the password and code are on screen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			setContentView(R.layout.signup_findpwd_mobile);
			toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// getHelper opens the database helper that onDestroy later releases.
			accountDao = getHelper().getAccountDataDao();
			initView();
			setupPage();
			mobileInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any edit hides the mobile error row; the number is checked with messages
					// again only when the field loses focus.
					updateVerifyButtonState();
					// 只要手机号框内容变化，错误提示信息就不再显示了。
					mobileErrorLayout.setVisibility(View.GONE);
					// The clear icon shows only while the field has text.
					if(TextUtils.isEmpty(s.toString())){
						clearIcon.setVisibility(View.GONE);
					}else{
						clearIcon.setVisibility(View.VISIBLE);
					}
					updateSignUpButton(false);
					setVerifyButtonEnabled(false);
				}
			});

			passwordInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					updateVerifyButtonState();
                    passwordErrorLayout.setVisibility(View.GONE);
					updateSignUpButton(false);
					setVerifyButtonEnabled(false);
					// Unlike the other fields, the password is rechecked with required true on
					// every edit, just after its row is hidden, so password errors appear while
					// typing.
					isPasswordValid(true);
				}

			});
			verifyCodeInput.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							updateVerifyButtonState();
							updateSignUpButton(false);
							// Code errors appear only on focus loss; an edit just hides them.
							codeErrorLayout.setVisibility(View.GONE);
						}

					});
			// Focus loss is where mobile and code errors get shown; required true makes the checks
			// write the error rows.
			mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(!hasFocus){
							  isMobileValid(true);
							}
						}
					});
			passwordInput
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(!hasFocus){
							   isPasswordValid(true);
							}
						}
					});
			verifyCodeInput
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(!hasFocus){
							  isVerifyCodeValid(true);
							}
						}
					});
			agreeCheckBox
			  .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Toggling the agreement only affects the submit button.
					updateSignUpButton(false);
				}
			});

		}
		/**
		 * Toggles between plain and masked password text, keeping the cursor at the end after the
		 * transformation changes.
		 */
		public void onEyeClick(View view) {
			if (!passwordVisible) {
				passwordEyeIcon.setImageResource(R.drawable.view_on);
				passwordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				passwordEyeIcon.setImageResource(R.drawable.view_off);
				passwordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			passwordInput.setSelection(passwordInput.getText().length());
			passwordVisible = !passwordVisible;
			passwordInput.postInvalidate();
		}

		/**
		 * Opens the helper from OpenHelperManager on first use; later calls return the same
		 * instance until onDestroy releases it.
		 */
		public DatabaseHelper getHelper() {
			if (databaseHelper == null) {
				databaseHelper = OpenHelperManager.getHelper(this,
						DatabaseHelper.class);
			}
			return databaseHelper;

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
			switch (item.getItemId()) {
			// The toolbar's up arrow just closes the screen; no result is set here.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}

		/**
		 * 设置获取验证码按钮
		 * 
		 * */

		public void onGetVerifyCodeClick(View view) {
			// The number sent is the value from CylaRo.getInstence().getPhoneNumber() followed by
			// the typed text. The rate check and removeFirstCTime build the same string, so they
			// use the same key.
			String phone = CylaRo.getInstence().getPhoneNumber()+mobileInput.getText();
			// When canGetEMCTime refuses the number, only a toast is shown and no captcha opens.
			if(MyPreferenceManager.getInstance().canGetEMCTime(phone)){
				// This local string shadows the action field and is the mode name handed to the
				// captcha view.
				String action = SignUpAndFindPwdMobile.this.action == ACTION_SIGNUP ? "signup" : "resetpassword";
				captchaView = new NoteCaptchaView(this, phone, toolbar, action);
				captchaView.showNoteCaptcha();
				captchaView.setOnCaptchaMatchCallback(new NoteCaptchaView.OnCaptchaMatchCallback() {
					@Override
					public void matchSuccess(NoteCaptchaView view, String path, Object object) {
						// Only the /api/interrogate result carries the salt; other paths are
						// ignored here.
						if ("/api/interrogate".equals(path)){
							try {
								Challenage chanllenage = (Challenage)object;
								salt = chanllenage.getSalt();
								// An empty salt stops any countdown, re-enables the get-code
								// button, opens the account dialog and removes the stored time for
								// this number.
								if(TextUtils.isEmpty(salt)){
									handler50.removeCallbacksAndMessages(null);
									getVerifyText.setText(R.string.get_verify);
									getVerifyText.setEnabled(true);
									getVerifyText
											.setTextColor(getResources()
													.getColor(android.R.color.black));
									showAccountDialog(); // 弹出提示框
									counting = false;
									String phone = CylaRo.getInstence().getPhoneNumber()+mobileInput.getText();
									MyPreferenceManager.getInstance().removeFirstCTime(phone);
								}else{
									Toast.makeText(SignUpAndFindPwdMobile.this, R.string.verify_code_tips, Toast.LENGTH_SHORT).show();
									// 获取验证码计时。
									countdown = 0;
									getVerifyText.setEnabled(false);
									getVerifyText.setTextColor(getResources().getColor(android.R.color.darker_gray));
									handler50.postDelayed(countdownRunnable, 1000);
									RegEventReporter.setRegEvent("RegVeriCode");
								}
							} catch (Exception e) {
			                    if (LogSwitch.isLogOn) {
				                 e.printStackTrace();
			                    }
			                    ExceptionHandler.handleError(SignUpAndFindPwdMobile.this, e);
			                }
						}
					}

					// A failed captcha leaves the screen unchanged.
					@Override
					public void matchFailed(NoteCaptchaView view) {

					}
				});
			}else{
				Toast.makeText(SignUpAndFindPwdMobile.this, R.string.zhc_get_verify_quick_error, Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Created while the activity is constructed on the main thread, so the countdown runs on
		 * the UI thread and may touch views.
		 */
		final Handler handler50 = new Handler();
		/**
		 * Each run is one tick. At countdown 1 it shows 89 plus the countdown suffix. On the 90th
		 * run it stops, restores the button text, re-enables the button through
		 * updateVerifyButtonState and reveals the not-received link.
		 */
		final Runnable countdownRunnable = new Runnable() {
			@Override
			public void run() {

				countdown++;
				if (countdown >= 90) {
					counting = false;
					handler50.removeCallbacks(this);
					getVerifyText.setText(R.string.get_verify);
					updateVerifyButtonState();
					unreceivedText.setVisibility(View.VISIBLE);
				} else {
					counting = true;
					getVerifyText.setText(90 - countdown
							+ getString(R.string.signup_and_findpwd_countdown));
					handler50.postDelayed(this, 1000);
				}

			}
		};

		/**
		 * 设置注册按钮
		 * 
		 * */

		public void onSignUpClick(View view) {
			String phone = CylaRo.getInstence().getPhoneNumber()+mobileInput.getText();
			String verifyCode = verifyCodeInput.getText().toString();			
			// Sends the SHA-1 of the password followed by the salt, Base16-encoded, instead of the
			// typed password; if sha1Bytes returns null, nothing is sent.
			byte[] passwordHash = Utils.sha1Bytes(passwordInput.getText().toString() + salt);
			if(passwordHash!=null){
				String password = Base16.encode(passwordHash, false);
				// The ZResponse path chooses which onSuccess branch handles the reply.
				if (action == ACTION_SIGNUP) {
					HttpAdapterManger.getOssxRequest().signupMobile(phone,verifyCode, password, new ZResponse("/api/signup-mobile", this));
				} else {
					HttpAdapterManger.getOssxRequest().resetPasswordMobile(phone, verifyCode,password, new ZResponse("/api/reset-password-mobile", this));
				}
			}
			
		}
		/**
		 * Opens the email variant of this screen in sign-up mode.
		 */
		public void onSignUp(View view){
			SignUpAndFindPwdEmail.startActivity(this, ACTION_SIGNUP);
			RegEventReporter.setRegEvent("RegOversea");
		}
		/**
		 * Opens FAQActivity on the URL from getPubcamvcodetimeoutfaqurl.
		 */
		public void onHelpUrlClick(View view){
			Intent intent = new Intent(this,FAQActivity.class);
			intent.putExtra("url", AppApplication.getServerInfo().getPubcamvcodetimeoutfaqurl());
			startActivity(intent);
		}
		@Override
		public void onSuccess(String path, Object object) {
			// Handles an empty salt the same way as the captcha callback, but a non-empty salt
			// here only shows the tip and does not start the countdown.
			if ("/api/challenge".equals(path)) {
				try {
					Challenage chanllenage = (Challenage)object;
					salt = chanllenage.getSalt();
					if(TextUtils.isEmpty(salt)){
						handler50.removeCallbacksAndMessages(null);
						getVerifyText.setText(R.string.get_verify);
						getVerifyText.setEnabled(true);
						getVerifyText
								.setTextColor(getResources()
										.getColor(android.R.color.black));
						
						showAccountDialog(); // 弹出提示框
						counting = false;
						String phone = CylaRo.getInstence().getPhoneNumber()+mobileInput.getText();
						MyPreferenceManager.getInstance().removeFirstCTime(phone);
						
					}else{
						Toast.makeText(this, R.string.verify_code_tips, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
                    if (LogSwitch.isLogOn) {
	                 e.printStackTrace();
                    }
                    ExceptionHandler.handleError(this, e);
                }

			} else if ("/api/reset-password-mobile".equals(path) || "/api/signup-mobile".equals(path)) {
				try {
					JSONObject signupResult = (JSONObject)object;
					// A status of "error" yields error.code, and anything else counts as 0. For
					// example, status "error" with code 1000 opens the account dialog, while other
					// non-zero codes only reach the button reset below.
					int statusCode = "error".equals(signupResult.getString("status")) 
							? signupResult.getJSONObject("error").getInt("code") : 0;
					if(statusCode==0) {

						// On success, for both modes: report the mode's event, record the number
						// as the newest local account with an empty password, and continue to the
						// login flow.
						LocalLog localLog = LocalLog.open();
						if(action == ACTION_SIGNUP){
							AppEventReporter.setEVENT_APPRegest();
						}else{
							AppEventReporter.setEVENT_APPFindPwd();
						}
						account = new Account();
						account.setName(mobileInput.getText().toString());
						account.setPassword("");
						account.setLastLoginTs(System.currentTimeMillis());
						accountDao.createOrUpdate(account);
						MyPreferenceManager.getInstance().setLastUID("");
                        // LocalLog.open may return null; logging is then skipped.
                        if(localLog!=null){
		                    localLog.info("action---SignupMobile", "message---username:"+mobileInput.getText().toString());
                        }
						LoginController.signUpSuccToLoginPassActivity(this);
						finish();
						Toast.makeText(this, R.string.zhc_login_suc_welcom, Toast.LENGTH_SHORT).show();
					}else if(statusCode==1000){
						showAccountDialog();
					}				
				} catch (Exception e) {
                    if (LogSwitch.isLogOn) {
	                 e.printStackTrace();
                    }
                    ExceptionHandler.handleError(this, e);
                }
					
				// The countdown ends here, so counting must not keep the get-code button disabled.
				counting = false;
				// Runs after the try/catch, so the get-code button is reset even when reading the
				// reply threw.
				handler50.removeCallbacksAndMessages(null);
				getVerifyText.setText(R.string.get_verify);
				getVerifyText.setEnabled(true);
				getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
			}
		}

		@Override
		public void onError(String path, int errorCode) {
			// Only a failed /api/challenge is handled: the countdown state and button are reset
			// and the stored time for the number removed. Submit failures are not acted on here.
			if("/api/challenge".equals(path)){
				counting = false;
				handler50.removeCallbacksAndMessages(null);
				getVerifyText.setText(R.string.get_verify);
				getVerifyText.setEnabled(true);
				getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
				String phone = CylaRo.getInstence().getPhoneNumber()+mobileInput.getText();
				MyPreferenceManager.getInstance().removeFirstCTime(phone);
			}
		}
		/**
		 * Clears the built-in title and shows the text in the custom titleText view instead; an
		 * exception, such as titleText not yet found, is only logged.
		 */
		@Override
		public void setTitle(int titleId) {
			super.setTitle("");
			try {
				titleText.setText(getText(titleId));
			} catch (Exception e) {
                if (LogSwitch.isLogOn) {
	                 e.printStackTrace();
                }
			}
		}
}
