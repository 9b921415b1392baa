/*
 * Adapts Volley requests to the Apache HttpClient. performRequest turns a Volley Request into the
 * matching HttpUriRequest, copies headers onto it and sets timeouts. It then builds a client whose
 * registry sends http through a plain socket factory on port 80 and https through
 * SelfSignedCertsSSLSocketFactory on port 443. createHttpRequest chooses the HTTP method. For POST
 * and PUT, the two body helpers attach either a multipart entity built from a MultiPartRequest's
 * files and strings or the request's raw body bytes.
 */
package com.welvitor.homecare.utils.ssl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.welvitor.homecare.utils.volley.MultiPartRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A HttpStack implementation which uses SSL certificates.
 */
public class SslHttpStack implements HttpStack {
    private static final String CONTENT_TYPE = "Content-Type";
    private boolean sslEnabled = false;

    public SslHttpStack(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    /**
     * setHeader replaces any existing header of the same name, so among several calls the last
     * value set wins.
     */
    private static void setHeaders(HttpUriRequest httpRequest,
            Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /**
     * Creates a list of name value pairs out of the given map.
     * 
     * @param postParams
     *            the map
     * @return list of name value pairs
     */
    private static List<NameValuePair> toNameValuePairs(
            Map<String, String> postParams) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(
                postParams.size());
        for (String key : postParams.keySet()) {
            pairs.add(new BasicNameValuePair(key, postParams.get(key)));
        }
        return pairs;
    }

    @Override
    public HttpResponse performRequest(Request<?> request,
            Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        // Order matters: the request's own headers are applied after the additional headers, so on
        // a name clash the request's value is kept.
        setHeaders(httpRequest, additionalHeaders);
        // A Content-Type entry in either map replaces the one added by createHttpRequest, because
        // setHeader drops earlier headers of that name.
        setHeaders(httpRequest, request.getHeaders());
        // The hook runs once all headers are final but before timeouts and the client are set up.
        onPrepareRequest(httpRequest);

        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed whatever the request asks for. Example: a request with
        // getTimeoutMs of 2500 connects with a 5000 ms limit and reads with a 2500 ms limit.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

        // A new registry, connection manager and client are built on each call, so no connection
        // is reused from one request to the next.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", new PlainSocketFactory(), 80));
        // https goes through the shared singleton factory, which checks the host name after every
        // handshake.
        registry.register(new Scheme("https", SelfSignedCertsSSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                httpParams, registry);
        DefaultHttpClient client = new DefaultHttpClient(ccm, httpParams);
        // The client serves this request only (see the SDK's stack).
        return lib.zte.homecare.ssl.SslHttpStack.executeOnce(client, ccm, httpRequest);
    }

    /**
     * Creates the appropriate subclass of HttpUriRequest for passed in request.
     */
    static HttpUriRequest createHttpRequest(Request<?> request,
            Map<String, String> additionalHeaders) throws AuthFailureError {
        HttpRequestBase httpRequest;
        HttpPost httpPost;
        HttpPut httpPut;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // This is the deprecated way that needs to be handled for
                // backwards compatibility.
                // If the request's post body is null, then the assumption is
                // that the request is
                // GET. Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    // This deprecated branch uses getPostBody and getPostBodyContentType, while
                    // the POST case below uses getBody and getBodyContentType.
                    httpPost = new HttpPost(request.getUrl());
                    httpRequest = httpPost;
                    httpPost.addHeader(CONTENT_TYPE,
                            request.getPostBodyContentType());
                    HttpEntity entity;
                    entity = new ByteArrayEntity(postBody);
                    httpPost.setEntity(entity);
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            case Request.Method.GET:
                httpRequest = new HttpGet(request.getUrl());
                break;
            case Request.Method.POST:
                httpPost = new HttpPost(request.getUrl());
                httpRequest = httpPost;
                httpPost.addHeader(CONTENT_TYPE, request.getBodyContentType());
                // Order: setMultipartBody may set a multipart entity, and setRequestBody then
                // replaces it whenever getBody returns non-null. The multipart entity survives
                // only when the body is null.
                setMultipartBody(httpPost, request);
                setRequestBody(httpPost, request);
                break;
            case Request.Method.PUT:
                httpPut = new HttpPut(request.getUrl());
                httpRequest = httpPut;
                httpPut.addHeader(CONTENT_TYPE, request.getBodyContentType());
                setMultipartBody(httpPut, request);
                setRequestBody(httpPut, request);
                break;
            case Request.Method.DELETE:
                // DELETE is built without an entity, so any body on the request is not sent.
                httpRequest = new HttpDelete(request.getUrl());
                break;
            case Request.Method.PATCH:
                // PATCH gets only the raw body; multipart uploads are not attached for this
                // method.
                HttpPatch httpPatch = new HttpPatch(request.getUrl());
                httpRequest = httpPatch;
                httpPatch.addHeader(CONTENT_TYPE, request.getBodyContentType());
                setRequestBody(httpPatch, request);
                break;
            default:
                // Reached for any method value not matched above.
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private static void setRequestBody(HttpEntityEnclosingRequestBase entityRequest, Request<?> request) throws AuthFailureError {
        // A null body leaves the request without an entity, which keeps any entity set earlier.
        byte[] body = request.getBody();
        if (body != null) {
            HttpEntity entity;
            entity = new ByteArrayEntity(body);
            entityRequest.setEntity(entity);
        }
    }

    private static void setMultipartBody(HttpEntityEnclosingRequestBase entityRequest, Request<?> request) throws AuthFailureError
    {
        // Requests that are not MultiPartRequest pass through untouched.
        if (request instanceof MultiPartRequest)
        {
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (Map.Entry<String, File> entry : ((MultiPartRequest) request).getFileUploads().entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                // Each file entry becomes one FileBody part named by its key; the file content is
                // read only when the entity is written out.
                mpEntity.addPart(entry.getKey(),  new FileBody( entry.getValue() ));
            }

            //Multiparts Strings
            for (Map.Entry<String, String> entry : ((MultiPartRequest) request).getStringUploads().entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                try {
                    // A string part whose StringBody cannot be built is logged and skipped, and
                    // the upload continues without it.
                    mpEntity.addPart(entry.getKey() , new StringBody(entry.getValue()));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The entity is set even when both maps are empty, which gives a multipart entity with
            // no parts.
            entityRequest.setEntity(mpEntity);
        }
    }

    /**
     * Called before the request is executed using the underlying HttpClient.
     *
     * <p>Overwrite in subclasses to augment the request.</p>
     */
    protected void onPrepareRequest(HttpUriRequest request) throws IOException {
    }

}
