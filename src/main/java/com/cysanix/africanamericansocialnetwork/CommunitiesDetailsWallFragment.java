/*
 * Shows one community's wall as a scrollable feed. Community details come from the fragment
 * arguments and the user ID from the login preferences file. A background task fetches wall
 * messages from the web service, and parseJsonFeed turns the column/row JSON into FeedItem objects
 * appended to feedItems, the list the adapter displays. Pull-to-refresh is allowed only when the
 * list is scrolled to its top, and it hands control back to MainActivity. The search view filters
 * the adapter, and menu items open the posting, chat and manage screens.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.SearchManager;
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
import android.widget.SearchView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.FeedCommunityListAdapter;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitiesDetailsWallFragment extends Fragment {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Shared by reference with listAdapter. parseJsonFeed adds to this same list and then notifies
	 * the adapter, so assigning a new list here would detach it from what is shown.
	 */
	private List<FeedItem> feedItems;
	private FeedCommunityListAdapter listAdapter;
	private ListView listView;
	SharedPreferences preferences;
	public static String logindatafile = "mySharedLoginDataFile";
	String User_ID;
	/**
	 * Set to empty in onCreateView and sent unchanged as the IDs parameter of each query.
	 */
	String IDs;
	String myaccess;
	SwipeRefreshLayout swipeLayout;
	String Community_ID;
	String barTitle;
	String searchdata;
	String Owner_ID;
	String Community_Name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true); 
		
		View rootView = inflater.inflate(R.layout.fragment_community_wall,
				container, false);

		// Mode 0 is MODE_PRIVATE. A missing User_ID entry yields an empty string, which is still
		// sent in the query.
		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		
		User_ID = preferences.getString("User_ID", "");
		IDs = "";

		barTitle = getArguments().getString("ActionBarTitle");
		searchdata = getArguments().getString("SearchData");
		Community_ID = getArguments().getString("CommunityID");
		Owner_ID = getArguments().getString("OwnerID");
		Community_Name = getArguments().getString("CommunityName");
		
		// Overwrites the ActionBarTitle argument, so the title shown by onResume and passed on by
		// refreshfrag is the community name.
		barTitle = Community_Name;

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Posting defers the reload past the current gesture callback. The spinner
						// is turned off only after refreshfrag has handed off to MainActivity.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshfrag();
								swipeLayout.setRefreshing(false);
							}
						}, 1);
					}
				});
		// Starts disabled. The scroll listener enables it only when the first row sits exactly at
		// the top, so a downward drag mid-list scrolls instead of refreshing.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		listView = (ListView) rootView.findViewById(R.id.list);
		feedItems = new ArrayList<FeedItem>();

		listAdapter = new FeedCommunityListAdapter(getActivity(), "SocialWall",
				User_ID, feedItems);

		// The empty header view shifts every adapter position by one, which onItemClick
		// compensates for.
		listView.addHeaderView(new View(getActivity()));
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		listView.setItemsCanFocus(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// positions include the header view added above
				int index = position - listView.getHeaderViewsCount();
				// With one header, a tap on it gives position 0 and index -1, so the tap is
				// ignored.
				if (index < 0 || index >= feedItems.size()) {
					return;
				}

				startActivity(
						new Intent(getActivity(), CommunityWallDetails.class)
								.putExtra(
										"IDs"
										,""+ feedItems.get(index)
												.getId()));

			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Child 0 is the first visible row. A top offset of 0 means the list is fully
				// scrolled up.
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						swipeLayout.setEnabled(true);
					}

				} else {
					
					// The list is at its bottom when the rows below the visible window are none,
					// for example 10 total, 4 visible and first visible 6. getChildAt takes a
					// visible-child index, so for long lists it returns null and offset falls back
					// to 0.
					if (totalItemCount - visibleItemCount == firstVisibleItem) {
						View v = listView.getChildAt(totalItemCount - 1);
						int offset = (v == null) ? 0 : v.getTop();
						if (offset == 0) {
							swipeLayout.setEnabled(false);
						}
					} else {
						swipeLayout.setEnabled(false);
					}

				}
			}
		});

		// Without a network no request is made, and the list stays empty behind the Nointernet
		// screen.
		if (!new MyUtilities().isNetworkAvailable(getActivity())) {

			startActivity(
					new Intent(getActivity(), Nointernet.class));

		} else {

			// The request runs off the UI thread. onPostExecute runs on the UI thread, and a null
			// result leaves the list empty and shows a message.
			new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {
					// An empty keyword asks for the unfiltered wall.
					return runQuery("");
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						parseJsonFeed(result);
					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), "Unable to load the wall",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();

		}

		return rootView;

	}

	public void onResume() {
		super.onResume();

		// Runs on each resume, so the title is restored after returning from the activities this
		// fragment starts.
		getActivity().getActionBar().setTitle(barTitle);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item is consumed without any action.
			return true;
		case R.id.search:
			Toast.makeText(getActivity(), "Search", Toast.LENGTH_SHORT).show();
			return true;
		case R.id.action_add:
			startActivity(
					new Intent(getActivity(), PostCommunityWall.class).putExtra(
							"CommunityID", "" + Community_ID));

			return true;
		case R.id.action_chat_room:
			((MainActivity) getActivity()).callChatCommunityFragment(
					"" + Community_ID, "" + Community_Name);
			return true;
		case R.id.action_manage:
			Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();
			startActivity(
					new Intent(getActivity(), CommunityWallManage.class)
							.putExtra("CommunityID", "" + Community_ID));
			return true;
		default:

			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.community_items, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) menu
				.findItem(R.id.search).getActionView();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				// A non-blank query filters by its trimmed text. A blank one clears the filter and
				// collapses the search item. Returning false lets SearchView go on with its
				// default handling.
				if (query.trim().length() > 0) {
					if (listAdapter != null) {
						listAdapter.getFilter().filter("" + query.toString().trim());
					}
				} else {
					if (listAdapter != null) {
						listAdapter.getFilter().filter("");
					}

					searchView.clearFocus();
					searchView.setFocusable(false);
					menu.findItem(R.id.search).collapseActionView();

				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				if (query.trim().length() > 0) {
					if (listAdapter != null) {
						listAdapter.getFilter().filter("" + query.toString().trim());
					}
				} else {
					if (listAdapter != null) {
						listAdapter.getFilter().filter("");
					}

				}

				return false;
			}

		});

		SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				listAdapter.getFilter().filter("");
				return true;
			}
		};

	}

	public JSONObject runQuery(String keyword) {
		String qry = "";
		// The literal text "null" is treated as no keyword.
		if (keyword.equals(null) || keyword.equals("null")) {
			qry = "";
		} else {
			qry = keyword.toString();
		}

		// Builds the query string for mobile.cfc. Only the keyword is URL-encoded. With
		// Community_ID 5, User_ID 9 and no keyword the result is
		// "wsdl&method=getCommunityWallMessages&CommunityID=5&UserID=9&keyword=&IDs=&limit=120".
		String params = "wsdl&method=getCommunityWallMessages"
				 + "&CommunityID=" + Community_ID+ "&UserID=" + User_ID + "&keyword="
				+ Uri.encode(qry.trim()) + "&IDs=" + IDs + "&limit=" + "120";
		Globals constant = new Globals();
		String urlstring = constant.webservice_url + "mobile.cfc";
		Log.i("JSON URL:", urlstring + "?" + params);
		JSONObject result = null;
		try {
			// An IOException is printed and null is returned, which onPostExecute turns into the
			// "Unable to load the wall" toast.
			result = new MyUtilities().getJsonHttpData(urlstring, params);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void parseJsonFeed(JSONObject response) {

		JSONObject json = response;

		try {

			// The response holds COLUMNS, a list of column names, and DATA, a list of rows, each
			// row an array in that column order.
			JSONArray json_dataArray = (JSONArray) json.get("DATA");
			JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");

			HashMap<String, String> columns = new HashMap<String, String>();

			// Maps each column name to its index as a string. COLUMNS ["ID","SCREENNAME"] gives
			// SCREENNAME → "1", which the lookups below parse back to an int.
			for (int c = 0; c < json_columnArray.length(); c++) {
				String key = "" + c;
				String value = "" + json_columnArray.getString(c);
				columns.put(value, key);
			}

			for (int i = 0; i < json_dataArray.length(); i++) {

				FeedItem item = new FeedItem();

				// The ID is read from position 0 rather than by name, so the first column must
				// hold the numeric message ID.
				item.setId(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(0)));

				// If a column name is absent, columns.get returns null and Integer.parseInt(null)
				// throws NumberFormatException. The catch below then ends parsing at that row.
				item.setName(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("SCREENNAME"))));

				item.setUserID(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("USER_ID")))));

				item.setStatus(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("DESCRIPTION"))));

				item.setProfilePic(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("SENDERPHOTO"))));

				
				item.setComments(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("COMMENTS")))));

				
				item.setLikes(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("LIKES")))));
				
				item.setTimeStamp(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("DATEADDED"))));

				item.setYoutube(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("YOUTUBE"))));
				
				item.setYoutubeID(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("VIDEO"))));

				// A PHOTOSTATUS of "1" uses the PHOTO value as the item image.
				if (json_dataArray
						.getJSONArray(i)
						.getString(
								Integer.parseInt(columns.get("PHOTOSTATUS")))
						.equalsIgnoreCase("1")) {

					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHOTO"))));

				}
				
				// Checked after the photo, so a row with both flags set ends up with the video
				// thumbnail. The thumbnail URL is built from the ID that getYoutubeVideoId
				// extracts from the VIDEO value.
				if (json_dataArray
						.getJSONArray(i)
						.getString(
								Integer.parseInt(columns.get("VIDEOSTATUS")))
						.equalsIgnoreCase("1")) {

					item.setImge("http://img.youtube.com/vi/"
							+ new MyUtilities().getYoutubeVideoId(""
									+ json_dataArray.getJSONArray(i).getString(
											Integer.parseInt(columns.get("VIDEO"))))+"/0.jpg");

				}

				item.setUrl(null);

				// Items are appended, never replacing existing ones, so each parse adds to
				// whatever the list already holds.
				feedItems.add(item);

			}

			// The adapter is notified once, after all rows have been added. This must run on the
			// UI thread, as onPostExecute does.
			listAdapter.notifyDataSetChanged();

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the community ID, owner ID and current title back to
	 * MainActivity.callCommunityDetailsWall. Whatever reload happens is decided by that method,
	 * and the cast requires MainActivity as the host.
	 */
	public void refreshfrag() {

		((MainActivity) getActivity()).callCommunityDetailsWall(Community_ID,
				Owner_ID, barTitle);

	}

}
