package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/** The posts of a community's wall, shown and filtered as FeedListAdapter shows a wall's posts. */
public class FeedCommunityListAdapter extends FeedListAdapter {

	public FeedCommunityListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems) {
		super(activity, template, User_ID, feedItems);
	}
}
