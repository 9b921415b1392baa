package lib.zte.homecare.net.cloud.common;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** PUT of a JSON body to a url with query parameters, answering one object. */
public interface PutWithQueryService {
    @PUT
    Call<JsonObject> makeCall(@Url String path, @QueryMap Map<String, String> queries,
                              @HeaderMap Map<String, String> headers, @Body JsonObject body);
}
