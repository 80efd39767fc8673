/*
 * A GridView whose expanded flag switches measuring to an almost unbounded height so that all rows
 * are laid out. It then pins its layout height to that measured size.
 */
package com.cysanix.africanamericansocialnetwork.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, when expanded, measures all its rows, so that it can sit inside a ScrollView. */
public class GridViewScrollable extends GridView {

	private boolean expanded = false;

	public GridViewScrollable(Context context) {
		super(context);
	}

	public GridViewScrollable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewScrollable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The flag takes effect on the next measure pass.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// MeasureSpec keeps its mode in the top two bits, so the size must fit the lower 30;
			// Integer.MAX_VALUE >> 2 is the largest bound that fits.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			// This needs layout params, so the view must be in a parent. Storing the height keeps
			// later layouts at the full measured size.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
