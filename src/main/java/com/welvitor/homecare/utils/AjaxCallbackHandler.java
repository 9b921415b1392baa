/*
 * Turns a raw AQuery reply into a JSONObject, or null, and logs the request and reply under the
 * URL path. On a network error it stops early. Otherwise it strips the reply's wrapper and returns
 * the root only when its status is ok. Error replies show a toast and may send the user to login.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.GlobalLog;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class AjaxCallbackHandler {
	public static JSONObject handleCallback(Context mActivity, String s, String url,
											String rtnJson, AjaxStatus status) {
		String actionName = null;
		// If the URL cannot be parsed, actionName stays null, so later log entries and error texts
		// use null as key and prefix.
		try {
			URI uri = new URI(url);
			actionName = uri.getPath();
			GlobalLog.networkRequest.put(actionName, uri.getQuery());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			ExceptionHandler.handleError(mActivity, e);
		}

		if (mActivity instanceof AppCompatActivity) {
			((AppCompatActivity) mActivity).setSupportProgressBarIndeterminateVisibility(false);
		}
		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			ToastUtil.makeText(mActivity, R.string.error_network, Toast.LENGTH_SHORT).show();
			GlobalLog.networkResponse.put(actionName,
					mActivity.getString(R.string.error_network));
			ExceptionHandler.handleError(mActivity, actionName + "网络不可用，请检查网络连接状态");
			return null;
		}
		// A null body is only logged and reported, then falls through to the final return null.
		if (rtnJson == null) {
			GlobalLog.networkResponse.put(actionName,
					mActivity.getString(R.string.server_not_response));
			ExceptionHandler.handleError(mActivity, actionName + "服务器无响应");
		}
		if (rtnJson != null) {
			// A body shorter than nine characters, or invalid JSON after trimming, throws into the
			// catch, which returns null.
			try {
				// 去掉 callback( ... ) 包装
				rtnJson = rtnJson.substring(9,rtnJson.length()-1);
				GlobalLog.networkResponse.put(actionName, rtnJson);
				JSONObject jsonRoot = new JSONObject(rtnJson);
				String result = jsonRoot.getString("status");
				if (result.equals("ok"))
					return jsonRoot;
				if (result.equals("error")) {
					String errStr = jsonRoot.getJSONObject("error").getString("message");
					int code = jsonRoot.getJSONObject("error").getInt("code");
					// These three codes clear the session and go to login; the toast below still
					// shows.
					if ( code == 9100 || code == 9101 || code == 9102) {
						AppApplication.getInstance().goToLoginAndClear();
					}
					// An empty message falls back to a string resource: user-exists for code 1000,
					// contact-provider otherwise.
					if (code == 1000){
						ToastUtil.makeText(mActivity, (errStr.equals("") ? mActivity.getString(R.string.user_already_exist) : errStr), Toast.LENGTH_SHORT).show();
					}else{
						ToastUtil.makeText(mActivity, (errStr.equals("") ? mActivity.getString(R.string.error_please_contact_isp) : errStr), Toast.LENGTH_SHORT).show();
					}
				}
				// Any status other than ok returns null, and unknown values show no toast.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.handleError(mActivity, e);
				return null;
			}
		}
		return null;
	}
}
