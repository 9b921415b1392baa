/*
 * Implements a Volley HttpStack on Apache HttpClient. performRequest turns a Volley Request into
 * the matching HttpUriRequest, including a multipart body for a MultiPartRequest, copies the
 * headers, sets timeouts and builds a new client whose https scheme uses the shared
 * SelfSignedCertsSSLSocketFactory. executeOnce then sends the request and ties the lifetime of
 * that client's connection manager to the response body, so each request gets its own short-lived
 * connection pool. prepareRequest is an empty hook that subclasses can override to change the
 * request before it is sent.
 */
package lib.zte.homecare.ssl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.peltelin.LogSwitch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.zte.homecare.volley.MultiPartRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 自签名证书
 */
public class SslHttpStack implements HttpStack {
    public boolean secure = false;
    public static final String CONTENT_TYPE = "Content-Type";

    public SslHttpStack(boolean need) {
        secure = need;
    }

    /**
     * Pairs follow the map's keySet order, and a null value stays null in its pair. A null map
     * throws NullPointerException.
     */
    public static List<NameValuePair> toNameValuePairs(Map<String, String> postParams) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(postParams.size());
        Set<String> keys = postParams.keySet();
        for (String k : keys) {
            NameValuePair pair = new BasicNameValuePair(k, postParams.get(k));
            nvps.add(pair);
        }

        return nvps;
    }

    /**
     * additionalHeaders is applied afterwards by performRequest through addHeaders. Only
     * entity-enclosing methods get a Content-Type header here.
     */
    public static HttpUriRequest createHttpRequest(Request<?> request,
                                                    Map<String, String> additionalHeaders) throws AuthFailureError {
        switch (request.getMethod()) {
            // For the legacy method, a non-null getPostBody produces a POST with the post content
            // type; otherwise the request is a plain GET.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    postRequest.addHeader(CONTENT_TYPE, request.getPostBodyContentType());
                    HttpEntity entity;
                    entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            }
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST: {
                HttpPost postRequest = new HttpPost(request.getUrl());
                postRequest.addHeader(CONTENT_TYPE, request.getBodyContentType());
                // Order matters: setRequestBody runs second, so a non-null getBody() replaces the
                // multipart entity. The multipart entity is kept only when getBody() returns null.
                setMultipartBody(postRequest, request);
                setRequestBody(postRequest, request);
                return postRequest;
            }
            case Request.Method.PUT: {
                HttpPut putRequest = new HttpPut(request.getUrl());
                putRequest.addHeader(CONTENT_TYPE, request.getBodyContentType());
                setMultipartBody(putRequest, request);
                setRequestBody(putRequest, request);
                return putRequest;
            }
            // PATCH never receives a multipart body, even when the request is a MultiPartRequest.
            case Request.Method.PATCH: {
                HttpClientStack.HttpPatch patchRequest = new HttpClientStack.HttpPatch(request.getUrl());
                patchRequest.addHeader(CONTENT_TYPE, request.getBodyContentType());
                setRequestBody(patchRequest, request);
                return patchRequest;
            }
            default:
                // Volley method constants not handled above, such as HEAD, OPTIONS and TRACE,
                // reach this line.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    public static void setRequestBody(HttpEntityEnclosingRequestBase httpRequest,
                                       Request<?> request) throws AuthFailureError {
        // AuthFailureError from getBody propagates to the caller of performRequest.
        byte[] body = request.getBody();

        // A null body leaves any entity that is already set, such as a multipart one, in place.
        if (body != null) {
            HttpEntity entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }

    public static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (final String key : headers.keySet()) {
            // setHeader replaces an earlier header of the same name. performRequest applies
            // additionalHeaders first and the request's own headers second, so if both set
            // "Accept", the request's value wins.
            httpRequest.setHeader(key, headers.get(key));
        }
    }


    public static void setMultipartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {

        // 只有 MultiPartRequest 需要设置多段请求体
        if (!(request instanceof MultiPartRequest)) {
            return;
        }


        // A new entity is built on each call, and it is set on the request even when both upload
        // maps are empty.
        MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        MultiPartRequest mcRequest = (MultiPartRequest) request;

        // File parts are added before string parts, each group in its map's iteration order.
        // FileBody reads the file when the entity is written, not at this point.
        for (Map.Entry<String, File> entry : mcRequest.getFileUploads().entrySet()) {

            if (LogSwitch.isLogOn) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
            FileBody fb = new FileBody(entry.getValue());
            params.addPart(entry.getKey(), fb);
        }

        for (Map.Entry<String, String> entry : mcRequest.getStringUploads().entrySet()) {

            if (LogSwitch.isLogOn) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }

            // If building one string part fails, the error is swallowed and only that field is
            // left out; the other parts are still sent.
            try {
                StringBody stringBody = new StringBody(entry.getValue());
                params.addPart(entry.getKey(), stringBody);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        httpRequest.setEntity(params);
    }

    /**
     * 设置自定义HttpsClient
     */
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Steps run in this order: build the request, add headers, call the prepareRequest hook,
        // then set timeouts. Timeout values a subclass puts into the params in prepareRequest are
        // overwritten below.
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        prepareRequest(httpRequest);

        final HttpParams httpParams = httpRequest.getParams();
        // For example, a Volley timeout of 2500 ms gives a 5000 ms connect limit and a 2500 ms
        // read limit.
        int timeoutMs = request.getTimeoutMs();
        //连接超时固定5秒，Socket 超时取请求的超时时间
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        HttpClient httpClient = null;

        // A new registry, connection manager and client are created for every call, so connections
        // are not reused across requests. Plain http uses port 80 and https uses 443.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", new PlainSocketFactory(), 80));
        registry.register(new Scheme("https", SelfSignedCertsSSLSocketFactory.getSocketFactory(), 443));
        // The same params object, the request's own params, configures both the manager and the
        // client.
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
        //创建自定义 HttpClient
        httpClient =
                new DefaultHttpClient(ccm, httpParams);
        return executeOnce(httpClient, ccm, httpRequest);
    }

    /**
     * Runs the request on a client that serves it only: the client's connections are shut down
     * once the reply's body has been read (Volley consumes it), or at once when there is none.
     */
    public static HttpResponse executeOnce(HttpClient httpClient, final ClientConnectionManager ccm,
            HttpUriRequest httpRequest) throws IOException {
        final HttpResponse response;
        try {
            response = httpClient.execute(httpRequest);
        } catch (IOException e) {
            // On an IOException the manager is shut down before the exception is rethrown.
            ccm.shutdown();
            throw e;
        }
        // A response without an entity has no body for anyone to consume, so the connections are
        // closed right away.
        if (response.getEntity() == null) {
            ccm.shutdown();
        } else {
            // The wrapper passes everything to the original entity. Shutdown happens only when the
            // caller calls consumeContent, and the finally block runs it even if reading the rest
            // of the body fails.
            response.setEntity(new HttpEntityWrapper(response.getEntity()) {
                @Override
                public void consumeContent() throws IOException {
                    try {
                        super.consumeContent();
                    } finally {
                        ccm.shutdown();
                    }
                }
            });
        }
        return response;
    }

    /**
     * Empty by default. It is called after all headers are set, so an override sees the final
     * header set and can change it.
     */
    public void prepareRequest(HttpUriRequest httpRequest) {

    }

}
