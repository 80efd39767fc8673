package com.cysanix.africanamericansocialnetwork;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lets the user pick a locale; its code is stored in pref "locale" and the home screen shows its flag. */
public class locales extends ListActivity {

	static final String[] codes = { "us", "ca", "gb", "jm", "ng", "gh", "za", "ke" };
	static final String[] names = { "United States", "Canada", "United Kingdom", "Jamaica", "Nigeria", "Ghana",
			"South Africa", "Kenya" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Locale");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		getSharedPreferences(Globals.logindatafile, Context.MODE_PRIVATE).edit()
				.putString("locale", codes[position]).commit();
		finish();
	}
}
