/*
 * An activity that receives WeChat SDK callbacks. onCreate and onNewIntent both pass the current
 * intent to the shared IWXAPI in AppApplication.sApi, which calls back onReq or onResp on this
 * activity. onResp shows a toast that depends on the result code and then closes the activity.
 * initWeiXin builds and registers that shared API. When finishAfterPause is set, a pause followed
 * by a resume also closes the activity.
 */
package com.welvitor.homecare.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.CommonUiUtils;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.znative.CylaRo;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String LOG_TAG = "WXEntryActivityTAG";

	public static final String WXLOGIN_TYPE = "loginType";

	public boolean finishAfterPause = false;
	public boolean finishOnResume = false;

	/**
	 * Does nothing if the shared API has not been created yet. Otherwise handleIntent reads the
	 * intent and dispatches it to onReq or onResp.
	 */
	private void handleWeiXinIntent() {

		IWXAPI wxapi = AppApplication.sApi;
		if (wxapi == null) {
			return;
		}

		wxapi.handleIntent(getIntent(), this);
	}

	/**
	 * Uses the application context rather than the activity's own. Null or empty messages show
	 * nothing.
	 */
	public static void showMessageToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(AppApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void configureWindow() {
		initStatusBar();
		getWindow().setNavigationBarColor(Color.WHITE);
	}

	/**
	 * The same id from CylaRo is used both to create the API and to register the app.
	 */
	public static IWXAPI initWeiXin(Context context) {
		Log.d(LOG_TAG, "initWeiXin");
		IWXAPI weixinApi = WXAPIFactory.createWXAPI(context, CylaRo.getInstence().getWxID(), true);
		weixinApi.registerApp(CylaRo.getInstence().getWxID());
		return weixinApi;
	}

	/**
	 * Chooses the light-bar setting from dark mode: light status and navigation bars are turned
	 * off in dark mode and on otherwise.
	 */
	public void initStatusBar(){
		if (CommonUiUtils.isDarkMode(this)){
			CommonUiUtils.setLightNavigationBar(this, false);
			CommonUiUtils.setLightStatusbar(this, false);
		}
		else{
			CommonUiUtils.setLightNavigationBar(this, true);
			CommonUiUtils.setLightStatusbar(this, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate");
		configureWindow();
		// The window is configured before the intent is handled, because handling it may reach
		// onResp, which finishes the activity straight away.
		handleWeiXinIntent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any exception thrown while building this log line is swallowed, so logging never stops
		// the intent from being handled.
		try {
			Log.d(LOG_TAG, "onNewIntent " + intent.getAction());
		} catch (Exception e) {
		}
		// Replaces the stored intent so that handleWeiXinIntent reads this new intent, not the one
		// that first started the activity.
		setIntent(intent);
		handleWeiXinIntent();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "onPause");

		// remember to finish on the next resume
		if (finishAfterPause) {
			// Only takes effect when finishAfterPause is already true; onResume then closes the
			// activity.
			finishOnResume = true;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(LOG_TAG, "onReq " + req.toString());

		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.d(LOG_TAG, "onResp " + resp.toString());
		Log.d(LOG_TAG, "onResp errCode " + resp.errCode);
		Log.d(LOG_TAG, "onResp errStr " + resp.errStr);


		// ERR_OK shows nothing. User cancel and auth denied both show share_cancel. Send failure
		// and any other code show the SDK's errStr, and only if it is non-empty.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:

				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtil.makeText(R.string.share_cancel).show();
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				ToastUtil.makeText(R.string.share_cancel).show();
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				showMessageToast(resp.errStr);
				break;

			default:
				showMessageToast(resp.errStr);
				break;
		}

		// Every response closes the activity, whatever its code.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");

		if (finishOnResume) {
			finish();
		}
	}


}
