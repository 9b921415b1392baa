/*
 * Implements the path-only calls on one Retrofit instance without any query handling. The path or
 * uri goes to the service unchanged, along with a header map from CloudRpcBuilder. Each Retrofit
 * service is created on first use and kept in a field for later calls, and each result is wrapped
 * in CloudCallImpl or CloudCallArrayImpl without being executed.
 */
package lib.zte.homecare.net.cloud.homehost;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import lib.zte.homecare.net.cloud.CloudCall;
import lib.zte.homecare.net.cloud.CloudCallArray;
import lib.zte.homecare.net.cloud.CloudCallArrayImpl;
import lib.zte.homecare.net.cloud.CloudCallImpl;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.DeleteService;
import unnamed.GetArrayService;
import unnamed.GetService;
import unnamed.PostService;

public class CloudRpcHomeHostImpl implements CloudRpcHomeHost {
    public static final String TAG = "CloudRpcHomeHost";

    /**
     * Every method needs this to be non-null, since each service is lazily created from it on
     * first use.
     */
    public Retrofit retrofit;
    public GetService getService;
    public GetArrayService getArrayService;
    public PostService postService;
    public OperatePutService putService;
    public DeleteService deleteService;

    public CloudRpcHomeHostImpl(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public CloudCall operateDelete(@NonNull String path) {
        // The null check makes creation lazy: an instance that only ever deletes never builds the
        // other services.
        if (deleteService == null) {
            deleteService = retrofit.create(DeleteService.class);
        }
        Call<JsonObject> call = deleteService.makeCall(path, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall operateGet(@NonNull String uri) {
        if (getService == null) {
            getService = retrofit.create(GetService.class);
        }
        Call<JsonObject> call = getService.makeCall(uri, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCallArray operateGetArray(@NonNull String uri) {
        if (getArrayService == null) {
            getArrayService = retrofit.create(GetArrayService.class);
        }
        // Same as operateGet except that the response type is JsonArray, which is why a separate
        // service and the CloudCallArrayImpl wrapper are used.
        Call<JsonArray> call = getArrayService.makeCall(uri, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallArrayImpl(call);
    }

    @Override
    public CloudCall operatePost(@NonNull String uri, @Nullable JsonObject obj) {
        if (postService == null) {
            postService = retrofit.create(PostService.class);
        }
        // A null body becomes an empty JsonObject, so POST and PUT always send an object body;
        // otherwise the caller's object is passed as is.
        Call<JsonObject> call = postService.makeCall(uri, CloudRpcBuilder.createHeader().toMap(), obj == null ? new JsonObject() : obj);
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall operatePut(@NonNull String uri, @Nullable JsonObject obj) {
        if (putService == null) {
            putService = retrofit.create(OperatePutService.class);
        }
        Call<JsonObject> call = putService.makeCall(uri, CloudRpcBuilder.createHeader().toMap(), obj == null ? new JsonObject() : obj);
        return new CloudCallImpl(call);
    }
}
