/*
 * Shows the signed-in user's own listings of one kind (businesses, deals, events or activities),
 * chosen by the "tabname" intent extra, in a pull-to-refresh list. onCreate reads the stored user
 * id, wires the action bar, swipe layout, adapter and scroll listener, then calls runProcess if a
 * network is available. runProcess runs runQuery on a background thread to post a web-service
 * request, and parseJsonFeed then turns the column-and-row JSON reply into BusinessesItem objects
 * on the UI thread. A swipe refresh calls refreshfrag, which restarts the activity with the same
 * intent.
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

/**
 * Screen that lists and refreshes the user's listings for one tab; all loading depends on tabname
 * and User_ID set in onCreate.
 */
public class BusinessManage extends Activity {
	private ListView listView;
	private BusinessesManageListAdapter listAdapter;
	/**
	 * The same list object is handed to the adapter in onCreate; parseJsonFeed appends to it and
	 * then notifies the adapter, so it must not be replaced by a new list afterwards.
	 */
	private List<BusinessesItem> bItems;
	private static final String TAG = MainActivity.class.getSimpleName();
	SharedPreferences preferences;
	/**
	 * Name of the private preferences file that holds the login data, including User_ID.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	String User_ID;
	String myaccess;
	String myGPS;
	String cname;
	String cid;
	String csubid;
	String csubname;
	String keyterm;
	String searchdata;
	String IDs;
	List<Map> data;
	/**
	 * Tab name from the launching intent; runQuery and parseJsonFeed compare it with fixed names
	 * to pick the request and the columns to read.
	 */
	String tabname;
	String barTitle;
	SwipeRefreshLayout swipeLayout;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesses_listing);
		preferences = getSharedPreferences(logindatafile,
				Context.MODE_PRIVATE);

		// Falls back to "0" when no user id is stored, and that value is still sent as UserID in
		// the request.
		User_ID = preferences.getString("User_ID", "0");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("My Businesses");
		// Must be present in the intent, because runQuery and parseJsonFeed call equals on it and
		// a null tabname would throw.
		tabname = getIntent().getStringExtra("tabname");

		// refresh
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Posting with a 1 ms delay runs the reload on a later pass of the main
						// looper, after the current refresh callback has returned.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Reload the screen and stop the refresh animation
								refreshfrag();
								swipeLayout.setRefreshing(false);
							}
						}, 1);
					}
				});

		// Swipe refresh stays off until the list is scrolled to the top
		swipeLayout.setEnabled(false);

		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		listView = (ListView) findViewById(R.id.list);
		bItems = new ArrayList<BusinessesItem>();
		// The adapter receives the tab name and user id as well as the shared item list.
		listAdapter = new BusinessesManageListAdapter(this, tabname, bItems,
				User_ID);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap only shows a short message with the row's position; no screen is
				// opened.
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

				// Swipe refresh is enabled only when the first row is showing and its top edge
				// sits at offset 0; if the first row is showing but scrolled partly out, the
				// enabled state is left as it was.
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						swipeLayout.setEnabled(true);
					}
				} else if (((totalItemCount - visibleItemCount) == firstVisibleItem)) {
					View v = listView
							.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						swipeLayout.setEnabled(false);
					}
				} else {
					// Anywhere in the middle of the list swipe refresh is turned off, so a
					// downward scroll moves the list instead of starting a reload.
					swipeLayout.setEnabled(false);
				}
			}
		});

		// Without a network the Nointernet screen is started on top and no load runs, so this
		// screen stays with an empty list.
		if (!new MyUtilities().isNetworkAvailable(BusinessManage.this)) {
			Intent intent = new Intent(BusinessManage.this, Nointernet.class);
			startActivity(intent);
		} else {
			runProcess();
		}

	}

	public void runProcess() {
		// Checked again here because runProcess is also reached from refreshfrag, not only from
		// onCreate.
		if (!new MyUtilities().isNetworkAvailable(BusinessManage.this)) {
			Intent intent = new Intent(BusinessManage.this, Nointernet.class);
			startActivity(intent);
		} else {
			// The request runs in doInBackground off the main thread, while onPostExecute runs on
			// the main thread, where the list and adapter may be changed.
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... param) {

					JSONObject Results = runQuery("");
					return Results;
				}

				@Override
				protected void onPostExecute(JSONObject Results) {
					// A null result, from a failed request, leaves the list as it was and shows
					// a short message.
					if (Results != null) {
						parseJsonFeed(Results);
					} else {
						Toast.makeText(BusinessManage.this,
								"Unable to load the list. Please try again.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}

	}

	public JSONObject runQuery(String mylocation) {
		String Tablename = "";
		if (mylocation.equals(null) || mylocation.equals("null")) {
		} else {
			Tablename = mylocation.toString();
		}
		String bodyData = "";

		// Each tab name selects its own web-service method with the user id; when tabname matches
		// none of the four, bodyData stays empty and is still posted.
		if (tabname.equals("Businesses")) {
			bodyData = "wsdl&method=getBusinesses&UserID=" + User_ID;
		}

		if (tabname.equals("Deals")) {
			bodyData = "wsdl&method=getDeals&UserID=" + User_ID;
		}

		if (tabname.equals("Events")) {
			bodyData = "wsdl&method=getEvents&UserID=" + User_ID;
		}

		if (tabname.equals("Activities")) {
			bodyData = "wsdl&method=getActivities&UserID=" + User_ID;
		}

		Globals myURL = new Globals();
		// The endpoint is the base URL from Globals followed by the service file name; bodyData is
		// passed separately as the request body.
		String urlstring = myURL.webservice_url_ipwet + "Android.cfc";
		Log.i("JSON URL:", "" + urlstring);
		JSONObject Results = null;
		try {
			// An IOException is printed and leaves Results null, which onPostExecute reports as a
			// failed load.
			Results = new MyUtilities().getJsonHttpData(urlstring, bodyData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Results;
	}

	private void parseJsonFeed(JSONObject response) {
		try {

			// The reply holds "COLUMNS", an array of column names, and "DATA", an array of rows,
			// each row an array of values in that column order.
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");

			// map column names to their indexes
			HashMap<String, String> columns = new HashMap<String, String>();
			// Maps each column name to its index as a string; with COLUMNS
			// ["ID","BUSINESSNAME","PHONE"], columns.get("PHONE") gives "2", which
			// Integer.parseInt turns into the row index.
			for (int h = 0; h < json_columnArray.length(); h++) {
				String labelname = "" + h;
				String labelvalue = "" + json_columnArray.getString(h);
				columns.put(labelvalue, labelname);
			}

			for (int i = 0; i < json_dataArray.length(); i++) {

				BusinessesItem b = new BusinessesItem();
				// Each tab reads its own set of named columns; a name absent from COLUMNS makes
				// columns.get return null, and Integer.parseInt(null) throws a
				// NumberFormatException, which the JSONException catch below does not handle.
				if (tabname.equals("Businesses")) {
					// The id is always read from position 0 of the row, not looked up by name, and
					// must be numeric text for Integer.parseInt.
					b.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					b.setImge(""
							+ json_dataArray
									.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINPICTURES"))));
					b.setTitle(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("BUSINESSNAME"))));
					b.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("DESCRIPTION"))));
					b.setPhone(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("PHONE"))));
					b.setEmail(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("EMAIL"))));
					b.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					b.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					b.setCity(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("CITY"))));
					b.setState(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("STATE"))));
					b.setZip(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("ZIP"))));
					b.setHours(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("HOURS"))));
					b.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINCATEGORY"))));
					b.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CATEGORY"))));
					b.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					b.setMiles(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("MILES"))));
				}

				// Deals read the same shared fields as businesses plus PRICE, TERMS, STARTDATE and
				// ENDDATE, and take the title from NAME instead of BUSINESSNAME.
				if (tabname.equals("Deals")) {
					b.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					b.setImge(""
							+ json_dataArray
									.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINPICTURES"))));
					b.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PRICE"))));
					b.setTitle(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("NAME"))));
					b.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("DESCRIPTION"))));
					b.setTerms(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("TERMS"))));
					b.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTDATE"))));
					b.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDDATE"))));
					b.setPhone(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("PHONE"))));
					b.setEmail(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("EMAIL"))));
					b.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					b.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					b.setCity(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("CITY"))));
					b.setState(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("STATE"))));
					b.setZip(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("ZIP"))));
					b.setHours(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("HOURS"))));
					b.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINCATEGORY"))));
					b.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CATEGORY"))));
					b.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					b.setMiles(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("MILES"))));
				}

				// Events add AGE, VENUE, OCCURRENCE, STARTTIME and ENDTIME to the deal fields.
				if (tabname.equals("Events")) {
					b.setId(Integer.parseInt(""
							+ json_dataArray.getJSONArray(i).getString(0)));
					b.setImge(""
							+ json_dataArray
									.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("MAINPICTURES"))));

					b.setPrice(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PRICE"))));

					b.setAge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("AGE"))));

					b.setVenue(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("VENUE"))));

					b.setOccurrence(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("OCCURRENCE"))));

					b.setTitle(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("NAME"))));
					b.setDescription(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("DESCRIPTION"))));
					b.setTerms(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("TERMS"))));
					b.setStartdate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("STARTDATE"))));
					b.setEnddate(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ENDDATE"))));
					b.setStarttime(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("STARTTIME"))));
					b.setEndtime(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("ENDTIME"))));
					b.setPhone(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("PHONE"))));
					b.setEmail(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns
													.get("EMAIL"))));
					b.setWebsite(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("WEBSITE"))));
					b.setAddress(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("ADDRESS"))));
					b.setCity(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("CITY"))));
					b.setState(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("STATE"))));
					b.setZip(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("ZIP"))));
					b.setHours(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("HOURS"))));
					b.setCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns
											.get("MAINCATEGORY"))));
					b.setSubCategory(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("CATEGORY"))));
					b.setRating(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("RATING"))));
					b.setMiles(""
							+ json_dataArray.getJSONArray(i)
									.getString(
											Integer.parseInt(columns.get("MILES"))));
				}

				// For the "Activities" tab none of the three branches matches, so each row adds an
				// item with only its url set, here to null.
				b.setUrl(null);
				// Items are appended to what the list already holds; nothing here clears earlier
				// rows.
				bItems.add(b);

			}

			// notify data changes to list adapter
			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			// Rows added before the failing row stay in bItems, but notifyDataSetChanged is
			// skipped, so the list is not told about them.
			e.printStackTrace();
		}
	}

	/**
	 * Starts a fetch in this instance, then finishes and relaunches the activity with its own
	 * intent; the new instance creates an empty list and loads again from onCreate.
	 */
	public void refreshfrag() {
		runProcess();
		Intent intent = getIntent();
		// The extra is added to the reused intent, so the relaunched instance receives
		// PlayAnimation as "1".
		intent.putExtra("PlayAnimation", "1");
		finish();
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition, so the finish-and-restart
		// shows as an in-place reload.
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

	}

}
