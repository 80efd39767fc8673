/*
 * Shows the signed-in user's own items-for-sale listings in a list. onCreate reads the user ID and
 * stored GPS value from the shared login preferences and builds the list, its adapter and a
 * pull-to-refresh layout. If a network is available it then calls runQuery, which queues a GET
 * request on the app-wide Volley queue. The response callback passes the JSON to parseJsonFeed,
 * which appends one FeedItem per row to the list the adapter was built on and notifies the
 * adapter. A pull-to-refresh restarts the activity from its own intent, so all data is fetched
 * again from scratch.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.cysanix.africanamericansocialnetwork.adapter.ItemsForSellManageListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsForSellManage extends Activity {

    /**
     * IDs and CategoryID are set to empty in onCreate and appended unchanged to the query string,
     * so the request carries them as empty parameters.
     */
    String IDs;
    String CategoryID;
    String User_ID;
    String myGPS;
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    SwipeRefreshLayout swipeLayout;
    String barTitle;
    String searchdata;
    String myaccess;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen, and the add action opens the posting screen with extras that
        // select the items-for-sale module and its title. Unhandled ids go to the superclass;
        // handled ones return true to consume the event.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                startActivity(new Intent(this, PostItemsAndServices.class).putExtra("PostModule", "ItemsForSell").putExtra("barTitle", "Post Items For Sell"));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_add item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.custom_items_manage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The adapter is built on this same list instance, so parseJsonFeed must add to it rather than
     * replace it for notifyDataSetChanged to show the new rows.
     */
    private List<FeedItem> feedItems;
    private ListView listView;
    private ItemsForSellManageListAdapter listAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_items_services_manage);

        preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // Defaults to empty when no login is stored; the value goes both to the adapter and into
        // the query.
        User_ID = preferences.getString("User_ID", "");



        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("My Items For Sell");

        getIntent();


        preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");
        // A stored GPS value is used only if it contains a dot, e.g. "40.7,-74.0"; an empty or
        // dotless value falls back to the fixed default coordinate pair.
        if (preferences.getString("GPS", "").contains(".")) {
            myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
        } else {
            myGPS = "34.1012181,-118.325739";

        }

        IDs = "";
        CategoryID = "";

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The work is posted to run 1 ms later on the main thread. refreshfrag finishes
                // and relaunches the activity, and then the spinner is cleared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshfrag();
                        swipeLayout.setRefreshing(false);

                    }
                }, 1);
            }
        });
        // Starts disabled; the scroll listener turns it on only once the list sits at its top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        listView = (ListView) findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new ItemsForSellManageListAdapter(this, User_ID, feedItems);
        listView.setAdapter(listAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }

        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // pull to refresh is only enabled while the list is scrolled to the top
                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(firstVisibleItem);
                    // getChildAt indexes the children currently on screen, so index 0 is the top
                    // visible row. A missing child, as in an empty list, counts as offset 0, which
                    // still allows pulling.
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        swipeLayout.setEnabled(true);
                    }
                } else {
                    // Any position away from the top disables pull-to-refresh. For example, with
                    // 20 rows, 8 visible and the first visible at 12, 20 - 8 equals 12, so this is
                    // the bottom-of-list branch.
                    if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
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


        //  checks if theres no internet and goto no internet activity
        if (!new MyUtilities().isNetworkAvailable(ItemsForSellManage.this)) {
            // With no network, only the no-internet screen is started; no query is sent and this
            // list stays empty underneath.
            startActivity(new Intent(ItemsForSellManage.this, Nointernet.class));
        } else {
            // An empty keyword requests the unfiltered list.
            runQuery("");
        }


    }

    public void runQuery(String MyKeyword) {
        String keyword = "";
        // A literal "null" string is treated the same as no keyword.
        if (!MyKeyword.equals(null) && !MyKeyword.equals("null")) {
            keyword = MyKeyword.toString();
        } else {
            keyword = "";
        }


        // Only the keyword is URL-encoded; the user ID, GPS and the other values are appended as
        // they are. limit=120 caps how many rows come back.
        String params = "wsdl&method=getItemsForSell" + "&UserID=" + User_ID + "&CategoryID=" + CategoryID + "&keyword=" + Uri.encode(keyword.trim()) + "&GPS=" + myGPS + "&IDs=" + IDs + "&limit=120";
        Globals globvar = new Globals();
        String urlstring = globvar.webservice_url + "mobile.cfc?" + params;
        Log.i("JSON URL:", "" + urlstring);




        // Volley delivers both callbacks on the main thread, so parseJsonFeed can update the
        // adapter directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object only logs a stack trace, and the list stays
                    // as it was.
                    parseJsonFeed(new JSONObject(response));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user sees an unchanged list.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);


    }


    /**
     * Parsing json reponse and passing the data to dispmessage list view.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            // The response is column-oriented: COLUMNS lists the field names, and each entry of
            // DATA is one row with its values in that same order.
            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();

            // Maps each column name to its index, kept as a string. For example, COLUMNS
            // ["ID","SCREENNAME"] maps SCREENNAME to "1", which is parsed back to 1 below.
            for (int i = 0; i < json_columnArray.length(); i++) {
                columns.put("" + json_columnArray.getString(i), "" + i);
            }

            for (int i = 0; i < json_dataArray.length(); i++) {
                FeedItem item = new FeedItem();
                // The id is taken from index 0 directly rather than through the map, so the first
                // column must hold a numeric id.
                item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                // If a named column is absent, columns.get gives null and Integer.parseInt throws
                // NumberFormatException. That is not a JSONException, so it leaves this method
                // uncaught.
                item.setName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
                item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
                // The DESCRIPTION column is stored through setStatus.
                item.setStatus("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                item.setTimeStamp("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
                item.setCategoryID("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));
                item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
                item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));
                item.setUrl(null);

                // adding the final object in the list
                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // If parsing fails partway, rows already added stay in feedItems, but the adapter is
            // not notified of them.
            e.printStackTrace();
        }

    }

    //Pull to refresh: restart this activity without animation
    public void refreshfrag() {

        // Reuses the launching intent, plus an extra, so the same screen is recreated with its
        // original extras.
        Intent myintent = getIntent();
        myintent.putExtra("PlayAnimation", "1");
        finish();
        // finish runs before the restart, so the old instance does not stay on the back stack.
        // NO_ANIMATION makes the swap appear instant.
        startActivity(myintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

    }
}
