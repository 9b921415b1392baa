/*
 * Retrofit endpoint: GET of one scene by id; Retrofit URL-encodes the id into the path segment.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Reads one scene. */
public interface QuerySceneService {
    @GET("api/scene/v1/scenes/{sceneId}")
    Call<JsonObject> makeCall(@Path("sceneId") String sceneId, @HeaderMap Map<String, String> headers);
}
