/*
 * Retrofit endpoint that GETs linkage run records, sending the caller's headers and the ids query
 * parameter.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Run records of linkages; ids comma separated. */
public interface QueryLinkageRecordService {
    @GET("api/linkage/v1/records")
    Call<JsonObject> queryRecord(@HeaderMap Map<String, String> headers, @Query("ids") String ids);
}
