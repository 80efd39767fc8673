/*
 * Downloads and decodes pictures on a thread pool shared by every ImageLoader, then hands each
 * bitmap back to the main thread for its ImageView. A weak, synchronized map keeps the latest URL
 * asked for each view, so a bitmap is shown only if its URL is still that view's latest.
 */
package com.cysanix.africanamericansocialnetwork.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shows a placeholder in an ImageView, then the picture at a URL, fetched off the UI thread. */
public class ImageLoader {

	/**
	 * Static, so at most four downloads run at once across all instances.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int placeholder, final ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setImageResource(placeholder);
		executor.submit(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On any failure bitmap is still null here, and the callback below then leaves the
				// placeholder in place.
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						// the view may have been given another URL meanwhile (recycled rows)
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
}
