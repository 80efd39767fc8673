/*
 * Shows the caller's stores in recycled list_row_stores rows and narrows them with a text filter.
 * Two list references share the work: mStringFilterList keeps the full list the adapter was built
 * with, and msgItems is what getCount, getItem and getView read and what each filter result
 * replaces. The Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread, which swaps msgItems and refreshes. A row tap hands the store id and title to
 * MainActivity, so the adapter must be hosted by that activity.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.MainActivity;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.model.MyStores;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The open stores (list_row_stores): picture, name, tagline, owner, item count and views. A row
 * opens the store's details; the filter keeps the stores whose name, tagline, description,
 * keywords or owner hold the text.
 */
public class MyStoresListAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Starts as the same list as mStringFilterList; after the first filter it is the result list.
	 */
	private List<MyStores> msgItems;
	/**
	 * The full list, never replaced, so clearing the filter text brings back every store.
	 */
	private List<MyStores> mStringFilterList;
	private ValueFilter valueFilter;
	private String User_ID;

	public MyStoresListAdapter(Activity activity, List<MyStores> msgItems, String User_ID) {
		this.activity = activity;
		this.msgItems = msgItems;
		this.mStringFilterList = msgItems;
		this.User_ID = User_ID;
	}

	@Override
	public int getCount() {
		return msgItems.size();
	}

	@Override
	public Object getItem(int location) {
		return msgItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_stores, null);

		final MyStores m = msgItems.get(position);
		ImageView thumbnail_store = (ImageView) convertView.findViewById(R.id.thumbnail_store);
		ImageView profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
		// The store picture always loads, with ?type=large appended; Picasso's into replaces any
		// earlier request for the recycled view.
		Picasso.with(activity).load(m.getThumbnailUrl() + "?type=large").into(thumbnail_store);
		// A missing profile link, or one of six characters or fewer, cancels any pending load and
		// shows the orange circle instead.
		if (m.getProfilePic() != null && m.getProfilePic().length() > 6) {
			Picasso.with(activity).load(m.getProfilePic() + "?type=large").into(profile_photo);
		} else {
			Picasso.with(activity).cancelRequest(profile_photo);
			profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		((TextView) convertView.findViewById(R.id.store_title)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.store_tagline)).setText(m.getTagLine());
		((TextView) convertView.findViewById(R.id.store_profile_name)).setText(m.getScreenName());
		((TextView) convertView.findViewById(R.id.store_product_count)).setText(m.getProductCountId() + " Items");
		((TextView) convertView.findViewById(R.id.store_views)).setText(m.getStoreViews() + " views");

		// Rebound on every getView so a recycled row opens its current store; the cast throws if
		// the activity is not a MainActivity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) activity).callStoreDetails("" + m.getStoreId(), "" + m.getTitle());
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once, so every getFilter call returns the same filter.
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint yields the full list unfiltered.
			if (constraint != null && constraint.length() > 0) {
				String text = constraint.toString().toUpperCase();
				ArrayList<MyStores> filterList = new ArrayList<MyStores>();
				for (MyStores s : mStringFilterList) {
					// The five fields are joined by newlines and upper-cased like the query, so
					// matching ignores case and cannot span two fields. For example, the query
					// "food" becomes "FOOD" and matches a store titled "Soul Food".
					if ((s.getTitle() + "\n" + s.getTagLine() + "\n" + s.getDescription() + "\n" + s.getKeywords() + "\n"
							+ s.getScreenName()).toUpperCase().contains(text)) {
						filterList.add(s);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = mStringFilterList.size();
				results.values = mStringFilterList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The cast holds because both branches of performFiltering store a List<MyStores>.
			msgItems = (List<MyStores>) results.values;
			notifyDataSetChanged();
		}
	}
}
