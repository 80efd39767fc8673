/*
 * Shows the posts of a wall as rows and supports text search over them. The adapter reads from the
 * caller's list until a filter publishes a result, then from the filtered list; an empty search
 * sets it back to the caller's list. getView fills a row from a FeedItem: name, time, text, link,
 * a counts line that depends on the template, the writer's photo through Picasso and the post's
 * picture through the app's Volley image loader. Empty text fields and missing pictures are hidden
 * rather than left blank. Subclasses call super.getView and then add their own buttons to the row
 * it returns.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.FeedImageView;
import com.cysanix.africanamericansocialnetwork.MainActivity;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of a wall, template "SocialWall" (with comment and like counts) or "TradeWall" (with
 * the distance): writer, time, text, link and picture. The filter keeps the posts whose writer or
 * text holds the search text.
 */
public class FeedListAdapter extends BaseAdapter implements Filterable {
	protected Activity activity;
	protected String template;
	protected String User_ID;
	private List<FeedItem> feedItems;
	/**
	 * Null while no search is in force. Otherwise it holds the matches of the last search, a
	 * separate list that later changes to the caller's list do not touch.
	 */
	private List<FeedItem> shownItems;

	public FeedListAdapter(Activity activity, String template, String User_ID, List<FeedItem> feedItems) {
		this.activity = activity;
		this.template = template;
		this.User_ID = User_ID;
		this.feedItems = feedItems;
	}

	/**
	 * Used where no user ID is needed; User_ID becomes an empty string.
	 */
	public FeedListAdapter(Activity activity, String template, List<FeedItem> feedItems) {
		this(activity, template, "", feedItems);
	}

	// the caller's list, which it fills later, unless a filter is in force
	private List<FeedItem> items() {
		return shownItems != null ? shownItems : feedItems;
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.feed_item, parent, false);
		FeedItem item = items().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.timestamp)).setText(item.getTimeStamp());
		show((TextView) convertView.findViewById(R.id.txtStatusMsg), item.getStatus());
		show((TextView) convertView.findViewById(R.id.txtUrl), item.getUrl());
		// On SocialWall with 3 comments and 5 likes, the line reads "3 Comments   5 Likes". On
		// TradeWall it is the distance, or it is hidden when the post has none. Any other template
		// hides it.
		show((TextView) convertView.findViewById(R.id.feed_counts), "TradeWall".equals(template)
				? (item.getMiles() == null ? null : item.getMiles() + " miles")
				: ("SocialWall".equals(template) ? item.getComments() + " Comments   " + item.getLikes() + " Likes" : null));
		// a social wall post's counts open its details, where it is commented, liked and shared
		final int id = item.getId();
		// The listener is set or cleared on every bind, since a recycled row would otherwise keep
		// the previous post's listener. It is set only when the host is MainActivity.
		convertView.findViewById(R.id.feed_counts).setOnClickListener("SocialWall".equals(template) && activity instanceof MainActivity
				? new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity) activity).callSocialWallDetails("Social Wall", "" + id);
					}
				} : null);
		ImageView profilePic = (ImageView) convertView.findViewById(R.id.profilePic);
		// Only a URL longer than six characters is loaded. Otherwise the pending load for this
		// recycled view is cancelled so the placeholder stays.
		if (item.getProfilePic() != null && item.getProfilePic().length() > 6) {
			Picasso.with(activity).load(item.getProfilePic()).into(profilePic);
		} else {
			Picasso.with(activity).cancelRequest(profilePic);
			profilePic.setImageResource(R.drawable.smallcircle_orange);
		}
		FeedImageView feedImageView = (FeedImageView) convertView.findViewById(R.id.feedImage1);
		// The picture view is shown or hidden on every bind, so a recycled row never keeps another
		// post's picture visible.
		if (item.getImge() != null && item.getImge().length() > 6) {
			feedImageView.setImageUrl(item.getImge(), AppController.getInstance().getImageLoader());
			feedImageView.setVisibility(View.VISIBLE);
		} else {
			feedImageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Hides the view when the text is null or only whitespace, so a post without a link or text
	 * leaves no empty gap.
	 */
	static void show(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text == null || text.trim().length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty search returns results with no values. publishResults turns these into
				// a null shownItems, and so into the full list.
				if (constraint == null || constraint.length() == 0) {
					return results;
				}
				String text = constraint.toString().toUpperCase();
				List<FeedItem> found = new ArrayList<FeedItem>();
				// Walks a copy of the caller's list taken when filtering starts. Prefixing with ""
				// turns a null name or text into "null" instead of failing. The match ignores
				// case, so searching "bob" finds "Bob Smith".
				for (FeedItem item : new ArrayList<FeedItem>(feedItems)) {
					if (("" + item.getName()).toUpperCase().contains(text) || ("" + item.getStatus()).toUpperCase().contains(text)) {
						found.add(item);
					}
				}
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A new Filter object is made on each getFilter call, but every one writes the
				// same shownItems field.
				shownItems = (List<FeedItem>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
