/*
 * Drives the sign-in screen: it collects an account and password, shows saved accounts with the
 * middle characters masked, and hands valid input to LoginDataManager, which reports back through
 * onSucceed or onFailed. The real account is kept in the account field while the input box may
 * show a masked copy. hideName and the account TextWatcher keep the two in step. onCreate must run
 * initView before setupListeners, because the listeners use the view fields. onResume reloads the
 * saved account each time the screen comes back.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Login.LoginErrorManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialog.PopupWindowSearchList;
import com.welvitor.homecare.utils.EventReporter.LoginEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.MyLayout;

import java.util.Arrays;

import lib.zte.base.utils.InputMethodUtil;

/**
 * @title 登陆页面
 */
public class Login extends HomecareActivity implements LoginDataManager.LoginDataManagerListener {

	public final static String TAG = Login.class.getSimpleName();
	public final static int REQUEST_CODE_LOCK_PATTERN = 1;

	public EditText accountInput;
	public EditText passwordInput;
	public Button loginButton;
	public TextView cmccButton;
	public TextView goVideoSquareButton;
	public ImageView topLogo;
	public MyLayout topLayout;
	public TextView unameErrorMessage;
	public RelativeLayout unameLayout;
	public TextView pwdErrorMessage;
	public RelativeLayout pwdLayout;
	public RelativeLayout bottomLayout;
	public ImageView accountMoreButton;
	public View nameLine;
	public ImageView clearAccountButton;
	public ImageView seePasswordButton;

	/**
	 * Holds the unmasked account. hideName, the account watcher and restoreAccount write it, and
	 * onLogin, onSignUp and onFindPwd read it instead of the input box.
	 */
	public String account;//用户输入的账号
	/**
	 * The account form sent for login: the account with "0086" in front for a mainland mobile
	 * number, otherwise the account unchanged.
	 */
	public String loginAccount;
	public String password;//用户输入的密码
	/**
	 * Set by the account watcher when a masked value is being edited, so afterTextChanged clears
	 * the whole field instead of leaving a half-masked account.
	 */
	public boolean accountMasked = false;   //输入的账号是否包含*

	public LoginDataManager loginDataManager;
	public boolean loginEnabled;

	public boolean finishMyself; //是否结束本页面
	public boolean finishOtherActivity; // 是否结束除本页面外的其他activity
	/**
	 * A value of 0 makes a successful login continue through LoginController.passLoginAfter. Any
	 * other value just closes this screen.
	 */
	public int keepActivity = 0;
	public TipDialog tipDialog;

	public boolean noNeedUpdate;
	
	/**
	 * 账号输入框弹出列表
	 */
	public PopupWindowSearchList searchListPopup;
	/**
	 * 隐藏密码
	 */
	public boolean passwordVisible = true;

	public OfficialNoticeUtil officialNoticeUtil;

	public Login() {
		super(R.string.login, Login.class, 5);
	}

	private void initView() {
		accountInput = (EditText) findViewById(R.id.login_input_email);
		passwordInput = (EditText) findViewById(R.id.login_input_pwd);
		loginButton = (Button) findViewById(R.id.login_btn_login);
		cmccButton = (TextView) findViewById(R.id.login_btn_cmcc);
		goVideoSquareButton = (TextView) findViewById(R.id.login_btn_goVideoSquare);
		topLogo = (ImageView) findViewById(R.id.login_top_logo);
		topLayout = (MyLayout) findViewById(R.id.login_top_mylayout);
		unameErrorMessage = (TextView) findViewById(R.id.login_uname_errmsg);
		unameLayout = (RelativeLayout) findViewById(R.id.login_uname_layout);
		pwdErrorMessage = (TextView) findViewById(R.id.login_pwd_errmsg);
		pwdLayout = (RelativeLayout) findViewById(R.id.login_pwd_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rela);
		accountMoreButton = (ImageView) findViewById(R.id.login_account_more);
		nameLine = findViewById(R.id.name_line);
		clearAccountButton = (ImageView) findViewById(R.id.login_btn_clear);
		seePasswordButton = (ImageView) findViewById(R.id.login_btn_see);
	}

