/*
 * Changes the signed-in account's password through a challenge-response exchange. Submitting
 * checks the three fields in a fixed order and shows one error row per failure; once they pass,
 * the fields are disabled and a challenge is requested. The challenge reply supplies a salt and
 * nonce used to hash the old and new passwords for the change-password request, whose success
 * stamps the local account row, returns RESULT_OK and closes the screen. Any request error
 * re-enables the fields. The ORMLite helper is fetched lazily and released in onDestroy.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.ValbeTec.camera.utils.Base16;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.PasswordUtils;

import java.sql.SQLException;
import java.util.List;

import lib.zte.homecare.entity.Login.Challenage;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class ResetPassword extends HomecareActivity implements ResponseListener {
	public static final String TAG = ResetPassword.class.getSimpleName();

	public EditText oldPasswordInput;
	public EditText newPasswordInput;
	public EditText confirmPasswordInput;
	public TextView oldPasswordError;
	public RelativeLayout oldPasswordLayout;
	public TextView titleView;
	public Toolbar toolbar;
	public TextView newPasswordError;
	public TextView confirmPasswordError;
	public RuntimeExceptionDao<Account, Integer> accountDao;
	public DatabaseHelper databaseHelper;
	public Account account;
	public RelativeLayout newPasswordLayout;
	public RelativeLayout confirmPasswordLayout;

	public ResetPassword() {
		super(R.string.null_tilte, ResetPassword.class, 5);
	}

	/**
	 * Obtains the helper only once per activity; onDestroy releases it and clears the field, so a
	 * later call would fetch a new one.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window's password fields out of screenshots and the recent-apps
		// preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// The DAO must exist before loadAccount runs below, and initView must run before the title
		// is set and the watchers are bound.
		accountDao = getHelper().getAccountDataDao();
		setContentView(R.layout.reset_password);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		titleView.setText(R.string.activity_reset_password);
		loadAccount();
		bindTextWatchers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu event reaches the superclass handler.
		return true;
	}

	private void initView() {
		oldPasswordInput = (EditText) findViewById(R.id.change_password_old);
		newPasswordInput = (EditText) findViewById(R.id.change_password_new);
		confirmPasswordInput = (EditText) findViewById(R.id.change_password_confirm_new);
		oldPasswordError = (TextView) findViewById(R.id.change_pwd_old_errmsg);
		oldPasswordLayout = (RelativeLayout) findViewById(R.id.change_pwd_old_layout);
		newPasswordError = (TextView) findViewById(R.id.change_pwd_new_errmsg);
		newPasswordLayout = (RelativeLayout) findViewById(R.id.change_pwd_new_layout);
		confirmPasswordError = (TextView) findViewById(R.id.change_pwd_confirm_new_errmsg);
		confirmPasswordLayout = (RelativeLayout) findViewById(R.id.change_pwd_confirm_new_layout);
		titleView = (TextView) findViewById(R.id.myTitle);
	}

	/**
	 * Looks up the local row whose name column holds the encrypted form of the stripped user name
	 * and keeps the first match; with no match, account stays null and the success path skips the
	 * update.
	 */
	public void loadAccount() {
		try {
			String strippedUserName = getStrippedUserName();
			List<Account> accounts = accountDao.queryBuilder().where().eq("name", Utils.encrypt(strippedUserName)).query();
			if(!accounts.isEmpty()){
				account = accounts.get(0);
			}
		}catch (SQLException e) {
			// Stack traces are printed only when logging is switched on, but every exception is
			// still passed to ExceptionHandler.
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(this,e);
		}catch (Exception e){
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(this,e);
		}
	}

	/**
	 * Drops a leading "0086" once, so "0086abc" becomes "abc" and "abc" is returned unchanged;
	 * AppApplication.UserName must not be null.
	 */
	private String getStrippedUserName() {
		String strippedUserName = AppApplication.UserName;
		if(strippedUserName.startsWith("0086")){
			strippedUserName = strippedUserName.substring(4);
		}
		return strippedUserName;
	}

	public void onSubmitClick(View view) {
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		// Checks stop at the first failure: old empty, new empty, new shorter than 8 characters,
		// confirmation empty, confirmation differs, new contains the user name or its reverse,
		// then PasswordUtils.isValidPassword.
		if (TextUtils.isEmpty(oldPassword)) {
			oldPasswordInput.requestFocus();
			oldPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.please_input_pwd)));
			oldPasswordLayout.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(newPassword)) {
			newPasswordInput.requestFocus();
			newPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.please_input_pwd)));
			newPasswordLayout.setVisibility(View.VISIBLE);
		}else if(newPasswordInput.getText().toString().length()<8){
			newPasswordInput.requestFocus();
			newPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.password_too_short_error)));
			newPasswordLayout.setVisibility(View.VISIBLE);
		}else if (TextUtils.isEmpty(confirmPassword)) {
			confirmPasswordInput.requestFocus();
			confirmPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.please_input_pwd)));
			confirmPasswordLayout.setVisibility(View.VISIBLE);
		} else if (!newPassword.equals(confirmPassword)) {
			confirmPasswordInput.requestFocus();
			confirmPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.inconsistent_pwd)));
			confirmPasswordLayout.setVisibility(View.VISIBLE);
		} else if (newPassword.contains(AppApplication.UserName) || newPassword.contains(TextUtils.getReverse(AppApplication.UserName, 0, AppApplication.UserName.length()).toString())) {

			newPasswordInput.requestFocus();
			newPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.password_username_same)));
			newPasswordLayout.setVisibility(View.VISIBLE);

			confirmPasswordError.setText(TextUtils
					.stringOrSpannedString(getString(R.string.password_username_same)));
			confirmPasswordLayout.setVisibility(View.VISIBLE);


		} else {

			if(!PasswordUtils.isValidPassword(newPassword))
			{
				newPasswordInput.requestFocus();
				newPasswordError.setText(TextUtils
						.stringOrSpannedString(getString(R.string.password_simple)));
				newPasswordLayout.setVisibility(View.VISIBLE);

				confirmPasswordError.setText(TextUtils
						.stringOrSpannedString(getString(R.string.password_simple)));
				confirmPasswordLayout.setVisibility(View.VISIBLE);

				return;
			}

			// Fields stay locked while the two requests are pending; onError unlocks them, and so
			// does nothing else on this screen.
			oldPasswordInput.setEnabled(false);
			newPasswordInput.setEnabled(false);
			confirmPasswordInput.setEnabled(false);

			// The reply comes back to onSuccess tagged with "/api/challenge", which starts the
			// second step.
			HttpAdapterManger.getOssxRequest().challenge(AppApplication.UserName,
					"changepassword",
					new ZResponse("/api/challenge", this));
		}
	}

	@Override
	public void onSuccess(String url, Object response) {
		if ("/api/challenge".equals(url)){
			try {
				Challenage challenage = (Challenage)response;
				String raw = oldPasswordInput.getText().toString();
				// Old password proof is Base16(sha1(Base16(sha1(old + salt)) + nonce)), so the
				// plain old password is never sent; both encodings pass false as the second
				// argument.
				raw = Base16.encode(com.welvitor.homecare.utils.Utils.sha1Bytes(Base16.encode(com.welvitor.homecare.utils.Utils.sha1Bytes(raw + challenage.getSalt()), false) + challenage.getNonce()), false);

				// The new password is sent only as Base16(sha1(new + salt)), without the nonce.
				String newPasswordSha = Base16.encode(com.welvitor.homecare.utils.Utils.sha1Bytes(newPasswordInput.getText() + challenage.getSalt()), false);
				HttpAdapterManger.getOssxRequest().changePassword(AppApplication.UserName, raw, newPasswordSha, new ZResponse("/api/change-password", this));
			}catch (Exception e){
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(this, e);
			}
		}else  if("/api/change-password".equals(url))
		{
			// LocalLog.open can return null, so the log write below is guarded.
			final LocalLog log = LocalLog.open();
			if (account != null) {
				// Records the change time as the account's last login timestamp in the local
				// database.
				account.setLastLoginTs(System.currentTimeMillis());
				accountDao.update(account);
			}
			Toast.makeText(ResetPassword.this, getString(R.string.suc_change_pwd),
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK, new Intent(ResetPassword.this,
					MainActivity.class));
			if (null != log) {
				log.info("action---ResetPasswordMobile", "message---username:" + AppApplication.UserName);
			}
			finish();
		}
	}

	@Override
	public void onError(String url, int error) {
		// Re-enables input so the user can correct the fields and submit again; no message is
		// shown here.
		oldPasswordInput.setEnabled(true);
		newPasswordInput.setEnabled(true);
		confirmPasswordInput.setEnabled(true);
	}

	public void bindTextWatchers() {
		oldPasswordInput.addTextChangedListener(new TextWatcher() {
			// Any edit to the old password hides its error row.
			public void afterTextChanged(Editable s) {
				oldPasswordLayout.setVisibility(View.GONE);
			}

			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			}
		});
		newPasswordInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String newPasswordTxt=newPasswordInput.getText().toString();
              // Live check on the new password against the stripped user name; the user-name error
              // wins over the strength error, and the row is hidden only when both checks pass.
              if(PasswordUtils.isSamePassword(getStrippedUserName(),newPasswordTxt))
			  {
				  newPasswordError.setText(TextUtils
						  .stringOrSpannedString(getString(R.string.password_username_same)));
				  newPasswordLayout.setVisibility(View.VISIBLE);
			  }
				else if(!PasswordUtils.isValidPassword(newPasswordTxt))
			  {
				  newPasswordError.setText(TextUtils
						  .stringOrSpannedString(getString(R.string.password_error)));
				  newPasswordLayout.setVisibility(View.VISIBLE);

			  }
			  else
			  {
				  newPasswordLayout.setVisibility(View.GONE);
			  }
			}

			public void beforeTextChanged(CharSequence s,
										  int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s,
									  int start, int before, int count) {
			}
		});
		confirmPasswordInput.addTextChangedListener(new TextWatcher() {
			// Any edit to the confirmation hides its error row, including the user-name or
			// strength error set there on submit.
			public void afterTextChanged(Editable s) {
				confirmPasswordLayout.setVisibility(View.GONE);
			}

			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper only if getHelper acquired it, keeping acquire and release paired.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

}
