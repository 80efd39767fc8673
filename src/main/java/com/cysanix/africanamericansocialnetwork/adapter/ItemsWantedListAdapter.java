package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The items wanted near the user, filtered by text. */
public class ItemsWantedListAdapter extends MarketListAdapter {

	public ItemsWantedListAdapter(Activity activity, List<FeedItem> feedItems) {
		super(activity, feedItems);
	}
}
