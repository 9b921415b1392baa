package unnamed;

import com.android.volley.Response;
import com.welvitor.homecare.utils.volley.UserAgentJsonRequest;

import org.json.JSONObject;

/** The legacy HomecareRequest's /api/cloud/get-camera-tsgroups/v2 request: a JSON request that sends the app's User-Agent. */
public class GetTsGroupsRequest extends UserAgentJsonRequest {
    public GetTsGroupsRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
