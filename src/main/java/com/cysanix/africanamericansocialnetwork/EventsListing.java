/*
 * Shows a scrollable list of businesses, deals, events or activities for one category and
 * subcategory, with the kind picked by the "tabname" extra of the launching intent. onCreate reads
 * the intent extras and the stored login preferences, sets up the action bar, swipe-to-refresh and
 * a list whose adapter wraps bItems. If the network is up, it starts a background task that calls
 * runQuery and passes the JSON result to parseJsonFeed on the UI thread, which fills bItems and
 * notifies the adapter. tabname must be set before runQuery or parseJsonFeed runs, since both
 * branch on it. A pull-to-refresh reloads by restarting the activity through refreshfrag.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

/**
 * Screen state lives in fields that onCreate fills from the intent and preferences; runQuery and
 * parseJsonFeed read them later, after onCreate has returned.
 */
public class EventsListing extends Activity   {

	// Log tag
	private static final String TAG = MainActivity.class.getSimpleName();

	List<Map> data;
	String  searchdata,myaccess,User_ID,keyterm,myGPS,IDs,tabname;
	String cid,cname,csubname,csubid;
	private ListView listView;
	private BusinessesListAdapter listAdapter;
	/**
	 * Backing list for the adapter; parseJsonFeed appends to this same instance, so it must not be
	 * replaced once the adapter is built.
	 */
	private List<BusinessesItem> bItems;
	/**
	 * Name of the shared preferences file that User_ID and GPS are read from.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	SwipeRefreshLayout swipeLayout;
	String barTitle;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		switch(item.getItemId()) {

			// The action bar's up/home button closes this screen and returns to the one below it.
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

		Intent getvars = getIntent();

		// keyterm is null when no search was made; runQuery then builds the plain query instead of
		// the search one.
		keyterm=getvars.getStringExtra("keyterm");
		// tabname must be non-null, because runQuery and parseJsonFeed call equals on it.
		tabname=getvars.getStringExtra("tabname");
		cid=getvars.getStringExtra("cid");
		cname=getvars.getStringExtra("cname");
		csubname=getvars.getStringExtra("csubname");
		csubid=getvars.getStringExtra("csubid");

		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		// Reading with an empty-string default keeps the contains check below from ever seeing
		// null.
		String gps=preferences.getString("GPS", "");

		// fall back to a default location when no stored GPS value is present
		if(gps.contains(".")){	myGPS=preferences.getString("GPS", "34.1012181,-118.325739"); }else{myGPS="34.1012181,-118.325739";}

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		// String concatenation turns a missing extra into the text "null" rather than throwing.
		getActionBar().setTitle(""+csubname);
		// ARGB colour with alpha FF, so the bar background is fully opaque.
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));




//*** pull to Refresh ******//

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		// Called when the user pulls to refresh;
		// a Handler reloads the screen after 1 sec
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {




				// After a 1000 ms delay, refreshfrag finishes this instance and starts a new one;
				// the spinner is then stopped on the finished instance.
				new Handler().postDelayed(
						new Runnable() {
							public void run() {


								refreshfrag();

								// This method stops the spinner when refresh completes
								swipeLayout.setRefreshing(false);
							}
						}, 1000);
			}
		});

		// Starts disabled; the scroll listener below enables it only when the list sits at its
		// very top.
		swipeLayout.setEnabled(false);

		// Colours used in sequential order while the refresh is taking place.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);



		listView = (ListView) findViewById(R.id.list);


		bItems = new ArrayList<BusinessesItem>();

		// The adapter gets the same bItems list, which stays empty until parseJsonFeed runs.
		listAdapter = new BusinessesListAdapter(this, tabname,bItems);

	listView.setAdapter(listAdapter);//Finally Display


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A tap only shows a short toast with the row position; no detail screen is
				// opened.
				Toast.makeText(getApplicationContext(), "Attention: SELECT!" + position,
						Toast.LENGTH_SHORT).show();
			}

		});



		// Toggles swipe-to-refresh on each scroll, so a downward pull in the middle of the list
		// scrolls it instead of refreshing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// only allow pull to refresh when the list is scrolled to the very top
				if (firstVisibleItem == 0)

				{

					// The first child's top offset is 0 only when row 0 is fully shown; if row 0
					// is half scrolled away (top of -40, say), nothing changes and the swipe stays
					// in its last state.
					View v = (View) listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {


						swipeLayout.setEnabled(true);


					}
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// getChildAt counts only the child views on screen; with 20 items and 8
					// visible, index 19 gives null, the offset becomes 0 and the swipe is
					// disabled.
					View v = (View) listView.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {

						swipeLayout.setEnabled(false);


					}



				} else {

					// Any position between top and bottom turns pull-to-refresh off.
					swipeLayout.setEnabled(false);
				}

			}


		});






