/*
 * Shows communities as rows and filters them by text. Until a search is published, the adapter
 * reads the caller's list; afterwards it reads the matches. An empty search sets the matches back
 * to null, so the caller's list shows again. getView loads the cover and the owner's photo through
 * Picasso, fills the texts and counts, and sets two taps. The owner's photo opens Profile, and the
 * row asks MainActivity to show the community's details with its ID, owner ID and title.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.MainActivity;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The communities list: cover, title, tagline, members, views and the owner. A row opens the
 * community's details, the owner's photo the owner's profile. The filter keeps the communities whose
 * title, tagline, description, keywords or owner hold the search text.
 */
public class MyCommunitiesListAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	private List<MyCommunities> msgItems;
	/**
	 * Null while no search is in force; otherwise it holds the matches of the last search.
	 */
	private List<MyCommunities> shownItems;
	private String User_ID;

	public MyCommunitiesListAdapter(Activity activity, List<MyCommunities> msgItems, String User_ID) {
		this.activity = activity;
		this.msgItems = msgItems;
		this.User_ID = User_ID;
	}

	// the caller's list, which it fills later, unless a filter is in force
	private List<MyCommunities> items() {
		return shownItems != null ? shownItems : msgItems;
	}

	@Override
	public int getCount() {
		return items().size();
	}

	@Override
	public Object getItem(int location) {
		return items().get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_row_communities, parent, false);
		final MyCommunities m = items().get(position);
		ImageView thumbnail_community = (ImageView) convertView.findViewById(R.id.thumbnail_community);
		ImageView profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
		// The cover is always requested, with "?type=large" appended to whatever URL the item
		// holds.
		Picasso.with(activity).load(m.getThumbnailUrl() + "?type=large").into(thumbnail_community);
		// The owner's photo is loaded only for a URL longer than six characters. Otherwise the
		// recycled view's pending load is cancelled and the placeholder shown.
		if (m.getProfilePic() != null && m.getProfilePic().length() > 6) {
			Picasso.with(activity).load(m.getProfilePic() + "?type=large").into(profile_photo);
		} else {
			Picasso.with(activity).cancelRequest(profile_photo);
			profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		((TextView) convertView.findViewById(R.id.community_title)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.community_tagline)).setText(m.getTagLine());
		((TextView) convertView.findViewById(R.id.community_profile_name)).setText(m.getScreenName());
		((TextView) convertView.findViewById(R.id.community_product_count)).setText(m.getProductCountId() + " Members");
		((TextView) convertView.findViewById(R.id.community_views)).setText(m.getCommunityViews() + " views");
		// Both listeners are replaced on every bind, so a recycled row acts on the community it
		// now shows.
		profile_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, Profile.class)
						.putExtra("ReceiverID", "" + m.getUserId())
						.putExtra("Receiver", "" + m.getScreenName())
						.putExtra("ReceiverPhoto", "" + m.getProfilePic()));
			}
		});
		// The cast requires the host activity to be MainActivity; any other host fails on the
		// first tap.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) activity).callCommunityDetails("" + m.getCommunityId(), "" + m.getUserId(), m.getTitle());
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty search publishes null values, which restores the caller's list.
				if (constraint == null || constraint.length() == 0) {
					return results;
				}
				String text = constraint.toString().toUpperCase();
				List<MyCommunities> found = new ArrayList<MyCommunities>();
				// The loop walks a copy of the caller's list taken when filtering starts.
				for (MyCommunities m : new ArrayList<MyCommunities>(msgItems)) {
					// Title, tagline, description, keywords and owner are joined with spaces and
					// compared upper-cased, so "jazz" matches a tagline "Jazz lovers". A null
					// field becomes the text "null".
					if ((m.getTitle() + " " + m.getTagLine() + " " + m.getDescription() + " " + m.getKeywords() + " "
							+ m.getScreenName()).toUpperCase().contains(text)) {
						found.add(m);
					}
				}
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				shownItems = (List<MyCommunities>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
