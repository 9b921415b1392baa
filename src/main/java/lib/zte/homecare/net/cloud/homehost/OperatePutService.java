package lib.zte.homecare.net.cloud.homehost;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/** PUT of a JSON body to a home-host resource link, answering one object. */
public interface OperatePutService {
    @PUT
    Call<JsonObject> makeCall(@Url String uri, @HeaderMap Map<String, String> headers, @Body JsonObject body);
}
