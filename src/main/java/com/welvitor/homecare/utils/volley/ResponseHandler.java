/*
 * Acts as both the success and error listener of a Volley JSON request and turns the reply into a
 * callback on ResponseListener for the given url. Network errors and null replies become onError,
 * and a reply with status ok becomes onSuccess. A reply with status error is sorted by its error
 * code, which may call the application's login or pattern handlers and show a toast before the
 * listener is told. A status other than ok or error triggers neither callback.
 */
package com.welvitor.homecare.utils.volley;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String TAG = ResponseHandler.class.getSimpleName();
    private ResponseListener listener;
    private Context context;
    private String url;
    public ResponseHandler(String url, Context context, ResponseListener listener) {
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ExceptionHandler.handleError(context, error);
        if (listener != null) {
            listener.onError(url);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Hides the action bar progress spinner, which only an ActionBarActivity context has.
        if (context instanceof ActionBarActivity) {
            ((ActionBarActivity) context).setSupportProgressBarIndeterminateVisibility(false);
        }
        if (response == null) {
            try {
                // The url with a fixed note appended is URL-encoded before being reported.
                ExceptionHandler.handleError(context, URLEncoder.encode(url + "服务器无响应", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            }
            if (listener != null) {
                listener.onError(url);
            }
            return;
        }
        try {
            // A missing "status" field throws and lands in the catch below, which then calls
            // onError.
            String status = response.getString("status");
            if (status.equals("ok")) {
                if (listener != null) {
                    listener.onSuccess(url, response);
                }
            } else if (status.equals("error")) {
                String message = response.getJSONObject("error").getString("message");

                int code = response.getJSONObject("error").getInt("code");
                // Code 9100 sends a user with a non-empty UserName to login. With a listener set,
                // it ends here after onError; without one, it falls through to the generic toast
                // below.
                if (code == 9100) {

					if(!AppApplication.getInstance().UserName.isEmpty())
						AppApplication.getInstance().goToLoginAndClear();
	                  
	                if (listener != null) {
	                    listener.onError(url);
	                    return;
	                }
                } else if((code == 9101) || (code==9102)){
                	// Codes 9101 and 9102 call memoryCausedGoPattern for a user with a non-empty
                	// UserName, then continue to the toast and onError below.
                	if(!AppApplication.getInstance().UserName.isEmpty())
                		AppApplication.getInstance().memoryCausedGoPattern();
                }
                // Code 1000 is reported through onSuccess, not onError, after a toast; an empty
                // message becomes the user_already_exist string.
                if (code == 1000) {
                    message = message.equals("") ? context.getString(R.string.user_already_exist) : message;
                    ToastUtil.makeText(context, message, Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onSuccess(url, response);
                    }
                    return;
                }else if (code  == 2001  && "/api/vsquare/get-pubcam".equals(url)){
                	// no toast for this request
                }else {
                    // For example, an error reply with code 5 and an empty message shows
                    // error_please_contact_isp, then calls onError.
                    message = message.equals("") ? context.getString(R.string.error_please_contact_isp) : message;
                    ToastUtil.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onError(url);
                }
            }
        } catch (Exception ee) {
            // Any exception here is logged, including one thrown by a listener callback. A missing
            // field of the reply is also reported through onError.
            ee.printStackTrace();
            ExceptionHandler.handleError(AppApplication.getAppContext(), ee);
            // Other exceptions get no callback, so a listener that throws is not called again
            // through onError.
            if (ee instanceof JSONException && listener != null) {
                listener.onError(url);
            }
        }
    }

    /**
     * Both methods receive the url given to the handler, so one listener can tell several requests
     * apart.
     */
    public interface ResponseListener {
        void onSuccess(String url, JSONObject response);
        void onError(String url);
    }
}
