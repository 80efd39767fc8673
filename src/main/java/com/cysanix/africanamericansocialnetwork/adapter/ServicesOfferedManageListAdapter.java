package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The user's own services offered: a row opens EditItemsAndServices for that post. */
public class ServicesOfferedManageListAdapter extends MarketListAdapter {

	public ServicesOfferedManageListAdapter(Activity activity, String User_ID, List<FeedItem> feedItems) {
		super(activity, feedItems);
		postModule = "ServicesOffered";
		barTitle = "Edit Services Offered";
	}
}
