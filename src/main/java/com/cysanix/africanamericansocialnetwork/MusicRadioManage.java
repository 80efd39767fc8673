/*
 * Lists the logged-in user's communities. onCreate reads User_ID from the login preferences and
 * sets up the action bar, list and swipe layout, then either opens Nointernet when no network is
 * available or calls runQuery. runQuery builds a GetMyCommunities request for the web service and
 * hands the JSON reply to parseJsonFeed. parseJsonFeed turns each row into a MyCommunities item in
 * msgItems, the list the adapter displays. A pull-to-refresh, allowed only while the list is
 * scrolled to the top, restarts the activity through refreshfrag instead of reloading the data in
 * place.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysanix.africanamericansocialnetwork.adapter.MyCommunitiesManageListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicRadioManage extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();

	SwipeRefreshLayout swipeLayout;

	/**
	 * Name of the preferences file from which User_ID is read.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID;

	private ListView listView;
	private MyCommunitiesManageListAdapter listAdapter;
	private List<MyCommunities> msgItems;
	/**
	 * Not assigned in this class, so it stays null and runQuery receives the text "null", which it
	 * turns into an empty keyword.
	 */
	String SearchData;

	private String URL_FEED = "";

	String myaccess;
	String barTitle = "My Communities";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean wasMenuActionCalled = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			wasMenuActionCalled = super.onOptionsItemSelected(item);
			break;
		}
		return wasMenuActionCalled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_communities_display);

		// Mode 0 is MODE_PRIVATE; a missing entry gives an empty User_ID, which is sent as is in
		// the request and passed to the adapter.
		preferences = this.getSharedPreferences(logindatafile, 0);
		User_ID = preferences.getString("User_ID", "");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle(barTitle);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(0xffff6633));

		Intent intent = getIntent();

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {

				// The reload is posted with a 1 ms delay, so it runs after the refresh callback
				// returns; refreshfrag then finishes and restarts this activity.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);
					}
				}, 1);

			}
		});

		// Stays disabled until the scroll listener sees the list at its top, so a swipe elsewhere
		// does not start a reload.
		swipeLayout.setEnabled(false);

		// Setting theme colors
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		listView = (ListView) findViewById(R.id.list);
		msgItems = new ArrayList<MyCommunities>();
		listAdapter = new MyCommunitiesManageListAdapter(this, msgItems, User_ID);

		// An empty header view takes list position 0, so firstVisibleItem is 0 only while the
		// header is on screen.
		View header = new View(this);
		listView.addHeaderView(header);
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// enable refreshing while you are in the top of the ListView
				if (firstVisibleItem == 0) {

					// getChildAt indexes the visible children, so child 0 is the topmost shown
					// row. A top of 0 means it is not scrolled past, and with no child topY stays
					// 0, so refresh is allowed.
					View firstChild = listView.getChildAt(0);
					int topY = 0;
					if (firstChild != null) {
						topY = firstChild.getTop();
					}

					if (topY == 0)
						swipeLayout.setEnabled(true);

				} else {

					// Covers a list scrolled to its end: swipe is turned off unless the looked-up
					// child exists and has a nonzero top, in which case the flag stays as it was.
					if (totalItemCount - visibleItemCount == firstVisibleItem) {

						View lastChild = listView
								.getChildAt(totalItemCount - 1);
						int bottomY = 0;
						if (lastChild != null) {
							bottomY = lastChild.getTop();
						}

						if (bottomY == 0)
							swipeLayout.setEnabled(false);
					} else
						swipeLayout.setEnabled(false);

				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// With no network the Nointernet screen is started, but this activity stays open with an
		// empty list.
		if (!new MyUtilities().isNetworkAvailable(this)) {
			Intent I = new Intent(this, Nointernet.class);
			startActivity(I);
		} else {
			runQuery("" + SearchData);

		}
	}

	public void onResume() {
		super.onResume();

	}

	public void SearchDisplayCommunitys(String searchquery) {
	}

	public void runQuery(String SearchKeyword) {

		String searchkey = SearchKeyword;

		// A null keyword, or any keyword containing "null" (the "null" made from an unset
		// SearchData, or a word like "nullify"), becomes empty; every other keyword passes through
		// unchanged.
		if (SearchKeyword == null) {

			searchkey = "";

		} else if (SearchKeyword.contains("null")) {

			searchkey = "";

		} else {
			searchkey = SearchKeyword;
		}

		// The keyword is trimmed and URL-encoded, e.g. "gospel choir " becomes "gospel%20choir";
		// User_ID is appended unencoded.
		String parmv = "wsdl&method=GetMyCommunities&UserID=" + User_ID + "&keyword="
				+ Uri.encode(searchkey.trim());

		Globals globals = new Globals();
		String urlstring = "" + Globals.webservice_url + "mobile.cfc";

		// The joined URL is only logged; the request helper gets the base URL and the parameter
		// string separately.
		String url = "" + urlstring + "?" + parmv;

		Log.i("JSON URL:", "" + url);

		JSONObject json = new MyUtilities().getJsonHttpDataWithTask(urlstring,
				parmv);

		// A null reply leaves the list as it is, with no message shown.
		if (json != null) {
			parseJsonFeed(json);
		}

	}

	private void parseJsonFeed(JSONObject response) {
		try {
			// The reply carries COLUMNS naming the fields and DATA holding each row as an array in
			// that column order.
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");

			HashMap<String, String> columns;

			// maps each column name to its index in the data rows
			columns = new HashMap<String, String>();
			int Index;
			// Maps each name to its index as text, e.g. COLUMNS ["USER_ID","NAME"] gives
			// USER_ID→"0" and NAME→"1"; a repeated name keeps the later index.
			for (int index = 0; index < json_columnArray.length(); index++) {

				Index = index;
				String Column_Index = "" + Index;
				String Column_Name = "" + json_columnArray.getString(index);
				columns.put(Column_Name, Column_Index);
			}

			for (int idx = 0; idx < json_dataArray.length(); idx++) {
				MyCommunities item = new MyCommunities();
				// Each field is read as a string at its column index, and numeric fields go
				// through parseInt, so a row holding 7 at the USER_ID index gives user id 7.
				item.setUserId(Integer.parseInt(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("USER_ID")))));
				item.setCommunityId(Integer
						.parseInt(""
								+ json_dataArray.getJSONArray(idx)
										.getString(
												Integer.parseInt(columns
														.get("COMMUNITY_ID")))));
				item.setProductCountId(Integer
						.parseInt(""
								+ json_dataArray.getJSONArray(idx)
										.getString(
												Integer.parseInt(columns
														.get("PRODUCTCOUNT")))));
				item.setCommunityViews(Integer.parseInt(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("VIEWS")))));
				item.setCommunityLikes(Integer.parseInt(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("LIKES")))));
				item.setTitle(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("NAME"))));
				item.setTagLine(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("TAGLINE"))));
				item.setDescription(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setKeywords(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("KEYWORDS"))));
				item.setThumbnailUrl(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("PHOTOLINK"))));

				item.setScreenName(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("SCREENNAME"))));
				item.setProfilePic(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setUrlLink(""
						+ json_dataArray.getJSONArray(idx).getString(
								Integer.parseInt(columns.get("WEBSITE"))));

				// Items are appended to, not replacing, earlier ones; the list is only emptied
				// when refreshfrag restarts the activity.
				msgItems.add(item);
			}

			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			// Parse errors are only printed. A missing column makes columns.get return null, and
			// parseInt(null) throws NumberFormatException, which stops the loop at that row.
			e.printStackTrace();
		} catch (NullPointerException ea) {
			ea.printStackTrace();
		} catch (NumberFormatException en) {
			en.printStackTrace();
		} finally {
			// Runs on both success and failure, so rows added before an exception are still shown.
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the soft keyboard using the window token of the given view.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void refreshfrag() {
		Intent intent = getIntent();
		// The restarted copy gets PlayAnimation "1", and the no-animation flag hides the swap;
		// finish comes before the start, so the old instance is closed.
		intent.putExtra("PlayAnimation", "1");
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

	}

}
