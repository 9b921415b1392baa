/*
 * Builds a Volley request that sends an optional JSON body and parses the reply into a JSONObject.
 * Callers add headers with setHeader, which Volley reads through getHeaders. Callers can also
 * record files and string fields by parameter name, and the getters return those same maps. A
 * reply is decoded with the charset named in its headers and then parsed; decoding or JSON
 * failures are reported and delivered as a ParseError.
 */
package com.ValbeTec.camera.utils.volley;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.welvitor.homecare.AppApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartRequest extends JsonRequest<JSONObject> {

	/**
	 * Keyed by parameter name, so adding the same name twice keeps only the last file or string.
	 */
	public final Map<String, File> fileUploads = new HashMap<String, File>();
	public final Map<String, String> stringUploads = new HashMap<String, String>();
	public final Map<String, String> requestHeaders = new HashMap<String, String>();

	public MultiPartRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);

	}


	public MultiPartRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// A null body means a GET with no body, and any body makes it a POST; for example new
		// MultiPartRequest(url, obj, ...) posts obj.toString().
		this((jsonRequest == null ? Method.GET : Method.POST), url, jsonRequest, listener, errorListener);
	}

	public void addFileUpload(String param, File file) {
		fileUploads.put(param, file);
	}

	public void addStringUpload(String param, String content) {
		stringUploads.put(param, content);
	}

	public Map<String, File> getFileUploads() {
		return fileUploads;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the live map, so any header set before Volley sends the request is included.
		return requestHeaders;
	}

	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			ExceptionHandler.handleError(AppApplication.getAppContext(), e);
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			ExceptionHandler.handleError(AppApplication.getAppContext(), je);
			return Response.error(new ParseError(je));
		}
	}

	public void setHeader(String param, String content) {
		requestHeaders.put(param, content);
	}

}
