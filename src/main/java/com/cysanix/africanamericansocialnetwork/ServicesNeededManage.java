/*
 * Shows the signed-in user's own "services needed" posts in a list loaded from the web service.
 * onCreate reads the user ID and stored GPS string from the login preferences, binds the list to
 * an adapter over feedItems and, when a network is available, calls runQuery. runQuery queues a
 * Volley GET request whose response goes to parseJsonFeed, which appends FeedItems and notifies
 * the adapter. Pull-to-refresh is turned on only while the list sits at its top, and a refresh
 * restarts the activity through refreshfrag.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.ServicesNeededManageListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesNeededManage extends Activity {
	private static final String TAG = MainActivity.class.getSimpleName();
	SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private ServicesNeededManageListAdapter listAdapter;
	private List<FeedItem> feedItems;
	/**
	 * Name of the SharedPreferences file holding login data; onCreate reads User_ID and GPS from
	 * it.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID;
	/**
	 * onCreate sets IDs and CategoryID to empty strings, so the query sends both filters empty.
	 */
	String IDs,CategoryID,searchdata,barTitle;
	String myGPS;
	String myaccess;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// PostModule tells the posting screen to post a service needed, and barTitle sets its
		// title.
		case R.id.action_add: 
			startActivity(new Intent(ServicesNeededManage.this, PostItemsAndServices.class).putExtra("PostModule", "ServicesNeeded").putExtra("barTitle", "Post Services Needed"));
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
		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("My Services Needed");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
		getIntent();
		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		// A stored GPS value is used only if it contains a dot, so "12.5,45.0" is kept while an
		// empty value falls back to the fixed coordinate pair.
		if(preferences.getString("GPS", "").contains(".")){

			myGPS =preferences.getString("GPS", "34.1012181,-118.325739");

		}else {
			myGPS ="34.1012181,-118.325739";
		}
		IDs ="";	
		CategoryID="";

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// The 1000 ms delay keeps the spinner visible briefly before refreshfrag finishes
				// and restarts the activity.
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		// Starts disabled; the scroll listener below turns the swipe on only when the first row is
		// flush with the top.
		swipeLayout.setEnabled( false);

		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);


		listView = (ListView) findViewById(R.id.list);

		feedItems = new ArrayList<FeedItem>();
		listAdapter = new ServicesNeededManageListAdapter(this, User_ID, feedItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With the first row visible and its top at 0, or no child laid out yet, the swipe
				// is enabled. If the first row is partly scrolled, the previous state is kept. Any
				// other position disables it.
				if (firstVisibleItem == 0){
					View topChild = listView.getChildAt(0);
					int topRowVerticalPosition =
							(topChild == null) ?
							0 : topChild.getTop();
							if(topRowVerticalPosition==0){
								swipeLayout.setEnabled(true);
							}
				} else if((totalItemCount - visibleItemCount) == firstVisibleItem){
					// At the end of the list the swipe is disabled when the looked-up child is
					// missing or its top is at 0.
					View bottomChild = listView.getChildAt(totalItemCount - 1);
					int bottomRowVerticalPosition =
							(bottomChild == null) ?
							0 :  bottomChild.getTop();
							if(bottomRowVerticalPosition==0){
								swipeLayout.setEnabled(false);
							}
				}else{
					swipeLayout.setEnabled(false);
				}
			}
		});
		// Without a connection the Nointernet screen is opened and no query runs, so the list
		// stays empty.
		MyUtilities cd = new MyUtilities();
		Boolean isInternetPresent = cd.isNetworkAvailable(ServicesNeededManage.this);
		if(isInternetPresent == false){
			startActivity(new Intent(ServicesNeededManage.this, Nointernet.class));
		}else{
			runQuery("");
		}
	}
	/**
	 * Builds the getServicesWanted query from the user ID, the empty category and ID filters, the
	 * keyword, the GPS and a limit of 120. It then queues the request on AppController's Volley
	 * queue. The method returns before any rows load, because the result arrives later on the
	 * listener. The keyword is trimmed and URL-encoded, and the literal "null" becomes empty, so
	 * runQuery(" plumber ") sends keyword=plumber.
	 */
	public void runQuery(String searchdatas){
		String qry;
		if(!searchdatas.equals(null) && !searchdatas.equals("null")){ qry=searchdatas.toString(); }else{ qry=""; }
		String urlplus="&UserID="+ User_ID+"&CategoryID="+CategoryID+"&keyword="+Uri.encode(qry.trim())+"&GPS="+myGPS+"&IDs="+IDs+"&limit="+120+"";

		String urlstring_main = "wsdl&method="+"getServicesWanted";
		urlstring_main =urlstring_main + urlplus; 

		String url = Globals.webservice_url+"mobile.cfc?"+urlstring_main;
		Log.i("JSON URL:", ""+url);
		StringRequest strReq = new StringRequest(Method.GET,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject j =null;
				try {
					 // A malformed response is only printed, and the list keeps its current rows.
					 j = new JSONObject(response);
					parseJsonFeed(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Request errors are logged at debug level only, and the user sees nothing.
				VolleyLog.d(TAG, "Error: " + error.getMessage());

			}
		});
		AppController.getInstance().addToRequestQueue(strReq);		
	}
	/**
	 * Expects column-oriented JSON: COLUMNS lists field names, and each DATA entry is a row array
	 * in that order. The first loop maps each name to its index as a string, so COLUMNS
	 * ["ID","TITLE"] gives {"ID":"0","TITLE":"1"}. Each field is then read by name. Every name
	 * used below must be present, because a missing one makes Integer.parseInt fail with
	 * NumberFormatException, which the JSONException handler does not catch.
	 */
	private void parseJsonFeed(JSONObject response) {
		try {
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			//parse columns
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = ""+i;
				String name = ""+json_columnArray.getString(i);
				columns.put(name, value);
			}
			//parse data
			for (int i = 0; i < json_dataArray.length(); i++) {
				FeedItem item = new FeedItem();
				// The item ID is read from position 0 whatever the column names are, and it must
				// parse as an integer, as must USER_ID.
				item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
				item.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
				item.setPrice(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
				// DESCRIPTION is stored as the item's status text.
				item.setStatus(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				item.setCategory(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
				item.setCategoryID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));			
				item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
				item.setMiles(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));	
				item.setUrl(null);
				// Rows are appended to the same list the adapter holds, so the notify call below
				// redraws them. Earlier rows are not cleared.
				feedItems.add(item);
			}
			//notify data changes to list adapater

			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts this activity with its original intent plus PlayAnimation=1, with no transition
	 * animation, so onCreate runs again and reloads the list from scratch.
	 */
	public void refreshfrag() {
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", "1");
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

}
