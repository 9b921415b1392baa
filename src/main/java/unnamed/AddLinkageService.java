/*
 * A Retrofit call that posts a new linkage; the caller supplies the headers for each request.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import lib.zte.homecare.entity.linkage.Linkage;
import retrofit2.Call;
import retrofit2.http.*;

/** Creates a linkage (automation rule). */
public interface AddLinkageService {
    /**
     * The Linkage is sent as the request body, and the JSON reply comes back as a JsonObject.
     */
    @POST("api/linkage/v1/linkages")
    Call<JsonObject> add(@HeaderMap Map<String, String> headers, @Body Linkage linkage);
}
