/*
 * Holds one lazily built Volley request queue backed by SslHttpStack, plus an image loader with an
 * LRU bitmap cache on top of it. Queued requests are tagged so they can be cancelled as a group.
 */
package com.welvitor.homecare.utils.volley;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvitor.homecare.AppApplication;
import lib.zte.homecare.utils.LruBitmapCache;
import com.welvitor.homecare.utils.ssl.SslHttpStack;

public class MyVolley {
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private LruBitmapCache cache;
    public static final String TAG = MyVolley.class.getSimpleName();

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppApplication.getAppContext(), new SslHttpStack(true));
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: the loader below reads the requestQueue field directly, and
        // that field must not be null.
        getRequestQueue();
        if (imageLoader == null) {
            cache = new LruBitmapCache();
            imageLoader = new ImageLoader(requestQueue, cache);
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels such
        // requests.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);

        getRequestQueue().add(request);
    }
    
    public void cancelPendingRequests(Object tag) {
        // Does nothing before the queue exists, since there is then nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

	/**
	 * Null until getImageLoader has been called.
	 */
	public LruBitmapCache getCache() {
		return cache;
	}
}
