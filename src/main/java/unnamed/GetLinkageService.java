/*
 * A Retrofit GET that puts the id into the path, resolved against the base URL, and answers one
 * JSON object.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Reads one linkage. */
public interface GetLinkageService {
    @GET("api/linkage/v1/linkages/{id}")
    Call<JsonObject> makeCall(@Path("id") String id, @HeaderMap Map<String, String> headers);
}
