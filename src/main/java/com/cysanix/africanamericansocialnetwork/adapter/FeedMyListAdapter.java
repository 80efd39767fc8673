/*
 * Adds an Edit button to each of the parent's rows. A tap opens the screen held in editScreen with
 * the post's ID, the bar title "Edit Post" and the wall's template.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.africanamericansocialnetwork.EditTradeSocialWall;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/**
 * The user's own posts of a wall, template "SocialWall" or "TradeWall", as FeedListAdapter shows
 * them, each with an Edit button that opens the wall's edit screen (EditTradeSocialWall) for its post.
 */
public class FeedMyListAdapter extends FeedListAdapter {

	/**
	 * The activity the Edit button opens. The public constructor uses EditTradeSocialWall, and
	 * subclasses pass their own; FeedMyCommunityListAdapter, for example, passes
	 * EditCommunityWall.
	 */
	private final Class<?> editScreen;

	public FeedMyListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems) {
		this(activity, template, User_ID, feedItems, EditTradeSocialWall.class);
	}

	protected FeedMyListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems,
			Class<?> editScreen) {
		super(activity, template, User_ID, feedItems);
		this.editScreen = editScreen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final FeedItem item = (FeedItem) getItem(position);
		View edit = convertView.findViewById(R.id.btn_edit);
		// Made visible on each bind. The listener captures this row's item, so a recycled row
		// opens the post it now shows.
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, editScreen)
						.putExtra("EditID", "" + item.getId())
						.putExtra("barTitle", "Edit Post")
						.putExtra("PostModule", template));
			}
		});
		return convertView;
	}
}
