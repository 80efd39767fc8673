/*
 * Loads the signed-in user's message threads from the web service and shows them in a list. Each
 * row opens a chat with that sender. A pull-to-refresh gesture is allowed only while the list sits
 * at its very top. runQuery fetches a table-shaped JSON reply, parseJsonFeed turns its rows into
 * MyMessages objects appended to msgItems, and the adapter reads that same list, so items must be
 * added there before notifyDataSetChanged. When the stored unread count is neither empty nor "0",
 * the server is also told to mark every message as read.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysanix.africanamericansocialnetwork.adapter.MyMessagesListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
	private static final String TAG = MainActivity.class.getSimpleName();
	String User_ID;
	private ListView listView;
	private MyMessagesListAdapter listAdapter;
	private List<MyMessages> msgItems;
	/**
	 * Shared preferences file that holds the login data, including User_ID and MessageCount.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	String myaccess;
	SwipeRefreshLayout swipeLayout;
	SharedPreferences preferences;
	private String URL_FEED = "";
	String barTitle = "Messages";

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Relies on the host's menu already holding the search item, so it can be hidden while
		// this fragment shows.
		MenuItem item = menu.findItem(R.id.search);
		item.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setup menu
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.fragment_messages, container,
				false);
		// User_ID must be read here, before runQuery or MarkAllRead build their request parameters
		// from it.
		preferences = this.getActivity().getSharedPreferences(logindatafile,
				Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Posting with a 1 ms delay runs the check on the next main-thread pass;
						// setRefreshing(false) stops the spinner whichever branch runs.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Boolean isOnline = new MyUtilities()
										.isNetworkAvailable(getActivity());
								if (!isOnline) {
									startActivity(new Intent(getActivity(),
											Nointernet.class));
								} else {
									refreshfrag();
								}

								swipeLayout.setRefreshing(false);
							}
						}, 1);

					}
				});
		// Starts disabled; the scroll listener below turns it on only when the first row is at
		// offset 0.
		swipeLayout.setEnabled(false);
		// Scheme colors for animation
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		listView = (ListView) rootView.findViewById(R.id.list);

		msgItems = new ArrayList<MyMessages>();

		listAdapter = new MyMessagesListAdapter(getActivity(), msgItems);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Each value is prefixed with "" so a null field is sent as the text "null" rather
				// than failing.
				startActivity(new Intent(getActivity(), Chat.class)
						.putExtra("ReceiverID",
								"" + msgItems.get(position).getId())
						.putExtra("Receiver",
								"" + msgItems.get(position).getTitle())
						.putExtra("ReceiverPhoto",
								"" + msgItems.get(position).getThumbnailUrl()));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first item is visible and its top edge is at 0, so the list is fully
				// scrolled up and a swipe can refresh.
				if (firstVisibleItem == 0) {
					View v = listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						// The view is currently displayed at its start position
						// (would also be true
						// if there's no child visible)...
						swipeLayout.setEnabled(true);
					}
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					View v = listView.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						// The view is currently displayed at its end position
						// (would also be true
						// if there's no child visible)...
						swipeLayout.setEnabled(false);
					}
				} else {
					swipeLayout.setEnabled(false);
				}
			}
		});

		Boolean isOnline = new MyUtilities().isNetworkAvailable(getActivity());
		if (!isOnline) {
			startActivity(new Intent(getActivity(), Nointernet.class));
		} else {
			// fetch query
			runQuery("");
			// Marking as read is skipped when MessageCount is missing ("") or "0".
			if (!preferences.getString("MessageCount", "")
					.equalsIgnoreCase("")
					&& !preferences.getString("MessageCount", "")
					.equalsIgnoreCase("0")) {
				MarkAllRead();
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applied on every resume so the action bar shows this fragment's title whenever it
		// returns to the front.
		getActivity().getActionBar().setTitle(barTitle);
	}
	public void runQuery(String query) {

		// The query argument is not used; only User_ID and an empty IDs value go into the request.
		String params = "wsdl&method=getUserMessages" + "&UserID=" + User_ID
				+ "&IDs=";
		String urlstring = Globals.webservice_url + "mobile.cfc";
		Log.i("JSON URL:", "" + urlstring);

		JSONObject json = new MyUtilities()
				.getJsonHttpDataWithTask(urlstring, params);
		// A null reply leaves the list as it was, with no parsing.
		if (json != null) {
			parseJsonFeed(json);
		}

	}
	public void MarkAllRead() {
		String miurl = Globals.webservice_url + "mobile.cfc";
		// The host activity must be a MainActivity, because doInBackground casts to it; url[0] is
		// the endpoint and url[1] the parameters. The reply is not used.
		String mparams = "wsdl&method=MarkReadAll" + "&ReceiverID=" + User_ID
				+ "&Network=CysaNix&Status=1";
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... url) {
				return "" + ((MainActivity) getActivity())
						.callGetUrlNoTask(url[0], url[1]);
			}

			@Override
			protected void onPostExecute(String result) {

			}
		}.execute(miurl, mparams);
	}
	/**
	 * Expects COLUMNS, an array of column names, and DATA, an array of row arrays. Each row value
	 * is found by its column's index, so the parser does not depend on column order.
	 */
	private void parseJsonFeed(JSONObject response) {

		try {
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			// column name -> column index
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String name = "" + json_columnArray.getString(i);
				columns.put(name, value);
			}

			// Rows are appended to msgItems without clearing it first.
			for (int i = 0; i < json_dataArray.length(); i++) {
				MyMessages item = new MyMessages();
				item.setId(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("SENDERNAME"))));
				item.setDescription(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("MESSAGES"))));

				item.setThumbnailUrl(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("SOCIALPHOTO"))));
				item.setIsNewMessage(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("ISNEWMESSAGE"))));
				item.setMessageDate(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("MESSAGEDATE"))));
				msgItems.add(item);

			}

			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException ea) {
			ea.printStackTrace();
		} catch (NumberFormatException en) {
			en.printStackTrace();
		}
	}
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window that holds the given view.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public void refreshfrag() {
		// Only acts when a current fragment tag has been stored in preferences.
		if (!preferences.getString("currentfragment", "").toString()
				.equalsIgnoreCase("")) {
			int position = 0;
			FragmentManager fragmentManager = getActivity()
					.getFragmentManager();
			if (position != 0) {
				Fragment FragmentRef = fragmentManager
						.findFragmentByTag(""
								+ preferences.getString("currentfragment", ""));
				final FragmentTransaction ft = fragmentManager
						.beginTransaction();
				// Detaching and reattaching the tagged fragment makes it rebuild its view.
				ft.detach(FragmentRef).attach(FragmentRef).commit();
				Log.i("currentfragmentRefresh",
						""
								+ preferences.getString("currentfragment", ""));
			}
		}
	}
}
