/*
 * Lists the owner's items of one tab, and each row shows a picture, a title, an address and two
 * buttons. Both buttons pick the screen for the tab through screenOfTab. Edit opens the tab's edit
 * screen with tabname and the item's id as text, and Add opens its post screen with no extras. For
 * a tab other than Businesses, Deals or Events, neither button does anything.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.EditBusiness;
import com.cysanix.africanamericansocialnetwork.EditDeal;
import com.cysanix.africanamericansocialnetwork.EditEvent;
import com.cysanix.africanamericansocialnetwork.PostBusiness;
import com.cysanix.africanamericansocialnetwork.PostDeal;
import com.cysanix.africanamericansocialnetwork.PostEvent;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;
import com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader;

import java.util.List;

/** The owner's own listings of a tab, each with a button to edit it and one to add a new one. */
public class BusinessesManageListAdapter extends BaseAdapter {

	private Activity activity;
	private String tabname;
	private List<BusinessesItem> bItems;
	private ImageLoader imageLoader;

	public BusinessesManageListAdapter(Activity activity, String tabname, List<BusinessesItem> bItems, String User_ID) {
		this.activity = activity;
		this.tabname = tabname;
		this.bItems = bItems;
		this.imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		return bItems.size();
	}

	@Override
	public Object getItem(int location) {
		return bItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return bItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_row_businesses_manage, parent, false);
		}
		// Final so that the click handlers below capture this row's item; the handlers are set
		// again on every call, so a recycled row's buttons act on the item now shown.
		final BusinessesItem b = bItems.get(position);
		imageLoader.DisplayImage(b.getImge(), R.drawable.clear10, (ImageView) convertView.findViewById(R.id.thumbnail));
		((TextView) convertView.findViewById(R.id.title)).setText(b.getTitle());
		((TextView) convertView.findViewById(R.id.address)).setText(b.getAddress() + "\n" + b.getCity() + ", "
				+ b.getState() + " " + b.getZip());

		convertView.findViewById(R.id.btn_edit_listing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> edit = screenOfTab(EditBusiness.class, EditDeal.class, EditEvent.class);
				if (edit != null) {
					// The id goes as a String extra, so an id of 42 arrives as the text 42.
					activity.startActivity(new Intent(activity, edit).putExtra("tabname", tabname).putExtra("id", "" + b.getId()));
				}
			}
		});
		convertView.findViewById(R.id.btn_add_listing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> post = screenOfTab(PostBusiness.class, PostDeal.class, PostEvent.class);
				if (post != null) {
					// The new listing starts blank because no id or tabname is passed.
					activity.startActivity(new Intent(activity, post));
				}
			}
		});
		return convertView;
	}

	/** The screen of this adapter's tab among the Businesses, Deals and Events ones; null for another tab. */
	private Class<?> screenOfTab(Class<?> businesses, Class<?> deals, Class<?> events) {
		// The names are exact and case-sensitive: Deals gives the second class, Events the third,
		// and anything else gives null.
		return tabname.equals("Businesses") ? businesses
				: tabname.equals("Deals") ? deals : tabname.equals("Events") ? events : null;
	}
}
