/*
 * Decides how the app reacts to failed logins, using one lazily created instance that owns a
 * LoginErrorData. handleLoginError records every failure with result code 1007. It shows a dialog
 * at the fifth failure and at each multiple of ten, and on those multiples it also saves a lock
 * stamp. isCanLogin reads that stamp before a login and blocks for fifteen minutes after it.
 * clearErrorRecords wipes an account's failures and stamp. Every dialog offers a button that opens
 * the password recovery screen.
 */
package com.welvitor.homecare.Login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FindbackPWD;
import com.welvitor.homecare.utils.ToastUtil;

import com.welvitor.homecare.utils.DialogUtil;

public class LoginErrorManager {
	
	/*
	 * 0：正常 1：提示 2：账户锁 3：重置密码
	 */
	public final static int NORMAL = 0;
	public final static int TIP = 1;
	public final static int LOCK = 2;
	public final static int RESET = 3;
	
	/*
	 * 间隔15分钟
	 */
	public final static int TIME_INTERVAL = 15*60*1000;
	
	public final static int FIVE_TIMES = 5;
	public final static int TEN_TIMES = 10;
	
	public final LoginErrorData errorData = new LoginErrorData();
	
	
	public static LoginErrorManager instance;
	
	/**
	 * Creates the instance on the first call, with no locking.
	 */
	public static LoginErrorManager getInstance(){
		if(instance==null){
			instance = new LoginErrorManager();
		}
		return instance;
	}
	
	/*
	 * 错误次数累计
	 */
	public void handleLoginError(final Context context, final String accountNumber, int resultCode, String errorMsg){
		// Code 1101 only shows the dialog and records no failure.
		if(resultCode == 1101){//账号因密码错次数过多被锁定，显示“找回密码”按钮
			showLoginErrorDialog(context, accountNumber, context.getResources().getString(R.string.zhc_camera_input_account_twenty_time_error), 
					context.getResources().getString(R.string.ok),context.getResources().getString(R.string.find_password));
		}else if(resultCode == 1007){
			
			errorData.saveLoginError(accountNumber);
			int errorTimes = errorData.getErrorTimes(accountNumber);
			// The check for five runs before the modulo. Counts 5 give the tip; 10, 20 and 30 give
			// the lock; 15 falls through to the toast because 15 % 10 is 5.
			if(errorTimes==FIVE_TIMES){//错误5次显示提示
				showLoginErrorDialog(context, accountNumber, context.getResources().getString(R.string.zhc_camera_input_account_error), 
						context.getResources().getString(R.string.I_get_it),context.getResources().getString(R.string.find_password));
			}else if(errorTimes%TEN_TIMES==0){//错误10次显示账号锁
				// The stamp is the digit 2 followed directly by the millisecond time, which
				// isCanLogin splits at the first character.
				errorData.saveHandleType(accountNumber, LOCK+""+System.currentTimeMillis());
				showLoginErrorDialog(context, accountNumber, context.getResources().getString(R.string.zhc_camera_input_account_ten_time_error), 
						context.getResources().getString(R.string.I_get_it),context.getResources().getString(R.string.find_password));
			}else{
				// For any other count, the server message is toasted if there is one.
				if(!TextUtils.isEmpty(errorMsg)){
					ToastUtil.makeText(errorMsg);
				}
			}
		}
	}
	
	/*
	 * 是否可登录
	 */
	public boolean isCanLogin(Context context, String accountNumber){
		boolean flag = true;
		String hanleType = errorData.getHandleType(accountNumber);
		if(TextUtils.isEmpty(hanleType)){
			return true;
		}
		try{
			// The first character is the handle type and the rest is the time. A stamp starting
			// with NORMAL never blocks.
			if(Integer.valueOf(hanleType.substring(0, 1))==LOCK){//找到账号锁
				long savedTime = Long.valueOf(hanleType.substring(1));
				// Login is blocked while now is less than stamp + 900000.
				if(System.currentTimeMillis()<savedTime+TIME_INTERVAL){//15分钟以内
					flag = false;
					showLoginErrorDialog(context, accountNumber, context.getResources().getString(R.string.zhc_camera_input_account_ten_time_error), 
							context.getResources().getString(R.string.I_get_it),context.getResources().getString(R.string.find_password));
				}else{
					// Once the window has passed, the stamp is rewritten as NORMAL so later checks
					// skip the lock. The failure records stay, so counting resumes at 11 and the
					// next lock comes at 20.
					errorData.saveHandleType(accountNumber, NORMAL+""+System.currentTimeMillis());
				}
			}
		}catch(Exception e){
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/*
	 * 清除错误次数记录
	 */
	public void clearErrorRecords(String accountNumber){
		errorData.cleanAccountRecords(accountNumber);
	}
	
	private void showLoginErrorDialog(final Context context,final String accountNumber, String content, String cancel, String sure){
		// The sure button opens FindbackPWD. The cancel listener is empty.
		DialogUtil.showDialog(context,content, "", new DialogUtil.Button(sure, new DialogUtil.ButtonClickListener() {
			
			@Override
			public void onClick() {
				Intent loginResetPsdIntent = new Intent(context, FindbackPWD.class);
				// Accounts containing "@" are passed whole. Other accounts drop their first four
				// characters, so "abcd1234" becomes "1234", and one shorter than four characters
				// throws StringIndexOutOfBoundsException.
				if(accountNumber.contains("@")){
					loginResetPsdIntent.putExtra("loginusername", accountNumber);
				} else {
					loginResetPsdIntent.putExtra("loginusername", accountNumber.substring(4));
				}
				
				context.startActivity(loginResetPsdIntent);
			}
		}), new DialogUtil.Button(cancel, new DialogUtil.ButtonClickListener() {
			
			@Override
			public void onClick() {
			}
		}));
	}
	
}
