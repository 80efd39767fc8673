/*
 * Lists a community's members for its owner and lets the owner block or unblock each one. getView
 * binds a MyCircle row with the photo through Picasso, the name, a tap that opens Profile, and a
 * button whose label comes from the member's blocked flag. A tap on the button calls blockMember
 * with the opposite flag, which sends a GET through the app's shared Volley queue. Only a reply of
 * "1" writes the new flag into the MyCircle and redraws the list, so the label changes only after
 * the server agrees.
 */
package com.cysanix.africanamericansocialnetwork.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.Globals;
import com.cysanix.africanamericansocialnetwork.Profile;
import com.cysanix.africanamericansocialnetwork.R;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A community's members, for its owner: photo and name (they open the member's profile) and a
 * Block or Unblock button (CommunityBlockMember), which the owner's own row has not.
 */
public class CommunityMembersManageListAdapter extends BaseAdapter {
	private Activity activity;
	private List<MyCircle> circleItems;
	private String mytemplate;
	private String Community_ID;
	/**
	 * Sent as the acting user in blockMember. It also hides the button on the row whose user ID,
	 * as text, equals it.
	 */
	private String Owner_ID;

	public CommunityMembersManageListAdapter(Activity activity, List<MyCircle> circleItems, String mytemplate,
			String Community_ID, String Owner_ID) {
		this.activity = activity;
		this.circleItems = circleItems;
		this.mytemplate = mytemplate;
		this.Community_ID = Community_ID;
		this.Owner_ID = Owner_ID;
	}

	@Override
	public int getCount() {
		return circleItems.size();
	}

	@Override
	public Object getItem(int location) {
		return circleItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_row_members_manage, parent, false);
		final MyCircle circle = circleItems.get(position);
		ImageView profile_photo = (ImageView) convertView.findViewById(R.id.thumbnail);
		// Only a URL longer than six characters is loaded. Otherwise any pending load for this
		// recycled ImageView is cancelled first, so it cannot later replace the placeholder.
		if (circle.getThumbnailUrl() != null && circle.getThumbnailUrl().length() > 6) {
			Picasso.with(activity).load(circle.getThumbnailUrl()).into(profile_photo);
		} else {
			Picasso.with(activity).cancelRequest(profile_photo);
			profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(circle.getTitle());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, Profile.class)
						.putExtra("ReceiverID", "" + circle.getUserID())
						.putExtra("Receiver", "" + circle.getTitle())
						.putExtra("ReceiverPhoto", "" + circle.getThumbnailUrl()));
			}
		});
		// The flag is "1" for blocked, and any other value, null included, counts as not blocked.
		// For example, "0" labels the button Block, and a tap sends Blocked=1.
		final boolean blocked = "1".equals(circle.getBlocked());
		Button btn_block = (Button) convertView.findViewById(R.id.btn_block);
		btn_block.setText(blocked ? "Unblock" : "Block");
		// The owner's own row gets no button. Visibility is set on every bind because a recycled
		// row may have been the owner's.
		btn_block.setVisibility(("" + circle.getUserID()).equals(Owner_ID) ? View.GONE : View.VISIBLE);
		// The listener is replaced on every bind, so a recycled row acts on the member and flag it
		// now shows.
		btn_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blockMember(circle, blocked ? "0" : "1");
			}
		});
		return convertView;
	}

	public void blockMember(final MyCircle circle, final String blocked) {
		String urlstring = Globals.webservice_url + "mobile.cfc?wsdl&method=CommunityBlockMember&CommunityID="
				+ Community_ID + "&UserID=" + Owner_ID + "&BlockUserID=" + circle.getUserID() + "&Blocked=" + blocked;
		StringRequest strReq = new StringRequest(Request.Method.GET, urlstring, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any reply other than "1", and any network error, leaves the flag and the label
				// unchanged; errors are only logged.
				if (response.trim().equals("1")) {
					circle.setBlocked(blocked);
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
