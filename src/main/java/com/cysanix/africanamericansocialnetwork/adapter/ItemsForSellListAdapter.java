package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The items for sell near the user, filtered by text. */
public class ItemsForSellListAdapter extends MarketListAdapter {

	public ItemsForSellListAdapter(Activity activity, List<FeedItem> feedItems) {
		super(activity, feedItems);
	}
}
