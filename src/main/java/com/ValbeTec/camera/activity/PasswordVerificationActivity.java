/*
 * Asks the user to re-enter their password and, on a match, calls startCreateLock on a new
 * MineFragment instance before closing. onCreate loads the Account whose name equals
 * AppApplication.UserNickName through an ORMLite DAO. onLogin compares the typed text with that
 * account's stored password after a 500 ms delay. onSuccess also handles a two-step server
 * exchange: an /api/challenge reply is turned into a salted, nonce-bound hash and sent to
 * /api/signin, whose reply decides the outcome. Every finish path shown passes RESULT_CANCELED,
 * the same code on success and on back or home.
 */
package com.ValbeTec.camera.activity;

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

import com.ValbeTec.camera.utils.Base16;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.fragment.MineFragment;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordVerificationActivity extends HomecareActivity implements ResponseHandler.ResponseListener {
	public static final String TAG = PasswordVerificationActivity.class
			.getSimpleName();
	public EditText passwordInput;
	public ImageView seePasswordButton;
	/**
	 * True means the next seePassword tap reveals the text; seePassword flips it after each
	 * switch.
	 */
	public boolean passwordVisible = true;
	public Toolbar toolbar;
	public TextView title;
	public TextView errorMessage;
	public RelativeLayout errorLayout;
	public Button loginButton;
	/**
	 * Created in onCreate and used only to run onLogin's password check 500 ms later on the main
	 * thread.
	 */
	public Handler handler4;
	public DatabaseHelper databaseHelper;
	public RuntimeExceptionDao<Account, Integer> accountDao; // 账号数据
	/**
	 * First row whose name matches the nickname; stays null when there is no row or the query
	 * throws, and onLogin then treats the password as uncheckable.
	 */
	public Account account;

	public PasswordVerificationActivity() {
		super(R.string.null_tilte, PasswordVerificationActivity.class, 2);
	}

	/**
	 * Static path used by the Runnable in onLogin to reach the private setResultAndFinish.
	 */
	public static void finishWithResult(PasswordVerificationActivity self,
			int result) {
		self.setResultAndFinish(result);
	}
	
	private void setResultAndFinish(int result) {
		setResult(result);
		finish();
	}

	private void initView() {
		passwordInput = (EditText) findViewById(R.id.login_input_pwd);
		seePasswordButton = (ImageView) findViewById(R.id.login_btn_see);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		title = (TextView) findViewById(R.id.myTitle);
		errorMessage = (TextView) findViewById(R.id.login_pwd_errmsg);
		errorLayout = (RelativeLayout) findViewById(R.id.login_pwd_layout);
		loginButton = (Button) findViewById(R.id.login_btn_login);
	}

	/**
	 * Acquires the helper lazily, once per activity; onDestroy releases it only if this method
	 * ran, keeping acquire and release paired.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			// Cleared so a later getHelper call acquires a fresh reference instead of reusing the
			// released one.
			databaseHelper = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_verification);
		initView();
		title.setText(R.string.title_activity_password_verification);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		handler4 = new Handler();
		accountDao = getHelper().getAccountDataDao();
		try {
			// Matches on the nickname and keeps only the first result, so duplicate names resolve
			// to whichever row the query returns first.
			List<Account> accountList = accountDao.queryBuilder().where()
					.eq("name", AppApplication.UserNickName).query();
			if (!accountList.isEmpty()) {
				account = accountList.get(0);
			}
		} catch (SQLException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(String str) {
		// Undoes the disabling done in onLogin so the user can retry after a failed request.
		loginButton.setEnabled(true);
		passwordInput.setEnabled(true);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back and closes with RESULT_CANCELED rather than using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultAndFinish(RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onLogin(View view) {
		// An empty field shows the inline error and returns before anything is disabled or posted.
		if (TextUtils.isEmpty(passwordInput.getText().toString())) {// 空的
			passwordInput.requestFocus();
			errorMessage.setText(TextUtils.stringOrSpannedString(getString(R.string.password_cannot_empty)));
			errorLayout.setVisibility(View.VISIBLE);
			return;
		}
		// Both controls stay disabled while the delayed check is pending, preventing a second
		// submission; each branch of the Runnable either re-enables them or finishes.
		loginButton.setEnabled(false);
		passwordInput.setEnabled(false);
		setSupportProgressBarIndeterminateVisibility(true);
		handler4.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (PasswordVerificationActivity.getAccount(PasswordVerificationActivity.this) != null) {
					// 硬盘中的用户
					String userInputPassword = passwordInput.getText()
							.toString();
					String correctPassword = PasswordVerificationActivity
							.getAccount(PasswordVerificationActivity.this).getPassword();
					// A null stored password counts as a mismatch, so an account without a
					// password can never pass here.
					if (correctPassword != null
							&& correctPassword.equals(userInputPassword)) {
						// On a match the lock setup starts first, then the screen closes with
						// RESULT_CANCELED.
						MineFragment.newInstance().startCreateLock();
						PasswordVerificationActivity.finishWithResult(PasswordVerificationActivity.this,
								RESULT_CANCELED);
					} else {
						// 错误提示
						loginButton.setEnabled(true);
						passwordInput.setEnabled(true);
						ToastUtil
								.makeText(
										PasswordVerificationActivity.this
												.getString(R.string.check_password_error),
										Toast.LENGTH_SHORT).show();
					}
				} else {
					// no stored account: the password cannot be checked, so the screen stays usable
					loginButton.setEnabled(true);
					passwordInput.setEnabled(true);
					ToastUtil.makeText(getString(R.string.check_password_error), Toast.LENGTH_SHORT);
				}
			}
		}, 500);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResultAndFinish(RESULT_CANCELED);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSuccess(String url, JSONObject response) {
		// Password "abc" with salt S is hashed as sha1Bytes("abc"+S); those bytes are
		// Base16-encoded, nonce N is appended, and sha1Bytes of that string is Base16-encoded
		// again and sent as the password.
		if (url.equals("/api/challenge")) {
			try {
				String userName = AppApplication.UserName;
				String password = passwordInput.getText().toString();
				setSupportProgressBarIndeterminateVisibility(true);
				JSONObject result = response.getJSONObject("result");
				byte[] hadPasswordByte = Utils.sha1Bytes(password
						+ result.getString("salt"));// 1:creat sha1
				// If either hash step returns null, no sign-in request is sent.
				if (hadPasswordByte != null) {
					byte[] sha1SaltPasswordByte = Utils.sha1Bytes(Base16
							.encode(hadPasswordByte, false)
							+ result.getString("nonce"));
					if (sha1SaltPasswordByte != null) {
						String sha1SaltPassword = Base16.encode(
								sha1SaltPasswordByte, false);
						// The ResponseHandler tagged "/api/signin" routes the reply back into
						// onSuccess under that URL.
						HomecareRequest
								.login(userName,
										sha1SaltPassword,
										"",
										"",
										new ResponseHandler(
												"/api/signin",
												PasswordVerificationActivity.this,
												this));
					}
				}
			} catch (JSONException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(this, e);
			}

		} else if ("/api/signin".equals(url)) {
			try {
				// Controls are re-enabled before parsing, so a malformed reply or a false "logon"
				// still leaves the screen usable.
				loginButton.setEnabled(true);
				passwordInput.setEnabled(true);
				boolean isLogined = response.getJSONObject("result").getBoolean("logon");
				// When logon is false the screen simply stays open.
				if (isLogined) {
					MineFragment.newInstance().startCreateLock();
					setResultAndFinish(RESULT_CANCELED);
				}
			} catch (JSONException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(this, e);
			}
		}
	}

	/**
	 * Static accessor used by onLogin's Runnable to read the account loaded in onCreate.
	 */
	public static Account getAccount(PasswordVerificationActivity self) {
		return self.account;
	}

	public void seePassword(View view) {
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
		// Redraws with the new transformation, then moves the cursor to the end of the text so
		// typing continues after the last character.
		passwordInput.postInvalidate();
		Editable text = this.passwordInput.getText();
		if (text != null) {
			Selection.setSelection(text, text.length());
		}
		return;
	}

}
