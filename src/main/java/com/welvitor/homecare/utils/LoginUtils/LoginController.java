/*
 * Static routing between the login screens: password login, lock-pattern compare or create,
 * fingerprint, sign-up or password recovery, and the main screen. canGotoLockPattern reads the
 * lock-pattern preferences to choose between comparing an existing pattern and offering to create
 * one. autoController uses it to pick the next screen when the user is not logged in silently.
 * canGotoFingerprint returns false for either argument, so both autoController overloads fall
 * through to the pattern or login screen. After a server login, passLoginAfterByVerify chooses
 * between a fingerprint prompt, pattern creation and going straight to MainActivity.
 */
package com.welvitor.homecare.utils.LoginUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FindbackPWD;
import com.welvitor.homecare.activity.FingerPrintActivity;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SignUpAndFindPwdMobile;
import com.welvitor.homecare.data.MyPreferenceManager;

import com.welvitor.homecare.utils.DialogUtil;

/**
 * 
 * 登陆逻辑控制器
 */
public class LoginController {
	/**
	 * Request code for pattern creation; the result arrives in the starting activity's
	 * onActivityResult under this value.
	 */
	public static final int REQ_CREATE_PATTERN = 1;

	public static boolean canGotoFingerprint(boolean autoLogin){
		return false;
	}

