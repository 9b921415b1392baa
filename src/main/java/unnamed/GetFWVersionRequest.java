package unnamed;

import com.android.volley.Response;
import com.welvitor.homecare.utils.volley.UserAgentJsonRequest;

import org.json.JSONObject;

/** The legacy HomecareRequest's /api/get-host-capability-model request: a JSON request that sends the app's User-Agent. */
public class GetFWVersionRequest extends UserAgentJsonRequest {
    public GetFWVersionRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
