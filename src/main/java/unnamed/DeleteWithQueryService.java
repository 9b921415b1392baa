/*
 * A Retrofit DELETE to a caller-given url; each queries entry becomes a query parameter, and each
 * headers entry becomes a request header.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** DELETE of a url with query parameters. */
public interface DeleteWithQueryService {
    @DELETE
    Call<JsonObject> makeCall(@Url String path, @QueryMap Map<String, String> queries, @HeaderMap Map<String, String> headers);
}
