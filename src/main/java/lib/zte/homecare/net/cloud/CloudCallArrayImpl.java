/*
 * Wraps a Retrofit call that returns a JSON array so a caller can run it either asynchronously,
 * through a CloudRpcCallbackArray, or synchronously, getting back a CloudAnswerArraySync. That
 * answer holds either the body or a CloudError. On the synchronous path, HTTP errors and I/O
 * failures are also reported to the SDK-wide error listener when one is set.
 */
package lib.zte.homecare.net.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.peltelin.LogSwitch;

import java.io.IOException;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.cloud.CloudAnswerArraySync;
import lib.zte.homecare.entity.cloud.CloudError;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Call Proxy Object for Array Type
 */

public class CloudCallArrayImpl implements CloudCallArray {
    public static final String TAG = "CloudCallArrayImpl";
    /**
     * A Retrofit Call can be executed or enqueued only once, so each wrapper serves a single
     * request.
     */
    public Call<JsonArray> call;

    public CloudCallArrayImpl(Call<JsonArray> call) {
        this.call = call;
    }

    @Override
    public void onAsync(CloudRpcCallbackArray cloudRpcCallback) {
        // Retrofit later calls the callback's onResponse or onFailure, and the reply is unpacked
        // there.
        call.enqueue(cloudRpcCallback);
    }

    @Override
    public CloudAnswerArraySync onSync() {
        CloudAnswerArraySync ans = new CloudAnswerArraySync();
        CloudError cloudError = new CloudError();
        try {
            // Blocks the calling thread until the reply arrives; network failures come out as
            // IOException and are handled in the catch below.
            Response<JsonArray> response = call.execute();
            if (response.isSuccessful()) {
                ans.setSucc(true);
                JsonArray obj = response.body();
                ans.setContent(obj);
            } else {
                ans.setSucc(false);
                String strError = null;
                if (response.errorBody() != null)
                    strError = response.errorBody().string();
                // The error body is read once into strError because a response body can be
                // consumed only once; an absent or empty body falls back to the bare HTTP status.
                if (response.errorBody() != null && strError != null && strError.length() != 0) {
                    Gson gson = new Gson();
                    try {
                        // If the text is not JSON that fits CloudError, the catch keeps the fresh
                        // CloudError and stores only the status, for example 500.
                        cloudError = gson.fromJson(strError, CloudError.class);
                    } catch (JsonParseException e) {
                        cloudError.setCode(response.code());
                    }
                } else {
                    cloudError.setCode(response.code());
                }
                ans.setError(cloudError);
                if (ZTEHomecareSDK.getErrorListener() != null)
                    ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
            }
        } catch (IOException e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            // An I/O failure has no HTTP status, so only the exception message is stored and the
            // listener receives CloudError's default code.
            cloudError.setMsg(e.getMessage());
            ans.setSucc(false);
            ans.setError(cloudError);
            if (ZTEHomecareSDK.getErrorListener() != null)
                ZTEHomecareSDK.getErrorListener().onError(call.request().url().toString(), cloudError.getCode());
        }
        return ans;
    }
}
