/*
 * Shows the signed-in user's own offered services as a list and lets them add new ones. onCreate
 * reads the user ID and a stored GPS string from the shared login preferences, wires the list and
 * pull-to-refresh, then calls runQuery only when the network is available. runQuery sends a Volley
 * GET whose response goes to parseJsonFeed, which appends rows to feedItems and tells the adapter
 * to redraw. A pull-to-refresh restarts the activity through refreshfrag rather than re-running
 * the query in place.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.ServicesOfferedManageListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesOfferedManage extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();
	public static String logindatafile = "mySharedLoginDataFile";
	String barTitle;
	SharedPreferences preferences;
	/**
	 * Sent as the IDs query parameter; onCreate sets it to an empty string, so the request carries
	 * a blank value.
	 */
	String IDs;
	String User_ID;
	/**
	 * Comma-joined latitude,longitude string sent as the GPS query parameter.
	 */
	String myGPS;
	String myaccess;
	/**
	 * Sent as the CategoryID parameter; left empty here, so the request names no category.
	 */
	String CategoryID;
	String searchdata;
	SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private ServicesOfferedManageListAdapter listAdapter;
	private List<FeedItem> feedItems;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add:
			// Opens the posting screen in its services mode; the two extras tell it which module
			// to post to and what title to show.
			startActivity(new Intent(this, PostItemsAndServices.class).putExtra("PostModule", "ServicesOffered").putExtra("barTitle", "Post Services Offered"));
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.custom_services_manage, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_items_services_manage);

		// The same preferences file name is used by SettingsFragment, so both screens share the
		// stored login and settings values.
		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("My Services Offered");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

		getIntent();

		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		String GPS = preferences.getString("GPS", "");
		// A stored value without a dot is treated as unusable and replaced by the fixed fallback
		// coordinate pair, so the request always carries some coordinates.
		if (GPS.contains(".")) {
			myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
		} else {
			myGPS = "34.1012181,-118.325739";
		}

		IDs = "";
		CategoryID = "";

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The one-second delay lets the spinner show before refreshfrag finishes this
				// instance and starts a new one.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		// Starts disabled; the scroll listener turns it on only once the list's first row sits
		// exactly at the top.
		swipeLayout.setEnabled(false);
		// Scheme colors for animation
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

		listView = (ListView) findViewById(R.id.list);

		feedItems = new ArrayList<FeedItem>();

		// The adapter gets the same list object that parseJsonFeed later appends to, so
		// notifyDataSetChanged is enough to show new rows.
		listAdapter = new ServicesOfferedManageListAdapter(this, User_ID, feedItems);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With the first row visible, a top offset of 0 means the list cannot scroll
				// further up, so a downward pull should refresh instead of scroll.
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset;
					if (v == null) {
						offset = 0;
					} else {
						offset = v.getTop();
					}
					if (offset == 0) {
						swipeLayout.setEnabled(true);
					}
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// Reached when the last rows are in view; a missing child view counts as
					// offset 0, and swiping is then disabled.
					int offset;
					View v = listView.getChildAt(totalItemCount - 1);
					if (v == null) {
						offset = 0;
					} else {
						offset = v.getTop();
					}
					if (offset == 0) {
						swipeLayout.setEnabled(false);
					}
				} else {
					// Any middle scroll position disables swiping so the gesture scrolls the list.
					swipeLayout.setEnabled(false);
				}
			}
		});
		MyUtilities ultilities = new MyUtilities();
		// Without a network the query is skipped and the no-internet screen is opened on top of
		// this one.
		if (ultilities.isNetworkAvailable(ServicesOfferedManage.this)) {
			runQuery("");
		} else {
			startActivity(new Intent(ServicesOfferedManage.this, Nointernet.class));
		}
	}

	/**
	 * This method runs the search query.
	 */
	public void runQuery(String keyword) {
		String qry = "";
		// A literal "null" keyword is treated as no keyword.
		if (keyword.equals(null) || keyword.equals("null")) {
			qry = "";
		} else {
			qry = keyword.toString();
		}

		// Only the keyword is URL-encoded, after trimming; the other values are inserted as they
		// are. With an empty keyword the URL ends in "&keyword=&GPS=...&IDs=&limit=120".
		String params = "wsdl&method=getServicesForSell&UserID=" + User_ID + "&CategoryID=" + CategoryID + "&keyword=" + Uri.encode(qry.trim()) + "&GPS=" + myGPS + "&IDs=" + IDs + "&limit=" + "120";
		Globals g = new Globals();
		String url = g.webservice_url + "mobile.cfc?" + params;
		Log.i("JSON URL:", "" + url);
		// Volley delivers both callbacks on the main thread, so parseJsonFeed may touch the list
		// and adapter directly.
		StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					parseJsonFeed(jsonObj);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is only logged; the list stays as it was and nothing is shown
				// to the user.
				VolleyLog.d(TAG, "Error: " + error.getMessage());

			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);
	}

	/**
	 * 
	 * Parsing json response and passing the data to feed view list adapter
	 * 
	 * @param response
	 *            JSON response
	 */
	private void parseJsonFeed(JSONObject response) {
		JSONObject json = response;

		try {
			// Setting up and populating the column name to index map

			JSONArray json_dataArray = (JSONArray) json.get("DATA");
			// The response lists column names in COLUMNS and rows as plain arrays in DATA, so
			// fields are located by name through a column-to-index map.
			JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();

			// For example COLUMNS ["ID","SCREENNAME","USER_ID"] gives ID→"0", SCREENNAME→"1",
			// USER_ID→"2"; the index is stored as a string and parsed back on each lookup.
			for (int i = 0; i < json_columnArray.length(); i++) {
				String pos = "" + i;
				String col = "" + json_columnArray.getString(i);
				columns.put(col, pos);
			}

			// Rows are appended to whatever feedItems already holds, with no clearing; each
			// activity instance issues one query, since refresh restarts the activity.
			for (int i = 0; i < json_dataArray.length(); i++) {

				FeedItem item = new FeedItem();
				// The item ID is always read from position 0 rather than by column name, so the
				// server must put the ID column first.
				item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
				item.setName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
				item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
				// The DESCRIPTION column is stored through setStatus.
				item.setStatus("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setTimeStamp("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
				item.setCategoryID("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));
				item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
				item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));
				item.setUrl(null);
				feedItems.add(item);
			}

			// notify data changes to list adapter
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads by finishing this activity and restarting it with its own intent, adding a
	 * PlayAnimation extra and suppressing the transition animation.
	 */
	public void refreshfrag() {
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", "1");
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

}
