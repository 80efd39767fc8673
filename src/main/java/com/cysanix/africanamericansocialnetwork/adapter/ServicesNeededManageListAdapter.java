package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The user's own services needed: a row opens EditItemsAndServices for that post. */
public class ServicesNeededManageListAdapter extends MarketListAdapter {

	public ServicesNeededManageListAdapter(Activity activity, String User_ID, List<FeedItem> feedItems) {
		super(activity, feedItems);
		postModule = "ServicesNeeded";
		barTitle = "Edit Services Needed";
	}
}
