package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The services needed near the user, filtered by text. */
public class ServicesNeededListAdapter extends MarketListAdapter {

	public ServicesNeededListAdapter(Activity activity, List<FeedItem> feedItems) {
		super(activity, feedItems);
	}
}
