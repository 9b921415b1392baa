package unnamed;

import com.android.volley.Response;
import com.welvitor.homecare.utils.volley.UserAgentJsonRequest;

import org.json.JSONObject;

/** The legacy HomecareRequest's /api/turn-view-setting request: a JSON request that sends the app's User-Agent. */
public class TurnViewRequest extends UserAgentJsonRequest {
    public TurnViewRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
