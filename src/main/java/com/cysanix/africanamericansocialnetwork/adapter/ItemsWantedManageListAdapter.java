package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The user's own items wanted: a row opens EditItemsAndServices for that post. */
public class ItemsWantedManageListAdapter extends MarketListAdapter {

	public ItemsWantedManageListAdapter(Activity activity, String User_ID, List<FeedItem> feedItems) {
		super(activity, feedItems);
		postModule = "ItemsWanted";
		barTitle = "Edit Items Wanted";
	}
}
