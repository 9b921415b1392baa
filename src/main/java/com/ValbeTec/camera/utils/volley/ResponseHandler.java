/*
 * Serves as both the success and the error listener of a Volley JSON request for one API path, and
 * turns the outcome into onSuccess or onError on a ResponseListener. Replies carry a status field,
 * and on error a code decides whether the user is sent to login and which toast appears. The
 * challenge path also manages the server address: a reply saves it, and a network failure may
 * switch it and retry login.
 */
package com.ValbeTec.camera.utils.volley;

import android.content.Context;
import android.widget.Toast;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.ServerAPI;
import com.ValbeTec.camera.utils.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peltelin.LogSwitch;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
	public static final String TAG = "ResponseHandler";
	public final String apiPath;
	public final ResponseListener listener;
	public final Context context;

	public ResponseHandler(String apiPath, Context context, ResponseListener listener) {
		this.apiPath = apiPath;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ExceptionHandler.handleError(context, error);
		// The order of the checks matters: the server address is switched only for the challenge
		// path, and if no switch happens onError runs as usual.
		if ("/api/challenge".equalsIgnoreCase(apiPath) && ServerAPI.changeServerIp()) {
			// 切换服务器地址重新登陆
			if (context instanceof LockPatternActivity)
				((LockPatternActivity) context).login();
		} else {
			if (listener != null)
				listener.onError(apiPath);
		}
	}

	//返回结果处理
	@Override
	public void onResponse(JSONObject response) {
		if ("/api/challenge".equalsIgnoreCase(apiPath)) {
			ServerAPI.saveServerIp();
		}
		if (response == null) {
			try {
				ExceptionHandler.handleError(context, URLEncoder.encode(apiPath + context.getString(R.string.server_not_response), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				if(LogSwitch.isLogOn)
					e.printStackTrace();
				ExceptionHandler.handleError(AppApplication.getAppContext(), e);
			}
			if (listener != null)
				listener.onError(apiPath);
			return;
		}
		// A missing status, error object, message or code throws here. It is caught below, and
		// then onError runs. A status other than "ok" or "error" calls nothing.
		try {
			String status = response.getString("status");
			if ("ok".equals(status)) {
				if (listener != null) {
					listener.onSuccess(apiPath, response);
				}
			} else if ("error".equals(status)) {
				String errorMsg = response.getJSONObject("error").getString("message");
				int errorCode = response.getJSONObject("error").getInt("code");
				// Code 9100 sends a logged-in user back to login. With a listener, handling ends
				// here after onError; with none, it falls through to the toast below.
				if (errorCode == 9100) {
					if (!AppApplication.UserName.isEmpty()) {
						AppApplication.getInstance().goToLoginAndClear(context);
					}
					if (listener != null) {
						listener.onError(apiPath);
						return;
					}
				}else if ((errorCode == 9101) || (errorCode == 9102)) {
					if (!AppApplication.UserName.isEmpty()) {
						AppApplication.getInstance().goToLoginAndClear(context);
					}
				}
				// Code 1000 is shown as a toast, with a fallback text when the message is empty,
				// but it is still reported through onSuccess.
				if (errorCode == 1000) {
					errorMsg = errorMsg.isEmpty() ? context.getString(R.string.user_already_exist) : errorMsg;
					ToastUtil.makeText(errorMsg, Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.onSuccess(apiPath, response);
						return;
					}
				}else if((errorCode==2001) && "/api/vsquare/get-pubcam".equals(apiPath)){
					//do nothing
				}else{
					errorMsg = errorMsg.isEmpty() ? context.getString(R.string.error_please_contact_isp) : errorMsg;
					ToastUtil.makeText(errorMsg, Toast.LENGTH_SHORT).show();
				}
				if (listener != null) {
					listener.onError(apiPath);
				}
			}
		} catch (Exception e) {
			if(LogSwitch.isLogOn)
				e.printStackTrace();
			ExceptionHandler.handleError(AppApplication.getAppContext(), e);
			// Only JSON errors call onError; any other exception is just reported.
			if (e instanceof JSONException && listener != null)
				listener.onError(apiPath);
		}
	}

	public interface ResponseListener {
		void onSuccess(String apiPath, JSONObject response);

		void onError(String apiPath);
	}

}
