package lib.zte.homecare.net.cloud.common;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** GET of a full or relative url with query parameters, answering one object. */
public interface GetWithQueryService {
    @GET
    Call<JsonObject> makeCall(@Url String path, @QueryMap Map<String, String> queries,
                              @HeaderMap Map<String, String> headers);
}
