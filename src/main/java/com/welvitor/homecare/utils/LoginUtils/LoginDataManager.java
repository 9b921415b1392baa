/*
 * Runs a three-step login against the server: a challenge request, then an OAuth token request
 * sent with a password hashed against the challenge's salt and nonce, then a signin request. One
 * instance is the response listener for all three, and onSuccess and onError tell the steps apart
 * by URI. startLogin must fill loginName, accountName, password and lastAccount before the
 * callbacks read them. Saved accounts live in an ORMLite table, and the one with the highest
 * lastLoginTs is used for auto-login. A successful signin saves that account, fills app-wide
 * fields in AppApplication and the router SDK, and then calls the listener.
 */
package com.welvitor.homecare.utils.LoginUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Login.LoginErrorManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.ValbeTec.camera.utils.Base16;
import com.welvitor.homecare.utils.EventReporter.AppEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.Utils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.Login.Challenage;
import lib.zte.homecare.entity.Login.Oauth;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.ZTERouterSDK;

import org.json.JSONObject;

/**
 * 启动登陆的帮助类
 * Login needs a login account info to identify a user:
 * setName(String)
 * setPassword(String)
 * setLastLoginTs(long)
 */
public class LoginDataManager implements ResponseListener {

	public static final String TAG = "LoginDataManager";

	/**
	 * Account being logged in. It is loaded as the most recent saved account, replaced or reused
	 * in startLogin, saved on a successful signin, and set to null if signin handling throws.
	 */
	public Account lastAccount;

	public RuntimeExceptionDao<Account, Integer> accountDao;

	public DatabaseHelper databaseHelper;

	public final Context context;

	/**
	 * Array copy of accountNames, rebuilt by loadAccountNames. It stays empty until the first load
	 * and when no accounts are stored.
	 */
	public String[]userNames = new String[0];
	/**
	 * Distinct saved account names. startLogin checks this set to decide whether lastAccount can
	 * be reused, and a successful signin adds the new name.
	 */
	public Set<String> accountNames;
	public LoginDataManagerListener listener;

	/**
	 * Name sent to the server, which may carry a phone-number prefix that accountName does not
	 * have.
	 */
	public String loginName;
	/**
	 * Name stored on the local Account record.
	 */
	public String accountName;
	/**
	 * Plain password kept between startLogin and the challenge response, where it is hashed.
	 */
	public String password;
	/**
	 * Start time of the current attempt, used to set isloginSlow.
	 */
	public long loginStartTime;

	/**
	 * Set on each signin response; true when more than 2 whole seconds have passed since start.
	 * For example, 2999 ms gives 2 and false, while 3000 ms gives 3 and true.
	 */
	public static boolean isloginSlow = false;

	public interface LoginDataManagerListener {
		public void onSucceed();

		public void onFailed();
	}

	/**
	 * accountDao must be assigned before getLastAccount and loadAccountNames run, because both
	 * query it.
	 */
	public LoginDataManager(Context context, LoginDataManagerListener loginDataManagerListener) {
		this.context = context;
		setLoginDataManagerListener(loginDataManagerListener);
		accountDao = getDatabaseHelper().getAccountDataDao();
		getLastAccount();
		loadAccountNames();
	}

