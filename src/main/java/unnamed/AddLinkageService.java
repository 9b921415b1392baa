package unnamed;

import com.google.gson.JsonObject;

import java.util.Map;

import lib.zte.homecare.entity.linkage.Linkage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/** Retrofit service of CloudRpcLinkageImpl.add: creates a linkage rule on the IFTTT server. */
public interface AddLinkageService {
    @POST("api/ifttt/v1/linkage")
    Call<JsonObject> add(@HeaderMap Map<String, String> headers, @Body Linkage linkage);
}
