/*
 * Loads and shows a list of businesses, deals, events or activities for one category and
 * subcategory, fetched from a remote web service. onCreateView reads the arguments and the saved
 * login preferences, sets up the swipe and scroll listeners, then either opens the no-internet
 * screen or starts an AsyncTask. On the background thread, runQuery builds the request from
 * tabname, keyterm, the category ids, GPS and locale. On the UI thread, parseJsonFeed turns the
 * COLUMNS/DATA reply into BusinessesItem objects and appends them to bItems, the list the adapter
 * also holds. The same tabname value chooses both the service method and which fields are parsed.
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

/**
 * Fragment whose list content, request method and parsed fields all depend on the tabname
 * argument, which is one of "Businesses", "Deals", "Events" or "Activities".
 */
public class BusinessListingFragment extends Fragment {

	/**
	 * Name of the private SharedPreferences file that holds the login and location values read in
	 * onCreateView.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	// Key terms
	String keyterm,searchdata,barTitle,myaccess;
	/**
	 * Selects the service method in runQuery and the field set in parseJsonFeed; any other value
	 * leaves params null and items nearly empty.
	 */
	String tabname;
	// Businesses
	String cid,cname,csubid,csubname;
	/**
	 * myGPS holds the "lat,lng" text sent as the gps request parameter.
	 */
	String IDs, myGPS;
	String User_ID;
	/**
	 * Kept as a field because runQuery reads the locale from it later, on the background thread.
	 */
	SharedPreferences preferences;
	private static final String TAG = MainActivity.class.getSimpleName();
	// Listview variables
	private ListView listView;
	/**
	 * The adapter wraps bItems, so parseJsonFeed appends to that list and then notifies the
	 * adapter.
	 */
	private BusinessesListAdapter listAdapter;
	private List<BusinessesItem> bItems;
	// Swipe down to refresh
	SwipeRefreshLayout swipeLayout;
	// JSON
	List<Map> data;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);
		// The fragment must be created with an arguments Bundle, since every getArguments() call
		// below dereferences it.
		View rootView = inflater.inflate(R.layout.businesses_listing, container,false);
		
		// A null keyterm makes runQuery build a plain category listing; a non-null one adds a
		// search term.
		keyterm=getArguments().getString("keyterm");
		tabname=getArguments().getString("tabname");
		cid=getArguments().getString("cid");
		cname=getArguments().getString("cname");
		csubname=getArguments().getString("csubname");
		csubid=getArguments().getString("csubid");
		// Shown as the action bar title on every onResume.
		barTitle=csubname;

		preferences=getActivity().getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
		User_ID=preferences.getString("User_ID", "");

		// A stored GPS value is used only if it contains a dot; otherwise the fixed default pair
		// is used. For example, "" falls back to the default, while "40.7,-74.0" is sent as
		// stored.
		if(preferences.getString("GPS", "").contains(".")){myGPS=preferences.getString("GPS", "34.1012181,-118.325739");}else{myGPS="34.1012181,-118.325739";}

		// SWIPE LAYOUT
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posts to the main thread with a 1 ms delay, then runs the refresh hook and stops
				// the spinner.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1);
			}
		});
		// Starts disabled; onScroll turns pull-to-refresh on only once the list sits exactly at
		// its top.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_purple);

		// List View
		listView = (ListView) rootView.findViewById(R.id.list);
		bItems = new ArrayList<BusinessesItem>();
		listAdapter = new BusinessesListAdapter(getActivity(),tabname,bItems);
		// An empty header view occupies position 0, so list item positions are offset by one from
		// bItems indexes.
		listView.addHeaderView(new View(getActivity()));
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Allow pull-to-refresh only while the list is scrolled to the very top
				if (firstVisibleItem == 0) {
					// The first child's top is 0 only when the list is not scrolled at all; a
					// missing child counts as offset 0.
					View v = (View) listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						swipeLayout.setEnabled(true);
					}
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// When the last items are in view, pull-to-refresh is disabled if the child
					// found at this index is absent or has a top of 0.
					View v = (View) listView.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						swipeLayout.setEnabled(false);
					}
				} else {
					// Disabled for any scroll position in the middle of the list.
					swipeLayout.setEnabled(false);
				}
			}
		});

		// CHECK INTERNET
		boolean isInternetPresent = new MyUtilities().isNetworkAvailable(getActivity()); // true or false
		// Without a network, the no-internet screen opens and no request is made, so the list
		// stays empty.
		if(!isInternetPresent){
			Intent intent = new Intent(getActivity(), Nointernet.class);
			startActivity(intent);
		}
		// BACKGROUND
		else{
			// The request runs off the UI thread; onPostExecute then parses on the UI thread,
			// where the adapter may be touched.
			new AsyncTask<Void, Void, JSONObject>(){
				@Override
				protected JSONObject doInBackground(Void... params) {
					return runQuery(""); // Returns a JSONObject
				}

				@Override
				protected void onPostExecute(JSONObject result){
					// runQuery returns null when the HTTP call throws IOException, in which case
					// nothing is parsed and the list stays empty.
					if(result != null){
						// parse JSON data
						parseJsonFeed(result);
					}
				}
			}.execute();
		}		

		return rootView;
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that handled cases report the event as consumed.
        boolean result = true;
        switch (item.getItemId()) {
            // Home is consumed with no action.
            case android.R.id.home:
                break;
            case R.id.action_manage:
            	boolean isLoggedIn = (new MyUtilities().isLoggedIn(getActivity())); // true or false
            	// Logged-in users go to the management screen; others are sent to the login
            	// screen.
            	if (isLoggedIn) {
					Intent goActivity = new Intent(getActivity(), BusinessManage.class);
					// NO_HISTORY keeps BusinessManage out of the back stack once the user leaves
					// it.
					goActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					goActivity.putExtra("tabname", "Businesses");
					startActivity(goActivity);
				} else {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				}
                break;
            case R.id.search:
                // Search is left to the default handling rather than consumed here.
                return super.onOptionsItemSelected(item);
            case R.id.action_add:
				// Adding also requires login, but a logged-in user only sees an informational
				// alert.
				boolean isLoggedInD = (new MyUtilities().isLoggedIn(getActivity())); // true or false
				if(isLoggedInD){
					String message = "You can only manage your business via the mobile app. \n\nTo add your business to this mobile directory, visit our website at www.bizdirectory.example.\n\nContact (555) 555 0100 for details.";
					((MainActivity)getActivity()).showAlert(message);
				}else{
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				}
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
  
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds this fragment's items to the host's menu; setHasOptionsMenu in onCreateView is what
        // makes this callback run.
        inflater.inflate(R.menu.custom_items, menu);
    }

	@Override
	public void onResume() {		
		super.onResume();
		// Reapplied on each resume so that returning to this fragment restores the subcategory
		// title.
		getActivity().getActionBar().setTitle(barTitle);
	}


	// Run a background query and return a JSONObject
	public JSONObject runQuery(String query) {
		if(!query.equals(null) && !query.equals("null")){query=query.toString();} 
		// Build URL
		String params=null;

		// The four checks are independent, and at most one matches, so params ends with that tab's
		// method name or stays null.
		if(tabname.equals("Businesses")){
			if(keyterm==null){
				// Locale defaults to "us" and is trimmed and URL-encoded; the category ids and GPS
				// are appended as they are.
				params = "wsdl"+"&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}else{
				// Spaces in the search term become commas, and "," is passed as an allowed
				// character so the commas stay unencoded. For example, "soul food" is sent as
				// keyterm=soul,food.
				params = "wsdl"+"&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}
		}
		if(tabname.equals("Deals")){
			if(keyterm==null){
				params = "wsdl"+"&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}else{
				params = "wsdl"+"&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}
		}
		if(tabname.equals("Events")){
			if(keyterm==null){
				params = "wsdl"+"&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}else{
				params = "wsdl"+"&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}
		}
		if(tabname.equals("Activities")){
			if(keyterm==null){
				params = "wsdl"+"&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim()+ "&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}else{
				params = "wsdl"+"&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
			}
		}

		// The URL
		Globals globalvar = new Globals();
		// Every tab posts to the same Android.cfc endpoint; only params differ.
		String urlstring = globalvar.webservice_url_ipwet+"Android.cfc";
		Log.i("JSON URL:", urlstring+"");

		JSONObject json = null;
		try {
			// The endpoint and the parameter string are passed separately to the helper that
			// performs the HTTP request and parses the JSON.
			json = new MyUtilities().getJsonHttpData(urlstring , params);
		} catch (IOException e) {
			// An IOException is only printed, leaving json null for the caller.
			e.printStackTrace();
		}

		return json;
	}




	/**
	 * Parse the JSON feed into list items
	 * */
	private void parseJsonFeed(JSONObject response) {
		JSONObject j = response;

		try {
			// The reply has COLUMNS, the field names in order, and DATA, where each row is an
			// array of values in that same order.
			JSONArray json_dataArray = (JSONArray) j.get("DATA");
			JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
			// Maps column name to its index within each data row
			HashMap<String,String> columns = new HashMap<String,String>();
			String col_value,col_name;
			for(int k=0;k<json_columnArray.length();k++){
				col_value=""+k;
				col_name=""+json_columnArray.getString(k);
				columns.put(col_name,col_value);
			}
			// Each DATA row becomes one item; an empty DATA array adds nothing but still notifies
			// the adapter.
			for(int i=0;i<json_dataArray.length();i++){
				BusinessesItem b = new BusinessesItem();
				if(tabname.equals("Businesses")){
					// The id is always taken from column 0 rather than by name, so the first
					// column must hold an integer. A non-numeric value throws
					// NumberFormatException, which the JSONException handler below does not catch.
					b.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
					// A column name absent from COLUMNS makes columns.get return null, and
					// Integer.parseInt(null) then throws NumberFormatException.
					b.setImge(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
					b.setTitle(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BUSINESSNAME"))));
					b.setDescription(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
					
					b.setPhone(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
					b.setEmail(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
					b.setWebsite(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
					
					b.setAddress(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
					b.setCity(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
					b.setState(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
					b.setZip(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));	
					b.setHours(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));	
					
					b.setCategory(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
					b.setSubCategory(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
					b.setRating(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));	
					b.setMiles(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));	
				}
				// Deals read the title from NAME rather than BUSINESSNAME, and add PRICE, TERMS,
				// STARTDATE and ENDDATE to the shared contact, address and rating fields.
				if(tabname.equals("Deals")){
					b.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
					b.setImge(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
					b.setPrice(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
					b.setTitle(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
					b.setDescription(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
					b.setTerms(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TERMS"))));
					b.setStartdate(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
					b.setEnddate(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
					
					b.setPhone(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
					b.setEmail(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
					b.setWebsite(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
					
					b.setAddress(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
					b.setCity(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
					b.setState(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
					b.setZip(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
					b.setHours(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
					
					b.setCategory(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
					b.setSubCategory(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
					b.setRating(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));	
					b.setMiles(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));	
				}
				// Events add AGE, VENUE, OCCURRENCE, STARTTIME and ENDTIME on top of the Deals
				// field set.
				if(tabname.equals("Events")){
					b.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
					b.setImge(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
					b.setPrice(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
					b.setAge(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("AGE"))));
					b.setVenue(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VENUE"))));
					b.setOccurrence(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("OCCURRENCE"))));
					b.setTitle(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
					b.setDescription(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
					b.setTerms(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TERMS"))));
					b.setStartdate(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
					b.setEnddate(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
					b.setStarttime(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTTIME"))));
					b.setEndtime(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDTIME"))));
					
					b.setPhone(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
					b.setEmail(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
					b.setWebsite(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
					
					b.setAddress(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
					b.setCity(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
					b.setState(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
					b.setZip(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
					b.setHours(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
					
					b.setCategory(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
					b.setSubCategory(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
					b.setRating(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));	
					b.setMiles(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));	
				}
				// Every tab stores a null url, including "Activities", which sets no other field
				// here.
				b.setUrl(null);
				// Items are appended and the list is never cleared, so a second parse adds rows
				// after the existing ones.
				bItems.add(b);
			}

			// notify data changes to list adapter
			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			// A JSONException stops parsing partway; rows already appended stay in bItems, but
			// notifyDataSetChanged is skipped.
			e.printStackTrace();
		}
	}

	// Refresh hook for pull-to-refresh; currently does nothing
	public void refreshfrag(){
	}


}
