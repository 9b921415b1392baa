package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** GET of a home-host resource link, answering one object. */
public interface GetService {
    @GET
    Call<JsonObject> makeCall(@Url String uri, @HeaderMap Map<String, String> headers);
}
