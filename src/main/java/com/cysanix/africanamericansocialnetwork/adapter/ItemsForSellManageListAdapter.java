package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The user's own items for sell: a row opens EditItemsAndServices for that post. */
public class ItemsForSellManageListAdapter extends MarketListAdapter {

	public ItemsForSellManageListAdapter(Activity activity, String User_ID, List<FeedItem> feedItems) {
		super(activity, feedItems);
		postModule = "ItemsForSell";
		barTitle = "Edit Items For Sell";
	}
}
