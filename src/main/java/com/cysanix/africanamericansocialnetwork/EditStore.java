/*
 * Turns the store form into an edit form. It loads the store's current values into the fields,
 * adds the store id to what is sent, and sends to the edit script instead.
 */
package com.cysanix.africanamericansocialnetwork;

import android.os.Bundle;

import org.json.JSONObject;

/** Edits a store (extras StoreID and UserID, its owner): the fields of PostStore, loaded first; a new photo replaces the old one. */
public class EditStore extends PostStore {
	String Store_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Edit Store");
		Store_ID = getIntent().getStringExtra("StoreID");
		// Unlike the product editor, this screen reads the owner id from the extras itself, before
		// the request uses it.
		User_ID = getIntent().getStringExtra("UserID");
		JSONObject json = new MyUtilities().getJsonHttpDataWithTask(Globals.webservice_url + "mobile.cfc",
				"wsdl&method=GetMyStores&UserID=" + User_ID + "&StoreID=" + Store_ID);
		if (json != null) {
			fill(json, R.id.txt_title, "NAME", R.id.txt_tagline, "TAGLINE", R.id.txt_description, "DESCRIPTION",
					R.id.txt_keywords, "KEYWORDS", R.id.txt_website, "WEBSITE", R.id.txt_twitter, "TWITTER", R.id.txt_paypal, "PAYPAL");
		}
	}

	@Override
	String[] fields() {
		String[] f = super.fields();
		// Appends the same kind of pair as the product editor: StoreID and its value follow the
		// inherited fields.
		String[] all = java.util.Arrays.copyOf(f, f.length + 2);
		all[f.length] = "StoreID";
		all[f.length + 1] = Store_ID;
		return all;
	}

	@Override
	String postUrl() {
		return Globals.webservice_url + "edit_store_request.cfm";
	}
}
