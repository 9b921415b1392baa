package unnamed;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/** Retrofit service of CloudRpcLinkageImpl.query: lists linkage rules (CloudQuery parameters). */
public interface QueryLinkageService {
    @GET("api/ifttt/v1/linkage")
    Call<JsonObject> query(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
}
