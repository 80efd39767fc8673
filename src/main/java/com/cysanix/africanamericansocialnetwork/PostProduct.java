/*
 * Collects a product form for one store and hands it to StoreForm, which validates it through
 * check(), posts the pairs from fields() with any photo to post_product_request.cfm and closes the
 * screen once the server answers.
 */
package com.cysanix.africanamericansocialnetwork;

import android.os.Bundle;

/** Adds a product to a store (extras StoreID and UserID): name, SKU, condition, price, shipping, quantity, description, keywords, link and a photo. */
public class PostProduct extends StoreForm {
	String Store_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(R.layout.post_product, "Add Product");
		Store_ID = getIntent().getStringExtra("StoreID");
		// Runs after setUp, which already loaded User_ID from the login preferences; the extra
		// replaces that value here, and User_ID becomes null when the extra is absent.
		User_ID = getIntent().getStringExtra("UserID");
	}

	@Override
	String check() {
		if (text(R.id.txt_title).length() < 4) {
			return "You must enter a title!";
		}
		if (text(R.id.txt_description).length() < 4) {
			return "You must enter a description!";
		}
		// One character is enough, so a price of 0 passes.
		if (text(R.id.txt_price).length() < 1) {
			return "Enter a price or zero if free!";
		}
		return null;
	}

	@Override
	String[] fields() {
		return new String[] { "UserID", User_ID, "StoreID", Store_ID, "Name", text(R.id.txt_title), "SKU", text(R.id.txt_sku),
				"Condition", text(R.id.txt_condition), "Price", text(R.id.txt_price), "Shipping", text(R.id.txt_shipping),
				"Quantity", text(R.id.txt_quantity), "Description", text(R.id.txt_description),
				"Keywords", text(R.id.txt_keywords), "ExternalLink", text(R.id.txt_link), "os", "Android", "network", "CysaNix" };
	}

	@Override
	String postUrl() {
		return Globals.webservice_url + "post_product_request.cfm";
	}
}