	/**
	 * @param isVisible
	 * @title 隐藏登录表单
	 */
	private void setLoginFormVisible(boolean isVisible) {
		// Passing true hides the password and bottom sections to make room for the account list,
		// and false shows them again.
		findViewById(R.id.linearPass).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.linearBottom).setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		// The tag records whether the username error row is showing. The row is toggled only then,
		// so an error that was never raised is not revealed when the list closes.
		if (unameLayout.getTag() != null
				&& (boolean) unameLayout.getTag()) {
			unameLayout.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * @param context
	 * @title 启动登录页面
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, Login.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, int keepActivity) {
		Intent intent = new Intent(context, Login.class);
		intent.putExtra("keepActivity", keepActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, boolean noNeedUpdate) {
		Intent intent = new Intent(context, Login.class);
		intent.putExtra("noNeedUpdate", noNeedUpdate);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Unlike the other overloads, this one does not add FLAG_ACTIVITY_NEW_TASK, so it needs an
	 * Activity context. The bundle is read in onCreate for finishMyself and keepActivity.
	 */
	public static void startActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, Login.class);
		if (bundle != null) {
			intent.putExtra("param", bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * @title 隐藏cmcc按钮
	 */
	public void hideCmccButton() {
		cmccButton.setVisibility(View.GONE);
	}

	/**
	 * 设置账号输入框后点击x清除账号
	 * 
	 * @param view
	 */
	public void clearAccount(View view) {
		if (accountInput != null) {
			// hideName("") also resets the stored account to empty, so login stays disabled until
			// a new account is typed.
			accountInput.setText(hideName(""));
			accountInput.requestFocus();
		}
	}

	@Override
	public void finish() {
		super.finish();

	}


	public String hideName(String ret) {
		account = ret;
		String reChar;
		if (TextUtils.isEmpty(ret)) {
			return "";
		} else if (ret.contains("@")) {
			String account = ret.substring(0, ret.indexOf("@"));
			if (account.length() <= 1) {
				ret = "*" + ret.substring(account.length());
			} else if (account.length() <= 5) {
				ret = account.replaceAll("\\w{2}(\\w*)", "**$1")
						+ ret.substring(account.length());
				;
			} else {
				ret = account.replaceAll("(\\w{3})\\w+", "$1******")
						+ ret.substring(account.length());
			}
		} else {
			reChar = ret.replaceAll("(\\d{3})\\d{5}(\\w{3})", "$1*****$2");
			ret = reChar;
		}
		return ret;
	}

	/**
	 * 设置监听事件
	 */
	public void setupListeners() {
		onSoftKeyboard();

		accountInput.setTextColor(getResources().getColor(
				android.R.color.black)); // default: android.R.color.black
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A one-character change (count ≤ 1) to text that contains '*' counts as the user
				// editing a masked account.
				if (s.toString().contains("*") && count <= 1) {
					accountMasked = true;
				} else {
					accountMasked = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				if (accountMasked) {
					accountMasked = false;
					// Editing a masked account wipes it, because the hidden characters can't be
					// edited piecemeal. The setText call fires this watcher again with empty text,
					// and account is reset to "".
					accountInput.setText(hideName(""));
					clearAccountButton.setVisibility(View.GONE);
				} else {
					if (edit.toString().contains("*")) {
						accountMasked = true;
					}
					unameLayout.setVisibility(View.GONE);
					unameLayout.setTag(Boolean.valueOf(false));
					if (TextUtils.isEmpty(edit.toString())) {
						clearAccountButton.setVisibility(View.GONE);
					} else {
						clearAccountButton.setVisibility(View.VISIBLE);
					}
				}

				// Masked text is never copied into account, so the raw value kept by hideName
				// survives while the box shows stars.
				if (!edit.toString().contains("*")) {
					account = edit.toString();
				}
				// Login is enabled from the stored account, not the visible text, so a masked
				// account still counts as filled in.
				loginEnabled = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwordInput.getText()) ? true
						: false;
				loginButton.setEnabled(loginEnabled);
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any password edit hides the password error row that onLogin may have shown.
				pwdLayout.setVisibility(View.GONE);
				loginEnabled = !TextUtils.isEmpty(s.toString())
						&& !TextUtils.isEmpty(account) ? true : false;
				loginButton.setEnabled(loginEnabled);
			}
		});

		goVideoSquareButton.setVisibility(View.GONE);
		// Tapping a saved name shows it masked, clears the password and moves focus and the
		// keyboard to the password box. Closing the list restores the form and the arrow icon.
		searchListPopup = new PopupWindowSearchList(this, nameLine, null,
				new PopupWindowSearchList.ClickListener() {

					@Override
					public void onListener(String userName) {
						unameLayout.setVisibility(View.GONE);
						unameLayout.setTag(Boolean.valueOf(false));
						accountInput.setText(hideName(userName));
						accountInput.setSelection(hideName(userName).length());
						passwordInput.setText("");
						passwordInput.requestFocus();
						InputMethodUtil.showInputMethodWindow(passwordInput);
					}

					@Override
					public void onDismiss() {
						setLoginFormVisible(false);
						accountMoreButton
								.setImageResource(R.drawable.login_arrow_down);

					}

				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the lock-pattern screen, the chosen pattern is saved on RESULT_OK. Otherwise
		// lock-pattern use is switched off. The main screen opens in both cases.
		if (requestCode == REQUEST_CODE_LOCK_PATTERN) {
			if (resultCode == RESULT_OK) {
				char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				NewLog.debug(TAG, "pattern set");
				MyPreferenceManager.getInstance().setHasLockPattern(Boolean.TRUE);
				MyPreferenceManager.getInstance().setLockPattern(new String(pattern));
			} else {
				MyPreferenceManager.getInstance().setUseLockPattern(false);
			}
			LoginController.startMainActivity(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		// FLAG_SECURE blocks screenshots and display on non-secure outputs while credentials are
		// on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.login_new);
		initView();

		tipDialog = new TipDialog(this, "");

		noNeedUpdate = getIntent().getBooleanExtra("noNeedUpdate", false);
		// The extra key is read as "finisOtherActivity", exactly as spelled.
		finishOtherActivity = getIntent().getBooleanExtra("finisOtherActivity",
				false);

		loginDataManager = new LoginDataManager(Login.this, Login.this);
		keepActivity = getIntent().getIntExtra("keepActivity", 0);
		// A "param" bundle overrides any top-level keepActivity extra.
		if (getIntent().hasExtra("param")) {
			Bundle param = getIntent().getBundleExtra("param");
			finishMyself = param.getBoolean("finishMyself", false);
			keepActivity = param.getInt("keepActivity", 0);
		}

		setupListeners();

		loginButton.setEnabled(loginEnabled);
		hideCmccButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 用户名密码被清空后恢复焦点
	 */
	private void restoreAccount() {

		// Only a non-empty saved account replaces the input. The password is cleared each time, so
		// the user must type it again after returning.
		String account = loginDataManager.getNameFormAccount();

		if (!TextUtils.isEmpty(account)) {
			accountInput.setText(hideName(account));
			accountInput.setSelection(hideName(account).length());
			passwordInput.setText("");
			passwordInput.requestFocus();
		}
	}

	public void onBackPressed() {
		// Unless a caller asked this screen to just close, backing out opens MainActivity first.
		if (!finishMyself) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void onSucceed() {
		tipDialog.dismiss();
		if(keepActivity==0){
			LoginController.passLoginAfter(this);
		}else{
			Login.this.finish();
		}
	}

	@Override
	public void onFailed() {
		tipDialog.dismiss();
		// Re-enables the controls that onLogin disabled before starting the request.
		loginButton.setEnabled(true);
		passwordInput.setEnabled(true);
		accountInput.setEnabled(true);
		LoginEventReporter.setLoginEvent("LoginFailed");
	}

	public void loginByCmcc(View view) {
	}

	// callbacks

	public void onSignUp(View view) {
		LoginController.goToSignUpOrFindPwd(this, true, account);
	}

	public void onFindPwd(View view) {
		LoginController.goToSignUpOrFindPwd(this, false, account);
	}

	/**
	 * 匿名广场登录
	 * 
	 * @param view
	 */
	public void loginBtnByGoVideoSquare(View view) {
		Intent intent=new Intent(this, SquareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		MyPreferenceManager.getInstance().setSquareEntry("Login");
	}

	/**
	 * @param view
	 * @title 登录
	 */
	public void onLogin(View view) {
		// Checks run in order: empty account, empty password, then the account must pass the email
		// or China mobile check. Only the first failure is shown, and focus moves to its field.
		final String account = this.account;
		if (TextUtils.isEmpty(account)) {
			accountInput.requestFocus();
			unameErrorMessage.setText(TextUtils
					.stringOrSpannedString(getString(R.string.username_cannot_empty)));
			unameLayout.setVisibility(View.VISIBLE);
			unameLayout.setTag(Boolean.valueOf(true));
			return;
		}
		if (TextUtils.isEmpty(passwordInput.getText().toString())) {
			passwordInput.requestFocus();
			pwdErrorMessage.setText(TextUtils
					.stringOrSpannedString(getString(R.string.password_cannot_empty)));
			pwdLayout.setVisibility(View.VISIBLE);
			return;
		}
		if (!Utils.isValidEmail(account) && !Utils.isValidChinaMobile(account)) {
			accountInput.requestFocus();
			unameErrorMessage.setText(TextUtils
					.stringOrSpannedString(getString(R.string.username_not_valid)));
			unameLayout.setVisibility(View.VISIBLE);
			unameLayout.setTag(Boolean.valueOf(true));
			return;
		}
		
		// 如果用户输入的是手机号码，加上"0086"的前缀。
		if (Utils.isValidChinaMobile(account.split("#")[0])) {
			loginAccount = "0086" + account;
		} else {
			loginAccount = account;
		}

		// LoginErrorManager can refuse this account. In that case the controls stay enabled and no
		// request is sent.
		if (LoginErrorManager.getInstance().isCanLogin(this, loginAccount)) {
			loginButton.setEnabled(false);
			passwordInput.setEnabled(false);
			accountInput.setEnabled(false);
								
			setSupportProgressBarIndeterminateVisibility(true);
			password = passwordInput.getText().toString();
			tipDialog.changeTipWhenShowing(getString(R.string.logining));
			tipDialog.show();
			// Both forms go to the data manager: the typed account and loginAccount, with its
			// possible "0086" prefix.
			loginDataManager.startLogin(account, loginAccount, password);
		}
	}

	/**
	 * @title 软键盘弹出或收起时切换顶部logo和底部文字的显示
	 */
	public void onSoftKeyboard() {
		// The callbacks use searchListPopup, which is assigned later in setupListeners. They rely
		// on no keyboard event firing before that.
		topLayout.setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {

			@Override
			public void onShown() {
				//隐藏顶部logo，底部登录，注册文字
				topLogo.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				searchListPopup.dismiss();
			}

			@Override
			public void onHidden() {
				//重新显示顶部logo，底部登录，注册文字
				topLogo.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				searchListPopup.dismiss();
			}

		});

	}

	// system callbacks

	public void onResume() {
		super.onResume();
		// The clear-others request runs only once. The flag is reset so later resumes leave other
		// activities alone.
		if(finishOtherActivity){
			AppApplication.finishExcetpActivity(Login.class);
			finishOtherActivity=false;
		}
		loginDataManager.reflashAccount();
		restoreAccount();
	}

	// callbacks

	/**
	 * @title 显示用户名列表
	 * @param view
	 */
	public void onShowNameList(View view) {
		
		loginDataManager.reflashAccount();

		// With no saved names the list is not shown, so the form is never hidden without a popup
		// to close it.
		if (loginDataManager.getUserNames() == null
				|| loginDataManager.getUserNames().length == 0) {
			return;
		}
		setLoginFormVisible(true);
		accountMoreButton.setImageResource(R.drawable.login_arrow_up);
		searchListPopup.show(Arrays.asList(loginDataManager.getUserNames()));
	}

	/**
	 * @param view
	 * @title 查看密码（隐藏和显示）
	 */
	public void seePassword(View view) {
		// passwordVisible starts true, and a true value means the next tap reveals the password.
		// The flag flips after each switch.
		if (passwordVisible) {
			seePasswordButton.setImageResource(R.drawable.view_on);
			passwordInput
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());

		} else {
			seePasswordButton.setImageResource(R.drawable.view_off);
			passwordInput
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		passwordVisible = !passwordVisible;
		passwordInput.postInvalidate();
		// 切换后将EditText光标置于末尾
		Editable charSequence = passwordInput.getText();
		if (charSequence != null) {
			Selection.setSelection(charSequence,
					charSequence.length());
		}
	}
}
