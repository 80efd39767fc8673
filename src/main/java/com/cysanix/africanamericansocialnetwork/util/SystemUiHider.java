package com.cysanix.africanamericansocialnetwork.util;

import android.view.View;

/**
 * Hides the system bars over a full-screen view. The flags say which: FLAG_FULLSCREEN hides the
 * status bar, FLAG_HIDE_NAVIGATION the navigation bar; they come back when the user touches the screen.
 */
public class SystemUiHider {
	public static final int FLAG_FULLSCREEN = 2;
	public static final int FLAG_HIDE_NAVIGATION = 4;

	private final View anchorView;
	private final int flags;

	public SystemUiHider(View anchorView, int flags) {
		this.anchorView = anchorView;
		this.flags = flags;
	}

	public void hide() {
		int visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		if ((flags & FLAG_FULLSCREEN) != 0) {
			visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
			visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		anchorView.setSystemUiVisibility(visibility);
	}
}
