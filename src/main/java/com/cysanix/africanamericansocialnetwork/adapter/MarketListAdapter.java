/*
 * Shows trade exchange posts as rows and filters them by text. feedItems is what the list shows
 * and allItems is the full list; both start as the caller's list. Each published filter result
 * replaces feedItems, and an empty search restores allItems. getView fills a row from a FeedItem.
 * Only when a subclass has set postModule does the row open EditItemsAndServices with the post's
 * ID, module and bar title. One Filter is made on first request and reused.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.EditItemsAndServices;
import com.cysanix.africanamericansocialnetwork.FeedImageView;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the trade exchange's lists: a post's photo, title, price, description, poster,
 * category and distance, filtered by text. The manage lists set postModule and barTitle: their
 * rows open EditItemsAndServices for the post.
 */
public class MarketListAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeedItem> feedItems;
	private List<FeedItem> allItems;
	private Filter filter;
	/**
	 * Package-private so the manage subclasses can set them in their constructors. A null
	 * postModule leaves rows without a tap action.
	 */
	String postModule, barTitle;

	public MarketListAdapter(Activity activity, List<FeedItem> feedItems) {
		this.activity = activity;
		this.feedItems = feedItems;
		this.allItems = feedItems;
	}

	@Override
	public int getCount() {
		return feedItems.size();
	}

	@Override
	public Object getItem(int location) {
		return feedItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is looked up once, on the first row.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_market, null);

		// The poster line reads, for example, "Ann - Tools - 12 miles"; a null field appears as
		// "null".
		final FeedItem item = feedItems.get(position);
		FeedImageView photo = (FeedImageView) convertView.findViewById(R.id.feedImage1);
		// Clears a recycled row's previous picture first, so a post whose image does not start
		// with "http" shows none instead of another post's.
		photo.setImageBitmap(null);
		if (item.getImge() != null && item.getImge().startsWith("http")) {
			photo.setImageUrl(item.getImge(), AppController.getInstance().getImageLoader());
		}
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.price)).setText("$" + item.getPrice());
		((TextView) convertView.findViewById(R.id.txtStatusMsg)).setText(item.getStatus());
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName() + " - " + item.getCategory() + " - "
				+ item.getMiles() + " miles");

		if (postModule != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, EditItemsAndServices.class)
							.putExtra("EditID", "" + item.getId()).putExtra("PostModule", postModule)
							.putExtra("barTitle", barTitle));
				}
			});
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// Starts from the full list, so an empty or null search gives every post back.
					List<FeedItem> found = allItems;
					if (constraint != null && constraint.length() > 0) {
						String what = constraint.toString().toUpperCase();
						found = new ArrayList<FeedItem>();
						// A post matches when its title, text, category and poster, joined with
						// spaces and upper-cased, contain the upper-cased search. For example,
						// "drill" matches the title "Power Drill".
						for (FeedItem i : allItems) {
							if ((i.getTitle() + " " + i.getStatus() + " " + i.getCategory() + " " + i.getName())
									.toUpperCase().contains(what)) {
								found.add(i);
							}
						}
					}
					results.count = found.size();
					results.values = found;
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Swaps the shown list. allItems stays untouched, so the next search again
					// starts from every post.
					feedItems = (List<FeedItem>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
