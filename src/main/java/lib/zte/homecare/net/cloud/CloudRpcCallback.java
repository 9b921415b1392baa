/*
 * A base Retrofit callback for calls that return a JSON object. It turns transport failures,
 * successful replies and HTTP errors into the BaseCallback methods onSucc and onFail that
 * subclasses implement. An HTTP error is parsed from its error body into a CloudError and handed
 * to onFail. The error then passes through the account-code gate for 9100, 9101 and 9102 before
 * reaching the SDK error listener.
 */
package lib.zte.homecare.net.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peltelin.LogSwitch;

import lib.zte.homecare.ZTEHomecareSDK;
import com.welvitor.homecare.common.base.BaseCallback;
import lib.zte.homecare.entity.cloud.CloudAnswerAsync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Convenient Class for wrapping response
 */

public abstract class CloudRpcCallback implements BaseCallback<CloudAnswerAsync, CloudError>,
        Callback<JsonObject> {
    public static final String TAG = "CloudRpcCallback";

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Transport failures only reach onFail; this path does not consult the error listener or
        // setAccountError.
        if (LogSwitch.isLogOn)
            t.printStackTrace();
        CloudError cloudError = new CloudError();
        cloudError.setMsg(t.getMessage());
        onFail(cloudError);
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        CloudError cloudError = new CloudError();
        // Set just before onSucc or onFail, so the catch can tell a failure inside the subclass
        // from one while reading or parsing the reply.
        boolean delivered = false;
        try {
            if (response.isSuccessful()) {
                delivered = true;
                onSucc(new CloudAnswerAsync(response.body()));
            } else {
                String strError = null;
                if (response.errorBody() != null)
                    strError = response.errorBody().string();
                if (response.errorBody() != null && strError != null && strError.length() != 0) {
                    Gson gson = new Gson();
                    // Unlike the sync path, a parse failure is not caught here: it goes to the
                    // outer catch with delivered still false. onFail then gets the CloudError
                    // created at the top, carrying the exception message.
                    cloudError = gson.fromJson(strError, CloudError.class);
                } else {
                    cloudError.setCode(response.code());
                }
                delivered = true;
                // The subclass hears about the error before the account-code gate runs, so onFail
                // is called even when the listener is later skipped.
                onFail(cloudError);
                if (ZTEHomecareSDK.getErrorListener() != null) {
                    // For example, 9100 with a non-empty message: if setAccountError(true) returns
                    // true, the message is toasted and the listener gets the URL and 9100; if it
                    // returns false, the method ends with no toast and no listener call.
                    if ((cloudError.getCode() == 9101) || (cloudError.getCode() == 9100)) {
                        if (!ZTEHomecareSDK.setAccountError(true)) {
                            return;
                        } else {
                            if (!TextUtils.isEmpty(cloudError.getMsg())) {
                                ToastUtils.showToast(cloudError.getMsg(), 0).show();
                            }
                        }
                    } else if (cloudError.getCode() == 9102) {
                        // 9102 goes through the same gate with no toast.
                        if (!ZTEHomecareSDK.setAccountError(true)) {
                            return;
                        }
                    }
                    ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
                }
            }
        } catch (Exception e) {
            // A failure inside the caller's onSucc/onFail (or the listener after it) is logged, not
            // answered with a second result; the reply runs on the main looper, so it is not
            // thrown on either.
            if (delivered) {
                Log.e(TAG, "callback failed", e);
                return;
            }
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            // cloudError is still the one made at the top here, because any assignment from
            // fromJson never completed.
            cloudError.setMsg(e.getMessage());
            onFail(cloudError);
            if (ZTEHomecareSDK.getErrorListener() != null) {
                if ((cloudError.getCode() == 9101) || (cloudError.getCode() == 9100)) {
                    if (!ZTEHomecareSDK.setAccountError(true)) {
                        return;
                    } else {
                        if (!TextUtils.isEmpty(cloudError.getMsg())) {
                            ToastUtils.showToast(cloudError.getMsg(), 0).show();
                        }
                    }
                } else if (cloudError.getCode() == 9102) {
                    if (!ZTEHomecareSDK.setAccountError(true)) {
                        return;
                    }
                }
                ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
            }
        }
    }
}
