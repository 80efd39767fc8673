/*
 * Builds a trade wall feed list. onCreateView reads User_ID from shared preferences and the title
 * from the arguments, then sets up a swipe-to-refresh layout that the scroll listener enables only
 * when the list is at its top. It fetches the wall through runQuery in an AsyncTask, and
 * parseJsonFeed turns the column-oriented JSON into FeedItems for the adapter. Unless RemoveAds is
 * "true", an interstitial ad is fetched and shown once it loads. Refreshing detaches and
 * reattaches the fragment named in the currentfragment preference, which runs onCreateView and the
 * fetch again.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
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

import com.cysanix.africanamericansocialnetwork.adapter.FeedListAdapter;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeWallFragment extends Fragment {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Same preferences file that holds the login data; User_ID, RemoveAds, locale and
	 * currentfragment are all read from it.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	private List<FeedItem> feedItems;
	private ListView listView;
	private FeedListAdapter listAdapter;
	SwipeRefreshLayout swipeLayout;
	String barTitle, User_ID, IDs, searchdata;
	String  myaccess;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_tradewall, container,
				false);
		preferences = getActivity().getSharedPreferences(logindatafile,
				Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		// Sent unchanged as the IDs parameter, so every query goes out with an empty IDs value.
		IDs = "";
		// The fragment must be created with an arguments Bundle, or getArguments returns null and
		// this line throws; a missing key leaves the title null.
		barTitle = getArguments().getString("ActionBarTitle");
		searchdata = getArguments().getString("SearchData");
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The 1 ms post defers the refresh to a later pass of the main message loop, then
				// the spinner is stopped.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1L);
			}
		});
		// Starts disabled; the scroll listener enables it once the list sits at its very top.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		listView = (ListView) rootView.findViewById(R.id.list);
		feedItems = new ArrayList<FeedItem>();
		listAdapter = new FeedListAdapter(getActivity(), "TradeWall", feedItems);

			// An empty header view, which shifts adapter positions by one in list callbacks.
			View headerLayout = new View(this.getActivity());
			listView.addHeaderView(headerLayout);
			// header is now created

			listView.setAdapter(listAdapter);
			listView.setTextFilterEnabled(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Swipe is enabled only when the first item's top edge is exactly 0; for
					// example a top of -20 means the list is partly scrolled, and the state is
					// left as it was.
					if (firstVisibleItem == 0) {
						View firstChild = listView.getChildAt(0);
						int topY = 0;
						if (firstChild != null)
							topY = firstChild.getTop();

						if (topY == 0) {
							swipeLayout.setEnabled(true);
						}
					} else if (totalItemCount
							- visibleItemCount == firstVisibleItem) {
						// At the end of the list a missing child counts as a top of 0, so swipe is
						// disabled.
						View lastChild = listView
								.getChildAt(totalItemCount - 1);
						int bottomY = 0;
						if (lastChild != null)
							bottomY = lastChild.getTop();
						if (bottomY == 0) {
							swipeLayout.setEnabled(false);
						}

					} else {
						// Any middle scroll position disables swipe so it cannot fire while
						// scrolling the list.
						swipeLayout.setEnabled(false);
					}
				}
			});
			if (!new MyUtilities().isNetworkAvailable(getActivity())) {
				startActivity(new Intent(getActivity(), Nointernet.class));
			} else {
				// The fetch runs with an empty keyword; parsing happens in onPostExecute on the UI
				// thread, and a null response adds nothing.
				new AsyncTask<Void, Void, JSONObject>() {
					@Override
					protected JSONObject doInBackground(Void... params) {
						return runQuery("");
					}

					@Override
					protected void onPostExecute(JSONObject response) {

						if (null != response)
							parseJsonFeed(response);
					}
				}.execute();
			}
			// Ads are skipped only when the stored value, once trimmed, is exactly "true"; a
			// missing value counts as ads on.
			if (!preferences.getString("RemoveAds", "").trim().equals("true")) {
				// Create an MMRequest to set targeting parameters to be
				// included with the
				// ad request

				final MMInterstitial interstitial = new MMInterstitial(
						getActivity());

				// Adding targeting parameters to the MMRequest object
				MMRequest request = new MMRequest();
				// The request carries fixed targeting values that are sent with the ad fetch.
				request.setEthnicity("BLACK");
				request.setPolitics("REPUBLICAN");
				interstitial.setMMRequest(request);
				interstitial.setApid("" + Globals.MMBannerInterstitial_Code);

				interstitial
						.setListener(new RequestListener.RequestListenerImpl() {
							@Override
							public void requestCompleted(MMAd mmAd) {
								// display is called only from this completion callback, so it
								// never runs before an ad has loaded.
								interstitial.display();
							}
						});
				// This call will asynchronously fetch an interstitial ad
				// from the MM ad servers
				interstitial.fetch();
			}
		return rootView;
	}



	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(barTitle);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search only shows a toast here, since the search action view handles the filtering; add
		// and manage open their own activities.
		switch (item.getItemId()) {

			case android.R.id.home:
				break;
			case R.id.search:
				Toast.makeText(getActivity(), "SearcAdd", Toast.LENGTH_SHORT).show();
				break;
			case R.id.action_add:
				Toast.makeText(getActivity(), "Add", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), PostTradeWall.class));
				break;
			case R.id.action_manage:
				Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), TradeWallManage.class));
				break;
			default:
				return super.onOptionsItemSelected(item);

		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.custom_items, menu);
		// Forced visible, since the listener below needs its action view.
		menu.findItem(R.id.search).setVisible(true);
		// Get the SearchView
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView ) menu.findItem(R.id.search)
				.getActionView();
		// Both callbacks filter the adapter by the trimmed text, and empty text clears the filter;
		// an empty submit also collapses the search item. Returning false lets the SearchView run
		// its default handling too.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String str) {
				if (str.trim().length() > 0) {
					if (listAdapter != null) {
						listAdapter.getFilter().filter(
								"" + str.toString().trim());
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
			public boolean onQueryTextChange(String str) {
				if (str.trim().length() > 0) {
					if (listAdapter != null) {
						listAdapter.getFilter().filter(
								"" + str.toString().trim());
					}
				} else {
					if (listAdapter != null) {
						listAdapter.getFilter().filter("");
					}
				}
				return false;
			}
		});

		SearchView.OnCloseListener onclose = new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				listAdapter.getFilter().filter("");
				return true;
			}
		};
	}




	/**
	 * The literal text "null" is treated as an empty keyword. Keyword and locale are URL-encoded,
	 * so "red shoes" becomes keyword=red%20shoes, and locale defaults to "us"; results are capped
	 * by limit=120. An IOException is printed and the method returns null.
	 */
	public JSONObject runQuery(String query) {
		String qry = "";
		if (query.equals(null) || query.equals("null")) {
			qry = "";
		} else {
			qry = query.toString();
		}
		String params = "wsdl&method=getWallMessages&UserID=" + User_ID
				+ "&keyword=" + Uri.encode((qry.trim()))
				+ "" + "&IDs=" + IDs + "" + "&locale="
				+ Uri.encode(preferences.getString("locale", "us").trim())
				+ "&limit=120";
		String urlstring = Globals.webservice_url+"mobile.cfc";
		Log.i("JSON URL:", "" + urlstring);
		JSONObject j = null;
		try {
			j = new MyUtilities().getJsonHttpData(urlstring, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * The response holds a COLUMNS array of names and a DATA array of rows; the names are mapped
	 * to their positions as strings, for example COLUMNS ["ID","SCREENNAME",…] gives SCREENNAME to
	 * "1", so getString(1) of each row is the name. The id is always read from position 0. A name
	 * missing from COLUMNS yields "null", which Integer.parseInt rejects with
	 * NumberFormatException.
	 */
	private void parseJsonFeed(JSONObject response) {
		try {

			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String colname = "" + json_columnArray.getString(i);
				columns.put(colname, value);
			}
			for (int i = 0; i < json_dataArray.length(); i++) {
				FeedItem item = new FeedItem();
				item.setId(Integer.parseInt("" + (json_dataArray.getJSONArray(i)
						.getString(0))));
				int idpos = Integer
						.parseInt("" + columns.get("SCREENNAME"));
				item.setName(""
						+ json_dataArray.getJSONArray(i).getString(idpos));
				int uidpos = Integer
						.parseInt("" + columns.get("USER_ID"));
				item.setUserID(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(uidpos)));
				int idd = Integer.parseInt(""
						+ columns.get("DESCRIPTION"));
				item.setStatus(""
						+ json_dataArray.getJSONArray(i).getString(idd));
				int idd1 = Integer.parseInt(""
						+ columns.get("SENDERPHOTO"));
				item.setProfilePic(""
						+ json_dataArray.getJSONArray(i).getString(idd1));
				int idd2 = Integer.parseInt(""
						+ columns.get("DATEADDED"));
				item.setTimeStamp(""
						+ json_dataArray.getJSONArray(i).getString(idd2));
				int idd3 = Integer.parseInt(""
						+ columns.get("YOUTUBE"));
				item.setYoutube(""
						+ json_dataArray.getJSONArray(i).getString(idd3));
				int idd4 = Integer.parseInt(""
						+ columns.get("VIDEO"));
				item.setYoutubeID(""
						+ json_dataArray.getJSONArray(i).getString(idd4));
				int idd5 = Integer.parseInt(""
						+ columns.get("PHOTO"));
				item.setImge(""
						+ json_dataArray.getJSONArray(i).getString(idd5));
				int idd6 = Integer.parseInt(""
						+ columns.get("MILES"));
				item.setMiles(""
						+ json_dataArray.getJSONArray(i).getString(idd6));
				item.setUrl(null);

					// Rows are appended; feedItems is not cleared here.
					feedItems.add(item);

			}


			// notify data changes to list adapater
				listAdapter.notifyDataSetChanged();


		} catch (JSONException e) {
			// Rows parsed before the JSON error stay in the list and are shown.
			listAdapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the currentfragment preference is empty or no fragment has that tag.
	 * Otherwise detaching and then attaching the fragment forces its view to be rebuilt, which
	 * runs onCreateView with a fresh list and a new fetch.
	 */
	public void refreshfrag() {
		if (!preferences.getString("currentfragment", "").toString()
				.equalsIgnoreCase("")) {
			FragmentManager fragmentManager = getActivity()
					.getFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentByTag(""
					+ preferences.getString("currentfragment", ""));
			if (currentFragment != null) {
				currentFragment = fragmentManager.findFragmentByTag(""
						+ preferences.getString("currentfragment", ""));
				fragmentManager
						.beginTransaction().detach(currentFragment)
						.attach(currentFragment).commit();
				Log.i("currentfragmentRefresh", ""
						+ preferences.getString("currentfragment", ""));

			}
		}
	}

}
