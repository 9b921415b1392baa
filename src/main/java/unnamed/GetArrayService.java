package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** GET of a home-host resource link, answering an array. */
public interface GetArrayService {
    @GET
    Call<JsonArray> makeCall(@Url String uri, @HeaderMap Map<String, String> headers);
}
