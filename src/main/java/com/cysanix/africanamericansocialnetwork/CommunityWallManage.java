/*
 * Lists the wall messages of one community, fetched for the stored user ID, in a pull-to-refresh
 * list. onCreate reads User_ID from preferences and CommunityID from the launching intent, then
 * binds the ListView to an adapter over the shared feedItems list. If a network is available it
 * calls runQuery, which sends a Volley GET. The response goes to parseJsonFeed, which turns each
 * row into a FeedItem, appends it to feedItems and notifies the adapter. Pull-to-refresh does not
 * fetch again in place: refreshfrag restarts the activity, so onCreate runs from the beginning.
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
import com.cysanix.africanamericansocialnetwork.adapter.FeedMyCommunityListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityWallManage extends Activity {
    /**
     * Name of the preferences file that onCreate reads User_ID from; the receiver below writes the
     * referrer into a file with the same name.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    String User_ID;
    String Community_ID;

    private SwipeRefreshLayout swipeLayout;
    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The adapter gets this same list in onCreate, and parseJsonFeed appends to it and then calls
     * notifyDataSetChanged, so the list object must stay the one that was handed over.
     */
    private List<FeedItem> feedItems;
    /**
     * Sent as the IDs query parameter; it is set to empty in onCreate and not changed in this
     * class.
     */
    String IDs;
    String searchdata;
    String barTitle;
    String myaccess;
    private ListView listView;
    private FeedMyCommunityListAdapter listAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_community_wall_manage);
        // Mode 0 is MODE_PRIVATE. If User_ID was never stored, the default "" goes into the
        // request as an empty UserID.
        preferences = getSharedPreferences(CommunityWallManage.logindatafile, 0);
        User_ID = preferences.getString("User_ID", "");
        // If the extra is absent this is null, and string concatenation then puts the text "null"
        // into the URL and the adapter arguments.
        Community_ID = getIntent().getStringExtra("CommunityID");
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.icon_72);
        IDs = "";
        this.barTitle = "My Posts";
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1000 ms before restarting through refreshfrag, so the refresh spinner
                // shows for about a second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshfrag();
                    }
                }, 1000);
            }
        });
        // Swipe starts off and is switched on only by onScroll once the list is at its very top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        listView = (ListView) findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();
        // The adapter gets the "CommunityWall" label, the user and community IDs, and the list
        // that parseJsonFeed fills.
        listAdapter = new FeedMyCommunityListAdapter(this, "CommunityWall", User_ID, feedItems, Community_ID);
        // empty header view
        View header = new View(this);
        // Because of the empty header, click positions count the header as 0: tapping the first
        // message shows "Attention: SELECT!1".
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
                // Top means the first visible index is 0 and that child's top edge is at 0 px. If
                // the first row is partly scrolled (top -20), the swipe state is left as it was.
                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        swipeLayout.setEnabled(true);
                    }
                }
                else
                    if (totalItemCount - visibleItemCount == firstVisibleItem) {
                        // End-of-list case, e.g. 30 total, 10 visible, first visible 20. Swipe is
                        // turned off only if no child exists at index 29 or that child's top is 0.
                        View v = listView.getChildAt(totalItemCount - 1);
                        int offset = (v == null) ? 0 : v.getTop();
                        if (offset == 0) {
                            swipeLayout.setEnabled(false);
                        }
                    }
                    else {
                        // Any middle position turns swipe off, so a downward drag mid-list scrolls
                        // the list and does not start a refresh.
                        swipeLayout.setEnabled(false);
                    }
            }
        });
        // Without a network the Nointernet screen opens and no request is sent. This activity is
        // not finished, so it stays under that screen with an empty list.
        if(!new MyUtilities().isNetworkAvailable(this)) {
            startActivity(new Intent(this, Nointernet.class));
        }
        else {
            // The first load uses an empty keyword.
            runQuery("");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The title is set here, not in onCreate, so it is applied again each time the activity
        // returns to the foreground.
        getActionBar().setTitle(this.barTitle);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        // Home closes this screen. Search and add both open PostCommunityWall and finish this
        // activity, so Back from there skips this list.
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
        // The literal text "null" is treated the same as no keyword.
        if(searchText.equals(null) || searchText.equals("null")){
            qry="";
        }
        else {
            qry=searchText.toString();
        }
        // Query parameters
        String urlstring="wsdl&method=getMyCommunityWallMessages&CommunityID="+Community_ID+"&UserID="+User_ID+"&keyword="+Uri.encode(qry.trim())+"&IDs="+IDs+"&limit=120";
        // Builds the request URL, e.g. webservice_url +
        // "mobile.cfc?wsdl&method=getMyCommunityWallMessages&CommunityID=7&UserID=42&keyword=&IDs=&limit=120".
        // Only the trimmed keyword is URI-encoded; the IDs are inserted as they are.
        Globals glob=new Globals();
        String url = glob.webservice_url+"mobile.cfc?"+urlstring;
        Log.i("JSON URL:", ""+url);
        // Creating volley request obj
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers the response on the main thread, so the list can be
                            // changed directly. Malformed JSON is only printed and leaves the list
                            // unchanged.
                            JSONObject jsonObj = new JSONObject(response);
                            parseJsonFeed(jsonObj);
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged; the user sees no message and the list
                // stays as it was.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
    private void parseJsonFeed(JSONObject response) {
        try {
            // The response holds COLUMNS, an array of names, and DATA, an array of row arrays. The
            // name-to-index map lets fields be found by name whatever the server's column order.
            JSONArray json_dataArray = (JSONArray) response.get("DATA");                    // Data
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");               // Columns
            HashMap<String, String> columns = new HashMap<String,String>();
            for(int i = 0; i < json_columnArray. length(); i++){
                // Each index is stored as a string and parsed back at every lookup, e.g. COLUMNS
                // ["ID","SCREENNAME",...] maps SCREENNAME to "1".
                String z=""+i;
                String col=""+json_columnArray.getString(i);
                columns.put(col,z);
            }
            for (int i = 0; i < json_dataArray.length(); i++) {
                // The ID always comes from column 0; the other fields are looked up by name. If a
                // name is missing, columns.get returns null and Integer.parseInt(null) throws
                // NumberFormatException. That ends the loop: rows already added stay in the list,
                // but notifyDataSetChanged is skipped.
                FeedItem feedItem = new FeedItem();
                // Id
                feedItem.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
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
                // Stores the raw VIDEO value; the bare video ID is extracted only for the
                // thumbnail below.
                feedItem.setYoutubeID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))));
                // Image Picture
                if(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOSTATUS"))).equalsIgnoreCase("1")) {
                    // A PHOTOSTATUS of "1" (case ignored) uses the PHOTO column as the item image.
                    // Any other value leaves the image unset.
                    feedItem.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
                }
                if(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEOSTATUS"))).equalsIgnoreCase("1")) {
                    // A VIDEOSTATUS of "1" sets the image to the YouTube thumbnail of the ID taken
                    // from VIDEO. This check runs after the photo check, so when both flags are
                    // "1" the thumbnail replaces the photo.
                    feedItem.setImge("http://img.youtube.com/vi/"+new MyUtilities().getYoutubeVideoId(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))))+"/0.jpg");
                }
                // Wall items carry no link URL.
                feedItem.setUrl(null);
                // Rows are appended and the list is never cleared here. A second runQuery would
                // add duplicates, so refreshing restarts the activity instead.
                feedItems.add(feedItem);
            }
            // notify data changes to list adapter
            listAdapter.notifyDataSetChanged();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reuses the launching intent, adding PlayAnimation "1" and the current CommunityID, then
     * finishes and starts a fresh instance with no transition. The new instance's onCreate then
     * loads the wall from scratch.
     */
    public void refreshfrag(){
        Intent myintent=getIntent();
        myintent.putExtra("PlayAnimation","1");
        myintent.putExtra("CommunityID",""+Community_ID);
        finish();
        startActivity(myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
