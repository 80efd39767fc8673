/*
 * Collects a new store's form for StoreForm, which checks it, posts the name/value pairs with any
 * photo to post_store_request.cfm and closes on an answer; the owner is the User_ID that setUp
 * reads from the login preferences.
 */
package com.cysanix.africanamericansocialnetwork;

import android.os.Bundle;

/** Creates a store of the signed-in user: name, tagline, description, keywords, website, Twitter, PayPal and a photo. */
public class PostStore extends StoreForm {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(R.layout.post_store, "Create Store");
	}

	@Override
	String check() {
		// Lengths count the trimmed text, so three letters padded with spaces still fail.
		if (text(R.id.txt_title).length() < 4) {
			return "You must enter a store name!";
		}
		if (text(R.id.txt_description).length() < 4) {
			return "You must enter a description!";
		}
		return null;
	}

	@Override
	String[] fields() {
		return new String[] { "UserID", User_ID, "Name", text(R.id.txt_title), "TagLine", text(R.id.txt_tagline),
				"Description", text(R.id.txt_description), "Keywords", text(R.id.txt_keywords),
				"Website", text(R.id.txt_website), "Twitter", text(R.id.txt_twitter), "PayPal", text(R.id.txt_paypal),
				"locale", preferences.getString("locale", "us").trim(), "os", "Android", "network", "CysaNix" };
	}

	@Override
	String postUrl() {
		return Globals.webservice_url + "post_store_request.cfm";
	}
}