	/**
	 * Exceptions from the listener are swallowed so they never reach the network callback that
	 * triggered them.
	 */
	private void notifyFailed() {
		try {
			if (getLoginDataManagerListener() != null)
				getLoginDataManagerListener().onFailed();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	private void notifySucceed() {
		try {
			if (getLoginDataManagerListener() != null)
				getLoginDataManagerListener().onSucceed();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The set is rebuilt only after queryForAll succeeds, and duplicate names collapse into one
	 * entry. If the query throws, the previous set and array are kept.
	 */
	private void loadAccountNames() {
		try {
			List<Account> accountList = accountDao.queryForAll();
			accountNames = new HashSet<String>();
			if (!accountList.isEmpty()) {
				for (Account account : accountList) {
					accountNames.add(account.getName());
				}
				userNames = accountNames.toArray(new String[0]);
			} else {
				userNames = new String[0];
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(context, e);
		}
	}




	/**
	 * Lazily gets and caches the ORMLite helper, so every later call reuses the same instance.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	public Account getAccount() {
		return lastAccount;
	}

	/**
	 * Sorts by lastLoginTs descending and takes one row. If the table is empty, lastAccount keeps
	 * its previous value instead of becoming null.
	 */
	public Account getLastAccount() {
		try {
			List<Account> accountList = accountDao.queryBuilder().orderBy("lastLoginTs", false).limit(1L).query();
			if (!accountList.isEmpty()) {
				lastAccount = accountList.get(0);
			}

		} catch (java.sql.SQLException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(context, e);
		}
		return lastAccount;
	}
	
	
	public LoginDataManagerListener getLoginDataManagerListener() {
		return listener;
	}

	/**
	 * Returns an empty string when no account is loaded.
	 */
	public String getNameFormAccount() {

		return lastAccount != null ? lastAccount.getName() : "";
	}

	public String[] getUserNames() {
		return userNames;
	}

	public RuntimeExceptionDao<Account, Integer> getmAccountDAO() {
		return accountDao;
	}

	
	/**
	 * 判断是否能够自动登录，账号密码需要存在
	 *
	 * @return true，可以自动登录；false，只能手动登录
	 */
	public boolean isAutoLogin() {
		// getLastAccount re-queries the database first, so the lastAccount checks below read the
		// freshly loaded row.
		return getLastAccount() != null && !TextUtils.isEmpty(lastAccount.getName()) && !TextUtils.isEmpty(lastAccount.getPassword());
	}

	/**
	 * Login error records are kept only for the challenge and token steps, but the listener is
	 * told of failure for any URI, including signin.
	 */
	@Override
	public void onError(String uri, int error) {

		if ("/oauth/token".equals(uri) || uri.equals("/api/challenge")) {
			LoginErrorManager.getInstance().handleLoginError(context, loginName, error, tokenRequest.getErrorString());
		}

		notifyFailed();
	}

	@Override
	public void onSuccess(String uri, Object obj) {
		// The sent hash is SHA1(hex(SHA1(password + salt)) + nonce). Either SHA-1 step returning
		// null ends the attempt as failed.
		if (uri.equals("/api/challenge")) {
			try {
				Challenage challenage = (Challenage) obj;
				byte[] sully = Utils.sha1Bytes(password + challenage.getSalt());

				if (sully == null) {
					notifyFailed();
					return;
				}

				sully = Utils.sha1Bytes(Base16.encode(sully, false) + challenage.getNonce());
				if (sully == null) {
					notifyFailed();
					return;
				}

				String hashedPassword = Base16.encode(sully, false);
				// The shared tokenRequest field is reused so onError can read its error string.
				HttpAdapterManger.getOssxRequest().oauth(loginName, hashedPassword, tokenRequest);
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(context, e);
				notifyFailed();
			}
		} else if ("/oauth/token".equals(uri)) {
			try {
				// The access token is kept globally; on signin it is passed to the router SDK and
				// to FreeLoginHelper.
				AppApplication.access_token = ((Oauth) obj).getAccess_token();
				
				HttpAdapterManger.getOssxRequest().login(new ZResponse("/api/signin",
						1, this));
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(context, e);
				notifyFailed();
			}
			
		} else if ("/api/signin".equals(uri)) {
			LocalLog log = LocalLog.open();
			isloginSlow = (System.currentTimeMillis() - loginStartTime)/ 1000L > 2;
			try {

				// Error records and push interception are reset before the result is parsed, so
				// this also happens when isLogon turns out false.
				LoginErrorManager.getInstance().clearErrorRecords(loginName);
				MyPreferenceManager.getInstance().setInterceptPush(false);

				JSONObject jsonObj = ((JSONObject) obj).getJSONObject("result");
				Gson gson = new Gson();			
				Type signinfoType = new TypeToken<SigninInfo>() {
				}.getType();
				String resultString = jsonObj.toString();

				AppApplication.signinfo = gson.fromJson(resultString, signinfoType);
				// A result that is not logged on fails without saving the account.
				if (AppApplication.signinfo.isLogon()) {
					
					// The fresh timestamp makes this account the one getLastAccount returns next
					// time.
					lastAccount.setLastLoginTs(System.currentTimeMillis());
						try {
							accountDao.createOrUpdate(lastAccount);
							// A failure to save here is only printed, and the login still
							// succeeds.
							this.accountNames.add(accountName);
						} catch (Exception e) {
							if (LogSwitch.isLogOn) {
								e.printStackTrace();
							}
						}

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					sdf.setTimeZone(TimeZone.getDefault());
					String timestamp = null;

					// 添加埋点上报
					PackageManager pm = context.getPackageManager();
					try {
						PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
						AppEventReporter.setEVENT_APPLogin(pi.versionName, Build.MODEL, Build.VERSION.RELEASE);
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
						ExceptionHandler.handleError(context, e);
					}

					MyPreferenceManager.getInstance().setLastUID(AppApplication.signinfo.getUsername());

					AppApplication.UserName = AppApplication.signinfo.getUsername();
					// 登录之后初始化download列表
					VideoDownloadManager.getInstance().initDownloadList();

					AppApplication.UserNickName = AppApplication.signinfo.getUser().getNickname();
					ZTERouterSDK.getM_gUserInfo().setName(AppApplication.signinfo.getUsername());
					ZTERouterSDK.getM_gUserInfo().setSessionId(AppApplication.access_token);

					try {
						// Background push is on when the server accepts push or has no push token
						// stored.
						AppApplication.BackgroundPush = (AppApplication.signinfo.getEnv().isAcceptpush() || TextUtils
								.isEmpty(AppApplication.signinfo.getEnv().getPushtoken())) ? true : false;
					} catch (Exception e) {
						ExceptionHandler.handleError(context, e);
					}

					try {
						// A value of 0 shows the plain success toast. A value of 1 uses the
						// success status text, and any other non-zero value uses the error text
						// along with the last device and time.
						int lastactType = AppApplication.signinfo.getEnv().getLastacttype();

						if (lastactType != 0) {
							String lastStatus = lastactType == 1 ? context.getString(R.string.success) : context.getString(R.string.error);
							String lastDevice = AppApplication.signinfo.getEnv().getLastdev();

							timestamp = sdf.format(AppApplication.signinfo.getEnv().getLastact());

							AppApplication.LastLoginDevice = lastDevice;
							AppApplication.LastLoginTs = timestamp;
							Toast.makeText(AppApplication.getInstance(), context.getString(R.string.suc_login, lastStatus, lastDevice, timestamp), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AppApplication.getInstance(), R.string.success_login, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						ExceptionHandler.handleError(context, e);
					}

					if (log != null) {
						log.info("action---login", "message---username:"
								+ accountName);
					}

					// Stores the username, the token and the raw signin result JSON.
					FreeLoginHelper.getInstance().createOrUpdateLoginInfo(AppApplication.UserName,
							AppApplication.access_token, resultString);

					notifySucceed();
				} else {
					notifyFailed();
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				// Any exception while handling signin drops the current account before failing.
				lastAccount = null;
				ExceptionHandler.handleError(context, e);
				notifyFailed();
			}

		}

	}

	/**
	 * Field initializers run before the constructor body whatever their position, so this is set
	 * before any request can use it.
	 */
	public final ZResponse tokenRequest = new ZResponse("/oauth/token", this);

	/**
	 * Repeats the same two loads the constructor performs.
	 */
	public void reflashAccount() {
		getLastAccount();
		loadAccountNames();
	}

	public void setLoginDataManagerListener(LoginDataManagerListener loginDataManagerListener) {
		this.listener = loginDataManagerListener;
	}

	/**
	 * logName is the local account name and userName the name sent to the server. An unknown name,
	 * or no current account, starts a new Account. A known name other than the current one is
	 * searched for in the database and falls back to a new Account. The same name reuses
	 * lastAccount. Nothing is saved until signin succeeds.
	 */
	public void startLogin(String logName, String userName, String pwd) {
		ZTEHomecareSDK.setAccountError(false);
		loginStartTime = System.currentTimeMillis();
		loginName = userName;
		password = pwd;
		accountName = logName;

		if (lastAccount == null || !accountNames.contains(logName)) {
			lastAccount = new Account();
		} else if (!TextUtils.equals(logName, lastAccount.getName())) {
			lastAccount = new Account();
			for (Account account : accountDao.queryForAll()) {
				if (TextUtils.equals(logName, account.getName())) {
					lastAccount = account;
					break;
				}
			}
		}

		lastAccount.setName(accountName);
		lastAccount.setPassword(password);

		HttpAdapterManger.getOssxRequest().challenge(loginName, "login", new ZResponse(
				"/api/challenge", this));
	}

	/**
	 * Logs in with the stored account. Because of short-circuiting, the database is queried only
	 * when lastAccount is null, and the login fails if that query finds nothing.
	 */
	public void startLogin() {
		ZTEHomecareSDK.setAccountError(false);
		loginStartTime = System.currentTimeMillis();
		if (lastAccount == null && getLastAccount() == null) {
			notifyFailed();
			return;
		}
		accountName = lastAccount.getName();
		// For a valid China mobile number, the server name is the phone number from CylaRo with
		// the account name appended.
		if(Utils.isValidChinaMobile(accountName)){
			loginName = CylaRo.getInstence().getPhoneNumber() + accountName;
		}else{
			loginName = accountName;
		}
		password = lastAccount.getPassword();

		HttpAdapterManger.getOssxRequest().challenge(loginName, "login", new ZResponse(
				"/api/challenge", this));
	}

}
