/*
 * Declares a Retrofit POST that asks the scene service to execute the scene in sceneId, sending
 * the caller's headers and no body.
 */
package lib.zte.homecare.net.cloud.scene;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Runs a scene now. */
public interface ExecuteService {
    @POST("api/scene/v1/scenes/{sceneId}/execute")
    Call<JsonObject> makeCall(@Path("sceneId") String sceneId, @HeaderMap Map<String, String> headers);
}
