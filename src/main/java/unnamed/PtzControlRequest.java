package unnamed;

import com.android.volley.Response;
import com.welvitor.homecare.utils.volley.UserAgentJsonRequest;

import org.json.JSONObject;

/** The legacy HomecareRequest's /api/ptz-ctrl request: a JSON request that sends the app's User-Agent. */
public class PtzControlRequest extends UserAgentJsonRequest {
    public PtzControlRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
