/*
 * Shows business categories as an expandable list grouped by tab name. When the view is created,
 * it checks the network and fetches category rows from a web service with runQuery. loadSomeData
 * turns those flat rows into groups and children, displayList binds them to an adapter, and then
 * every group is expanded. Tapping a child passes its tab, category and subcategory values to the
 * host MainActivity, while menu actions go to management, login or an alert depending on login
 * state.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.cysanix.africanamericansocialnetwork.adapter.SearchMyListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessesFragment  extends Fragment {

	private static final String TAG = MainActivity.class.getSimpleName();
	private ListView listView;
	private SearchMyListAdapter listAdapter;
	private List<MyList> circleItems;
	/**
	 * Name of the SharedPreferences file that the login data is read from; it is opened in private
	 * mode (0) in onCreateView.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	String User_ID;
	SearchView searchView;
	SharedPreferences preferences;
	View rootView;
	Context cntx;
	String searchdata;
	SwipeRefreshLayout swipeLayout;
	String myaccess;
	/**
	 * Flat category rows from runQuery, each a map with the keys CATEGORY_ID, SUBCATEGORY_ID,
	 * CATEGORY, SUBCATEGORY and TABNAME, which loadSomeData reads.
	 */
	List<Map> data;
	String TabName,ibarTitle;
	/**
	 * Groups shown by the adapter; the list object is created once and refilled in place by
	 * loadSomeData, so the adapter built over it sees the same instance.
	 */
	private ArrayList<Continent> continentList = new ArrayList<Continent>();
	private ExpandableListView myList;
	
	private  String URL_FEED="";

	/**
	 * Called to create the fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so that the framework calls onCreateOptionsMenu and routes menu taps to
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_businesses, container, false);
		
		preferences = getActivity().getSharedPreferences(logindatafile,0);
		// Falls back to an empty string when no user ID has been stored.
		User_ID = preferences.getString("User_ID","");

		TabName = "Businesses";
		ibarTitle = "Business Categories";
   	    getActivity().getActionBar().setTitle(ibarTitle);
		// Expects the fragment to have been given an arguments Bundle; getArguments() returns null
		// otherwise and this line would throw.
		searchdata = getArguments().getString("SearchData");
		cntx = getActivity();
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        // Posts the reset one millisecond later, so the refresh spinner is stopped just
		        // after it starts and no reload takes place.
		        new Handler().postDelayed(new Runnable() {
		            @Override public void run() {
		                swipeLayout.setRefreshing(false);
		            }
		        }, 1);
		    }
		});

		// Pull-to-refresh is turned off, so the listener above only fires if the layout is enabled
		// again.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
		        android.R.color.holo_green_light,
		        android.R.color.holo_orange_light,
		        android.R.color.holo_purple);
		
		// Check for network connectivity
			if (!new MyUtilities().isNetworkAvailable(getActivity())){
				// With no connection, the list is never built, so myList and listAdapter stay null
				// for this view.
				startActivity(new Intent(getActivity(), Nointernet.class));
			} else {
				
			    // runQuery must run before displayList because loadSomeData iterates data. On a
			    // JSON error runQuery returns null, and an empty list is used instead.
			    data = runQuery("");
			    if (data == null) {
			        data = new ArrayList<Map>();
			    }
			    displayList();
			    expandAll();
			    
			}

		return rootView;

	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		   // Consumes the home/up tap without doing anything.
		   case android.R.id.home:     
		        return true;
 			case R.id.action_manage:
				if (new MyUtilities().isLoggedIn(getActivity() ) ) {
					// FLAG_ACTIVITY_NO_HISTORY keeps BusinessManage off the back stack once the
					// user leaves it; the tabname extra tells it which tab to manage.
					startActivity(new Intent(getActivity(), BusinessManage.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("tabname","Businesses"));
				} else {
					startActivity(new Intent(getActivity(), Login.class));
				}
				return true;
 			case R.id.search:
 				// Search is left to the default handling, which returns false unless something
 				// else handles the item.
 				return super.onOptionsItemSelected(item);
 			// Logged-in users get the alert, and others are sent to Login.
            case R.id.action_add:
				if (new MyUtilities().isLoggedIn(getActivity() ) ) {
					((MainActivity) getActivity()).showAlert("You can only manage your business via the mobile app. \n\nTo add your business to this mobile directory, visit our website at www.directory.example.\n\nContact (555) 010 2000 for details.");
				} else {
					startActivity(new Intent(getActivity(), Login.class));
				}
				return true;


			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.custom_items,menu);
	}
	
    @Override
    public void onResume() {
        super.onResume();
   	    // Sets the title again each time the fragment resumes, because the action bar belongs to
   	    // the activity and other screens can change it.
   	    getActivity().getActionBar().setTitle(ibarTitle);
   	    
    }
	// query the web service for the tab's categories
	public List<Map> runQuery(String keyword){	
	    
		String qry;
		// Only the literal text "null" is mapped to an empty query here, since equals(null) on a
		// String returns false.
		if (keyword.equals(null) || keyword.equals("null")){
		    qry = "";
		} else {
		    qry = keyword.toString();
		}
		

		// Example: for an empty keyword this yields
		// "wsdl&method=getCircleCategories&TabName=Businesses&keyword=".
		String params = "wsdl&method=getCircleCategories&TabName=" + TabName + "&keyword=" + Uri.encode(qry.trim());
		new Globals();
		String urlstring = Globals.webservice_url_ipwet+"Android.cfc";

		Log.i("JSON URL:",""+urlstring);

		JSONObject j;
		JSONArray json_dataArray,json_columnArray;
		
		Map map;

		try {
			j = new MyUtilities().getJsonHttpDataWithTask(urlstring,params);	
			// A null HTTP result is reported to the caller as null, the same as a JSON error.
			if (j == null) return null;
			json_dataArray = (JSONArray) j.get("DATA");
			json_columnArray = (JSONArray) j.get("COLUMNS");
			// Maps each column name to its position, as a string, so rows can be read by name;
			// COLUMNS ["CATEGORY_ID","SUBCATEGORY_ID",…] gives CATEGORY_ID→"0",
			// SUBCATEGORY_ID→"1".
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int known=0; known < json_columnArray.length(); known++) {
				String value = "" + known;
				String name = "" + json_columnArray.getString(known);
				columns.put(name, value);
		 	}
			
			Log.i("Return SearchSubCategories", "" + json_dataArray);	
			List<Map> list = new ArrayList<Map>();
			map = new HashMap<String, String>();
			for (int j2 = 0; j2 < json_dataArray.length(); j2++) {
				 map = new HashMap<String, String>();  
				 
				// If a column name is absent from COLUMNS, columns.get returns null and
				// Integer.parseInt throws NumberFormatException, which the JSONException handler
				// does not catch.
				map.put("CATEGORY_ID", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("CATEGORY_ID")))));
				map.put("SUBCATEGORY_ID", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("SUBCATEGORY_ID")))));
				map.put("CATEGORY", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("CATEGORY")))));
				map.put("SUBCATEGORY", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("SUBCATEGORY")))));
				map.put("TABNAME", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("TABNAME")))));

				list.add(map);
		     }
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * Parsing json reponse
	 */
	private void parseJsonFeed(JSONObject response) {
		try {
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");

			HashMap<String, String> columns = new HashMap<String, String>();

			for (int known = 0; known < json_columnArray.length(); known++) {
				String value = "" + known;
				String name = "" + json_columnArray.getString(known);
				columns.put(name, value);
			}
			
			for (int i = 0; i < json_dataArray.length(); i++) {

				MyList item = new MyList();
				// The USER_ID cell must hold an integer string, or parseInt throws
				// NumberFormatException, which is not caught here.
				item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))));
				item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));

				// Add circles item to the List
				circleItems.add(item);
			}

			// notify data changes to list adapter
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	
	private void expandAll() {
	     
	    try{
		        // Expands groups 0 to count-1 one by one; an IllegalStateException from the view
		        // is caught and expansion stops at that group.
		        int count = listAdapter.getGroupCount();
		        for (int i = 0; i < count; i++){
		            myList.expandGroup(i);
		        }
	    }catch(java.lang.IllegalStateException e){
	    	e.getStackTrace();
	    }
	}
	
	private void displayList() {

		// Fills continentList before the adapter is created over it.
		loadSomeData();

		myList = (ExpandableListView) rootView.findViewById(R.id.expandableList);
		listAdapter = new SearchMyListAdapter(cntx, continentList);
		myList.setAdapter(listAdapter);
		myList.setTextFilterEnabled(true);

		// Listview on child click listener
		myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

		    public boolean onChildClick( ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
		        ((MainActivity) getActivity()).callBusinessListingFragment(listAdapter.getTabName(groupPosition,childPosition),listAdapter.getCategoryID(groupPosition,childPosition),listAdapter.getCategoryName(groupPosition,childPosition),listAdapter.getSubCategoryName(groupPosition,childPosition),listAdapter.getSubCategoryID(groupPosition,childPosition));
				return false;
		    }
		});
	  
	}

	private void loadSomeData() {

		String tn = "";
		ArrayList<Country> countryList = new ArrayList<Country>();
		// Clearing first lets repeated calls rebuild the groups instead of appending duplicates.
		continentList.clear();

		for (int i = 0; i < data.size(); i++) {

			// A new group starts only when TABNAME differs from the previous group's, so rows of
			// one tab must be next to each other; for tabs A, A, B this gives two groups, and for
			// A, B, A it gives three.
			if (!data.get(i).get("TABNAME").equals(tn) ) {

				tn = "" + data.get(i).get("TABNAME");

				// add  children
				for ( int j = 0; j < data.size(); j++) {
					if (data.get(j).get("TABNAME").equals(data.get(i).get("TABNAME"))) {
						Log.i("Tab","- " + data.get(j).get("TABNAME"));

						Country country = new Country("",""+data.get(j).get("SUBCATEGORY"), 0, ""+data.get(j).get("TABNAME"),""+data.get(j).get("CATEGORY"),""+data.get(j).get("CATEGORY_ID"),""+data.get(j).get("SUBCATEGORY_ID"));
						countryList.add(country);

					}
				}


				// add parent
				Log.i("Tab"," " + data.get(i).get("TABNAME"));
				// The group title is the tab name with a leading space.
				Continent continent = new Continent(" " + data.get(i).get("TABNAME"), countryList);
				continentList.add(continent);

				// A fresh list for the next group, because the finished list now belongs to the
				// Continent just added.
				countryList = new ArrayList<Country>(); 

			}
		}

	}

	public List<Map> getSearchCategories(String keyword){	

		// Unlike runQuery, the keyword is encoded as given, without trimming or mapping "null",
		// and the request goes to a different base URL and method.
		String params = "wsdl&method=getSearchCategories&keyword=" + Uri.encode(keyword);
		new Globals();
		String urlstring = Globals.webservice_url+"mobile.cfc";

		JSONObject j;
		JSONArray json_dataArray,json_columnArray;
		
		Map map;

		try {
			j = new MyUtilities().getJsonHttpDataWithTask(urlstring,params);	
			json_dataArray = (JSONArray) j.get("DATA");
			json_columnArray = (JSONArray) j.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int known=0; known < json_columnArray.length(); known++) {
				String value = "" + known;
				String name = "" + json_columnArray.getString(known);
				columns.put(name, value);
		 	}
			
			Log.i("Return SearchSubCategories", "" + json_dataArray);	
			List<Map> list = new ArrayList<Map>();
			map = new HashMap<String, String>();
			for (int j2 = 0; j2 < json_dataArray.length(); j2++) {
				 map = new HashMap<String, String>();  
				 
				map.put("CATEGORY_ID", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("CATEGORY_ID")))));
				map.put("SUBCATEGORY_ID", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("SUBCATEGORY_ID")))));
				map.put("CATEGORY", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("CATEGORY")))));
				map.put("SUBCATEGORY", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("SUBCATEGORY")))));
				map.put("TABNAME", (json_dataArray.getJSONArray(j2).getString(Integer.parseInt(columns.get("TABNAME")))));

				list.add(map);
		     }
			// Rows are built with the same column lookup and the same five keys as runQuery, so
			// the result can be stored in data for loadSomeData.
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
		
}
