/*
 * Shows a remote bitmap. setImageUrl cancels any earlier request, blanks the view and asks the
 * given ImageLoader for the new picture; the listener then shows the bitmap and notifies the
 * optional observer.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** An ImageView that loads a post's picture from a URL through Volley's ImageLoader and tells its observer how that went. */
public class FeedImageView extends ImageView {

	public interface ResponseObserver {
		public void onError();

		public void onSuccess();
	}

	private ResponseObserver mObserver;
	private ImageLoader.ImageContainer mContainer;

	public FeedImageView(Context context) {
		super(context);
	}

	public FeedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResponseObserver(ResponseObserver observer) {
		mObserver = observer;
	}

	public void setImageUrl(String url, ImageLoader imageLoader) {
		// A view reused for another post must not receive the older request's picture.
		if (mContainer != null) {
			mContainer.cancelRequest();
		}
		setImageBitmap(null);
		mContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley may call here at once with no bitmap while the download runs; that call
				// is skipped, and the call carrying the bitmap follows.
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
					if (mObserver != null) {
						mObserver.onSuccess();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The observer is optional; without one, errors pass silently.
				if (mObserver != null) {
					mObserver.onError();
				}
			}
		});
	}
}
