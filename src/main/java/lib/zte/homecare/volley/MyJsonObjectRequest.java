/*
 * JSON object request that sends a User-Agent header and a Bearer Authorization header, both read
 * from the SDK at the moment Volley asks for the headers.
 */
package lib.zte.homecare.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.ZTEHomecareSDK;

import org.json.JSONObject;

public class MyJsonObjectRequest extends JsonObjectRequest
{
	public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
	{
		
		// A new map on each call, so headers from the parent class are not included.
		Map<String, String> headers = new HashMap<String, String>();
		
		String UserAgent = ZTEHomecareSDK.getUserAgent();
		headers.put("User-Agent", UserAgent);
		
		// An empty token gives "Bearer " with nothing after it.
		String accessToken = "Bearer " + ZTEHomecareSDK.getAccessToken();
		headers.put("Authorization", accessToken);
		
		return headers;
	}
}
