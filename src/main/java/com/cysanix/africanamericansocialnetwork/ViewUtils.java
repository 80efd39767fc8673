package com.cysanix.africanamericansocialnetwork;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes that depend on the screen. */
public class ViewUtils {

	/** The width of one grid cell, in dp. */
	private static final int COLUMN_WIDTH_DP = 160;

	private static ViewUtils instance;

	public static ViewUtils getInstance() {
		if (instance == null) {
			instance = new ViewUtils();
		}
		return instance;
	}

	/** How many cells of COLUMN_WIDTH_DP fit across the screen; at least 1. */
	public int getNoOfColumns(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.max(1, (int) (metrics.widthPixels / metrics.density) / COLUMN_WIDTH_DP);
	}
}
