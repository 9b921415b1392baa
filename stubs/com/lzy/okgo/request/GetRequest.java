// Stand-in for the OkGo HTTP library: a GET request (URL and headers).
package com.lzy.okgo.request;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only the URL and headers, unlike OkGo's GetRequest, which also executes.
 */
public class GetRequest<T> implements Serializable {
    private final String url;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
