/*
 * Turns the product form into an edit form. It loads the product's current values into the fields,
 * adds the product id to what is sent, and sends to the edit script instead.
 */
package com.cysanix.africanamericansocialnetwork;

import android.os.Bundle;

import org.json.JSONObject;

/** Edits a product (extras StoreID, UserID and ProductID): the fields of PostProduct, loaded first; a new photo replaces the old one. */
public class EditProduct extends PostProduct {
	String Product_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Edit Product");
		Product_ID = getIntent().getStringExtra("ProductID");
		// User_ID and Store_ID are the inherited fields as super.onCreate left them.
		JSONObject json = new MyUtilities().getJsonHttpDataWithTask(Globals.webservice_url + "mobile.cfc",
				"wsdl&method=GetMyStoreProducts&UserID=" + User_ID + "&StoreID=" + Store_ID + "&ProductID=" + Product_ID);
		if (json != null) {
			// Pairs each view id with the column whose value it shows.
			fill(json, R.id.txt_title, "NAME", R.id.txt_sku, "SKU", R.id.txt_condition, "CONDITION", R.id.txt_price, "PRICE",
					R.id.txt_shipping, "SHIPPING", R.id.txt_quantity, "QUANTITY", R.id.txt_description, "DESCRIPTION",
					R.id.txt_keywords, "KEYWORDS", R.id.txt_link, "EXTERNALLINK");
		}
	}

	@Override
	String[] fields() {
		// Appends the id as one more name-value pair: four entries become six, with ProductID at
		// index 4 and its value at index 5.
		String[] f = super.fields();
		String[] all = java.util.Arrays.copyOf(f, f.length + 2);
		all[f.length] = "ProductID";
		all[f.length + 1] = Product_ID;
		return all;
	}

	@Override
	String postUrl() {
		return Globals.webservice_url + "edit_product_request.cfm";
	}
}
