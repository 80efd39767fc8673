/*
 * Shows a list of business entries that the signed-in user can search. onCreateView reads the
 * stored User_ID and the title and search arguments, then binds an adapter to the shared bItems
 * list. If the network is up it runs an initial query; otherwise it opens the no-internet screen.
 * onResume and the search box both call runQuery, which builds the web-service request URL from
 * the user ID, keyword, IDs and a limit and logs it. parseJsonFeed turns a COLUMNS/DATA response
 * into BusinessesItem objects, appends them to bItems and refreshes the adapter so the list
 * redraws.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.SearchView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.BusinessesListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessesFragment extends Fragment {
	private static final String TAG = MainActivity.class.getSimpleName();

	SharedPreferences preferences;
	/**
	 * Name of the shared-preferences file holding login data; public and static so other classes
	 * can open the same file.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	/**
	 * User_ID comes from preferences and IDs is reset to empty in onCreateView; both go straight
	 * into the request URL built by runQuery.
	 */
	String User_ID, IDs;
	String barTitle;
	String searchdata;
	String tabname;
	String myaccess;

	private ListView listView;
	private BusinessesListAdapter listAdapter;
	private List<BusinessesItem> bItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.businesses_listing, container, false);

		// Mode 0 is Context.MODE_PRIVATE.
		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		// Falls back to an empty string when no login is stored, so the request then carries an
		// empty UserID.
		User_ID = preferences.getString("User_ID","");

		IDs = "";
		// getArguments() returns null if the fragment was created without a Bundle, and this call
		// would then throw, so the creator must always supply arguments.
		barTitle = getArguments().getString("ActionBarTitle");
		searchdata = getArguments().getString("SearchData");
		listView = (ListView)rootView.findViewById(R.id.list);

		bItems = new ArrayList<BusinessesItem>();
		// The adapter holds the same bItems list object, so items appended later appear once
		// notifyDataSetChanged is called.
		listAdapter = new BusinessesListAdapter(getActivity(), tabname, bItems);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Toast.makeText(getActivity(), "Attention: SELECT!"+position , Toast.LENGTH_SHORT).show();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
					}
				}	else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					View v = listView.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
					}
				}
			}
		});

		if(new MyUtilities().isNetworkAvailable(getActivity()) == true) {
			runQuery("");
		}else {
			startActivity(new Intent(getActivity(), Nointernet.class));
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows the first onCreateView, so on first display the request is built
		// both here and in onCreateView.
		getActivity().getActionBar().setTitle(barTitle);
		runQuery("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				break;
			case R.id.search:
				Toast.makeText(getActivity(),"SearcAdd", Toast.LENGTH_SHORT).show();
			case R.id.action_add:
				Toast.makeText(getActivity(),"Add", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), PostTradeWall.class));
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.custom_items, menu);
		// Adds a search entry alongside the items inflated from custom_items.
		MenuItem searchItem = menu.add("Search");
		// Uses the action bar's themed context so the SearchView matches the bar's styling.
		final SearchView searchView = new SearchView(getActivity().getActionBar().getThemedContext());
		searchItem.setActionView(searchView);

		searchItem.setIcon(R.drawable.ic_tab_search_unselected);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Blank or whitespace-only submissions are ignored.
				if (s.trim().length() > 0) {
					searchView.clearFocus();
					searchView.setFocusable(false);
					runQuery("" + s.trim());
					// Clearing the text fires onQueryTextChange with "", which the trim check
					// below ignores; the false argument keeps this from counting as a submit.
					searchView.setQuery("", false);
				}
				return false;
			}
			@Override
			public boolean onQueryTextChange(String s) {
				// Runs on every keystroke, so typing "abc" builds requests for "a", "ab" and
				// "abc".
				if (s.trim().length() > 0) {
					runQuery("" + s.trim());
				}
				return false;
			}
		});
	}

	public void runQuery(String data) {
		String qry;
		// The literal string "null" is treated as no keyword, giving an empty qry.
		if(!data.equals(null) && !data.equals("null")) {
			qry = data.toString();
		}else{
			qry = "";
		}
		// Example: User_ID "42" and keyword "soul food" give
		// "...&UserID=42&keyword=soul%20food&IDs=&limit=120", since Uri.encode turns the space
		// into %20.
		String myrequest = "wsdl&method=getWallMessages&UserID="+ User_ID +"&keyword="+ Uri.encode(qry.trim()) +"&IDs="+
				IDs+"&limit="+120;

		new Globals();
		String myurl_request = Globals.webservice_url + "mobile.cfc?" + myrequest;
		Log.i("JSON URL:",""+myurl_request);
	}

	private void parseJsonFeed(JSONObject response) {
		try {
			JSONArray json_dataArray = (JSONArray)response.get("DATA");
			JSONArray json_columnArray = (JSONArray)response.get("COLUMNS");
			// Maps each column name to its index as a string, e.g. COLUMNS ["ID","SCREENNAME"]
			// gives SCREENNAME→"1", so fields are found by name whatever the server's column
			// order.
			HashMap<String, String> columns = new HashMap<String, String>();
			for(int d=0;d<json_columnArray.length();d++) {
				String id =""+d;
				String key =""+json_columnArray.getString(d);
				columns.put(key, id);}

			for(int i=0;i<json_dataArray.length();i++) {
				BusinessesItem item = new BusinessesItem();
				// The id is always read from column 0. A non-numeric value throws
				// NumberFormatException, which the JSONException catch below does not handle.
				item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
				// A column missing from COLUMNS makes columns.get return null, and
				// Integer.parseInt(null) then throws NumberFormatException.
				item.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setStatus(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				item.setYoutube(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
				item.setYoutubeID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))));
				item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
				item.setMiles(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));
				item.setUrl(null);
				// Items are appended, never cleared, so each parsed response adds to whatever rows
				// the list already shows.
				bItems.add(item);
			}
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			listAdapter.notifyDataSetChanged();
		}
	}
}
