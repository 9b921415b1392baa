/*
 * Retrofit endpoint: PUT of an AddRequest as the request body to the scene named by the path id,
 * with the caller's headers.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import lib.zte.homecare.entity.scene.AddRequest;
import retrofit2.Call;
import retrofit2.http.*;

/** Replaces a scene's name and members. */
public interface SetSceneService {
    @PUT("api/scene/v1/scenes/{sceneId}")
    Call<JsonObject> set(@Path("sceneId") String sceneId, @HeaderMap Map<String, String> headers, @Body AddRequest request);
}
