/*
 * Receives Volley results for one API call and turns them into callbacks on a ZResponse's
 * listener, along with toasts and changes to SDK state. Normal bodies use a {status, result,
 * error} envelope. Status ok goes to handleSuccess, which first stores the token, sign-in info or
 * server info for certain paths, then gives the result to the listener either raw or converted by
 * Gson into listType. Status error and transport failures end in notifyError, which calls the
 * per-request listener and then the global SDK error listener. The token endpoint replies without
 * the envelope, so its reply is wrapped, or treated as an error, first.
 */
package lib.zte.homecare.volley;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltelin.LogSwitch;

import java.lang.reflect.Type;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.logging.HomecareLog;
import lib.zte.homecare.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener
{
	public static final String TAG = "ResponseHandler";
	
	/**
	 * May be null; each use checks for that, and then only the global listener and SDK state are
	 * affected.
	 */
	public ZResponse response;
	
	/**
	 * Target type for the Gson conversion in handleSuccess; when it is null, the listener gets the
	 * raw JSONObject.
	 */
	public Type listType;
	
	/**
	 * API path used to choose the special cases; empty when no ZResponse was given.
	 */
	public String api;
	
	public Context context;
	
	public ResponseHandler(ZResponse response)
	{
		this.api = response != null ? response.getApi() : "";
		this.response = response;
		this.context = ZTEHomecareSDK.getContext();
	}
	
	public Type getListType()
	{
		return listType;
	}
	
	public void setListType(Type type)
	{
		this.listType = type;
	}
	
	@Override
	public void onErrorResponse(VolleyError error)
	{
		// Stays -1 when there is no HTTP response, for example on a timeout or a lost connection.
		int code = -1;
		if (error != null && error.networkResponse != null)
		{
			code = error.networkResponse.statusCode;
		}
		
		// For the token endpoint, the server's error_description from the error body is reported
		// and shown. If the body is missing or is not JSON, the exception is caught and no tip
		// appears, but the listeners are still notified below.
		if ("/oauth/token".equalsIgnoreCase(api))
		{
			try
			{
				JSONObject oblock = new JSONObject(new String(error.networkResponse.data));
				
				String errordescriptionString = "";
				if (oblock.has("error_description"))
				{
					errordescriptionString = oblock.getString("error_description");
				}
				reportErrorString(errordescriptionString);
				showErrorTips(TextUtils.isEmpty(errordescriptionString)
						? ZTEHomecareSDK.getString("zhsdk_http_data_error")
						: errordescriptionString);
			}
			catch (JSONException e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			try
			{
				// Errors of any other type show no tip but still reach notifyError.
				if (error instanceof ParseError)
				{
					showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_response_parseerror"));
				}
				else if (error instanceof NetworkError)
				{
					showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_response_networkerror"));
				}
				else if (error instanceof NoConnectionError)
				{
					showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_response_networkerror"));
				}
				else if (error instanceof TimeoutError)
				{
					showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_response_timeouterror"));
				}
				else if (error instanceof ServerError)
				{
					showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_response_servererror"));
				}
				else if (error instanceof AuthFailureError)
				{
					showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_response_authfailureerror"));
				}
			}
			catch (Exception e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
		}
		
		notifyError(code);
	}
	
	/**
	 * Stores the message on the ZResponse so the caller can read it after onError.
	 */
	private void reportErrorString(String errorString)
	{
		try
		{
			if (null != this.response)
			{
				this.response.setErrorString(errorString);
			}
		}
		catch (Exception e)
		{
			if (LogSwitch.isLogOn)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a short toast only if the ZResponse asks for automatic tips.
	 */
	private void showErrorTips(String errorTips)
	{
		try
		{
			if (this.response != null && this.response.isAutoShowErrorTips())
			{
				ToastUtils.showToast(errorTips, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			if (LogSwitch.isLogOn)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Calls the per-request listener first and then the global SDK listener; sign-out failures
	 * skip the global one. Exceptions from the per-request listener are swallowed, so the global
	 * listener still runs.
	 */
	private void notifyError(int code)
	{
		try
		{
			if (this.response != null && this.response.getListener() != null)
			{
				this.response.getListener().onError(api, code);
			}
		}
		catch (Exception e)
		{
			if (LogSwitch.isLogOn)
			{
				e.printStackTrace();
			}
		}
		if (ZTEHomecareSDK.getErrorListener() != null && !api.equals("/api/signout"))
		{
			ZTEHomecareSDK.getErrorListener().onError(api, code);
		}
	}
	
	@Override
	public void onResponse(JSONObject response)
	{
		// 日志内容
		if (HomecareLog.isLogcatEnabled())
		{
			LogUtils.logd(TAG, " ========= dump \"" + api + "\" start ========= ");
			String logcat = "";
			try
			{
				logcat = response.toString(2);
			}
			catch (JSONException e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
			// token 响应内容不写入日志
			LogUtils.logd(TAG, "\n" + ("/oauth/token".equalsIgnoreCase(api) ? "<redacted>" : logcat));
			LogUtils.logd(TAG, " ========== dump \"" + api + "\" end ========= ");
		}
		
		// A null body gives the generic data-error tip and code -1.
		if (null == response)
		{
			showErrorTips(ZTEHomecareSDK.getString("zhsdk_http_data_error"));
			notifyError(-1);
			return;
		}
		
		// Bodies without status are dropped without any callback unless they come from the token
		// endpoint.
		if (!response.has("status"))
		{
			// oauth,/oauth/token 特殊处理
			if ("/oauth/token".equalsIgnoreCase(api))
			{
				try
				{
					// An error field marks a failed token request; the code passed on is -1
					// because the body carries no numeric code.
					if (response.has("error"))
					{
						String error_description = "";
						if (response.has("error_description"))
						{
							error_description = response.getString("error_description");
						}
						if (error_description.equals(""))
						{
							error_description = ZTEHomecareSDK.getString("zhsdk_http_data_error");
						}
						
						reportErrorString(error_description);
						showErrorTips(error_description);
						
						notifyError(-1);
					}
					else
					{
						// 包装成带 status 的标准格式
						JSONObject result_json = new JSONObject();
						result_json.put("result", response);
						result_json.put("status", "ok");
						
						handleSuccess(result_json);
						return;
					}
				}
				catch (Exception e)
				{
					if (LogSwitch.isLogOn)
					{
						e.printStackTrace();
					}
				}
			}
			return;
		}
		
		try
		{
			String status = response.getString("status");
			if (status.equals("ok"))
			{
				handleSuccess(response);
			}
			else if (status.equals("error"))
			{
				String message = response.getJSONObject("error").getString("message");
				int code = response.getJSONObject("error").getInt("code");
				// For 9100 and 9101, nothing more happens if setAccountError(true) returns false.
				// Otherwise the listeners are notified and SDK resources are reset, and for 9101
				// only, the server message is shown.
				if (code == 9101 || code == 9100)
				{
					if (!ZTEHomecareSDK.setAccountError(true))
					{
						return;
					}
					notifyError(code);
					ZTEHomecareSDK.resetResource();
					if (code == 9101)
					{
						if (!TextUtils.isEmpty(message))
						{
							showErrorTips(message);
						}
					}
					return;
				}
				
				else if (code == 9102)
				{
					if (!ZTEHomecareSDK.setAccountError(true))
					{
						return;
					}
					if (TextUtils.isEmpty(ZTEHomecareSDK.getAccessToken()))
					{
						// 已经处于非登陆态，不做处理
						return;
					}
					ZTEHomecareSDK.resetResource();
				}
				
				// Code 1000 goes to handleSuccess as if the status were ok, so the listener gets
				// onSuccess rather than onError.
				if (code == 1000)
				{
					if (TextUtils.isEmpty(message))
					{
						message = ZTEHomecareSDK.getString("zhsdk_http_user_already_exist");
					}
					handleSuccess(response);
					return;
				}
				
				// Codes muted here still reach reportErrorString and notifyError; only the toast
				// is skipped. Example: code 1101 on any path, or 1007 on /oauth/token.
				if (code == 2001 && "/api/v3/vsquare/get-pubcam".equals(api))
				{
					// do nothing
				}
				
				else if (code == 9102 || code == 1101 || (code == 1007 && api.equals("/oauth/token")))
				{
					// do nothing
				}
				else
				{
					if (TextUtils.isEmpty(message))
					{
						message = ZTEHomecareSDK.getString("zhsdk_http_data_error");
					}
					showErrorTips(message);
				}
				reportErrorString(message);
				notifyError(code);
			}
		}
		catch (Exception e)
		{
			// A missing error object or code, or any other exception thrown while handling,
			// including one from a listener's onSuccess, ends with code -1.
			if (LogSwitch.isLogOn)
			{
				e.printStackTrace();
			}
			notifyError(-1);
		}
	}
	
	/**
	 * The path-specific side effects run first, so SDK state is updated before the listener sees
	 * the success.
	 */
	private void handleSuccess(JSONObject response)
	{
		/**
		 * 处理oauth token存储 和处理signin info存储
		 */
		if (api.equals("/oauth/token"))// 登录获取token
		{
			try
			{
				// Expects the wrapped shape built in onResponse: {status, result:{access_token}}.
				ZTEHomecareSDK.setAccessToken(response.getJSONObject("result").getString("access_token"));
			}
			catch (JSONException e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
		}
		else if (api.equals("/api/signin"))
		{
			try
			{
				JSONObject obj = response.getJSONObject("result");
				Gson gson = new Gson();
				Type type = new TypeToken<SigninInfo>()
				{
				}.getType();
				ZTEHomecareSDK.setSigninfo((SigninInfo) gson.fromJson(obj.toString(), type));
			}
			catch (JSONException e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
			
		}
		// 登出，清除资源信息
		else if (api.equals("/api/signout"))
		{
			ZTEHomecareSDK.resetResource();
		}
		else if (api.equals("/api/server-info"))
		{
			try
			{
				JSONObject obj = response.getJSONObject("result");
				Gson gson = new Gson();
				Type type = new TypeToken<ServerInfo>()
				{
				}.getType();
				ZTEHomecareSDK.setServerInfo((ServerInfo) gson.fromJson(obj.toString(), type));
			}
			catch (JSONException e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				if (LogSwitch.isLogOn)
				{
					e.printStackTrace();
				}
			}
			
		}
		
		if (this.response != null && this.response.getListener() != null)
		{
			// Flavour 1, or no listType, means the listener gets the whole envelope unconverted.
			if (this.response.getFlavour() != 1 && getListType() != null)
			{
				try
				{
					JSONObject obj = null;
					if (response.has("result"))
					{
						obj = response.getJSONObject("result");
						// For bind-camera the listener gets only result.ability; if that is
						// missing, onSuccess is called with null.
						if (api.equals("/api/bind-camera"))
						{
							if (obj.has("ability"))
							{
								obj = obj.getJSONObject("ability");
							}
							else
							{
								this.response.getListener().onSuccess(api, null);
								return;
							}
						}
					}
					else
					{
						// A body without a result is converted whole, for example a code 1000
						// error envelope that carries no result.
						obj = response;
					}
					
					Gson gson = new Gson();
					// Gson conversion failures are not JSONExceptions, so they propagate to the
					// handlers in onResponse.
					this.response.getListener().onSuccess(api, gson.fromJson(obj.toString(), getListType()));
				}
				catch (JSONException e)
				{
					if (LogSwitch.isLogOn)
					{
						e.printStackTrace();
					}
					notifyError(-1);
				}
			}
			else
			{
				this.response.getListener().onSuccess(api, response);
			}
		}
	}
}
