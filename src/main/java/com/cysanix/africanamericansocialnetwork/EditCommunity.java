/*
 * Reuses the community form and its sending, but points them at the edit script for one given
 * community. Before the user edits anything, it fills the form from the backend's current record.
 */
package com.cysanix.africanamericansocialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Edits one of the user's communities (extras CommunityID and UserID, the owner): the form of
 * PostCommunity, filled from GetMyCommunities and sent to edit_community_request.cfm.
 */
public class EditCommunity extends PostCommunity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String Community_ID = getIntent().getStringExtra("CommunityID");
		// Switches the inherited target to the edit script; the extra parameters carry the action
		// and the id of the community being edited.
		webappname = "edit_community_request.cfm";
		extraparams = "&Action=Edit&EditID=" + Community_ID;
		getActionBar().setTitle("Edit Community");
		// Without a network the screen hands over to Nointernet and stops before any request is
		// made.
		if (!new MyUtilities().isNetworkAvailable(this)) {
			startActivity(new Intent(this, Nointernet.class));
			finish();
			return;
		}
		JSONObject j = new MyUtilities().getJsonHttpDataWithTask(Globals.webservice_url + "mobile.cfc",
				"wsdl&method=GetMyCommunities&UserID=" + getIntent().getStringExtra("UserID") + "&CommunityID=" + Community_ID);
		try {
			JSONArray json_columnArray = j.getJSONArray("COLUMNS");
			JSONArray json_dataArray = j.getJSONArray("DATA");
			// Maps each column name to its index: COLUMNS ["ID","NAME"] gives NAME -> 1, so
			// row.getString(1) is the name.
			HashMap<String, Integer> columns = new HashMap<String, Integer>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				columns.put(json_columnArray.getString(i), i);
			}
			// Only the first row is read, because the request already names the community.
			JSONArray row = json_dataArray.getJSONArray(0);
			name.setText(row.getString(columns.get("NAME")));
			tagline.setText(row.getString(columns.get("TAGLINE")));
			description.setText(row.getString(columns.get("DESCRIPTION")));
			keywords.setText(row.getString(columns.get("KEYWORDS")));
			website.setText(row.getString(columns.get("WEBSITE")));
			String photo = row.getString(columns.get("PHOTOLINK"));
			// An empty link leaves the image view as the form set it.
			if (photo.length() > 0) {
				Picasso.with(this).load(photo).into(showImageView);
			}
		} catch (JSONException | NullPointerException e) {
			Log.e("EditCommunity", "" + e);
		}
	}
}
