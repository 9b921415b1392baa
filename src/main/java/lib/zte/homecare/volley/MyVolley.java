/*
 * Holds one Volley RequestQueue and one ImageLoader for the app behind a static instance.
 * initInstance must run before getInstance returns anything but null. The queue is built on first
 * use over an SSL HTTP stack, and the image loader shares that queue with an in-memory bitmap
 * cache. Requests are tagged so that cancelPendingRequests can cancel them by tag.
 */
package lib.zte.homecare.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.homecare.logging.HomecareLog;
import lib.zte.homecare.ssl.SslHttpStack;
import lib.zte.homecare.utils.LruBitmapCache;

public class MyVolley
{
	public static final String TAG = "MyVolley";
	
	public static MyVolley instance;
	
	public RequestQueue requestQueue;
	
	public LruBitmapCache cache;
	
	public ImageLoader imageLoader;
	
	public Context context;
	
	public MyVolley(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns null until initInstance has run.
	 */
	public static MyVolley getInstance()
	{
		return instance;
	}
	
	/**
	 * Later calls keep the first Context.
	 */
	public static void initInstance(Context context)
	{
		if (instance == null)
		{
			instance = new MyVolley(context);
		}
	}
	
	public RequestQueue getRequestQueue()
	{
		if (this.requestQueue == null)
		{
			this.requestQueue = Volley.newRequestQueue(this.context, new SslHttpStack(true));
		}
		return this.requestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag)
	{
		if (HomecareLog.isLogcatEnabled())
		{
			LogUtils.logd("http request", req.getUrl());
		}
		// A null or empty tag falls back to TAG, so such requests are cancelled by
		// cancelPendingRequests(TAG).
		req.setTag((TextUtils.isEmpty(tag) ? TAG : tag));
		getRequestQueue().add(req);
	}
	
	/**
	 * Unlike the tagged overload, this one does not log the URL.
	 */
	public <T> void addToRequestQueue(Request<T> req)
	{
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
	
	public void cancelPendingRequests(Object tag)
	{
		// If the queue was never created, there is nothing to cancel.
		if (requestQueue != null)
		{
			requestQueue.cancelAll(tag);
		}
	}
	
	/**
	 * Null until getImageLoader has run once.
	 */
	public LruBitmapCache getCache()
	{
		return cache;
	}
	
	public ImageLoader getImageLoader()
	{
		// Called for its side effect: it makes sure requestQueue exists before the loader captures
		// it.
		getRequestQueue();
		if (imageLoader == null)
		{
			this.cache = new LruBitmapCache();
			this.imageLoader = new ImageLoader(this.requestQueue, cache);
		}
		return this.imageLoader;
	}
}
