/*
 * Sends a Volley request with an optional JSON body and parses the reply as a JSON object. Callers
 * can set headers, which getHeaders returns to Volley. They can also record file and string
 * parameters in maps that the getters expose.
 */
package com.welvitor.homecare.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.ExceptionHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartRequest extends JsonRequest<JSONObject> {
    /**
     * Each map is keyed by parameter name, so adding the same name twice keeps only the last
     * value.
     */
    private Map<String, File> fileUploads = new HashMap<>();
    private Map<String, String> stringUploads = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public MultiPartRequest(int method, String url,
    JSONObject requestBody,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body is passed on as a null string, so the request carries no body.
        super(method, url, requestBody == null ? null : requestBody.toString(), listener, errorListener);
    }

    public MultiPartRequest(String url,
                            JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The method follows from the body: null gives GET, and any body gives POST.
        this(requestBody == null ? Method.GET : Method.POST, url, requestBody, listener, errorListener);
    }

    public void addFileUpload(String param, File fileUpload) {
        fileUploads.put(param, fileUpload);
    }

    public void addStringUpload(String param, String stringUpload) {
        stringUploads.put(param, stringUpload);
    }

    @SuppressWarnings("unused")
	public Map<String, File> getFileUploads() {
        return fileUploads;
    }

    @SuppressWarnings("unused")
	public Map<String, String> getStringUploads() {
        return stringUploads;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response headers, or Volley's
            // default when none is named.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
            // The cache entry comes from the response headers, so Volley caches the reply only as
            // far as the server allows.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds are logged and returned as a ParseError, which Volley hands to
            // the error listener instead of the success listener.
            ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            ExceptionHandler.handleError(AppApplication.getAppContext(), je);
            return Response.error(new ParseError(je));
        }
    }

}
