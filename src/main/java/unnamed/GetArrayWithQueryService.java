package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** GET of a url with query parameters, answering an array. */
public interface GetArrayWithQueryService {
    @GET
    Call<JsonArray> makeCall(@Url String path, @QueryMap Map<String, String> queries, @HeaderMap Map<String, String> headers);
}
