package com.cysanix.africanamericansocialnetwork.other;

import android.content.Context;

/** Chat helpers bound to a context; the chat screens create one. */
public class Utils {

	private final Context context;

	public Utils(Context context) {
		this.context = context;
	}
}
