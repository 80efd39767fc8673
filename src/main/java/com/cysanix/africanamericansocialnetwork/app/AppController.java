/*
 * Holds app-wide singletons, each created on first use: the analytics tracker, the Volley request
 * queue and an image loader built on that queue. mInstance is set in onCreate, so getInstance
 * returns null until the application has been created.
 */
package com.cysanix.africanamericansocialnetwork.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: one analytics tracker, one Volley request queue and one image loader for
 * every screen.
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private static AppController mInstance;

	private Tracker mTracker;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public synchronized Tracker getDefaultTracker() {
		// Synchronized, so concurrent first calls create only one tracker.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
		}
		return mTracker;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built on the application context, so the queue outlives any activity that uses it.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// LruCache counts entries by default, so up to 50 bitmaps are kept and the least
			// recently used one is dropped first.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Every request gets the same tag, so all pending requests can be cancelled together with
		// cancelAll(TAG).
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
}
