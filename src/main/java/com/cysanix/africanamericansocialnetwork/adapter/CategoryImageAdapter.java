/*
 * Fetches the category table once in the constructor and keeps it as three parallel arrays indexed
 * by grid position: keys from the first column, namekeys from NAME and pictures from PICTURE.
 * getView shows a cell's picture and name, and its list-all control opens BusinessListing for the
 * whole category.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.BusinessListing;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.MyUtilities;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The grid of business categories (picture and name), loaded from the backend when it is made,
 * so it is made off the UI thread. keys and namekeys hold each cell's category id and name.
 */
public class CategoryImageAdapter extends BaseAdapter {

	/**
	 * These start empty, so a fetch that fails before the arrays are sized leaves a grid of zero
	 * cells.
	 */
	public Integer[] keys = new Integer[0];
	public String[] namekeys = new String[0];
	private String[] pictures = new String[0];
	private Activity activity;
	private ImageLoader imageLoader;

	public CategoryImageAdapter(Activity activity) {
		this.activity = activity;
		this.imageLoader = new ImageLoader(activity);
		try {
			JSONObject j = new MyUtilities().getJsonHttpData(Globals.webservice_url_ipwet + "Android.cfc",
					"wsdl&method=getCategories");
			JSONArray columns = j.getJSONArray("COLUMNS");
			JSONArray data = j.getJSONArray("DATA");
			// Both indexes default to 0, so a missing NAME or PICTURE column reads the first
			// column instead.
			int name = 0, picture = 0;
			for (int k = 0; k < columns.length(); k++) {
				if (columns.getString(k).equals("NAME")) name = k;
				if (columns.getString(k).equals("PICTURE")) picture = k;
			}
			keys = new Integer[data.length()];
			namekeys = new String[data.length()];
			pictures = new String[data.length()];
			for (int i = 0; i < data.length(); i++) {
				// The id is always read from column 0, whatever COLUMNS lists.
				keys[i] = data.getJSONArray(i).getInt(0);
				namekeys[i] = data.getJSONArray(i).getString(name);
				pictures[i] = data.getJSONArray(i).getString(picture);
			}
		} catch (Exception e) {
			Log.e("CategoryImageAdapter", "" + e);
		}
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	@Override
	public Object getItem(int position) {
		return namekeys[position];
	}

	@Override
	public long getItemId(int position) {
		// The category id itself serves as the item id.
		return keys[position];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.category_grid_item, parent, false);
		}
		// clear10 is shown until the picture arrives.
		imageLoader.DisplayImage(pictures[position], R.drawable.clear10, (ImageView) convertView.findViewById(R.id.categoryImage));
		((TextView) convertView.findViewById(R.id.categoryName)).setText(namekeys[position]);
		// the whole category's listing
		convertView.findViewById(R.id.categoryListAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sub-category name repeats the category name, csubid is empty, and ids go as
				// text, so key 7 is sent as cid 7.
				activity.startActivity(new Intent(activity, BusinessListing.class).putExtra("tabname", "Businesses")
						.putExtra("cid", "" + keys[position]).putExtra("cname", namekeys[position])
						.putExtra("csubname", namekeys[position]).putExtra("csubid", ""));
			}
		});
		return convertView;
	}
}
