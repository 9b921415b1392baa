package unnamed;

import com.google.gson.JsonObject;

import java.util.Map;

import lib.zte.homecare.entity.linkage.Linkage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Retrofit service of CloudRpcLinkageImpl.set: replaces the linkage rule with this id. */
public interface SetLinkageService {
    @PUT("api/ifttt/v1/linkage/{id}")
    Call<JsonObject> set(@Path("id") String id, @HeaderMap Map<String, String> headers, @Body Linkage linkage);
}
