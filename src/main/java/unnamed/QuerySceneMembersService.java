/*
 * Retrofit endpoint: GET of one scene's members, with the scene id placed into the path and the
 * caller's headers.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Lists a scene's members. */
public interface QuerySceneMembersService {
    @GET("api/scene/v1/scenes/{sceneId}/members")
    Call<JsonObject> makeCall(@Path("sceneId") String sceneId, @HeaderMap Map<String, String> headers);
}
