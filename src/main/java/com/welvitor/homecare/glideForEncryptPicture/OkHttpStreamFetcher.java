package com.welvitor.homecare.glideForEncryptPicture;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide data fetcher that downloads a GlideUrl with a given OkHttp client and hands the body back
 * as an input stream. loadData makes a blocking call and records the response, its body and the
 * stream in fields, and cleanup closes whichever of them were set.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    public final OkHttpClient client;
    public final GlideUrl url;
    public InputStream stream;
    public ResponseBody responseBody;
    public Response response;
    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override public void cleanup() {

        // A failure closing the stream is ignored so the response and body are still closed after
        // it.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ebio) {

        }
        if (response != null) {
            response.close();
        }
        if (responseBody != null) {
            responseBody.close();
        }

    }

    @Override public String getId() {
        return url.getCacheKey();
    }

    @Override public void cancel() {
    }

    @Override public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

        // Every header on the GlideUrl is copied to the request; addHeader keeps repeated names
        // instead of replacing them.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        Request request = requestBuilder.build();

        // The response and body are stored before the status check so cleanup can still close them
        // when the IOException below is thrown.
        response = client.newCall(request).execute();
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // OkHttp reports -1 here when the length is unknown; the value is passed along with the
        // body stream.
        long contentLength = responseBody.contentLength();
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }
}