// With no network, the Nointernet screen is opened on top of this one and no query is made.
if(!new MyUtilities().isNetworkAvailable(EventsListing.this)) {

	startActivity(new Intent(EventsListing.this, Nointernet.class));
} else{

	// These catches only see exceptions thrown while the task is created and started, not those
	// raised later inside doInBackground on the worker thread.
	try {
		// doInBackground runs the network call off the main thread; onPostExecute runs on the UI
		// thread, so parseJsonFeed may touch the adapter there.
		new AsyncTask<Void, Void, JSONObject>() {


			@Override
			protected JSONObject doInBackground(Void... params) {
				// we don't want to update UI here, so we are not gonna
				// change anything

				return runQuery("");
			}

			protected void onPostExecute(JSONObject data) {

				// A null result, such as after an IOException in runQuery, is skipped and the list
				// stays empty.
				if (null != data) {
					parseJsonFeed(data);

				}
			}
		}.

				execute();

	} catch (NullPointerException e) {
		e.getStackTrace();
	} catch (Exception e) {
		e.getStackTrace();
	}
}
	}




	/**
	 * Builds the web service query for the current tabname and fetches it, returning the parsed
	 * JSONObject, or null when the fetch throws IOException.
	 */
	public JSONObject runQuery(String keyword){


		if(!keyword.equals(null) && !keyword.equals("null")){

			keyword= keyword.toString();
		}

		String method=null;

		// The four tabname checks are separate ifs, but since the values differ at most one sets
		// method; any other tabname leaves method null.
		if(tabname.equals("Businesses")){

			if(keyterm==null) {

				method="wsdl&method=getBusinesses"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS;


			}else{

				// Spaces in keyterm become commas and the second argument to Uri.encode leaves
				// commas unescaped, so "soul food" is sent as keyterm=soul,food.
				method="wsdl&method=getBusinesses"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS
						+"&keyterm="+Uri.encode(keyterm.replace(' ', ','), ",")
						+"&callback=1";

			}



		}


		if(tabname.equals("Deals")){

			if(keyterm==null) {

				method="wsdl&method=getDeals"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS.trim();


			}else{

				method="wsdl&method=getDeals"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS.trim()
						+"&keyterm="+Uri.encode(keyterm.replace(' ', ','), ",")
						+"&callback=1";

			}

		}


		if(tabname.equals("Events")){

			if(keyterm==null) {

				method="wsdl&method=getEvents"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS.trim();
			}else{
				method="wsdl&method=getEvents"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS.trim()
						+"&keyterm="+Uri.encode(keyterm.replace(' ', ','), ",")
						+"&callback=1";

			}
		}

		if(tabname.equals("Activities")){

			if(keyterm==null) {
				method="wsdl&method=getActivities"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS.trim();
			}else{
				method="wsdl&method=getActivities"
						+"&CategoryID="+cid
						+"&SubCategoryID="+csubid
						+"&gps="+myGPS.trim()
						+"&keyterm="+Uri.encode(keyterm.replace(' ', ','), ",")
						+"&callback=1";

			}

		}




		// *********   CF Generator    ********* //
		Globals gb=new Globals();
		// The endpoint is the base address from Globals plus "Android.cfc"; the query built above
		// travels separately as the method argument of getJsonHttpData.
		String url = gb.webservice_url_ipwet+"Android.cfc";

		// *********   END CF Generator    ********* //

		Log.i("JSON URL:",""+url);

		// j stays null if the fetch throws IOException.
		JSONObject j = null;

		try {
			j=new MyUtilities().getJsonHttpData(url, method);
		} catch (IOException e) {
			e.printStackTrace();
		}


		return j;
	}



	/**
	 * Parsing json reponse and passing the data to feed view list adapter
	 * */
	private void parseJsonFeed(JSONObject response) {

		// The response holds COLUMNS, an array of column names, and DATA, an array of rows where
		// each row is an array of values in that column order.
		try {

			// A missing key makes get throw JSONException, caught at the end, which leaves the
			// list unchanged.
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			// maps each column name to its index in the data rows
			HashMap<String,String> columns = new HashMap<String,String>();
			// Each column index is stored as a string, e.g. COLUMNS ["ID","NAME"] gives NAME to
			// "1", later parsed back with Integer.parseInt to pick the row value. Every name read
			// below must appear in COLUMNS.
			for(int i =0;i<json_columnArray.length();i++) {
				String value="";
				String name="";
				value=""+i;
				name=""+json_columnArray.getString(i);
				columns.put(name, value);
			}


			// Rows are appended in DATA order to whatever bItems holds; here it starts empty,
			// because a refresh restarts the activity with a fresh list.
			for (int i = 0; i < json_dataArray.length(); i++) {

				BusinessesItem item = new BusinessesItem();

				if(tabname.equals("Businesses")) {

					// The id always comes from column 0, whatever it is named, and must be integer
					// text or parseInt throws.
					item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
					item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
					item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BUSINESSNAME"))));
					item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
					item.setPhone("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
					item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
					item.setWebsite("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
					item.setAddress("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
					item.setCity("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
					item.setState("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
					item.setZip("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
					item.setHours("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
					item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
					item.setSubCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
					item.setRating("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
					item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));


				}

				if(tabname.equals("Deals")) {
					// Deals are mapped to their own column set, including PRICE, TERMS and the
					// start and end dates, with NAME as the title.
					item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
					item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
					item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
					item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
					item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
					item.setTerms("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TERMS"))));
					item.setStartdate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
					item.setEnddate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
					item.setPhone("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
					item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
					item.setWebsite("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
					item.setAddress("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
					item.setCity("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
					item.setState("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
					item.setZip("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
					item.setHours("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
					item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
					item.setSubCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
					item.setRating("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
					item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));


				}

				if(tabname.equals("Events")) {

					// Events add AGE, VENUE, OCCURRENCE and start and end times, and, unlike the
					// other two branches, set no hours.
					item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
					item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
					item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
					item.setAge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("AGE"))));
					item.setVenue("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VENUE"))));
					item.setOccurrence("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("OCCURRENCE"))));
					item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
					item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
					item.setStartdate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
					item.setEnddate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
					item.setStarttime("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTTIME"))));
					item.setEndtime("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDTIME"))));
					item.setPhone("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
					item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
					item.setWebsite("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
					item.setAddress("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
					item.setCity("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
					item.setState("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
					item.setZip("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
					item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
					item.setSubCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
					item.setRating("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
					item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));


				}

				// Every item is given a null url, whichever tab it came from.
				item.setUrl(null);



				// Items are added one per row; the adapter is notified only once, after the loop.
				bItems.add(item); //added at the end

			}




			// notify data changes to list adapater
			listAdapter.notifyDataSetChanged();



		} catch (JSONException e) {
			// If a JSONException is thrown partway through, rows added before it stay in bItems,
			// but the adapter is not notified of them.
			e.printStackTrace();
		}
	}



	/**
	 * Reloads the screen by restarting it with the same launching intent, so the new instance
	 * reads the same tabname, category and keyterm extras and runs the same query again.
	 */
	public void refreshfrag(){

		Intent intent = getIntent();
		// getIntent returns the intent this activity was started with, so this extra is added to
		// it and goes along with the restart.
		intent.putExtra("PlayAnimation","1");
		finish();
		// restart this screen without a transition animation
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));



	}






}
