/*
 * Decides whether a saved session lets the app skip the login screen, and keeps the per-user
 * database row that stores that session. getUserDataAccount, createOrUpdateLoginInfo and
 * isFreeLogin load a UserDataAccount row into the shared userDataAccount field. The getJson and
 * update methods then read or write that cached row, returning an empty string or false while it
 * is null. isFreeLogin checks that a stored token and sign-in data are present, and
 * updateGlobalData copies them into AppApplication's static fields and the homecare and router
 * SDKs; startActivity uses that result to open MainActivity directly or hand off to
 * LoginController.autoController.
 */
package com.welvitor.homecare.utils.LoginUtils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.data.UserDataAccount;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.MyServerHost;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.ZTERouterSDK;

/**
 * 
 * 无登陆登陆逻辑控制器
 */
public class FreeLoginHelper{

	public static final String TAG = "FreeLoginHelper";
	public static FreeLoginHelper instance;
	
	public final Context context;
	public final LoginDataManager loginDataManager;
	public RuntimeExceptionDao<UserDataAccount, Integer> userDataAccountDao;
	public RuntimeExceptionDao<Account, Integer> accountDao;
	public DatabaseHelper databaseHelper;
	/**
	 * Row for the user currently being handled; every lookup replaces it, and it is null when no
	 * row matched or a query failed.
	 */
	public UserDataAccount userDataAccount;
	
	public static FreeLoginHelper getInstance()
	{
		if (instance == null)
		{
			instance = new FreeLoginHelper(AppApplication.getAppContext());
		}
		return instance;
	}
	
