package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.africanamericansocialnetwork.CommunityWallDetails;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/**
 * The posts of a community's wall, shown and filtered as FeedListAdapter shows a wall's posts; a
 * post's counts open its details in CommunityWallDetails.
 */
public class FeedCommunityListAdapter extends FeedListAdapter {

	public FeedCommunityListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems) {
		super(activity, template, User_ID, feedItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final FeedItem item = (FeedItem) getItem(position);
		convertView.findViewById(R.id.feed_counts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, CommunityWallDetails.class).putExtra("IDs", "" + item.getId()));
			}
		});
		return convertView;
	}
}
