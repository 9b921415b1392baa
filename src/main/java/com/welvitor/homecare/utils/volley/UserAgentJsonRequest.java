/*
 * A Volley JSON object request whose headers are a map holding only the User-Agent from
 * HomecareRequest.getUserAgent(). The body, listeners and response parsing all stay with
 * JsonObjectRequest.
 */
package com.welvitor.homecare.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The legacy HomecareRequest's JSON request: it sends the app's User-Agent (the unnamed requests extend it). */
public class UserAgentJsonRequest extends JsonObjectRequest {
    public UserAgentJsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is built on every call, so headers from the superclass are not merged in.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", HomecareRequest.getUserAgent());
        return headers;
    }
}
