/*
 * Interprets the JSONP-style reply to an app network request and returns its JSON body only on
 * success. handleCallback records the request path and query, then the response text or error, in
 * GlobalLog maps keyed by path. It hides the activity's indeterminate progress spinner. It returns
 * null for network errors, missing replies, parse failures and server error statuses, and shows
 * toasts for the cases the user sees.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.GlobalLog;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class AjaxCallbackHandler {

    public static JSONObject handleCallback(Context context,
            String url, String request, String json, AjaxStatus status) {
        // Stays null if the request string is not a valid URI; the log maps and error messages
        // below then use a null path.
        String path = null;
        try {
            URI uri = new URI(request);
            path = uri.getPath();
            GlobalLog.networkRequest.put(path, uri.getQuery());
        } catch (URISyntaxException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            ExceptionHandler.handleError(context, e);
        }

        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportProgressBarIndeterminateVisibility(false);
        }

        // A network error ends here with a toast, so the body is never parsed.
        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
            ToastUtil.makeText(R.string.error_network, Toast.LENGTH_SHORT).show();
            GlobalLog.networkResponse.put(path, context.getString(R.string.error_network));
            ExceptionHandler.handleError(context, path + context.getString(R.string.error_network));
            return null;
        }

        // A missing body is only logged; control falls through to the final null return.
        if (json == null) {
            GlobalLog.networkResponse.put(path, context.getString(R.string.server_not_response));
            ExceptionHandler.handleError(context, path + context.getString(R.string.server_not_response));
        }

        if (json != null) {
            JSONObject jsonResult = null;
            try {
                // Index 9 is the length of "callback(", the wrapper produced by the
                // callback=callback parameter that HttpUtils adds; for example
                // callback({"status":"ok"}) becomes {"status":"ok"}. Text shorter than ten
                // characters throws here and is caught below.
                String jsonString = json.substring(9, json.length() - 1);// 去掉 callback( 与结尾的 ) 后再解析
                GlobalLog.networkResponse.put(path, jsonString);
                jsonResult = new JSONObject(jsonString);
                String info = jsonResult.getString("status");
                if ("ok".equals(info)) {
                    return jsonResult;
                } else if ("error".equals(info)) {
                    String errorMsg = jsonResult.getJSONObject("error").getString("message");
                    int errorCode = jsonResult.getJSONObject("error").getInt("code");

                    // These error codes force a return to login with cleared state before the
                    // message toast is shown.
                    if (errorCode == 9100 || errorCode == 9101 || errorCode == 9102) {
                        AppApplication.getInstance().goToLoginAndClear(context);
                    }
                    // An empty server message falls back to a localized text chosen by the error
                    // code.
                    if (errorCode == 1000) {
                        ToastUtil.makeText(errorMsg.isEmpty() ? context.getString(R.string.user_already_exist) : errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtil.makeText(errorMsg.isEmpty() ? context.getString(R.string.error_please_contact_isp) : errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(context, e);
            }
        }
        // Also reached for any status other than ok or error, which produces no toast.
        return null;
    }

}