	private DatabaseHelper getDatabaseHelper()	{
		if (databaseHelper == null){
			// Created once and reused, so the constructor's two DAO lookups share one helper.
			databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);  
		}
		return databaseHelper;
	}
	
    public FreeLoginHelper(Context context) {
    	this.context = context;
    	userDataAccountDao = getDatabaseHelper().getUserDataAccountRuntimeDao();
    	accountDao = getDatabaseHelper().getAccountDataDao();
    	loginDataManager = new LoginDataManager(context, null);
    }
    
    public static void init(){
    	// Dropping the instance makes the next getInstance build a new helper with fresh DAOs and
    	// a new LoginDataManager.
    	instance = null;
    }
    
	/**
	 * 
	 * @param listener 结果回调
	 * @return
	 *	true	表示有自动登陆策略并开始执行，可等待结果回调
	 *	false	表示无自动登陆策略，需要走传统登陆逻辑
	 */
	public boolean autoLoginFirst(LoginDataManager.LoginDataManagerListener listener){
		// Without an auto-login strategy the listener is not registered, and the caller must run
		// the normal login flow itself.
		if (!loginDataManager.isAutoLogin()){
			return false;
		}
		loginDataManager.setLoginDataManagerListener(listener);
		loginDataManager.startLogin();
		return true;
	}
	//清空该用户的数据
	public boolean clearUserDataAccount(){
		// True means there was nothing cached to clear; false is returned once the write has been
		// attempted, whether or not it succeeded.
		if (userDataAccount == null){
			return true;
		}
		try {
			// Blanks the token and resets the message list to an empty JSON object, but keeps the
			// row itself.
			userDataAccount.setAccess_token("");
			userDataAccount.setList_message("{}");
			userDataAccountDao.createOrUpdate(userDataAccount);
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
		}
		return false;
	}
	/********************************************************************
	 ***************************数据库操作********************************
	 ********************************************************************/
	public boolean clearUserDataAccountCancel(){
		if (userDataAccount == null){
			return true;
		}
		try{
			// Scans every stored row rather than querying by column, and deletes each one whose
			// name equals AppApplication.UserName.
			QueryBuilder<UserDataAccount, Integer> queryBuilder = userDataAccountDao.queryBuilder();
			List<UserDataAccount> list = queryBuilder.query();
			for(UserDataAccount temp_userDataAccount:list) {
				if(temp_userDataAccount.getName().equals(AppApplication.UserName)){
				userDataAccountDao.delete(temp_userDataAccount);
				}
			}
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
		}
		return false;
	}
	/**
	 * 创建或更新用户的账号信息
	 * @param strUserName
	 * @param access_token
	 * @param signin_info
	 * @return
	 * 
	 */
	public boolean createOrUpdateLoginInfo(String strUserName, 
			String access_token, String signin_info) {
		try {
			// Reuses the row already stored for this server host and user name, so a repeat login
			// updates that row instead of adding a second one.
			userDataAccount = getUserDataAccount(strUserName);
			if (userDataAccount == null){
				userDataAccount = new UserDataAccount();
			}
			userDataAccount.setOssx_url(MyServerHost.HOSTNAME);
			userDataAccount.setLastLoginTs(System.currentTimeMillis());
			userDataAccount.setAccess_token(access_token);
			userDataAccount.setName(strUserName);
			userDataAccount.setBool_ext1(true);
			userDataAccount.setSignin_info(signin_info);
			// Inserts or updates by id; the row stays cached in userDataAccount for the update
			// methods that follow.
			userDataAccountDao.createOrUpdate(userDataAccount);
			return true;
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取消息列表Json
	 * @return
	 */
	public String getJsonListMessage(){
		if (userDataAccount == null){
			return "";
		}
		return userDataAccount.getList_message();
	}
	
	public String getJsonListHost(){
		if (userDataAccount == null){
			return "";
		}
		return userDataAccount.getList_host();
	}
	
	public String getJsonListScene(){
		if (userDataAccount == null){
			return "";
		}
		return userDataAccount.getList_scene();
	}
	
	/**
	 * 通过用户名查询数据库数据，若有则取，反之返回null
	 * @param strUserName
	 * @return
	 */
	public UserDataAccount getUserDataAccount(String strUserName) {
		try {
			// Cleared first so that a failed query leaves null instead of the previous user's row.
			userDataAccount = null;
			QueryBuilder<UserDataAccount, Integer> queryBuilder = userDataAccountDao.queryBuilder();
			// Rows are keyed by server host plus the user name encrypted with the Blowfish key
			// from CylaRo, so the name must be encrypted the same way to match; only the first
			// match is kept.
			List<UserDataAccount> list = queryBuilder.where()
					.eq("ossx_url", MyServerHost.HOSTNAME)
			        .and()
			        .eq("name", new BlowfishECB(
			        		CylaRo.getInstence().getBlowfishKey()).encrypt(strUserName))
			        .query();
			if (!list.isEmpty()){
				userDataAccount = list.get(0);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; it is logged when logging is on and passed to
			// ExceptionHandler, and null is returned.
			if(LogSwitch.isLogOn)e.printStackTrace();
			ExceptionHandler.handleError(context, e);
		}
		return userDataAccount;
	}
	/**
	 * 判断是否有主机列表
	 * @return
	 */
	public boolean hasListHostDate(){
		if (userDataAccount == null){
			return false;
		}
		// A stored value of two characters or fewer, such as an empty "[]", counts as having no
		// host list.
		return userDataAccount.getList_host().length() > 2;
	}
	/**
	 * 判断是否设置账号
	 * @return
	 */
	public boolean hasUserAccount(){
		return loginDataManager.getLastAccount() != null;
	}
	/**
	 * 判断是否无需登陆
	 * @return
	 */
	public boolean isFreeLogin(){
		// Clears the SDK's account-error flag before any of the early returns can happen.
		ZTEHomecareSDK.setAccountError(false);
		Account account = loginDataManager.getAccount();
		if (account == null){
			return true;
		}
		//当密码为空时,不是账户,是用户
		if (!TextUtils.isEmpty(account.getName()) && TextUtils.isEmpty(account.getPassword())){
			return true;
		}
		String strAccount = account.getName();
		// Numbers accepted by Utils.isValidChinaMobile get the 0086 prefix, so the user row is
		// searched under the prefixed name.
		if (Utils.isValidChinaMobile(strAccount)){
			strAccount = "0086" + strAccount;
		}
		// An account not yet saved in the newer encrypted form is written back through the DAO
		// before the lookup.
		if (!account.isNewEncrypt()){
			accountDao.createOrUpdate(account);
		}
		
		getUserDataAccount(strAccount);
		// Requires a cached row with a non-empty token and sign-in data longer than three
		// characters; for example, a stored "{}" (length 2) fails and sends the user to normal
		// login.
		if (userDataAccount == null 
				|| TextUtils.isEmpty(userDataAccount.getAccess_token())
				|| userDataAccount.getSignin_info().length() <= 3){
			return false;
		}
		return updateGlobalData();
	}
	/**
	 * 开始跳转或处理登陆使之无感觉，直接去到主页界面，若存在策略,则先走该策略
	 * @param activity
	 */
	public void startActivity(AppCompatActivity activity){
		// In both branches the calling activity is finished, and an incoming "param" bundle is
		// forwarded to MainActivity.
		if (isFreeLogin()){
			Intent intent = new Intent(activity, MainActivity.class);
			if (activity.getIntent().hasExtra("param"))
			intent.putExtra("param", activity.getIntent().getBundleExtra("param"));
			activity.startActivity(intent);

		} else {
			LoginController.autoController(activity);
		}
		activity.finish();
	}
	/**
	 * 更新全局变量
	 */
	public boolean updateGlobalData(){
		try {
			if(userDataAccount != null){
				AppApplication.access_token = userDataAccount.getAccess_token();
				Gson gson = new Gson();
				// The anonymous TypeToken subclass gives Gson the SigninInfo type to build from
				// the stored sign-in JSON.
				Type type = new TypeToken<SigninInfo>() {}.getType();
				AppApplication.signinfo = gson.fromJson(userDataAccount.getSignin_info(), type);
				// A null in the parsed sign-in data throws here or further down; the catch passes
				// it to ExceptionHandler and returns false, but globals assigned before that point
				// keep their new values.
				MyPreferenceManager.getInstance().setLastUID(AppApplication.signinfo.getUsername());
				AppApplication.UserName = AppApplication.signinfo.getUsername();
				VideoDownloadManager.getInstance().initDownloadList();
				AppApplication.UserNickName = AppApplication.signinfo.getUser().getNickname();
				//--------更新配置SDK----------
				ZTERouterSDK.getM_gUserInfo().setName(AppApplication.signinfo.getUsername());
				ZTERouterSDK.getM_gUserInfo().setSessionId(AppApplication.access_token);
				ZTEHomecareSDK.setAccessToken(AppApplication.access_token);
				ZTEHomecareSDK.setSigninfo(AppApplication.signinfo);
				AppApplication.BackgroundPush = userDataAccount.isPush_enable();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
				formatter.setTimeZone(TimeZone.getDefault());
				// Last login device and time are overwritten only when the last activity type is
				// nonzero; the timestamp is formatted as yyyy-MM-dd HH:mm in the device's default
				// time zone.
				if(AppApplication.signinfo.getEnv().getLastacttype()!=0){
					String LastLoginDevice = 
							AppApplication.signinfo.getEnv().getLastdev();
					String LastLoginTs = 
							formatter.format(AppApplication.signinfo.getEnv().getLastact());
			    	AppApplication.LastLoginDevice = LastLoginDevice;
			    	AppApplication.LastLoginTs = LastLoginTs;
				}
				return true;
			}
		} catch (Exception e) {
			ExceptionHandler.handleError(context, e);
		}
		return false;
	}
	/**
	 * 更新主机列表
	 * @param list_host
	 * @return
	 */
	public boolean updateListHost(String list_host){
		if (userDataAccount == null){
			return false;
		}
		try {
			// Uses update rather than createOrUpdate, so it writes to the row already stored for
			// the cached object.
			userDataAccount.setList_host(list_host);
			userDataAccountDao.update(userDataAccount);
			return true;
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
			return false;
		}
	}
	public boolean updateScene(String list_body_scene){
		if (userDataAccount == null){
			return false;
		}
		try {
			userDataAccount.setList_scene(list_body_scene);
			userDataAccountDao.update(userDataAccount);
			return true;
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
			return false;
		}
	}
	/**
	 * 更新消息数据
	 * @param list_message
	 * @return
	 */
	public boolean updateMessageList(String list_message){
		if (userDataAccount == null){
			return false;
		}
		try {
			userDataAccount.setList_message(list_message);
			userDataAccountDao.update(userDataAccount);
			return true;
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
			return false;
		}
	}
	/**
	 * 更新推送开关数据
	 * @param push_switch
	 * @return
	 */
	public boolean updatePushSwitch(boolean push_switch){
		if (userDataAccount == null){
			return false;
		}
		try {
			userDataAccount.setPush_enable(push_switch);
			userDataAccountDao.update(userDataAccount);
			return true;
		} catch (Exception e) {
			if(LogSwitch.isLogOn)e.printStackTrace();
			return false;
		}
	}
}
