/*
 * Runs account cancellation on one screen, taking one of two routes chosen in onCreate from the
 * logged-in user name: names containing "@" use the e-mail route, and all others use the phone
 * route with a verification code. Each server request carries a ZResponse tagged with an API path
 * string, and onSuccess and onError branch on that same string to decide which layouts to show or
 * hide. The phone route requests a code, runs a 90-second countdown on a Handler, then submits the
 * code while a TipDialog is showing. The e-mail route asks the server to send a cancellation mail,
 * then shows a result button whose current text decides what a click does. onBtnReturnClick wipes
 * local login state after cancellation and returns to MainActivity.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.utils.EventReporter.RegEventReporter;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.eventbus.SignoutMessage;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class AccountCancelActivity extends HomecareActivity implements ResponseListener {//取消账户页面
	/**
	 * Carries the once-a-second countdown ticks; removeCallbacksAndMessages(null) in onError and
	 * onBtnNextClick drops every pending tick at once.
	 */
	private final Handler countdownHandler = new Handler();
	/**
	 * These layouts are swapped by visibility rather than by separate screens: configLayout holds
	 * the phone route, cancelMailLayout the e-mail form, and the two result layouts the outcomes.
	 */
	private LinearLayout cancelCodeLayout, mobileCodeLayout, emailResultLayout;
	private LinearLayout cancelMailLayout, configLayout, cancelResultLayout;
	private EditText verifyCodeInput;
	private Button nextButton;
	private TextView unreceivedText;
	private EditText cancelTelInput;
	private String userName;
	private TextView titleText;
	private Toolbar toolbar;
	private DatabaseHelper databaseHelper = null;
	private RuntimeExceptionDao<Account, Integer> accountDao;

	/**
	 * Creates the ORMLite helper on first use and then keeps returning the same instance.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	private Button cancelButton;
	private Button emailResultButton;
	private TextView emailTitleText;
	private TextView emailInformText, emailInformNumberText, emailInformExText;
	private Button submitEmailButton;
	private ImageView cancelMailIcon;
	private EditText cancelEmailInput;
	private String email;
	private String emailResultButtonText;
	private String mailUrl = ""; //获取网址
	private TipDialog tipDialog;
	private TextView getVerifyText;
	private String mobileNumber;//手机

	/**
	 * Counts ticks since the last code request; onGetVerifyCodeClick resets it to 0 before each
	 * countdown.
	 */
	private int elapsedSeconds = 0;
	private final Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			++elapsedSeconds;
			// Ends after the 90th tick, which comes about 90 seconds after the request because
			// each tick re-posts itself one second later.
			if (elapsedSeconds >= 90) {//倒计时结束
				countdownHandler.removeCallbacks(this);

				// Restores the request link and shows the hint text so the user can ask for
				// another code.
				getVerifyText.setText(R.string.get_verify);
				getVerifyText.setEnabled(true);
				getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
				unreceivedText.setVisibility(View.VISIBLE);
			} else {
				// Shows the remaining seconds, e.g. after the first tick elapsedSeconds is 1, so
				// the text is 89 followed by the countdown suffix.
				getVerifyText.setText((90 - elapsedSeconds) + getString(R.string.signup_and_findpwd_countdown));
				countdownHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Instantiates a new Account cancel activity.
	 */
	public AccountCancelActivity() {
		super(R.string.null_tilte, AccountCancelActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_cancel);
		initView();
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// This DAO field is set here, but onBtnReturnClick fetches its own DAO from the helper.
		accountDao = getHelper().getAccountDataDao();

		titleText.setText(R.string.zhc_unsubscribe);
		unreceivedText.setVisibility(View.GONE);

		// The phone layout is the default and stays visible whenever UserName is empty.
		configLayout.setVisibility(View.VISIBLE);
		cancelResultLayout.setVisibility(View.GONE);
		cancelMailLayout.setVisibility(View.GONE);
		emailResultLayout.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(AppApplication.UserName)) {
			userName = AppApplication.UserName;
			// An "@" in the name switches to the e-mail form and pre-fills it with the full user
			// name.
			if (userName.contains("@")) {
				cancelMailLayout.setVisibility(View.VISIBLE);
				configLayout.setVisibility(View.GONE);
				cancelEmailInput.setText(userName);
			} else {
				// Phone user names carry a "0086" prefix, and the substring keeps only what
				// follows those four characters to pre-fill the phone field.
				int num = userName.indexOf("0086");
				mobileNumber = userName.substring(num + 4, userName.length());
				cancelTelInput.setText(mobileNumber);
			}
		}
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		configLayout = (LinearLayout) findViewById(R.id.cancel_config_layout);
		cancelResultLayout = (LinearLayout) findViewById(R.id.cancelresult_layout);
		cancelCodeLayout = (LinearLayout) findViewById(R.id.cancel_code_layout);
		cancelMailLayout = (LinearLayout) findViewById(R.id.cancelmail_layout);
		emailResultLayout = (LinearLayout) findViewById(R.id.emailresult_layout);
		mobileCodeLayout = (LinearLayout) findViewById(R.id.cancel_mobile_code_layout);
		verifyCodeInput = (EditText) findViewById(R.id.cancel_verify_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		unreceivedText = (TextView) findViewById(R.id.unreceived_textview);
		getVerifyText = (TextView) findViewById(R.id.cancel_get_verify);
		cancelTelInput = (EditText) findViewById(R.id.cancel_tel);
		titleText = (TextView) findViewById(R.id.myTitle);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		emailResultButton = (Button) findViewById(R.id.btn_emailresult);
		emailTitleText = (TextView) findViewById(R.id.emailTitle);
		emailInformText = (TextView) findViewById(R.id.email_inform);
		emailInformNumberText = (TextView) findViewById(R.id.email_inform_number);
		emailInformExText = (TextView) findViewById(R.id.email_inform_ex);
		cancelMailIcon = (ImageView) findViewById(R.id.cancelmailIcon);
		cancelEmailInput = (EditText) findViewById(R.id.cancel_email);
		submitEmailButton = (Button) findViewById(R.id.btn_submitemail);
	}


	@Override
	public void onError(String method, int error) {

		// These path strings must match the ones passed to ZResponse when each request is made, or
		// the callback falls through every branch.
		if ("/api/verifycode".equals(method)) {
			// A failed code request stops the countdown and re-enables the link straight away, so
			// the user can retry without waiting 90 seconds.
			countdownHandler.removeCallbacksAndMessages(null);
			getVerifyText.setText(R.string.get_verify);
			getVerifyText.setEnabled(true);
			getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
		} else if ("/api/cancel-mobile-user".equals(method)) {
			// Dismisses the dialog that onBtnNextClick shows for the cancel request.
			tipDialog.dismiss();
			// Error 1011 gets its own toast, while any other error only reveals mobileCodeLayout.
			if (error == 1011) {
				Toast.makeText(this, R.string.zhc_cancel_bound_tips, Toast.LENGTH_LONG)
						.show();
			} else {
				mobileCodeLayout.setVisibility(View.VISIBLE);
			}
		} else if ("/api/cancel-send-email".equals(method)) {
			// The failure view sets the button text to the retry string, which
			// onBtneMailResultClick compares against to return to the e-mail form.
			submitEmailButton.setEnabled(true);
			cancelMailLayout.setVisibility(View.GONE);
			emailResultLayout.setVisibility(View.VISIBLE);
			emailInformNumberText.setVisibility(View.GONE);
			emailInformExText.setVisibility(View.GONE);
			cancelMailIcon.setImageResource(R.drawable.mail_failure);
			emailTitleText.setText(R.string.zhc_email_fail_text);
			emailTitleText.setTextColor(getResources().getColor(R.color.zhc_colorTextAccent));
			emailInformText.setText(R.string.zhc_sendmail_neterror);
			emailResultButton.setText(R.string.retry);
		}
	}

	@Override
	public void onSuccess(String method, Object object) {

		if ("/api/verifycode".equals(method)) {
			try {
				// The toast is wrapped so that any exception is logged and passed to
				// ExceptionHandler instead of escaping the callback.
				Toast.makeText(this, R.string.verify_code_tips, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(this, e);
			}
		} else if ("/api/cancel-mobile-user".equals(method)) {
			tipDialog.dismiss();
			// Replaces the phone form with the result layout, from which onBtnReturnClick finishes
			// the sign-out.
			configLayout.setVisibility(View.GONE);
			cancelResultLayout.setVisibility(View.VISIBLE);
		} else if ("/api/cancel-send-email".equals(method)) {
			submitEmailButton.setEnabled(true);
			cancelMailLayout.setVisibility(View.GONE);
			emailResultLayout.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);

			emailInformNumberText.setVisibility(View.VISIBLE);
			emailInformExText.setVisibility(View.VISIBLE);
			cancelMailIcon.setImageResource(R.drawable.mail_succeeded);
			emailTitleText.setText(R.string.zhc_email_succ_text);

			emailTitleText.setTextColor(getResources().getColor(R.color.zhc_colorPrimary));
			emailInformText.setText(getString(R.string.zhc_cancelemail_succ_text1));
			// Shows the address captured in onBtnSubmitEamilClick, not the field's current text.
			emailInformNumberText.setText(email);
			emailInformExText.setText(getString(R.string.zhc_cancelemail_succ_text2));
			// Picks the webmail link and button label from the address now in the input field.
			chooseMailProvider(cancelEmailInput.getText().toString());

		}
	}

	/**
	 * 根据邮箱后缀获取邮箱登录网址
	 *
	 * @param cancelMail the email address
	 */
	private void chooseMailProvider(String cancelMail) {

		// Sets the default label first; only the fallback branch replaces it, so every known
		// provider shows the button that opens mailUrl.
		emailResultButton.setText(R.string.zhc_email_result_button_text);
		if (cancelMail.endsWith("@hotmail.com")) {
			//如果是hotmail，需要打开登录界面网址
			mailUrl = AppApplication.requestUrl.optString("hotmail.com");
		} else if (cancelMail.endsWith("@gmail.com")) {
			//如果是gmail，需要打开登录界面网址
			mailUrl = AppApplication.requestUrl.optString("mail.google.com");
		} else if (cancelMail.endsWith("@qq.com") || cancelMail.endsWith("@vip.qq.com")) {
			//如果是QQ，需要打开登录界面网址
			mailUrl = AppApplication.requestUrl.optString("mail.qq.com");
		} else if (cancelMail.endsWith("@163.com")) {
			//如果是网易，需要打开登录界面网址
			mailUrl = AppApplication.requestUrl.optString("mail.163.com");
		} else if (cancelMail.endsWith("@sina.com.cn") || cancelMail.endsWith("@sina.com")) {
			//如果是新浪，需要打开登录界面网址
			mailUrl = AppApplication.requestUrl.optString("mail.sina.com.cn");
		} else {
			// With no provider matched, mailUrl keeps its earlier value, but it is not read
			// because this label makes the button finish the activity.
			emailResultButton.setText(R.string.zhc_email_result_button_text1);
		}
	}

	/**
	 * Clears the saved password of the local account matching the cancelled user, logs the action,
	 * then tears down push, downloads, webview cache, free-login data and app state before going
	 * back to MainActivity.
	 */
	public void onBtnReturnClick(View view) {
		LocalLog log = LocalLog.open();
		try {
			RuntimeExceptionDao<Account, Integer> accountDao = getHelper().getAccountDataDao();
			List<Account> accountList = accountDao.queryBuilder().query();
			if (!accountList.isEmpty()) {
				for (Account account : accountList) {
					String phone = account.getName();
					// Stored account names may lack the prefix, so valid mainland mobile numbers
					// get "0086" prepended to match the format of AppApplication.UserName.
					if (Utils.isValidChinaMobile(account.getName())) {
						phone = new StringBuilder().append("0086").append(phone).toString();
					}

					// Only the first matching account is updated, because the loop breaks after
					// it.
					if (phone.equalsIgnoreCase(AppApplication.UserName)) {
						account.setPassword("");
						accountDao.update(account);//清除密码
						break;
					}
				}
			}
		} catch (SQLException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		// LocalLog.open() may return null, so the log call is guarded; it reads UserName before
		// AppApplication.clear() runs below.
		if (null != log) {
			log.info("action---CancelMobile", "message---username:" + AppApplication.UserName);
		}
		MyPreferenceManager.getInstance().setInterceptPush(true);//拦截推送
		VideoDownloadManager.getInstance().stopAll();
		Utils.clearWebviewCache(AppApplication.getAppContext());//清除webview缓存
		FreeLoginHelper.getInstance().clearUserDataAccountCancel();

		//释放内存
		AppApplication.clear();

		// Posts a sign-out and a device-list refresh so other subscribed screens can react before
		// this stack unwinds to MainActivity.
		EventBus.getDefault().post(new SignoutMessage(1));
		EventBus.getDefault().post(new RefreshDeviceList());//账号取消，刷新设备列表
		AppApplication.getInstance().finishToActivity(MainActivity.class);
	}

	public void onGetVerifyCodeClick(View view) {
		unreceivedText.setVisibility(View.GONE);
		mobileCodeLayout.setVisibility(View.GONE);

		// Rate-limited per user name; when the check fails, no request is sent and no countdown
		// starts.
		if (!MyPreferenceManager.getInstance().canGetEMCTime(userName)) {
			Toast.makeText(
					this,
					R.string.zhc_get_verify_quick_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The request type "cancel" marks the code as meant for account cancellation; the reply
		// arrives in onSuccess or onError under "/api/verifycode".
		HttpAdapterManger.getOssxRequest().setMobileVerifyCode("cancel", new ZResponse("/api/verifycode", this));//获取验证码

		elapsedSeconds = 0;
		// The link stays disabled during the countdown, so it cannot be clicked again until the
		// runnable or onError re-enables it.
		getVerifyText.setEnabled(false);
		getVerifyText.setTextColor(getResources().getColor(android.R.color.darker_gray));
		// The first tick is posted one second out, so the displayed count begins at 89.
		countdownHandler.postDelayed(countdownRunnable, 1000);
	}

	/**
	 * On btn next click.
	 */
	public void onBtnNextClick(View view) {
		// Submitting stops any running countdown and restores the link, whether or not the code
		// then passes validation.
		countdownHandler.removeCallbacksAndMessages(null);
		getVerifyText.setText(R.string.get_verify);
		getVerifyText.setEnabled(true);
		getVerifyText.setTextColor(getResources().getColor(android.R.color.black));
		String verifyCode = verifyCodeInput.getText().toString();

		// TextUtils.isDigitsOnly returns true for an empty string, so the separate isEmpty test is
		// what rejects blank input.
		if (!TextUtils.isDigitsOnly(verifyCode) || verifyCode.isEmpty()) {
			unreceivedText.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_valid_code)));
			unreceivedText.setVisibility(View.VISIBLE);
			return;
		}
		HttpAdapterManger.getOssxRequest().cancelMobileUser(verifyCode, new ZResponse("/api/cancel-mobile-user", this));//取消账号
		// A new TipDialog is shown for each submit; both callbacks for "/api/cancel-mobile-user"
		// dismiss it.
		tipDialog = new TipDialog(this, null);
		tipDialog.show();
	}

	/**
	 * On btn cancel click.
	 */
	public void onBtnMailCancelClick(View view) {
		finish();
	}

	/**
	 * On btn submit eamil click.
	 */
	public void onBtnSubmitEamilClick(View view) {
		// Saved in a field because onSuccess later shows this address in the result view.
		email = cancelEmailInput.getText().toString();
		if (email.isEmpty()) {
			unreceivedText.setText(TextUtils.stringOrSpannedString(getString(R.string.please_input_email)));
			unreceivedText.setVisibility(View.VISIBLE);
		} else {
			// The request sends no address; the server call takes only the response handler.
			HttpAdapterManger.getOssxRequest().setCancelMailUser(new ZResponse("/api/cancel-send-email", this));
		}
	}

	/**
	 * On btne mail result click.
	 */
	public void onBtneMailResultClick(View view) {
		// The button's current text is the only state telling retry, open-mailbox and close apart,
		// so the labels set in onError and chooseMailProvider must stay distinct.
		emailResultButtonText = emailResultButton.getText().toString();
		if (emailResultButtonText.equals(getString(R.string.retry))) {
			cancelMailLayout.setVisibility(View.VISIBLE);
			emailResultLayout.setVisibility(View.GONE);
		} else if (emailResultButtonText.equals(getString(R.string.zhc_email_result_button_text))) {
			// Opens the webmail login page inside FAQActivity and keeps this screen on the back
			// stack.
			Intent findpwdIntent = new Intent(this, FAQActivity.class);
			findpwdIntent.putExtra("url", mailUrl);
			findpwdIntent.putExtra("signUp", true);
			startActivity(findpwdIntent);

			RegEventReporter.setRegEvent("CancelgGotoEmail");
		} else if (emailResultButtonText.equals(getString(R.string.zhc_email_result_button_text1))) {
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back simply closes the screen without going through onBtnReturnClick's sign-out cleanup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow behaves like Back and just finishes the activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
