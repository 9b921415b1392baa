package unnamed;

import com.android.volley.Response;
import com.welvitor.homecare.utils.volley.UserAgentJsonRequest;

import org.json.JSONObject;

/** The legacy HomecareRequest's /api/ivideo/set-ivideo-status request: a JSON request that sends the app's User-Agent. */
public class SetIVideoStatusRequest extends UserAgentJsonRequest {
    public SetIVideoStatusRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
