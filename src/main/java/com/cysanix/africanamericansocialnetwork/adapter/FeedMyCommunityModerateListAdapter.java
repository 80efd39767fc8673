/*
 * Lets a community's owner remove posts from its wall. Each row is the parent's row with its edit
 * button relabelled Delete. A tap sends a Delete request for that post's ID through the app's
 * Volley queue, and on a reply of "1" the post is removed from the list and the list redraws. Any
 * other reply, or an error, leaves the list as it was; errors are logged.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.List;

/**
 * Every post on one community's wall, for its owner, as FeedListAdapter shows them, each with a
 * Delete button: edit_community_wall_request.cfm with Action=Delete, then the post leaves the list.
 */
public class FeedMyCommunityModerateListAdapter extends FeedListAdapter {

	/**
	 * The same list object the parent shows, kept here because the parent's own reference is
	 * private.
	 */
	private List<FeedItem> feedItems;

	public FeedMyCommunityModerateListAdapter(Activity activity, String template, String User_ID,
			List<FeedItem> feedItems, String Community_ID) {
		super(activity, template, User_ID, feedItems);
		this.feedItems = feedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final FeedItem item = (FeedItem) getItem(position);
		// The layout's edit button is reused. Its label, visibility and listener are set on every
		// bind, so a recycled row deletes the post it now shows.
		Button delete = (Button) convertView.findViewById(R.id.btn_edit);
		delete.setText("Delete");
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteItem(item);
			}
		});
		return convertView;
	}

	public void deleteItem(final FeedItem item) {
		String urlstring = Globals.webservice_url + "edit_community_wall_request.cfm?UserID=" + User_ID
				+ "&Action=Delete&EditID=" + item.getId();
		StringRequest strReq = new StringRequest(Request.Method.GET, urlstring, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response.trim().equals("1")) {
					feedItems.remove(item);
					notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("TAG", "Error: " + error.getMessage());
			}
		});
		AppController.getInstance().addToRequestQueue(strReq);
	}
}
