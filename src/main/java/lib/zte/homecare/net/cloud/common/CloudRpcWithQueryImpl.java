/*
 * Implements the query-aware calls on one Retrofit instance. Each method creates its Retrofit
 * service on first use and caches it in a field. It then strips any "{?...}" query template from
 * the path and passes the path, the query map and a header map from CloudRpcBuilder to the
 * service. The returned call is wrapped but not executed here, so the caller decides when and how
 * to run it.
 */
package lib.zte.homecare.net.cloud.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import lib.zte.homecare.net.cloud.CloudCall;
import lib.zte.homecare.net.cloud.CloudCallArray;
import lib.zte.homecare.net.cloud.CloudCallArrayImpl;
import lib.zte.homecare.net.cloud.CloudCallImpl;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.DeleteWithQueryService;
import unnamed.GetArrayWithQueryService;

public class CloudRpcWithQueryImpl implements CloudRpcWithQuery {

    /**
     * Must be non-null before any operate method runs, since every service is created from it
     * lazily.
     */
    public Retrofit retrofit;
    public GetWithQueryService getService;
    public GetArrayWithQueryService getArrayWithQueryService;
    public PutWithQueryService putWithQueryService;
    public DeleteWithQueryService deleteWithQueryService;

    public CloudRpcWithQueryImpl(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Keeps everything before the first "{?". For example, "devices/{id}{?limit}" becomes
     * "devices/{id}", and a path without "{?" is returned unchanged. The query values travel in
     * the map instead.
     */
    private String stripQuery(String path) {
        String[] results = path.split("\\{\\?");//gen path string, donot care query params.
        return results[0];
    }

    @Override
    public CloudCall operateDelete(@NonNull String path,
                                   @NonNull Map<String, String> queries) {
        if (deleteWithQueryService == null) {
            deleteWithQueryService = retrofit.create(DeleteWithQueryService.class);
        }
        // The header is fetched from CloudRpcBuilder on each request rather than stored in this
        // object.
        Call<JsonObject> call = deleteWithQueryService.makeCall(stripQuery(path), queries, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall operateGet(@NonNull String path,
                                @NonNull Map<String, String> queries) {
        if (getService == null) {
            getService = retrofit.create(GetWithQueryService.class);
        }
        Call<JsonObject> call = getService.makeCall(stripQuery(path), queries, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCallArray operateGetArray(@NonNull String path,
                                          @NonNull Map<String, String> queries) {
        if (getArrayWithQueryService == null) {
            getArrayWithQueryService = retrofit.create(GetArrayWithQueryService.class);
        }
        Call<JsonArray> call = getArrayWithQueryService.makeCall(stripQuery(path), queries, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallArrayImpl(call);
    }

    @Override
    public CloudCall operatePut(@NonNull String path, @NonNull Map<String, String> queries,
                                @Nullable JsonObject obj) {
        if (putWithQueryService == null) {
            putWithQueryService = retrofit.create(PutWithQueryService.class);
        }
        // A null body is replaced by an empty JsonObject, so the PUT always carries an object
        // body.
        Call<JsonObject> call = putWithQueryService.makeCall(stripQuery(path), queries, CloudRpcBuilder.createHeader().toMap(), obj == null ? new JsonObject() : obj);
        return new CloudCallImpl(call);
    }
}
