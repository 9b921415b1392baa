package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvitor.homecare.utils.volley.HomecareRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The legacy HomecareRequest's /api/sechost/set-sechost-defence request: a JSON request that sends the app's User-Agent. */
public class SetDefenceRequest extends JsonObjectRequest {
    public SetDefenceRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", HomecareRequest.getUserAgent());
        return headers;
    }
}
