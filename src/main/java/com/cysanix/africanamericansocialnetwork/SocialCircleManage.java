/*
 * Lists the signed-in user's own social wall posts. onCreate reads the stored user id, sets up the
 * action bar and list, and, unless the network is down, calls runQuery, which queues a Volley GET.
 * The response listener passes the columnar JSON to parseJsonFeed, which appends FeedItem rows to
 * the feedItems list that FeedMyListAdapter displays. The options menu leads to the posting
 * screen, and the home button closes the activity.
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

public class SocialCircleManage extends  Activity {
	private static final String TAG = MainActivity.class.getSimpleName();
	SwipeRefreshLayout swipeLayout;
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID, IDs, barTitle, searchdata;
	String myaccess;

	// Feed items list
	private List<FeedItem> feedItems;
	private ListView listView;
	private FeedMyListAdapter listAdapter;

	public void onCreate(
					final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_socialcircle_manage);
		preferences = getSharedPreferences(
				logindatafile, Activity.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		// Shows the up arrow; its tap arrives as android.R.id.home and finishes the activity.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);


		IDs ="";

		barTitle = "My Social Posts";
		// Create new adapter for listView
		listView = (ListView) findViewById(R.id.list);
		feedItems = new ArrayList<FeedItem>();
		// The adapter shares the feedItems list, so rows added in parseJsonFeed show up after
		// notifyDataSetChanged.
		listAdapter = new FeedMyListAdapter(this, "SocialWall",
				User_ID, feedItems);
		// Set the adapter
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A tap only shows a toast with the raw position; no screen is opened.
				Toast.makeText(getApplicationContext(),
						"Attention: SELECT!" + arg2, Toast.LENGTH_SHORT)
						.show();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {

				// Computes whether the list is at its top or its end, but both result branches are
				// empty, so scrolling triggers nothing.
				if (firstVisibleItem == 0) {
					final View firstChild = listView.getChildAt(0);
					int i = 0;
					if (firstChild == null) {
						i = 0;
					} else {
						i = firstChild.getTop();
					}
					if (i == 0) {
					}
				} else if (totalItemCount
						- visibleItemCount == firstVisibleItem) {
					final View lastChild = listView
							.getChildAt(totalItemCount - 1);
					final int last = lastChild == null ? 0 : lastChild
							.getTop();
					if (last == 0) {
					}
				}

			}
		});
		// Without a connection the no-internet screen opens and no request is made, leaving the
		// list empty.
		if ((new MyUtilities()).isNetworkAvailable(this) == false) {
			Intent i = new Intent(this,
					Nointernet.class);
			startActivity(i);
		} else {
			runQuery("");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the fixed title on each resume, so it is restored when the user comes back to this
		// screen.
		getActionBar().setTitle(barTitle);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns true for search (toast only), add and home; other items go to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.search:
			Toast.makeText(SocialCircleManage.this,
					"SearcAdd", Toast.LENGTH_SHORT).show();
			break;
		case R.id.action_add:
			startActivity(new Intent(SocialCircleManage.this,
					PostSocialWall.class));
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.custom_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Finishes this instance and starts a fresh one from its original intent plus a PlayAnimation
	 * extra, with the transition animation suppressed; the new instance reloads the data in
	 * onCreate.
	 */
	public void refreshfrag() {
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", "1");
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	/**
	 * Sends the parameters as a GET query in the URL itself and sends no locale; the call returns
	 * at once and results arrive through the listeners.
	 */
	public void runQuery(String vval) {
		String search_str = "";
		if (vval.equals(null) || vval.equals("null")) {
			search_str = "";
		} else {
			search_str = vval.toString();
		}

		String jsonurlp = "wsdl&method=getMySocialWallMessages&UserID="
				+ User_ID + "&keyword=" + Uri.encode(search_str.trim()) 
				+ "&IDs=" + IDs;
		jsonurlp = jsonurlp + "&limit=120";

		Globals Global = new Globals();
		// Example: with User_ID 42 and an empty keyword, the URL ends in
		// "mobile.cfc?wsdl&method=getMySocialWallMessages&UserID=42&keyword=&IDs=&limit=120".
		String jsonurlstring = Global.webservice_url
				+ "mobile.cfc?" + jsonurlp;
		Log.i("JSON URL:", "" + jsonurlstring);

		StringRequest strReq = new StringRequest(Request.Method.GET,
				jsonurlstring, new Response.Listener<String>() {
					// Volley delivers this callback on the main thread, so parseJsonFeed can
					// update the adapter directly; text that is not a JSON object is logged and
					// the list stays empty.
					@Override
					public void onResponse(String response) {
						// Parsing json
						try {
							parseJsonFeed(new JSONObject(
									(response.toString())));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or server errors are only logged through VolleyLog; the user
						// sees an empty list.
						VolleyLog.d(TAG,
								"Error: " + error.getMessage());
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);

	}

	/**
	 * Parsing json reponse and passing the data to feed view list adapter
	 * */
	private void parseJsonFeed(final JSONObject json) {

		try {

			final JSONArray json_dataArray = (JSONArray) json
					.get("DATA");
			final JSONArray json_columnArray = (JSONArray) json
					.get("COLUMNS");
			final HashMap<String, String> datar2 = new HashMap<String, String>();
			// Builds the column-name-to-index map, e.g. "DESCRIPTION" at position 2 maps to "2".
			for (int i = 0; i < json_columnArray.length(); i++) {
				final String json_data_value = "" + i;
				final String json_data_name = ""
						+ json_columnArray.getString(i);
				datar2.put(json_data_name, json_data_value);
			}
			for (int i = 0; i < json_dataArray.length(); i++) {

				final FeedItem item = new FeedItem();
				// The id comes from the first column regardless of its name; user id, comments and
				// likes are not read on this screen.
				item.setId(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(
								0)));

				// A missing column name yields null from datar2 and a NumberFormatException that
				// the JSONException catch does not handle.
				item.setName(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(datar2
										.get("SCREENNAME"))));
				item.setStatus(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(datar2
										.get("DESCRIPTION"))));
				item.setProfilePic(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(datar2
										.get("SENDERPHOTO"))));
				item.setTimeStamp(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(datar2
										.get("DATEADDED"))));
				item.setYoutube(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(datar2
										.get("YOUTUBE"))));
				item.setYoutubeID(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(datar2
										.get("VIDEO"))));

                if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("PHOTOSTATUS"))).equalsIgnoreCase("1")) {
                    item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("PHOTO"))));
                }
                // When both flags are "1", the video thumbnail replaces the photo because it is
                // set second.
                if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("VIDEOSTATUS"))).equalsIgnoreCase("1")) {
                    item.setImge("http://img.youtube.com/vi/"+(new MyUtilities()).getYoutubeVideoId(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("VIDEO"))))+"/0.jpg");
                }

                item.setUrl(null);
				// Appends without clearing, so rows accumulate if a response is parsed more than
				// once.
				feedItems.add(item);

			}
			// notify data changes to list adapater
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


}
