package lib.zte.homecare.net.cloud.scene;

import com.google.gson.JsonObject;

import java.util.Map;

import lib.zte.homecare.entity.scene.AddRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/** Creates a scene (name and members) under the scene service's base url. */
public interface AddService {
    @POST("api/scene/v1/scenes")
    Call<JsonObject> makeCall(@HeaderMap Map<String, String> headers, @Body AddRequest request);
}