	public static boolean canGotoLockPattern(boolean autoLogin){
		// With autoLogin, a saved pattern must exist so it can be compared; without it, the
		// pattern must still be missing so one can be created. Both cases require the pattern
		// option to be enabled.
		if (autoLogin){
			return MyPreferenceManager.getInstance().useLockPattern() 
					&& MyPreferenceManager.getInstance().hasLockPattern();
		} else {
			return MyPreferenceManager.getInstance().useLockPattern() 
					&& !MyPreferenceManager.getInstance().hasLockPattern();
		}
	}
	public static void startLoginActivity(Context context){
		Intent intent = new Intent(context, Login.class);
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; the Bundle overloads below do not set it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startFingerprintActivity(Context context){
		Intent intent = new Intent(context, FingerPrintActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startMainActivity(AppCompatActivity context){
		Intent intent = new Intent(context, MainActivity.class);
		// Carries an incoming "param" bundle on to MainActivity before the current screen is
		// finished.
		if (context.getIntent().hasExtra("param"))
		intent.putExtra("param", context.getIntent().getBundleExtra("param"));
		context.startActivity(intent);
		context.finish();
	}
	public static void autoController(Context context){
		if (canGotoFingerprint(true)){
			startFingerprintActivity(context);
			// Each branch passes the class it just launched to
			// AppApplication.finishExcetpActivity.
			AppApplication.finishExcetpActivity(FingerPrintActivity.class);
		} else if (canGotoLockPattern(true)) {
			startComparePatternActivity(context);
			AppApplication.finishExcetpActivity(LockPatternActivity.class);
		} else {
			startLoginActivity(context);
			AppApplication.finishExcetpActivity(Login.class);
		}
	}
	public static void goToSignUpOrFindPwd(AppCompatActivity activity, boolean isSignup, 
			String loginusername){
		int action = isSignup ? SignUpAndFindPwdMobile.ACTION_SIGNUP: SignUpAndFindPwdMobile.ACTION_FIND_PWD;
		// Sign-up goes through SignUpAndFindPwdMobile's own result-returning launcher; password
		// recovery opens FindbackPWD with the entered user name.
		if (action == SignUpAndFindPwdMobile.ACTION_SIGNUP){
			SignUpAndFindPwdMobile.startActivityForResult(activity, action);
		} else {
			Intent intent = new Intent(activity, FindbackPWD.class);
			intent.putExtra("loginusername",loginusername);
			activity.startActivity(intent);
		}
	}
	/**
	 * 跳转解锁手势页面
	 * @param context
	 */
	public static void startComparePatternActivity(Context context, Bundle param){
		// The stored pattern string is passed as a char array, which LockPatternActivity compares
		// against what the user draws; the forgot-pattern intent leads to SignUpAndFindPwdMobile.
		char[] patterns = MyPreferenceManager.getInstance()
				.getLockPattern().toCharArray();
		Intent intent = new Intent(
				LockPatternActivity.
				ACTION_COMPARE_PATTERN, null, 
				context, LockPatternActivity.class);
		intent.putExtra(
				LockPatternActivity.EXTRA_PATTERN, patterns);
		if (param != null)
			intent.putExtra("param", param);
		intent.putExtra(LockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN, 
				new Intent(context, SignUpAndFindPwdMobile.class));
		context.startActivity(intent);
	}
	/**
	 * 询问设置密码手势步骤
	 * @param context
	 * @return
	 * 	true 表示可以创建手势密码
	 * 	false 不可以创建手势密码
	 */
	public static boolean startCreatePatternActivity(AppCompatActivity context){
		// Offered only when the pattern option is on and no pattern is saved yet; false tells the
		// caller to continue on its own.
		if (canGotoLockPattern(false)){
			Intent intent = new Intent(
					LockPatternActivity.
					ACTION_CREATE_PATTERN, null, 
					context, LockPatternActivity.class);
			intent.putExtra("TYPE", true);
			context.startActivityForResult(intent,
					REQ_CREATE_PATTERN);
			return true;
		}
		return false;
	}
	/**
	 * 注册或登陆成功后调用
	 */
	public static void passLoginAfter(AppCompatActivity context){
		startMainActivity(context);
	}
	/**
	 * 服务器验证成功,开始选择验证动作
	 * @param context 
	 * @param verify 0 询问是否开启指纹, 1 创建手势密码, 其它直接进入主页
	 */
	public static void passLoginAfterByVerify(final AppCompatActivity context, int verify){
		if (verify == 0) {
			// The first button saves fingerprint use as on and continues to MainActivity. The
			// second saves it as off, then tries pattern creation, and goes to MainActivity only
			// if that is not offered.
			DialogUtil.showDialog(context, context.getString(R.string.zhc_login_finger_open_title)
							, context.getString(R.string.zhc_login_finger_open_tips)
							, new DialogUtil.Button("", new DialogUtil.ButtonClickListener() {
								@Override
								public void onClick() {
									MyPreferenceManager.getInstance().setUseFingerPrint(true);
									MyPreferenceManager.getInstance().setHasFingerPrint(true);
									LoginController.passLoginAfter(context);
								}
							}),
							new DialogUtil.Button("", new DialogUtil.ButtonClickListener() {
								@Override
								public void onClick() {
									MyPreferenceManager.getInstance().setUseFingerPrint(false);
									MyPreferenceManager.getInstance().setHasFingerPrint(false);
									if (!startCreatePatternActivity(context)){
										passLoginAfter(context);
									}
								}
							}));
		} else if (verify == 1){
			// Unlike startCreatePatternActivity, this starts pattern creation without checking the
			// lock-pattern preferences.
			Intent intent = new Intent(
					LockPatternActivity.ACTION_CREATE_PATTERN, null, 
					context, LockPatternActivity.class);
			intent.putExtra("TYPE", true);
			context.startActivityForResult(intent, LoginController.REQ_CREATE_PATTERN);
		} else {
			passLoginAfter(context);
		}
	}
	/**
	 * 注册成功后跳转登录页
	 * @param context
	 */
	public static void signUpSuccToLoginPassActivity(AppCompatActivity context){
		AppApplication.getInstance().finishActivity();
		startLoginActivity(context);
	}

	/**
	 * 跳转解锁手势页面
	 * @param context
	 */
	//*********************************Start Activity*************************************************************
	public static void startComparePatternActivity(Context context){
		char[] patterns = MyPreferenceManager.getInstance()
				.getLockPattern().toCharArray();
		Intent intent = new Intent(
				LockPatternActivity.
				ACTION_COMPARE_PATTERN, null, 
				context, LockPatternActivity.class);
		intent.putExtra(
				LockPatternActivity.EXTRA_PATTERN, patterns);
		intent.putExtra(LockPatternActivity.EXTRA_INTENT_ACTIVITY_FORGOT_PATTERN, 
				new Intent(context, SignUpAndFindPwdMobile.class));
		// Same as the Bundle overload but without a param extra and with FLAG_ACTIVITY_NEW_TASK,
		// so it also works from a non-Activity Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startLoginActivity(Context context, Bundle param){
		Intent intent = new Intent(context, Login.class);
		if (param != null){
			intent.putExtra("param", param);
		}
		context.startActivity(intent);
	}
	public static void startFingerprintActivity(Context context, Bundle param){
		Intent intent = new Intent(context, FingerPrintActivity.class);
		if (param != null){
			intent.putExtra("param", param);
		}
		context.startActivity(intent);
	}
	public static void autoController(Context context, Bundle param, boolean autoLogin){
		// When autoLogin is false the password login screen opens directly; unlike the
		// one-argument overload, no other activities are finished here.
		if (autoLogin && canGotoFingerprint(true)){
			startFingerprintActivity(context, param);
		} else if (autoLogin && canGotoLockPattern(true)) {
			startComparePatternActivity(context, param);
		} else {
			startLoginActivity(context, param);
		}
	}
	
}
