package unnamed;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/** Retrofit service of CloudRpcLinkageImpl.queryRecord: run records of the rules with these ids. */
public interface QueryLinkageRecordService {
    @GET("api/ifttt/v1/linkage/record")
    Call<JsonObject> queryRecord(@HeaderMap Map<String, String> headers, @Query("ids") String ids);
}
