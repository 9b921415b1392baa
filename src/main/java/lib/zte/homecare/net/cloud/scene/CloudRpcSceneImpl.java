/*
 * Implements the scene calls over Retrofit. Every method creates its service from the shared
 * Retrofit instance on first use, caches it in a field, and passes a header map from
 * CloudRpcBuilder. The add and set methods first pack the name and members into an AddRequest
 * body, while the id-based calls pass only the scene id. Each Retrofit call is returned wrapped in
 * CloudCallImpl and is not executed here.
 */
package lib.zte.homecare.net.cloud.scene;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.List;

import lib.zte.homecare.entity.scene.AddRequest;
import lib.zte.homecare.entity.scene.SceneMember;
import lib.zte.homecare.net.cloud.CloudCall;
import lib.zte.homecare.net.cloud.CloudCallImpl;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;

import retrofit2.Call;
import retrofit2.Retrofit;

import unnamed.DeleteSceneService;
import unnamed.QuerySceneListService;
import unnamed.QuerySceneMembersService;
import unnamed.QuerySceneService;
import unnamed.SetSceneService;

public class CloudRpcSceneImpl implements CloudRpcScene {
    public static final String TAG = "CloudRpcScene";
    /**
     * Must be set at construction; all seven service fields are created from it on demand.
     */
    public Retrofit retrofit;
    public AddService addService;
    public DeleteSceneService deleteService;
    public QuerySceneService queryService;
    public QuerySceneListService queryListService;
    public QuerySceneMembersService queryMembersService;
    public SetSceneService setService;
    public ExecuteService executeService;

    public CloudRpcSceneImpl(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public CloudCall add(@NonNull String name, @NonNull List<SceneMember> sceneMembers) {
        if (addService == null) {
            addService = retrofit.create(AddService.class);
        }
        // The name and member list are wrapped in one AddRequest, which is what the service sends
        // as its body.
        AddRequest addRequest = new AddRequest();
        addRequest.setName(name);
        addRequest.setSceneMembers(sceneMembers);
        Call<JsonObject> call = addService.makeCall(CloudRpcBuilder.createHeader().toMap(), addRequest);
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall del(@NonNull String sceneId) {
        if (deleteService == null) {
            deleteService = retrofit.create(DeleteSceneService.class);
        }
        // Delete needs only the id and the header; no body is built.
        Call<JsonObject> call = deleteService.makeCall(sceneId, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall execute(@NonNull String sceneId) {
        if (executeService == null) {
            executeService = retrofit.create(ExecuteService.class);
        }
        Call<JsonObject> call = executeService.makeCall(sceneId, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }


    @Override
    public CloudCall query() {
        // The no-argument query lists all scenes and uses its own service, separate from the
        // single-scene query below.
        if (queryListService == null) {
            queryListService = retrofit.create(QuerySceneListService.class);
        }
        Call<JsonObject> call = queryListService.queryList(CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall queryMembers(@NonNull String sceneId) {
        if (queryMembersService == null) {
            queryMembersService = retrofit.create(QuerySceneMembersService.class);
        }
        // Members are fetched by scene id through their own service, apart from the scene itself.
        Call<JsonObject> call = queryMembersService.makeCall(sceneId, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall set(@NonNull String sceneId, @NonNull String name, @NonNull List<SceneMember> sceneMembers) {
        if (setService == null) {
            setService = retrofit.create(SetSceneService.class);
        }
        // The update reuses the AddRequest type from add, so both share one body shape; the scene
        // id is passed separately to choose the target.
        AddRequest request = new AddRequest();
        request.setName(name);
        request.setSceneMembers(sceneMembers);
        Call<JsonObject> call = setService.set(sceneId, CloudRpcBuilder.createHeader().toMap(), request);
        return new CloudCallImpl(call);
    }

    @Override
    public CloudCall query(@NonNull String sceneId) {
        // Fetches a single scene by id through QuerySceneService, distinct from the list service
        // used by query().
        if (queryService == null) {
            queryService = retrofit.create(QuerySceneService.class);
        }
        Call<JsonObject> call = queryService.makeCall(sceneId, CloudRpcBuilder.createHeader().toMap());
        return new CloudCallImpl(call);
    }
}
