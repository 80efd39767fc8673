package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.africanamericansocialnetwork.EditCommunityWall;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/**
 * The user's own posts on one community's wall, as FeedListAdapter shows them, each with an Edit
 * button that opens EditCommunityWall for its post.
 */
public class FeedMyCommunityListAdapter extends FeedListAdapter {

	protected String Community_ID;

	public FeedMyCommunityListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems,
			String Community_ID) {
		super(activity, template, User_ID, feedItems);
		this.Community_ID = Community_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final FeedItem item = (FeedItem) getItem(position);
		View edit = convertView.findViewById(R.id.btn_edit);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, EditCommunityWall.class)
						.putExtra("EditID", "" + item.getId())
						.putExtra("barTitle", "Edit Post")
						.putExtra("PostModule", template));
			}
		});
		return convertView;
	}
}
