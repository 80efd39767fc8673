/*
 * Shows a list of businesses, deals or events for one category and subcategory, chosen by the
 * "tabname" and the other values in the fragment's arguments. onCreateView reads those arguments
 * and the user's stored GPS position, then runs runQuery on a background task to fetch a JSON
 * table from the web service. parseJsonFeed turns each row into a BusinessesItem and appends it to
 * bItems, the list that BusinessesListAdapter also holds, then tells the adapter to redraw. The
 * options menu sends logged-in users to the post or manage event screens and everyone else to
 * Login, and pull-to-refresh is switched on or off by the list's scroll position.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysanix.africanamericansocialnetwork.adapter.BusinessesListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListingFragment extends Fragment {

	private static final String TAG = MainActivity.class.getSimpleName();
	private ListView listView;
	private BusinessesListAdapter listAdapter;
	private List<BusinessesItem> bItems;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Name of the private SharedPreferences file that the User_ID and GPS values are read from; it
	 * is public and static so other classes can open the same file.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID,cid,cname,keyterm,csubid,
	csubname,myaccess,IDs,searchdata,myGPS,tabname,barTitle;
	/**
	 * Row objects shown by the list; this same list instance is handed to listAdapter, so items
	 * added in parseJsonFeed appear after notifyDataSetChanged.
	 */
	List<Map> data;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without this call the framework would never invoke onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.businesses_listing,
				container, false);

		// getArguments() must be non-null; a fragment created without arguments fails here.
		// keyterm may be null, and runQuery then leaves out the search term.
		keyterm = getArguments().getString("keyterm");
		tabname = getArguments().getString("tabname");
		cid = getArguments().getString("cid");
		cname = getArguments().getString("cname");
		csubname = getArguments().getString("csubname");
		csubid = getArguments().getString("csubid");
		// Kept in a field so onResume can restore the title each time the fragment comes back, for
		// example after returning from PostEvent.
		barTitle = csubname;

		preferences  = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");

		// A stored value is used only if it contains a dot, so an empty or missing "GPS" entry
		// falls back to the fixed coordinate pair; a stored "40.7,-74.0" would be used as it is.
		if (preferences.getString("GPS", "").contains(".")) {
			myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
		}else{
			myGPS = "34.1012181,-118.325739";
		}

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The Handler is created on the main thread inside the refresh callback, so the
				// Runnable runs there too after a 1 ms delay, and then the spinner is stopped.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1);
			}
		});
		// Starts disabled so a downward drag does nothing until the scroll listener below finds
		// the list at its top.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		listView = (ListView) rootView.findViewById(R.id.list);
		bItems = new ArrayList<BusinessesItem>();
		listAdapter = new BusinessesListAdapter(getActivity(),tabname,bItems);
		// An empty header shifts every adapter position by one; it is added before setAdapter
		// because older platform versions reject header views added after an adapter is set.
		View header = new View(getActivity());
		listView.addHeaderView(header);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
			}
		});

		// pull-to-refresh is only enabled while the list is scrolled to the top
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Position 0 is the empty header; the swipe is enabled only when that first
				// child's top is exactly at 0.
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					// first item is showing, but not necessarily top of list
					swipeLayout.setEnabled(offset == 0);
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// getChildAt indexes visible children, not adapter positions: with 20 items, 8
					// visible and the first visible at 12, the test above holds (20 - 8 = 12),
					// getChildAt(19) returns null with only 8 children, the offset falls back to 0
					// and the swipe is disabled.
					View v = listView.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						swipeLayout.setEnabled(false);
					}
				} else {
					swipeLayout.setEnabled(false);
				}
			}
		});

		// With no network, the Nointernet screen is started and no fetch is made, so the list
		// stays empty.
		if (!new MyUtilities().isNetworkAvailable(getActivity())) {
			Intent gotonointernet = new Intent(getActivity(),
					Nointernet.class);
			startActivity(gotonointernet);
		} else {
			// The HTTP call runs off the main thread in doInBackground; onPostExecute runs on the
			// main thread, so parsing and adapter updates happen there. A null result, as runQuery
			// returns after an IOException, leaves the list unchanged.
			new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {
					return runQuery("");
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null)
						parseJsonFeed(result);

				}
			}.execute();
		}
	    
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Add opens PostEvent, or Login when the user is not logged in.
			case R.id.search:
				// Search is handed to the superclass and not consumed here.
				return super.onOptionsItemSelected(item);
			case R.id.action_add: {
				if (new MyUtilities().isLoggedIn(getActivity())) {
					Intent postevent = new Intent(getActivity(),
							PostEvent.class);
					startActivity(postevent);
				} else {
					Intent gotologinscreen = new Intent(
							getActivity(), Login.class);
					startActivity(gotologinscreen);
				}
			}
			break;
			case R.id.action_manage: {
				if (new MyUtilities().isLoggedIn(getActivity())) {

					// FLAG_ACTIVITY_NO_HISTORY keeps EventManage off the back stack once the user
					// leaves it, and the "tabname" extra fixes it to events.
					Intent postevent = new Intent(getActivity(),
							EventManage.class)
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("tabname",
									"Events");

					startActivity(postevent);

				} else {
					Intent gotologinscreen = new Intent(
							getActivity(), Login.class);
					startActivity(gotologinscreen);
				}
			}
			break;

			// Home is consumed with no action, so the method returns true for it.
			case android.R.id.home: {
			}
			break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

			inflater.inflate(R.menu.custom_items, menu);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar belongs to the activity, so the title is reset from csubname on every
		// resume.
		getActivity().getActionBar().setTitle(barTitle);
	}

	/**
	 * Builds a query string for the web service method that matches tabname and fetches the result
	 * as a JSONObject. The query argument has no effect on the request. tabname must be non-null
	 * because equals is called on it.
	 */
	public JSONObject runQuery(String query) {

		if (query.equals(null) || query.equals("null")) {
			
		} else {
			query.toString();

		}
		String parameter = null;

		// Each tab uses its own method name with the same CategoryID, SubCategoryID and gps
		// parameters. When keyterm is set, its spaces become commas before URI encoding, so "soul
		// food" becomes "soul,food" and then "soul%2Cfood", and "&callback=1" is appended.
		if (tabname.equals("Businesses")) {
			if (keyterm == null) {
				parameter = "wsdl&method=getBusinesses&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS;
			} else {
				parameter = "wsdl&method=getBusinesses&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS + "&keyterm="
						+ Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
			}
		}

		if (tabname.equals("Deals")) {
			if (keyterm == null) {
				parameter = "wsdl&method=getDeals&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS.trim();
			} else {
				parameter = "wsdl&method=getDeals&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS.trim() + "&keyterm="
						+ Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
			}
		}

		if (tabname.equals("Events")) {
			if (keyterm == null) {
				parameter = "wsdl&method=getEvents&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS.trim();
			} else {
				parameter = "wsdl&method=getEvents&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS.trim() + "&keyterm="
						+ Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
			}
		}

		if (tabname.equals("Activities")) {
			if (keyterm == null) {
				parameter = "wsdl&method=getActivities&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS.trim();
			} else {
				parameter = "wsdl&method=getActivities&CategoryID="
						+ cid + "&SubCategoryID=" + csubid
						+ "&gps=" + myGPS.trim() + "&keyterm="
						+ Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
			}
		}

		// The endpoint is the base URL from Globals plus "Android.cfc"; the parameter string is
		// passed separately to getJsonHttpData.
		String sf = new Globals().webservice_url_ipwet
				+ "Android.cfc";

		Log.i("JSON URL:", "" + sf);
		JSONObject json = null;
		// An IOException is only logged, and json stays null for the caller to check.
		try {
			json = new MyUtilities().getJsonHttpData(sf,
					parameter);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return json;
	}

	/**
	 * Expects a table-shaped response: "COLUMNS" is an array of column names and "DATA" is an
	 * array of row arrays in the same column order. Rows are appended to bItems; nothing is
	 * cleared first.
	 */
	private void parseJsonFeed(JSONObject response) {
		try {

			JSONArray json_dataArray = (JSONArray) response
					.get("DATA");

			JSONArray json_columnArray = (JSONArray) response
					.get("COLUMNS");
			// Maps each column name to its index, stored as a string, so fields can be looked up
			// by name whatever order the server sends. With COLUMNS ["ID","NAME","PRICE"], "NAME"
			// maps to "1" and Integer.parseInt turns it back into 1.
			HashMap<String, String> ColumnDef = new HashMap<String, String>();

			int colcount = json_columnArray.length();

			for (int columns = 0; columns < colcount; columns++) {
				String index = "" + columns;
				String key = "" + json_columnArray.getString(columns);
				ColumnDef.put(key, index);
			}

			for (int i = 0; i < json_dataArray.length(); i++) {
				BusinessesItem item = new BusinessesItem();

				// Each field is read as row[index of its column name], and the "" + prefix turns
				// the value into a String. Every column named here must be in COLUMNS, otherwise
				// ColumnDef.get returns null and Integer.parseInt throws a NumberFormatException,
				// which the JSONException handler below does not catch.
				if (tabname.equals("Businesses")) {

					// The id is always read from column 0, not looked up by name, and must parse
					// as an integer.
					item.setId(Integer
							.parseInt(""
									+ json_dataArray.getJSONArray(i)
									.getString(0)));

					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MAINPICTURES"))));
					// Businesses take their title from BUSINESSNAME, while deals and events read
					// it from NAME.
					item.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("BUSINESSNAME"))));
					item.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("DESCRIPTION"))));
					item.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("PHONE"))));
					item.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("EMAIL"))));
					item.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("WEBSITE"))));
					item.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("ADDRESS"))));
					item.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("CITY"))));
					item.setState(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("STATE"))));
					item.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("ZIP"))));
					item.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("HOURS"))));
					// MAINCATEGORY fills the category and CATEGORY fills the subcategory, in all
					// three branches.
					item.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MAINCATEGORY"))));
					item.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("CATEGORY"))));
					item.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("RATING"))));
					item.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MILES"))));

				}

				// Deals also read PRICE, TERMS, STARTDATE and ENDDATE on top of the fields that
				// businesses use.
				if (tabname.equals("Deals")) {

					item.setId(Integer
							.parseInt(""
									+ json_dataArray.getJSONArray(i)
									.getString(0)));

					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MAINPICTURES"))));
					item.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("PRICE"))));
					item.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("NAME"))));
					item.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("DESCRIPTION"))));
					item.setTerms(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("TERMS"))));
					item.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("STARTDATE"))));
					item.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("ENDDATE"))));
					item.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("PHONE"))));
					item.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("EMAIL"))));
					item.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("WEBSITE"))));
					item.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("ADDRESS"))));
					item.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("CITY"))));
					item.setState(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("STATE"))));
					item.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("ZIP"))));
					item.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("HOURS"))));
					item.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MAINCATEGORY"))));
					item.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("CATEGORY"))));
					item.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("RATING"))));
					item.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MILES"))));

				}

				// Events also read PRICE, AGE, VENUE, OCCURRENCE and the start and end dates and
				// times.
				if (tabname.equals("Events")) {

					item.setId(Integer
							.parseInt(""
									+ json_dataArray.getJSONArray(i)
									.getString(0)));

					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MAINPICTURES"))));
					item.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("PRICE"))));
					item.setAge(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("AGE"))));
					item.setVenue(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("VENUE"))));
					item.setOccurrence(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("OCCURRENCE"))));
					item.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("NAME"))));
					item.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("DESCRIPTION"))));
					item.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("STARTDATE"))));
					item.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("ENDDATE"))));
					item.setStarttime(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("STARTTIME"))));
					item.setEndtime(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("ENDTIME"))));
					item.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("PHONE"))));
					item.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("EMAIL"))));
					item.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("WEBSITE"))));
					item.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("ADDRESS"))));
					item.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("CITY"))));
					item.setState(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("STATE"))));
					item.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef.get("ZIP"))));
					item.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("HOURS"))));
					item.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MAINCATEGORY"))));
					item.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("CATEGORY"))));
					item.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("RATING"))));
					item.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
							Integer.parseInt(ColumnDef
									.get("MILES"))));

				}

				// Reached for every row, including a tabname that none of the branches above
				// match, such as "Activities"; such items get only this null URL.
				item.setUrl(null);

				bItems.add(item);

			}

			// notify data changes to list adapter
			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			// Rows parsed before the failing one are already in bItems, so the adapter is still
			// notified and shows them.
			e.printStackTrace();
			listAdapter.notifyDataSetChanged();
		}

	}

	public void refreshfrag() {
	}
}
