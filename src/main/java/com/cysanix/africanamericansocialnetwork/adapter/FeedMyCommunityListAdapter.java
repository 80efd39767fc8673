package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;

import com.cysanix.africanamericansocialnetwork.EditCommunityWall;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/**
 * The user's own posts on one community's wall, as FeedMyListAdapter shows them, with an Edit
 * button that opens EditCommunityWall for its post.
 */
public class FeedMyCommunityListAdapter extends FeedMyListAdapter {

	public FeedMyCommunityListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems,
			String Community_ID) {
		super(activity, template, User_ID, feedItems, EditCommunityWall.class);
	}
}
