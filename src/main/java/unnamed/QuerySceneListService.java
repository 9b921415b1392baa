/*
 * Retrofit endpoint: a GET of the scene list with only the caller's headers, no query.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** Lists the user's scenes. */
public interface QuerySceneListService {
    @GET("api/scene/v1/scenes")
    Call<JsonObject> queryList(@HeaderMap Map<String, String> headers);
}
