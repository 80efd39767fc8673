/*
 * Lets a SimpleAdapter show Bitmap values: its ViewBinder puts a Bitmap into an ImageView itself
 * and leaves every other pair to SimpleAdapter's own binding.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** A SimpleAdapter that also binds a Bitmap value (such as "Pictures") to an ImageView. */
public class SimpleAdapterExtended extends SimpleAdapter {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SimpleAdapterExtended(Context context, List<Map> data, int resource, String[] from, int[] to) {
		super(context, (List) data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object value, String text) {
				if (view instanceof ImageView && value instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) value);
					return true;
				}
				// Returning false makes SimpleAdapter bind the value the default way, such as text
				// into a TextView.
				return false;
			}
		});
	}
}
