/*
 * Adapts a list of Continent groups, each holding a Country list, for an ExpandableListView: a
 * group row shows the Continent's name, and a child row shows the Country's name over its
 * category. The helper getters let a caller read a tapped child's tab, category and subcategory by
 * position, without casting. For children of the Deals and Events tabs, the category line is its
 * own link to the listing for the whole category. Other tabs leave that line inert, so taps fall
 * through to the child row.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.Continent;
import com.cysanix.africanamericansocialnetwork.Country;
import com.cysanix.africanamericansocialnetwork.DealsListing;
import com.cysanix.africanamericansocialnetwork.EventsListing;

import java.util.ArrayList;

/** The search lists: the tabs as groups, their subcategories (with the category) as children. */
public class SearchMyListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<Continent> continentList;

	public SearchMyListAdapter(Context context, ArrayList<Continent> continentList) {
		this.context = context;
		this.continentList = continentList;
	}

	@Override
	public int getGroupCount() {
		return continentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of its Country list, so every Continent must hold a
		// non-null list.
		return continentList.get(groupPosition).getCountryList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return continentList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return continentList.get(groupPosition).getCountryList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Each helper casts the child at that group and child position to Country and returns one of
	 * its fields.
	 */
	public String getTabName(int groupPosition, int childPosition) {
		return ((Country) getChild(groupPosition, childPosition)).getTabName();
	}

	public String getCategoryID(int groupPosition, int childPosition) {
		return ((Country) getChild(groupPosition, childPosition)).getCategoryID();
	}

	public String getCategoryName(int groupPosition, int childPosition) {
		return ((Country) getChild(groupPosition, childPosition)).getCategory();
	}

	public String getSubCategoryID(int groupPosition, int childPosition) {
		return ((Country) getChild(groupPosition, childPosition)).getSubCategoryID();
	}

	/**
	 * The child's own name is the subcategory name.
	 */
	public String getSubCategoryName(int groupPosition, int childPosition) {
		return ((Country) getChild(groupPosition, childPosition)).getName();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(continentList.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// simple_expandable_list_item_2 has two lines: text1 for the subcategory and text2 for
			// its category.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		Country country = (Country) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(country.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(country.getCategory());
		// A deal or event row's category line opens that whole category's listing screen.
		final Class<?> listing = "Deals".equals(country.getTabName()) ? DealsListing.class
				: "Events".equals(country.getTabName()) ? EventsListing.class : null;
		// A final copy lets the anonymous listener read this row's child.
		final Country c = country;
		// Setting a null listener for other tabs clears one left behind by a recycled Deals or
		// Events row.
		convertView.findViewById(android.R.id.text2).setOnClickListener(listing == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, an Events child in category "Music" starts EventsListing with cid,
				// cname and csubname "Music" and an empty csubid, so no subcategory is chosen.
				context.startActivity(new Intent(context, listing).putExtra("tabname", c.getTabName())
						.putExtra("cid", c.getCategoryID()).putExtra("cname", c.getCategory())
						.putExtra("csubname", c.getCategory()).putExtra("csubid", ""));
			}
		});
		// setOnClickListener makes a view clickable even with a null listener, so clickable is set
		// afterwards to match. Without this, a non-listing category line would consume taps meant
		// for the row.
		convertView.findViewById(android.R.id.text2).setClickable(listing != null);
		return convertView;
	}
}
