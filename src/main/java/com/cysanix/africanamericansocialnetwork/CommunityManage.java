/*
 * Shows the signed-in user's communities in a pull-to-refresh list. onCreate reads User_ID from
 * the login preferences and sets up the list, the adapter and the swipe layout. It then either
 * opens Nointernet or calls runQuery, which fetches the GetMyCommunities reply through MyUtilities
 * and hands it to parseJsonFeed to fill msgItems, the list the adapter was built on. A refresh
 * gesture restarts the activity with its own intent instead of re-running the query.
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

public class CommunityManage extends Activity {
	private String URL_FEED = "";
	private static final String TAG = MainActivity.class.getSimpleName();
	String barTitle = "My Communities";
	/**
	 * Name of the preferences file that holds the login data; CommunityMembersFragment reads
	 * User_ID from a file of the same name.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String  User_ID, SearchData, myaccess;
	SwipeRefreshLayout swipeLayout; 
	private ListView listView;
	private MyCommunitiesManageListAdapter listAdapter;
	/**
	 * Backing list shared with listAdapter: parseJsonFeed appends to it in place and then notifies
	 * the adapter, so this instance must not be replaced after the adapter is built.
	 */
	private List<MyCommunities> msgItems;
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retValue;
	    switch(item.getItemId()) {
	    case android.R.id.home:
		            finish();
		            retValue = true;
		            break;
	    default: 
		        retValue = super.onOptionsItemSelected(item);
		        break;
	    }
	    return retValue;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_communities_display);
		preferences = getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
		// Defaults to an empty string when nothing is stored, and that value goes straight into
		// the request's UserID parameter.
		User_ID = preferences.getString("User_ID","");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle(barTitle);
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
		getIntent();
	
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container); 
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with a 1 ms delay runs the restart on a later pass of the main thread's
                // message loop rather than inside the refresh callback itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshfrag();
                        swipeLayout.setRefreshing(false); 
                    }
                }, 1);  
            }
        });
        // Pull-to-refresh starts disabled; the scroll listener below turns it on only when the
        // list sits at its very top.
        swipeLayout.setEnabled(false); 
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
		listView = (ListView) findViewById(R.id.list);
		msgItems = new ArrayList<MyCommunities>();
		listAdapter = new MyCommunitiesManageListAdapter(this, msgItems,User_ID);
		// An empty header view takes position 0, so the first-visible checks in onScroll look at
		// this header rather than the first community row.
		listView.addHeaderView(new View(this));
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        // Swipe is enabled only when position 0 is visible and its top is flush with the
		        // list; a null child counts as offset 0.
		        if (firstVisibleItem == 0) {
		            View v = listView.getChildAt(0);
		            int offset = (v == null) ? 0 : v.getTop();
		            if(offset ==0){
		             	swipeLayout.setEnabled(true);
		            }
		        }else if ((totalItemCount-visibleItemCount) == firstVisibleItem) { 
		            View v = listView.getChildAt(totalItemCount-1);
		            int offset = (v == null) ? 0 : v.getTop();
		            if(offset == 0){
		            	swipeLayout.setEnabled(false); 
		            }
		        } else {
		            swipeLayout.setEnabled(false); 
		        }
		    }
		});

		if(!(new MyUtilities().isNetworkAvailable(this))) {
			startActivity(new Intent(this, Nointernet.class));
		}else{
			// SearchData is never assigned here, so the concatenation gives the text "null", which
			// runQuery turns into an empty keyword.
			runQuery(SearchData+"");
		}
    }
	
	@Override
    public void onResume() {
        super.onResume();
	}
	
	public void runQuery(String keywords) {
		// Any keyword containing the substring "null" is cleared, not only the literal. Other text
		// is trimmed and percent-encoded, so "my group" is sent as keyword=my%20group.
		if(keywords==null || keywords.contains("null")){
			keywords = "";
		}
		String urlparameters = "wsdl&method=GetMyCommunities&UserID=" + User_ID + "&keyword=" + Uri.encode(keywords.trim());
		new Globals();
		String urlstring = Globals.webservice_url + "mobile.cfc";
		Log.i("JSON URL:", urlstring+"?"+urlparameters);
		MyUtilities myTasks = new MyUtilities();

		// A null result leaves the list untouched; only a non-null object is parsed.
		JSONObject mJsonData = myTasks.getJsonHttpDataWithTask(urlstring, urlparameters);
		if (mJsonData != null) {
			parseJsonFeed(mJsonData);
		} 	
	}
	
	private void parseJsonFeed(JSONObject response) {
		try {
			// The reply is column-oriented: COLUMNS lists field names and each DATA entry is an
			// array of values in that same order.
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
        	JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			HashMap <String, String> columns = new HashMap<String, String>();

			// Maps each column name to its index as a string. For example, COLUMNS
			// ["USER_ID","NAME"] gives {USER_ID:"0", NAME:"1"}, so each field below is found by
			// name whatever order the server sends.
			for (int i = 0; i < json_columnArray.length(); i++) {
				String key1 = "" + i;
				String value1 = "" + json_columnArray.getString(i);
				columns.put(value1, key1);
			}

			for (int i = 0; i < json_dataArray.length(); i++) {
				MyCommunities item = new MyCommunities();
				// A missing column makes columns.get return null and parseInt throw
				// NumberFormatException, as does a non-numeric value in a numeric field; either
				// one is caught below.
				item.setUserId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setCommunityId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMUNITY_ID")))));
				item.setProductCountId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCTCOUNT")))));
				item.setCommunityViews(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
				item.setCommunityLikes(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
				item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
				item.setTagLine("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TAGLINE"))));
				item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setKeywords("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
				item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
				item.setScreenName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setUrlLink("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
				msgItems.add(item);
			}
			// Reached only when every row parsed; any of the caught exceptions skips this
			// notification.
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(NullPointerException ea){
			ea.printStackTrace();
		} catch(NumberFormatException en){
			en.printStackTrace();
		}
	}
	
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void SearchDisplayCommunitys(String value) {

	}

	public void refreshfrag() {
		// Reuses the launching intent, adds PlayAnimation="1", finishes this instance and starts a
		// new one without a transition, so onCreate runs again and reloads the list.
		Intent i = this.getIntent();
		i.putExtra("PlayAnimation", "1");
		finish();
		startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
}
