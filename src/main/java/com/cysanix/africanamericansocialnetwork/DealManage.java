/*
 * Shows the signed-in user's own listings by fetching them from a web service and turning the
 * column-and-row JSON reply into BusinessesItem objects for a ListView. onCreate reads the stored
 * user ID and the "tabname" extra, then wires up the list, the adapter and swipe-to-refresh. It
 * checks the network and calls runProcess. runProcess runs runQuery on a background thread and
 * passes the reply to parseJsonFeed on the UI thread, which appends to bItems, the list it shares
 * with the adapter. tabname must be non-null before runQuery and parseJsonFeed run, since both
 * call equals on it.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.BusinessesManageListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealManage extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Read from the login preferences in onCreate, with "0" when no value is stored; sent as
	 * UserID with every request and handed to the adapter.
	 */
	String User_ID;
	SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private BusinessesManageListAdapter listAdapter;
	/**
	 * The same list instance is given to the adapter, so parseJsonFeed only adds to it and then
	 * notifies the adapter; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<BusinessesItem> bItems;
	String myaccess, cid, cname, csubid, csubname, searchdata, keyterm, barTitle,
			tabname, myGPS, IDs;
	List<Map> data;
	/**
	 * Name of the preferences file that holds login data; it is public static, so other classes
	 * can reach it without an instance.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;

	/**
	 * The action-bar home (up) button closes this activity; every other item is left to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // finish when the user clicks the up button on
								// the action bar
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesses_listing);
		preferences = getSharedPreferences(logindatafile,
				Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "0");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("My Deals");
		// Decides both which web method runQuery calls and which branch parseJsonFeed uses to read
		// each row.
		tabname = getIntent().getStringExtra("tabname");
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posting with a 1 ms delay runs the refresh after the refresh callback returns;
				// the spinner is then cleared straight after refreshfrag has been started.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1);
			}
		});
		// To disable pull to refresh
		swipeLayout.setEnabled(false);
		// Sets the colours the refresh spinner cycles through while pulling.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		listView = (ListView) findViewById(R.id.list);
		bItems = new ArrayList<BusinessesItem>();
		// The adapter receives tabname and User_ID as well as the items, so it can render and act
		// per tab and per user.
		listAdapter = new BusinessesManageListAdapter(this, tabname, bItems,
				User_ID);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row only shows a toast with its position, for example "Attention:
				// SELECT!3" for the fourth row.
				Toast.makeText(getApplicationContext(),
						"Attention: SELECT!" + position, Toast.LENGTH_SHORT)
						.show();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the first item is showing and its top edge
				// sits at 0. Any partial scroll (a negative top) disables it, so a downward drag
				// mid-list scrolls the list and does not trigger a refresh.
				if (firstVisibleItem == 0) {
					View firstChild = listView.getChildAt(0);
					int topY = 0;
					if (firstChild != null) {
						topY = firstChild.getTop();
					}
					// enable swipe refresh if scroll reaches top
					swipeLayout.setEnabled(topY == 0);
				}
				// disable swipe refresh at the bottom of the list
				else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// getChildAt indexes only the attached child views. When no view exists at
					// that index it returns null, bottomY stays 0 and refresh is disabled.
					View lastChild = listView
							.getChildAt(totalItemCount - 1);
					int bottomY = 0;
					if (lastChild != null) {
						bottomY = lastChild.getTop();
					}
					if (bottomY == 0) {
						swipeLayout.setEnabled(false);
					}
				} else {
					// Anywhere in the middle of the list, pull-to-refresh stays off.
					swipeLayout.setEnabled(false);
				}
			}
		});

		// When offline, the Nointernet screen is opened and nothing is fetched; otherwise loading
		// starts at once.
		if (!new MyUtilities().isNetworkAvailable(this))
			startActivity(new Intent(this, Nointernet.class));
		else
			runProcess();
	}

	/** Start async thread */
	public void runProcess() {
		if (!new MyUtilities().isNetworkAvailable(this))
			startActivity(new Intent(this, Nointernet.class));
		else {
			// The HTTP call runs in doInBackground, off the main thread. onPostExecute runs on the
			// UI thread, which is where the adapter may be changed.
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					return runQuery("");
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result comes from runQuery when the request threw an IOException or
					// returned nothing, and only a toast is shown.
					if (result != null)
						parseJsonFeed(result);
					else
						Toast.makeText(DealManage.this,
								"Unable to load data. Pull down to try again.",
								Toast.LENGTH_LONG).show();
				}
			}.execute();
		}
	}

	/**
	 * Builds the request parameters from tabname and User_ID. For example, tabname "Deals" with
	 * user "42" gives "wsdl&method=getDeals&UserID=42". These are passed with the service URL to
	 * getJsonHttpData. A tabname other than the four listed leaves params empty. An IOException is
	 * printed and null is returned.
	 */
	public JSONObject runQuery(String query) {
		if ((!query.equals(null)) && (!query.equals("null")))
			query.toString();
		String params = "";
		if (tabname.equals("Businesses")) {
			params = "wsdl&method=getBusinesses&UserID=" + User_ID;
		}
		if (tabname.equals("Deals")) {
			params = "wsdl&method=getDeals&UserID=" + User_ID;
		}
		if (tabname.equals("Events")) {
			params = "wsdl&method=getEvents&UserID=" + User_ID;
		}
		if (tabname.equals("Activities")) {
			params = "wsdl&method=getActivities&UserID=" + User_ID;
		}

		new Globals();
		String urlstring = Globals.webservice_url_ipwet + "Android.cfc";
		Log.i("JSON URL:", "" + urlstring);
		JSONObject result = null;
		try {
			result = new MyUtilities().getJsonHttpData(urlstring, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The reply carries COLUMNS, an array of names, and DATA, an array of rows where each row is
	 * itself an array. Each field is read by looking up the column's index by name. For COLUMNS
	 * ["ID","NAME","PRICE"], the map becomes {"ID":"0","NAME":"1","PRICE":"2"}, so a Deals title
	 * comes from row element 1. The reply must contain every column name the chosen branch reads,
	 * because a missing name yields null for Integer.parseInt.
	 */
	private void parseJsonFeed(JSONObject response) {
		try {
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			// Indexes are stored as strings and parsed back with Integer.parseInt for each cell
			// read.
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String name = "" + json_columnArray.getString(i);
				columns.put(name, value);
			}
			// Each row in DATA becomes one new item appended to bItems; earlier items are not
			// cleared first.
			for (int i = 0; i < json_dataArray.length(); i++) {
				BusinessesItem item = new BusinessesItem();
				// The id is always taken from column 0 and must parse as an integer. The title
				// comes from BUSINESSNAME, and this branch has no price, terms or dates.
				if (tabname.equals("Businesses")) {
					item.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINPICTURES"))));
					item.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("BUSINESSNAME"))));
					item.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("DESCRIPTION"))));
					item.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHONE"))));
					item.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("EMAIL"))));
					item.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					item.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					item.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CITY"))));
					item.setState(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STATE"))));
					item.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ZIP"))));
					item.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("HOURS"))));
					item.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINCATEGORY"))));
					item.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CATEGORY"))));
					item.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					item.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("MILES"))));
				}

				// Deals take the title from NAME instead of BUSINESSNAME, and add price, terms and
				// start and end dates to the fields Businesses uses.
				if (tabname.equals("Deals")) {
					item.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINPICTURES"))));
					item.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PRICE"))));
					item.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("NAME"))));
					item.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("DESCRIPTION"))));
					item.setTerms(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("TERMS"))));
					item.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTDATE"))));
					item.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDDATE"))));
					item.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHONE"))));
					item.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("EMAIL"))));
					item.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					item.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					item.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CITY"))));
					item.setState(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STATE"))));
					item.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ZIP"))));
					item.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("HOURS"))));
					item.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINCATEGORY"))));
					item.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CATEGORY"))));
					item.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					item.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("MILES"))));
				}

				// Events add age, venue, occurrence and start and end times on top of the Deals
				// fields.
				if (tabname.equals("Events")) {
					item.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINPICTURES"))));
					item.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PRICE"))));
					item.setAge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("AGE"))));
					item.setVenue(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("VENUE"))));
					item.setOccurrence(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("OCCURRENCE"))));
					item.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("NAME"))));
					item.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("DESCRIPTION"))));
					item.setTerms(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("TERMS"))));
					item.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTDATE"))));
					item.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDDATE"))));
					item.setStarttime(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTTIME"))));
					item.setEndtime(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDTIME"))));
					item.setPhone(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHONE"))));
					item.setEmail(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("EMAIL"))));
					item.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					item.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					item.setCity(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CITY"))));
					item.setState(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STATE"))));
					item.setZip(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ZIP"))));
					item.setHours(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("HOURS"))));
					item.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINCATEGORY"))));
					item.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CATEGORY"))));
					item.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					item.setMiles(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("MILES"))));
				}
				// Every item gets a null url. A tabname matching none of the three branches, such
				// as "Activities", still adds one item per row with only this set.
				item.setUrl(null);
				// adding item to feed list
				bItems.add(item);
			}
			// The adapter is notified once, after all rows are added, so the list redraws a single
			// time.
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error, any items added before the failure stay in bItems and are shown.
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts a new fetch, then finishes this activity and restarts it from the same intent with
	 * "PlayAnimation" set to "1" and no transition animation. The new instance runs onCreate and
	 * fetches again.
	 */
	public void refreshfrag() {
		runProcess();
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", "1");
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
}
