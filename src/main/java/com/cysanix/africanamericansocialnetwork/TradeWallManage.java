/*
 * Shows the signed-in user's own trade wall posts as a list fetched from the app's web service.
 * onCreate reads the stored User_ID, binds a FeedMyListAdapter to the shared feedItems list, and
 * then either opens the Nointernet screen when offline or calls runQuery with an empty keyword.
 * runQuery sends a Volley GET request whose response is handed to parseJsonFeed, which appends one
 * FeedItem per row and notifies the adapter. The menu's add action opens PostTradeWall, and
 * refreshfrag restarts the screen so the list is fetched again.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.FeedMyListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeWallManage extends Activity {
	// Log tag
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Name of the SharedPreferences file read in onCreate; its "User_ID" value is sent with every
	 * query and handed to the adapter.
	 */
	public static String logindatafile="mySharedLoginDataFile";
	SharedPreferences preferences;
	String IDs;
	String searchdata;
	String myaccess;
	String barTitle;
	String User_ID;
	SwipeRefreshLayout swipeLayout;

	/**
	 * Backing list shared with listAdapter; parseJsonFeed appends to it and then notifies the
	 * adapter, so it must remain the same instance the adapter was built with.
	 */
	private List<FeedItem> feedItems;
	private ListView listView;
	private FeedMyListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tradewall_manage);
		preferences = getSharedPreferences(logindatafile, 0);
		// access user id from storage
		User_ID = preferences.getString("User_ID", "");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		IDs = "";
		barTitle = "My Trade Wall Posts";

		listView = (ListView) findViewById(R.id.list);
		feedItems = new ArrayList<FeedItem>();

		listAdapter = new FeedMyListAdapter(this, "TradeWall", User_ID,
				feedItems);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				Toast.makeText(getApplicationContext(),
						"Attention: SELECT!" + i, Toast.LENGTH_SHORT).show();
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Checks whether the list is scrolled fully to its top or bottom.
				if (firstVisibleItem == 0) {
					int topeach = listView == null || listView.getChildCount() == 0 ? 0
							: listView.getChildAt(0).getTop();
					if (topeach == 0) {
					}
				} else {
					if (totalItemCount - visibleItemCount == firstVisibleItem) {
						View lastitem = listView.getChildAt(totalItemCount - 1);
						int topeach = lastitem == null ? 0 : lastitem.getTop();

						if (topeach == 0) {
						}
					}
				}
			}
		});

		// When offline the query is skipped and Nointernet is started on top, leaving this
		// activity open with an empty list.
		MyUtilities mytils = new MyUtilities();
		boolean networkconn = mytils.isNetworkAvailable(this);
		if (networkconn == false) {
			Intent main = new Intent(this, Nointernet.class);
			startActivity(main);

		} else {
			
			runQuery("");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().setTitle(barTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.search:
			Toast.makeText(this, "SearcAdd", Toast.LENGTH_SHORT).show();
			break;
		case R.id.action_add:
			Toast.makeText(this, "Add", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, PostTradeWall.class);
			startActivity(intent);
			break;
		default: {
			result = super.onOptionsItemSelected(item);
			break;
		}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.custom_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	

	/**
	 * Builds the getMyWallMessages request and queues it on the shared Volley queue, so the result
	 * arrives later through parseJsonFeed. A search text of the literal string "null" counts as no
	 * keyword; any other text is trimmed and URI-encoded, so " red shoes " becomes
	 * keyword=red%20shoes.
	 */
	public void runQuery(String searchdata) {
		String params = "";
		
		String s = null;
	
	if(searchdata.equals(null)||searchdata.equals("null")){
		s="";
	}else{
			s=searchdata.toString();
	}
		params = "wsdl&method=getMyWallMessages&UserID="+User_ID+"&keyword="+Uri.encode(s.trim())+"&IDs="+IDs+"&limit=120";
		Globals mGlobals = new Globals();
		// The full URL is Globals.webservice_url followed by mobile.cfc? and the parameters, which
		// include IDs (empty here) and a limit of 120.
		final String urlJsonArry = mGlobals.webservice_url + "mobile.cfc?" + params;
		Log.i("JSON URL:", "" + urlJsonArry);
		StringRequest strReq = new StringRequest(Request.Method.GET,
				urlJsonArry, new Response.Listener<String>() {

					// Volley delivers this on the main thread, so parseJsonFeed may update the
					// adapter directly; a body that is not a JSON object is only printed and the
					// list stays as it was.
					public void onResponse(String response) {
						try {
							parseJsonFeed(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures are only logged, and the user sees the list
						// unchanged.
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);

	}

	/**
	 * Parsing json reponse and passing the data to feed view list adapter
	 * */
	private void parseJsonFeed(JSONObject response) {
		// Expects an object with COLUMNS, an array of column names, and DATA, an array of rows
		// whose values follow that column order.
		JSONObject json = response;
		try {

			// fetching the new entries
			JSONArray json_dataArray = (JSONArray) json.get("DATA");
			JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();

			// maps each column name to its index
			for (int b = 0; b < json_columnArray.length(); b++) {
				// The index is stored as text and turned back into an int below; for COLUMNS
				// ["ID","SCREENNAME","DESCRIPTION"] the map holds SCREENNAME→"1", so each row's
				// name is read from position 1.
				String value = "" + b;
				String name = "" + json_columnArray.getString(b);
				columns.put(name, value);
			}

			// Rows are appended to whatever feedItems already holds, so a further runQuery call
			// adds its rows after earlier results instead of replacing them.
			for (int i = 0; i < json_dataArray.length(); i++) {
				FeedItem item = new FeedItem();

				// 0->ID
				item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
				// Each named column must appear in COLUMNS; otherwise columns.get returns null and
				// Integer.parseInt throws a NumberFormatException, which the JSONException handler
				// below does not catch.
				item.setName(""
						+ json_dataArray
								.getJSONArray(i)
								.getString(
										Integer.parseInt(columns
												.get("SCREENNAME"))));
				item.setStatus(""
						+ json_dataArray
								.getJSONArray(i)
								.getString(
										Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setProfilePic(""
						+ json_dataArray
								.getJSONArray(i)
								.getString(
										Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setTimeStamp(""
						+ json_dataArray
								.getJSONArray(i)
								.getString(
										Integer.parseInt(columns.get("DATEADDED"))));
				item.setYoutube("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
				item.setYoutubeID(""
						+ json_dataArray
								.getJSONArray(i)
								.getString(
										Integer.parseInt(columns.get("VIDEO"))));
				item.setImge(""
						+ json_dataArray
								.getJSONArray(i)
								.getString(
										Integer.parseInt(columns.get("PHOTO"))));
				item.setMiles(""
						+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));

				item.setUrl(null);

				feedItems.add(item);
			}

			// notify data changes to list adapater
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// If a row fails to parse, the rows before it stay in feedItems but the adapter is not
			// notified.
			e.printStackTrace();
		}
	}

	

	/**
	 * Restarts this screen by relaunching its own intent with a "PlayAnimation" extra and no
	 * transition; the new instance runs onCreate again and reloads the list from the server.
	 */
	public void refreshfrag() {

		Intent my = getIntent();
		my.putExtra("PlayAnimation", "1");
		finish();
		my.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(my);

	}
}
