/*
 * Implements the linkage calls over Retrofit, sending typed Linkage objects or ids rather than raw
 * paths. Each service is created lazily from the shared Retrofit instance and cached in its field.
 * Each method then attaches a header map from CloudRpcBuilder and wraps the resulting Retrofit
 * call in CloudCallImpl without running it. Callers must supply a non-null Retrofit at
 * construction.
 */
package lib.zte.homecare.net.cloud.locklink;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

import lib.zte.homecare.entity.cloud.CloudQuery;
import lib.zte.homecare.entity.linkage.Linkage;
import lib.zte.homecare.net.cloud.CloudCall;
import lib.zte.homecare.net.cloud.CloudCallImpl;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.AddLinkageService;
import unnamed.DeleteLinkageService;
import unnamed.GetLinkageService;
import unnamed.QueryLinkageRecordService;
import unnamed.QueryLinkageService;
import unnamed.SetLinkageService;

public class CloudRpcLinkageImpl implements CloudRpcLinkage {
    public static final String TAG = "CloudRpcLinkage";
    public Retrofit retrofit;
    public AddLinkageService addService;
    public DeleteLinkageService deleteService;
    public QueryLinkageService queryService;
    public GetLinkageService getService;
    public SetLinkageService setService;
    public QueryLinkageRecordService queryRecordService;

    public CloudRpcLinkageImpl(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public CloudCall add(@NonNull Linkage linkage) {
        if (addService == null) {
            addService = retrofit.create(AddLinkageService.class);
        }
        // The Linkage entity is handed to the service directly as the request payload; how it
        // becomes JSON depends on the converter configured on the Retrofit instance.
        Call<JsonObject> call = addService.add(CloudRpcBuilder.createHeader().toMap(), linkage);
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall del(@NonNull String id) {
        if (deleteService == null) {
            deleteService = retrofit.create(DeleteLinkageService.class);
        }
        Call<JsonObject> call = deleteService.makeCall(id, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall get(@Nullable String id) {
        if (getService == null) {
            getService = retrofit.create(GetLinkageService.class);
        }
        Call<JsonObject> call = getService.makeCall(id, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall query(String... idlist) {
        if (queryService == null) {
            queryService = retrofit.create(QueryLinkageService.class);
        }
        // CloudQuery turns the varargs ids into query parameters; calling with no arguments passes
        // it an empty array.
        Call<JsonObject> call = queryService.query(CloudRpcBuilder.createHeader().toMap(), new CloudQuery(idlist).getParams());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall queryRecord(@NonNull List<String> uids) {
        if (queryRecordService == null) {
            queryRecordService = retrofit.create(QueryLinkageRecordService.class);
        }
        // Builds one comma-separated string by appending each uid plus a comma, then trimming the
        // last comma. For example, ["a","b"] gives "a,b," and then "a,b".
        String ids = "";//join uids with ',' as param.
        Iterator<String> iterator = uids.iterator();
        while (iterator.hasNext()) {
            ids += (iterator.next() + ",");
        }
        // Guards the empty list: ids stays "", and without this check substring would be asked for
        // end index -1 and throw.
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);//ignor the tail ','
        }
        Call<JsonObject> call = queryRecordService.queryRecord(CloudRpcBuilder.createHeader().toMap(), ids);
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall set(@NonNull String id, @NonNull Linkage linkage) {
        if (setService == null) {
            setService = retrofit.create(SetLinkageService.class);
        }
        // The update sends both the id and the full Linkage, unlike add, which sends only the
        // Linkage.
        Call<JsonObject> call = setService.set(id, CloudRpcBuilder.createHeader().toMap(), linkage);
        return new CloudCallImpl(call);
    }

}
