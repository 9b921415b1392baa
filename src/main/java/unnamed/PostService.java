package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** POST of a JSON body to a home-host resource link. */
public interface PostService {
    @POST
    Call<JsonObject> makeCall(@Url String uri, @HeaderMap Map<String, String> headers, @Body JsonObject body);
}
