/*
 * Lists businesses, deals or events for one category and subcategory, fetched as JSON from a web
 * service. onCreate reads the launch Intent extras and the saved GPS value into fields, sets up
 * the action bar, swipe-to-refresh and list, and then either opens Nointernet or starts an
 * AsyncTask. The task calls runQuery off the main thread to build the query for the current tab
 * and fetch it, then hands the result to parseJsonFeed on the main thread. parseJsonFeed appends
 * one BusinessesItem per row to bItems, the same list the adapter wraps, so runQuery and
 * parseJsonFeed both depend on onCreate having filled tabname, cid, csubid, keyterm and myGPS
 * first. A pull-to-refresh relaunches the activity through refreshfrag.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.BusinessesListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsListing extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Name of the SharedPreferences file that onCreate reads User_ID and GPS from.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	private BusinessesListAdapter listAdapter;
	private ListView listView;
	/**
	 * Backing list given to listAdapter in onCreate; parseJsonFeed appends to this same instance
	 * and then notifies the adapter, so it must not be replaced after the adapter is built.
	 */
	private List<BusinessesItem> bItems;
	List<Map> data;
	/**
	 * Filled from Intent extras and preferences in onCreate; tabname picks both the web-service
	 * method in runQuery and the columns read in parseJsonFeed, and a non-null keyterm adds a
	 * search filter.
	 */
	String cid, cname, searchdata, myGPS, User_ID, barTitle, csubid,
			csubname, tabname, keyterm, myaccess, IDs;
	SwipeRefreshLayout swipeLayout;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// finish() closes this screen so the action-bar up arrow behaves like back.
		case android.R.id.home:
			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Extras and preferences are read before the adapter and the background query are created,
	 * because both use tabname and runQuery also reads cid, csubid, keyterm and myGPS.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesses_listing);

		Intent getvars = getIntent();
		keyterm = getvars.getStringExtra("keyterm");
		tabname = getvars.getStringExtra("tabname");
		cid = getvars.getStringExtra("cid");
		cname = getvars.getStringExtra("cname");
		csubname = getvars.getStringExtra("csubname");
		csubid = getvars.getStringExtra("csubid");

		// Mode 0 is Context.MODE_PRIVATE.
		preferences = getSharedPreferences(logindatafile, 0);
		User_ID = preferences.getString("User_ID", "");
		// GPS
		String checkGPS = preferences.getString("GPS", "");
		// A stored GPS value is only used if it contains a decimal point; an empty or missing
		// value falls back to the fixed default coordinate string. For example, "" gives the
		// default, while "40.7,-74.0" is used as stored.
		if (checkGPS.contains(".")) {
			myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
		} else {
			myGPS = "34.1012181,-118.325739";
		}

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("" + csubname);
		// Opaque ARGB colour for the action bar background.
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(0xFFFF6633));

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs from a posted Runnable rather than directly inside onRefresh.
				// refreshfrag finishes and relaunches this activity, so the spinner is switched
				// off immediately afterwards.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1);
			}
		});
		// Refresh starts disabled; the scroll listener enables it only while the first row sits
		// flush with the top, so a downward drag in the middle of the list scrolls instead of
		// reloading.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		listView = (ListView) findViewById(R.id.list);
		bItems = new ArrayList<BusinessesItem>();
		listAdapter = new BusinessesListAdapter(DealsListing.this, tabname,
				bItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(),
						"Attention: SELECT!" + position, Toast.LENGTH_SHORT)
						.show();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Top of list: refresh is enabled only if the first child's top is exactly 0. For
				// example, a top of -12 after a small scroll disables it. With no children, v is
				// null, offset counts as 0 and refresh is enabled.
				if (firstVisibleItem == 0) {
					// check if we reached the top or bottom of the list
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					swipeLayout.setEnabled(offset == 0);
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// reached bottom
					View v = listView
							.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					// At the bottom, refresh is only ever disabled here; when the offset is not 0
					// the previous enabled state is kept.
					if (offset == 0) {
						swipeLayout.setEnabled(false);
					}
				} else {
					// Any position between top and bottom keeps refresh off.
					swipeLayout.setEnabled(false);
				}
			}
		});

		boolean isInternetPresent = new MyUtilities()
				.isNetworkAvailable(DealsListing.this);
		// With no network the Nointernet screen is started on top of this one; this activity is
		// not finished, so it stays underneath with an empty list.
		if (!isInternetPresent) {
			Intent intent = new Intent(DealsListing.this, Nointernet.class);
			startActivity(intent);
		} else {
			// The request runs in doInBackground because it does network I/O, while onPostExecute
			// runs on the main thread, where the adapter may be touched. A null result, which
			// runQuery returns after an IOException, leaves the list empty.
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					return runQuery("");
				}

				protected void onPostExecute(JSONObject r) {
					if (r != null) {
						parseJsonFeed(r);
					}
				}
			}.execute();
		}
	}

	/**
	 * Builds the query string for the current tab and sends it with the web-service URL through
	 * MyUtilities.getJsonHttpData. Example: tabname "Deals", cid "3", csubid "12", myGPS "1.5,2.5"
	 * and keyterm "soul food" give
	 * "wsdl&method=getDeals&CategoryID=3&SubCategoryID=12&gps=1.5,2.5&keyterm=soul%2Cfood&callback=1".
	 */
	public JSONObject runQuery(String item) {
		String var_searchdata = item;
		if (!var_searchdata.equals(null)
				&& !var_searchdata.equals("null")) {
			var_searchdata.toString();
		}
		String myreturndata = null;
		// Each tab name maps to one method (getBusinesses, getDeals, getEvents, getActivities);
		// only when keyterm is non-null are the encoded term and callback=1 appended.
		if (tabname.equals("Businesses")) {
			if (keyterm == null) {
				myreturndata = "wsdl&method=getBusinesses&CategoryID="
						+ cid + "&SubCategoryID=" + csubid + "&gps="
						+ myGPS;
			} else {
				myreturndata = "wsdl&method=getBusinesses&CategoryID="
						+ cid + "&SubCategoryID=" + csubid + "&gps="
						+ myGPS + "&keyterm="
						+ encodeTerm(keyterm) + "&callback=1";
			}
		}
		if (tabname.equals("Deals")) {
			if (keyterm == null) {
				myreturndata = "wsdl&method=getDeals&CategoryID=" + cid
						+ "&SubCategoryID=" + csubid + "&gps="
						+ myGPS.trim();
			} else {
				myreturndata = "wsdl&method=getDeals&CategoryID=" + cid
						+ "&SubCategoryID=" + csubid + "&gps="
						+ myGPS.trim() + "&keyterm="
						+ encodeTerm(keyterm) + "&callback=1";
			}
		}
		if (tabname.equals("Events")) {
			if (keyterm == null) {
				myreturndata = "wsdl&method=getEvents&CategoryID=" + cid
						+ "&SubCategoryID=" + csubid + "&gps="
						+ myGPS.trim();
			} else {
				myreturndata = "wsdl&method=getEvents&CategoryID=" + cid
						+ "&SubCategoryID=" + csubid + "&gps="
						+ myGPS.trim() + "&keyterm="
						+ encodeTerm(keyterm) + "&callback=1";
			}
		}
		if (tabname.equals("Activities")) {
			if (keyterm == null) {
				myreturndata = "wsdl&method=getActivities&CategoryID="
						+ cid + "&SubCategoryID=" + csubid + "&gps="
						+ myGPS.trim();
			} else {
				myreturndata = "wsdl&method=getActivities&CategoryID="
						+ cid + "&SubCategoryID=" + csubid + "&gps="
						+ myGPS.trim() + "&keyterm="
						+ encodeTerm(keyterm) + "&callback=1";
			}
		}
		// The endpoint is Globals.webservice_url_ipwet followed by "Android.cfc"; the query string
		// is passed as a separate argument.
		String webservice_url = new Globals().webservice_url_ipwet
				+ "Android.cfc";
		JSONObject j = null;
		// On IOException the trace is printed and j is still null, so the caller receives null.
		try {
			j = (JSONObject) new MyUtilities().getJsonHttpData(
					webservice_url, myreturndata);
			return j;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * Expects a "COLUMNS" array of column names and a "DATA" array of row arrays. It first maps
	 * each name to its index, then reads each row by name. Example: COLUMNS ["ID","NAME","PRICE"]
	 * gives {ID:"0", NAME:"1", PRICE:"2"}; on the Deals tab, the row [7,"Half off","5"] gets id 7,
	 * title "Half off" and price "5".
	 */
	private void parseJsonFeed(JSONObject response) {
		JSONArray json_dataArray = null;
		JSONArray json_columnArray = null;

		try {

			json_dataArray = (JSONArray) response.get("DATA");
			json_columnArray = (JSONArray) response.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();

			// Index values are stored as strings and parsed back with Integer.parseInt at each
			// lookup. If a name appears twice in COLUMNS, put overwrites the entry, so the later
			// index wins.
			for (int i = 0; i < json_columnArray.length(); i++) {
				String key = "" + i;
				String value = "" + json_columnArray.getString(i);
				columns.put(value, key);
			}

			// Every DATA row is appended, whatever the tab; the tab only decides which setters run
			// on the item.
			for (int i = 0; i < json_dataArray.length(); i++) {
				BusinessesItem bItem = new BusinessesItem();

				// Businesses rows take the title from BUSINESSNAME, the category from MAINCATEGORY
				// and the subcategory from CATEGORY. Each named column must be present in COLUMNS.
				if (tabname.equals("Businesses")) {
					// The id is always read from position 0, not looked up by name, and must be an
					// integer string.
					bItem.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					bItem.setImge(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINPICTURES"))));
					bItem.setTitle(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("BUSINESSNAME"))));
					bItem.setDescription(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("DESCRIPTION"))));
					bItem.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHONE"))));
					bItem.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("EMAIL"))));
					bItem.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					bItem.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					bItem.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CITY"))));
					bItem.setState(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STATE"))));
					bItem.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ZIP"))));
					bItem.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("HOURS"))));
					bItem.setCategory(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINCATEGORY"))));
					bItem.setSubCategory(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("CATEGORY"))));
					bItem.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					bItem.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("MILES"))));
				}
				// Deals rows use NAME for the title and add PRICE, TERMS, STARTDATE and ENDDATE to
				// the contact, location and rating fields.
				if (tabname.equals("Deals")) {
					bItem.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					bItem.setImge(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINPICTURES"))));
					bItem.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PRICE"))));
					bItem.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("NAME"))));
					bItem.setDescription(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("DESCRIPTION"))));
					bItem.setTerms(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("TERMS"))));
					bItem.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTDATE"))));
					bItem.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDDATE"))));
					bItem.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHONE"))));
					bItem.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("EMAIL"))));
					bItem.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					bItem.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					bItem.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CITY"))));
					bItem.setState(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STATE"))));
					bItem.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ZIP"))));
					bItem.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("HOURS"))));
					bItem.setCategory(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINCATEGORY"))));
					bItem.setSubCategory(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("CATEGORY"))));
					bItem.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					bItem.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("MILES"))));
				}
				// Events rows add AGE, VENUE, OCCURRENCE, STARTTIME and ENDTIME to the Deals
				// fields.
				if (tabname.equals("Events")) {
					bItem.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					bItem.setImge(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINPICTURES"))));
					bItem.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PRICE"))));
					bItem.setAge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("AGE"))));
					bItem.setVenue(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("VENUE"))));
					bItem.setOccurrence(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("OCCURRENCE"))));
					bItem.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("NAME"))));
					bItem.setDescription(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("DESCRIPTION"))));
					bItem.setTerms(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("TERMS"))));
					bItem.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTDATE"))));
					bItem.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDDATE"))));
					bItem.setStarttime(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTTIME"))));
					bItem.setEndtime(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDTIME"))));
					bItem.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHONE"))));
					bItem.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("EMAIL"))));
					bItem.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					bItem.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					bItem.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CITY"))));
					bItem.setState(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STATE"))));
					bItem.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ZIP"))));
					bItem.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("HOURS"))));
					bItem.setCategory(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINCATEGORY"))));
					bItem.setSubCategory(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("CATEGORY"))));
					bItem.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					bItem.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("MILES"))));
				}
				// No row supplies a URL, so it is set to null on every item.
				bItem.setUrl(null);

				bItems.add(bItem);
			}
			// The adapter was built on the same bItems list, so one notify after all rows covers
			// every addition. If a JSONException stops the loop, rows already added remain in the
			// list and the handler below notifies for them.
			listAdapter.notifyDataSetChanged();

		}

		catch (JSONException e) {
			e.printStackTrace();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Relaunches this screen with its own launch Intent, so all original extras (tabname, cid,
	 * keyterm and so on) are kept and the query runs again from scratch. finish() comes first and
	 * NO_ANIMATION is added so the reload appears in place.
	 */
	public void refreshfrag() {
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", "1");
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	/**
	 * Turns spaces into commas and then applies UTF-8 URL encoding, so "soul food" becomes
	 * "soul%2Cfood". Every Java platform must support UTF-8, so the catch only satisfies the
	 * checked exception and would return the unencoded comma form.
	 */
	private static String encodeTerm(String term) {
		try {
			return URLEncoder.encode(term.replace(' ', ','), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return term.replace(' ', ',');
		}
	}
}
