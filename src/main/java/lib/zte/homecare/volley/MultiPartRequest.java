/*
 * Volley JSON request that carries headers set by the caller plus maps of file and string parts to
 * upload, and that parses the response body as a JSONObject. The body it sends is the JSON string
 * given to the constructor. No code in this class encodes the part maps into that body; they are
 * only filled through the add methods and exposed through getFileUploads and getStringUploads.
 */
package lib.zte.homecare.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPartRequest extends JsonRequest<JSONObject>
{
    /**
     * getHeaders returns this map as it is; calling setHeader on an existing name replaces its
     * value.
     */
    public Map<String, String> headers = new HashMap<String, String>();
    
    /**
     * Keyed by form parameter name, so a second file added under the same name replaces the first.
     */
    public Map<String, File> fileUploads = new HashMap<String, File>();
    
    public Map<String, String> stringUploads = new HashMap<String, String>();
    
    public MultiPartRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener)
    {
        // A null body selects GET and any body selects POST.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }
    
    public MultiPartRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener)
    {
        // The JSON object is turned into a string once, here, so later changes to it are not sent.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }
    
    public void setHeader(String headerName, String headerValue)
    {
        headers.put(headerName, headerValue);
    }
    
    public void addFileUpload(String param, File file)
    {
        fileUploads.put(param, file);
    }
    
    public void addStringUpload(String param, String content)
    {
        stringUploads.put(param, content);
    }
    
    public Map<String, File> getFileUploads()
    {
        return fileUploads;
    }
    
    public Map<String, String> getStringUploads()
    {
        return stringUploads;
    }
    
    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        }
        catch (JSONException je)
        {
            return Response.error(new ParseError(je));
        }
    }
    
    @Override
    public Map<String, String> getHeaders()
    {
        return headers;
    }
}
