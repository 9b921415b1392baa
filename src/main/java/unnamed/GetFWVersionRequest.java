package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvitor.homecare.utils.volley.HomecareRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The legacy HomecareRequest's /api/get-host-capability-model request: a JSON request that sends the app's User-Agent. */
public class GetFWVersionRequest extends JsonObjectRequest {
    public GetFWVersionRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", HomecareRequest.getUserAgent());
        return headers;
    }
}
