/*
 * A base Retrofit callback for calls that return a JSON array, mapping replies onto the
 * BaseCallback methods onSucc and onFail. An HTTP error is parsed from its error body into a
 * CloudError, passed to onFail and then reported to the SDK error listener, with no account-code
 * handling. The delivered flag keeps an exception thrown inside a subclass from producing a second
 * result.
 */
package lib.zte.homecare.net.cloud;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.peltelin.LogSwitch;

import lib.zte.homecare.ZTEHomecareSDK;
import com.welvitor.homecare.common.base.BaseCallback;
import lib.zte.homecare.entity.cloud.CloudAnswerArrayAsync;
import lib.zte.homecare.entity.cloud.CloudError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Convenient Callback Class for Array Response type
 */

public abstract class CloudRpcCallbackArray implements BaseCallback<CloudAnswerArrayAsync, CloudError>,
        Callback<JsonArray> {
    public static final String TAG = "CloudRpcCallbackArray";

    @Override
    public void onFailure(Call<JsonArray> call, Throwable t) {
        // A transport failure reaches only onFail with the exception message; the listener is not
        // told.
        if (LogSwitch.isLogOn)
            t.printStackTrace();
        CloudError cloudError = new CloudError();
        cloudError.setMsg(t.getMessage());
        onFail(cloudError);
    }

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        CloudError cloudError = new CloudError();
        // Set right before handing a result on, so a later exception is logged instead of
        // answered.
        boolean delivered = false;
        try {
            if (response.isSuccessful()) {
                delivered = true;
                onSucc(new CloudAnswerArrayAsync(response.body()));
            } else {
                String strError = null;
                if (response.errorBody() != null)
                    strError = response.errorBody().string();
                // The body is read once into strError; an empty or absent body leaves only the
                // HTTP status, for example 404.
                if (response.errorBody() != null && strError != null && strError.length() != 0) {
                    Gson gson = new Gson();
                    // Malformed error JSON throws here and is handled in the catch as an
                    // undelivered failure.
                    cloudError = gson.fromJson(strError, CloudError.class);
                } else {
                    cloudError.setCode(response.code());
                }
                delivered = true;
                // onFail runs before the listener, so the subclass sees the error even if no
                // listener is set.
                onFail(cloudError);
                if (ZTEHomecareSDK.getErrorListener() != null)
                    ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
            }
        } catch (Exception e) {
            // As in CloudRpcCallback: a failure after the result was handed on gives no second one.
            if (delivered) {
                Log.e(TAG, "callback failed", e);
                return;
            }
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            // The CloudError is still the fresh one from the top, so it carries only this message.
            cloudError.setMsg(e.getMessage());
            onFail(cloudError);
            if (ZTEHomecareSDK.getErrorListener() != null)
                ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
        }
    }
}
