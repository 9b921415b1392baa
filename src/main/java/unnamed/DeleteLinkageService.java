package unnamed;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;

/** Retrofit service of CloudRpcLinkageImpl.del: deletes the linkage rule with this id. */
public interface DeleteLinkageService {
    @DELETE("api/ifttt/v1/linkage/{id}")
    Call<JsonObject> makeCall(@Path("id") String id, @HeaderMap Map<String, String> headers);
}
