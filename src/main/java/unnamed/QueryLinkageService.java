package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Lists linkages; the query filters them (e.g. by device ids). */
public interface QueryLinkageService {
    @GET("api/linkage/v1/linkages")
    Call<JsonObject> query(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
}
