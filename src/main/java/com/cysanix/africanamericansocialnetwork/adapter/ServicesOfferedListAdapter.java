package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The services offered near the user, filtered by text. */
public class ServicesOfferedListAdapter extends MarketListAdapter {

	public ServicesOfferedListAdapter(Activity activity, List<FeedItem> feedItems) {
		super(activity, feedItems);
	}
}
