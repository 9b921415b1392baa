/*
 * A Retrofit interface whose makeCall sends a DELETE for the given sceneId with caller-supplied
 * headers and parses the reply as a JsonObject.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Deletes a scene. */
public interface DeleteSceneService {
    @DELETE("api/scene/v1/scenes/{sceneId}")
    Call<JsonObject> makeCall(@Path("sceneId") String sceneId, @HeaderMap Map<String, String> headers);
}
