/*
 * Retrofit endpoint: PUT of a whole Linkage as the request body to the linkage named by the path
 * id.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import lib.zte.homecare.entity.linkage.Linkage;
import retrofit2.Call;
import retrofit2.http.*;

/** Replaces a linkage. */
public interface SetLinkageService {
    @PUT("api/linkage/v1/linkages/{id}")
    Call<JsonObject> set(@Path("id") String id, @HeaderMap Map<String, String> headers, @Body Linkage linkage);
}
