/*
 * A Retrofit DELETE to a url given at call time, with the caller's headers, that returns a
 * JsonObject.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.*;

/** DELETE of a home-host resource link. */
public interface DeleteService {
    @DELETE
    Call<JsonObject> makeCall(@Url String uri, @HeaderMap Map<String, String> headers);
}
