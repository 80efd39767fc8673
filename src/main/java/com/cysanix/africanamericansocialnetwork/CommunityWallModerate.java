/*
 * Shows a community's wall messages for moderation, using the same list, swipe and loading flow as
 * the manage screen. onCreate reads User_ID from preferences and CommunityID and OwnerID from the
 * intent, binds a moderation adapter to feedItems and, if a network is available, calls runQuery.
 * The request filters only by community, not by user. parseJsonFeed also stores each row's USER_ID
 * on its FeedItem. Pull-to-refresh restarts the activity through refreshfrag instead of fetching
 * in place.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.FeedMyCommunityModerateListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityWallModerate extends Activity {
    /**
     * Preferences file that User_ID is read from, with the same name as the one the manage screen
     * and the referrer receiver use.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    String User_ID;
    String Community_ID;
    String Owner_ID;

    private SwipeRefreshLayout swipeLayout;
    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The same list object goes to the adapter in onCreate and is appended to by parseJsonFeed
     * before it notifies that adapter.
     */
    private List<FeedItem> feedItems;
    /**
     * Passed as the IDs query parameter; it stays empty within this class.
     */
    String IDs;
    String searchdata;
    String barTitle;
    String myaccess;
    private ListView listView;
    private FeedMyCommunityModerateListAdapter listAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_community_wall_manage);
        preferences = getSharedPreferences(CommunityWallModerate.logindatafile, 0);
        // If no User_ID was saved, the default "" is passed to the adapter.
        User_ID = preferences.getString("User_ID", "");
        Intent getvars = getIntent();
        Community_ID = getvars.getStringExtra("CommunityID");
        // OwnerID is read from the launching intent. It is null if the caller did not supply it.
        Owner_ID = getvars.getStringExtra("OwnerID");
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.icon_72);
        IDs = "";
        this.barTitle = "Moderate Community";
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A 1000 ms delay, then refreshfrag restarts the screen while the spinner is
                // showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshfrag();
                    }
                }, 1000);
            }
        });
        // Swipe stays disabled until the scroll listener finds the list at its top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        listView = (ListView) findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();
        // The moderation adapter gets the "CommunityWall" label, the current user, the shared list
        // and the community ID.
        listAdapter = new FeedMyCommunityModerateListAdapter(this, "CommunityWall", User_ID, feedItems, Community_ID);
        // empty header view
        View header = new View(this);
        // The empty header takes list position 0, so the first message reports position 1 in the
        // click toast.
        listView.addHeaderView(header);
        // click event
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(), "Attention: SELECT!" + position, Toast.LENGTH_SHORT).show();
            }
        });
        // enable pull-to-refresh only when scrolled to the top
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe is enabled only when row 0 is first and its top edge is exactly 0 px. A
                // partly scrolled first row leaves the previous state.
                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        swipeLayout.setEnabled(true);
                    }
                }
                else
                    if (totalItemCount - visibleItemCount == firstVisibleItem) {
                        // Bottom case, e.g. 50 total, 8 visible, first 42. Swipe is turned off
                        // only when the child looked up at index 49 is missing or its top is 0.
                        View v = listView.getChildAt(totalItemCount - 1);
                        int offset = (v == null) ? 0 : v.getTop();
                        if (offset == 0) {
                            swipeLayout.setEnabled(false);
                        }
                    }
                    else {
                        // In the middle of the list swipe is off, so dragging scrolls the list
                        // instead of refreshing it.
                        swipeLayout.setEnabled(false);
                    }
            }
        });
        // Without a network Nointernet is opened and no request is sent. This screen remains
        // underneath with an empty list.
        if(!new MyUtilities().isNetworkAvailable(this)) {
            startActivity(new Intent(this, Nointernet.class));
        }
        else {
            // Loads with an empty keyword.
            runQuery("");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The title is reapplied on every resume.
        getActionBar().setTitle(this.barTitle);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        // Home closes the screen. Search and add both go to PostCommunityWall and finish this
        // activity, so Back from there does not return here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search:
            case R.id.action_add:
                startActivity(new Intent(this, PostCommunityWall.class));
                finish();
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    // JSON Ajax
    public void runQuery(String searchText) {
        String qry="";
        // The string "null" counts as no keyword.
        if(searchText.equals(null) || searchText.equals("null")){
            qry="";
        }
        else {
            qry=searchText.toString();
        }
        // Query parameters
        String urlstring="wsdl&method=getMyCommunityWallMessages&CommunityID="+Community_ID+"&keyword="+Uri.encode(qry.trim())+"&IDs="+IDs+"&limit=120";
        // Unlike the manage screen, the URL has no UserID, so the server is asked for the
        // community's messages in general, e.g.
        // ...getMyCommunityWallMessages&CommunityID=7&keyword=&IDs=&limit=120. Only the keyword is
        // URI-encoded.
        Globals glob=new Globals();
        String url = glob.webservice_url+"mobile.cfc?"+urlstring;
        Log.i("JSON URL:", ""+url);
        // Creating volley request obj
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response arrives on the main thread. A JSON parse failure is
                            // printed, and nothing is added to the list.
                            JSONObject jsonObj = new JSONObject(response);
                            parseJsonFeed(jsonObj);
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged only and leave the list untouched.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
    private void parseJsonFeed(JSONObject response) {
        try {
            // DATA holds row arrays and COLUMNS holds their names. The map below converts a name
            // to its row index.
            JSONArray json_dataArray = (JSONArray) response.get("DATA");                    // Data
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");               // Columns
            HashMap<String, String> columns = new HashMap<String,String>();
            for(int i = 0; i < json_columnArray. length(); i++){
                // The index is kept as a string, e.g. "3" for the fourth column, and is parsed
                // back on each lookup.
                String z=""+i;
                String col=""+json_columnArray.getString(i);
                columns.put(col,z);
            }
            for (int i = 0; i < json_dataArray.length(); i++) {
                // The ID is taken from column 0 and USER_ID by name. USER_ID must be a numeric
                // string, as must the ID. A missing column or a non-number throws
                // NumberFormatException, which stops the loop and skips the adapter notification;
                // rows added earlier remain.
                FeedItem feedItem = new FeedItem();
                // Id
                feedItem.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
                // UserID
                feedItem.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                // Name
                feedItem.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                // Status
                feedItem.setStatus(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                // Image Profile Picture
                feedItem.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                // Timestamp
                feedItem.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                // YouTube
                feedItem.setYoutube(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
                // Keeps the full VIDEO value; the thumbnail code below extracts the bare ID from
                // it.
                feedItem.setYoutubeID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))));
                // Image Picture
                if(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOSTATUS"))).equalsIgnoreCase("1")) {
                    // Runs only when PHOTOSTATUS is "1" (case ignored); then PHOTO becomes the
                    // item image.
                    feedItem.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
                }
                if(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEOSTATUS"))).equalsIgnoreCase("1")) {
                    // When VIDEOSTATUS is "1", the image is replaced by the YouTube thumbnail of
                    // the extracted video ID. Because this runs second, it wins when both flags
                    // are set.
                    feedItem.setImge("http://img.youtube.com/vi/"+new MyUtilities().getYoutubeVideoId(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))))+"/0.jpg");
                }
                // Moderation items have no link URL.
                feedItem.setUrl(null);
                // Items are only appended, never cleared. Refreshing works by recreating the
                // activity rather than by querying again.
                feedItems.add(feedItem);
            }
            // notify data changes to list adapter
            listAdapter.notifyDataSetChanged();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the screen with the original intent plus PlayAnimation "1" and CommunityID. OwnerID
     * survives because the same intent object is reused. The new instance's onCreate runs a fresh
     * query.
     */
    public void refreshfrag(){
        Intent myintent=getIntent();
        myintent.putExtra("PlayAnimation","1");
        myintent.putExtra("CommunityID",""+Community_ID);
        finish();
        startActivity(myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
