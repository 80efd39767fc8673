/*
 * Shows a list of "items wanted" records, fetched from a web service for the User_ID stored in the
 * login preferences, with pull-to-refresh. onCreate reads the stored user and GPS values, sets up
 * the action bar, swipe layout and list, then calls runQuery when a network is available. runQuery
 * queues a Volley GET request, and its response goes to parseJsonFeed, which appends one FeedItem
 * per returned row to feedItems, the list the adapter displays. A refresh restarts the activity
 * instead of querying again.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.ItemsWantedManageListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ItemsWantedManage extends  Activity {
    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Name of the SharedPreferences file from which User_ID and GPS are read.
     */
    public static String logindatafile="mySharedLoginDataFile";
    SharedPreferences preferences;
    /**
     * Both are set to empty strings in onCreate and passed as query parameters unchanged.
     */
    String IDs,CategoryID;
    String myaccess;
    String User_ID ;
    private ListView listView;
    private ItemsWantedManageListAdapter listAdapter;
    /**
     * Shared with listAdapter; parseJsonFeed appends to it and then notifies the adapter.
     */
    private List<FeedItem> feedItems;

    String searchdata;
    String myGPS;

    SwipeRefreshLayout  swipeLayout;
    String barTitle;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  boolean retValue = true;

        // Home closes this screen; action_add opens PostItemsAndServices with PostModule
        // "ItemsWanted" and a bar title; any other item is handled by super.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.action_add:
                startActivity(new Intent(this,PostItemsAndServices.class).putExtra("PostModule","ItemsWanted").putExtra("barTitle", "Post Items Wanted"));
                return true;


        }
        retValue = super.onOptionsItemSelected(item);
        return retValue; }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_add item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.custom_items_manage,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_items_services_manage);


        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);

        getActionBar().setTitle("My Items Wanted");

        // Opaque ARGB colour: the FF alpha byte makes the bar fully opaque.
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));



        getIntent();

        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");
        // The stored GPS value is used only if it contains a dot, so a missing or empty value
        // falls back to the fixed "lat,long" pair.
        if (preferences.getString("GPS","").contains(".")){
            myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
        }else{ myGPS = "34.1012181,-118.325739";}
        IDs = "" ;CategoryID = "";


        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the spinner after 1000 ms, but refreshfrag runs right after posting this,
                // so the activity is already finishing when it fires.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // Stop animation (This will be after 1 second)
                        swipeLayout.setRefreshing(false);
                    }
                }, 1000); // Delay in millis

                refreshfrag();
            }
        });

        // Starts disabled; the scroll listener below enables it once the first row sits at the
        // very top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        listView = (ListView) findViewById(R.id.list);

        //Set Adapter
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new ItemsWantedManageListAdapter(this,User_ID, feedItems);
        listView.setAdapter(listAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


            }
        });


        // Pull-to-refresh is only enabled while the list is scrolled to the top
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Enables swipe only when row 0 is visible and its top is at 0; if row 0 is partly
                // scrolled off (top of -20, say), the enabled state is left as it was.
                if (firstVisibleItem == 0) {

                    View v = listView.getChildAt(0);
                    int topRowVerticalPosition2 = (v == null) ? 0 : v.getTop();

                    if (topRowVerticalPosition2 == 0) {
                        swipeLayout.setEnabled(true);
                    }


                } else if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
                    // An item is last in the list

                    View v = listView.getChildAt(totalItemCount - 1);
                    // getChildAt indexes visible children; when it returns null the position
                    // counts as 0, so swipe is disabled.
                    int topRowVerticalPosition2 = (v == null) ? 0 : v.getTop();
                    if(topRowVerticalPosition2 ==0){
                        swipeLayout.setEnabled(false);
                    }

                } else {
                    // Any middle scroll position disables swipe, so a downward drag scrolls the
                    // list instead of refreshing.
                    swipeLayout.setEnabled(false);
                }



            }
        });

        // Without a network the Nointernet screen is started and no query runs.
        if(!new MyUtilities().isNetworkAvailable(this)) {
            startActivity(new Intent(this, Nointernet.class));
        } else {

            runQuery("");

        }



    }



    public void runQuery(String keyword){
        String qry = "";
        // The literal string "null" is treated as an empty keyword.
        if (keyword.equals(null) || keyword.equals("null")) {
            qry = "";
        } else { qry = keyword.toString(); }

        // Only the keyword is trimmed and URI-encoded (" red bike " becomes "red%20bike"); the
        // other values are inserted as they are, and at most 120 rows are requested.
        String params="wsdl&method=getItemsWanted&UserID="+ this.User_ID +"&CategoryID="+ CategoryID +"&keyword="+ Uri.encode(qry.trim())+"&GPS="+myGPS+"&IDs="+IDs+"&limit=120";

        Globals g = new Globals();
        String urlstring = g.webservice_url+"mobile.cfc?"+params;
        Log.i("JSON URL:",""+urlstring);
        StringRequest strReq = new StringRequest(Request.Method.GET,urlstring, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Malformed JSON is only printed, so the list keeps whatever it held.
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    parseJsonFeed(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the list stays as it was.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }



    /**
     * Expects a column-oriented result: COLUMNS is an array of field names and DATA an array of
     * row arrays in the same order.
     */
    private void parseJsonFeed(JSONObject response) {

        JSONObject json = response;
        try {

            JSONArray json_dataArray= (JSONArray) json.get("DATA");
            JSONArray json_columnArray= (JSONArray) json.get("COLUMNS");

            // Maps column name to its index in each data row
            HashMap columns = new HashMap();

            // Maps each column name to its index as a string, e.g. COLUMNS ["ID","TITLE"] gives
            // {"ID":"0","TITLE":"1"}; each lookup below turns it back into an int. An absent name
            // gives "null", which Integer.parseInt rejects with NumberFormatException.
            for (int i2 = 0; i2 < json_columnArray.length(); i2++) {
                String colIndex = "" + i2;
                String colValue = "" + json_columnArray.getString(i2);
                columns.put(colValue, colIndex);
            }

            for (int i = 0; i < json_dataArray.length(); i++) {

                FeedItem item = new FeedItem();
                // The id always comes from position 0, whatever that column is called, and must
                // parse as an integer.
                item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));

                item.setName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("SCREENNAME"))));
                item.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("USER_ID")))));
                item.setTitle(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("TITLE"))));
                item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("PRICE"))));

                // The DESCRIPTION column is stored through setStatus.
                item.setStatus("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("DESCRIPTION"))));
                item.setProfilePic(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("SENDERPHOTO"))));
                item.setTimeStamp(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("DATEADDED"))));
                item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("CATEGORY"))));
                item.setCategoryID("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("CATEGORY_ID"))));
                item.setImge(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("PHOTO"))));
                item.setMiles(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("MILES"))));
                item.setUrl(null);




                // Rows are appended without clearing the list first, so any earlier rows remain.
                feedItems.add(item);
            }


                // Called once after the loop; if a row fails to parse, the rows added before it
                // stay in feedItems, but this call is skipped.
                listAdapter.notifyDataSetChanged();




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    /**
     * Reuses the launching intent with PlayAnimation set to "1", then finishes and starts it again
     * without a transition, so a new instance reruns onCreate and the query.
     */
    public void refreshfrag(){
            Intent myIntent = getIntent();
            myIntent.putExtra("PlayAnimation", "1");

            finish();
            startActivity(myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }
}
