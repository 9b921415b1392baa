/*
 * Wraps a Retrofit call that returns a JSON object, offering asynchronous execution through a
 * CloudRpcCallback or a blocking onSync that returns a CloudAnswerSync. onSync fills that answer
 * with the body on success or with a CloudError otherwise. Error codes 9100, 9101 and 9102 first
 * go through ZTEHomecareSDK.setAccountError(true), which decides whether the SDK error listener
 * hears about them. The same gate runs after an I/O failure.
 */
package lib.zte.homecare.net.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.peltelin.LogSwitch;

import java.io.IOException;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.cloud.CloudAnswerSync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Call Proxy Object for Object Type
 */

public class CloudCallImpl implements CloudCall {
    public static final String TAG = "CloudCallImpl";
    /**
     * A Retrofit Call runs only once, so a new wrapper is needed for each request.
     */
    public Call<JsonObject> call;

    public CloudCallImpl(Call<JsonObject> call) {
        this.call = call;
    }

    @Override
    public void onAsync(CloudRpcCallback cloudRpcCallback) {
        call.enqueue(cloudRpcCallback);
    }

    @Override
    public CloudAnswerSync onSync() {
        CloudAnswerSync ans = new CloudAnswerSync();
        CloudError cloudError = new CloudError();
        try {
            // Blocking execution; a dropped connection or timeout throws IOException, which the
            // catch below turns into a failed answer.
            Response<JsonObject> response = call.execute();
            if (response.isSuccessful()) {
                ans.setSucc(true);
                JsonObject obj = response.body();
                ans.setContent(obj);
            } else {
                ans.setSucc(false);
                String strError = null;
                if (response.errorBody() != null)
                    strError = response.errorBody().string();
                // Reading errorBody() consumes it, so the text is kept in strError; a missing or
                // empty body leaves only the HTTP status as the code.
                if (response.errorBody() != null && strError != null && strError.length() != 0) {
                    Gson gson = new Gson();
                    try {
                        // Unparseable text throws JsonSyntaxException, and the catch then records
                        // just the status on the untouched CloudError.
                        cloudError = gson.fromJson(strError, CloudError.class);
                    } catch (JsonSyntaxException e) {
                        cloudError.setCode(response.code());
                    }
                } else {
                    cloudError.setCode(response.code());
                }
                ans.setError(cloudError);
                if (ZTEHomecareSDK.getErrorListener() != null) {
                    // For example, a parsed code of 9101: if setAccountError(true) returns true,
                    // the server message is toasted when non-empty and the listener then gets the
                    // URL and 9101. If it returns false, the answer is returned with no toast and
                    // no listener call.
                    if ((cloudError.getCode() == 9101) || (cloudError.getCode() == 9100)) {
                        if (!ZTEHomecareSDK.setAccountError(true)) {
                            return ans;
                        } else {
                            if (!TextUtils.isEmpty(cloudError.getMsg())) {
                                ToastUtils.showToast(cloudError.getMsg(), 0).show();
                            }
                        }
                    } else if (cloudError.getCode() == 9102) {
                        // 9102 goes through the same gate as 9100 and 9101 but never shows a
                        // toast.
                        if (!ZTEHomecareSDK.setAccountError(true)) {
                            return ans;
                        }
                    }
                    // Reached for any other code, and for the account codes once setAccountError
                    // has returned true.
                    ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
                }
            }
        } catch (IOException e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            // With no HTTP status, the code tested below is whatever CloudError starts with, and
            // the message comes from the exception.
            cloudError.setMsg(e.getMessage());
            ans.setSucc(false);
            ans.setError(cloudError);
            if (ZTEHomecareSDK.getErrorListener() != null) {
                if ((cloudError.getCode() == 9101) || (cloudError.getCode() == 9100)) {
                    if (!ZTEHomecareSDK.setAccountError(true)) {
                        return ans;
                    } else {
                        if (!TextUtils.isEmpty(cloudError.getMsg())) {
                            ToastUtils.showToast(cloudError.getMsg(), 0).show();
                        }
                    }
                } else if (cloudError.getCode() == 9102) {
                    if (!ZTEHomecareSDK.setAccountError(true)) {
                        return ans;
                    }
                }
                ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
            }
        }
        return ans;
    }
}
