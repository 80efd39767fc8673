/*
 * Shows one kind of the signed-in user's own listings, picked by the "tabname" intent extra, in a
 * list with pull-to-refresh. onCreate reads the stored user ID, binds an adapter to the shared
 * bItems list, and sets a scroll listener that allows the refresh gesture only at the top of the
 * list. With a network connection it calls runProcess, which fetches JSON on a background thread
 * through runQuery and hands it to parseJsonFeed on the UI thread. parseJsonFeed appends items to
 * bItems and notifies the adapter. refreshfrag reloads by restarting the activity with its own
 * intent.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

import com.cysanix.africanamericansocialnetwork.adapter.BusinessesManageListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManage extends Activity {

    /**
     * The log tag takes MainActivity's simple name, so any log line using it is tagged as that
     * class rather than this one.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    private ListView listView;
    private BusinessesManageListAdapter listAdapter;
    /**
     * The adapter holds this same list. parseJsonFeed only appends to it, so items accumulate if a
     * load runs more than once on one instance.
     */
    private List<BusinessesItem> bItems;
    List<Map> data;
    String keyterm;
    String tabname;
    String User_ID;
    /**
     * Name of the private shared-preferences file that holds the stored "User_ID" read in
     * onCreate.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    SwipeRefreshLayout swipeLayout;

    String cid, csubid, cname, csubname, searchdata, IDs, myGPS, myaccess, barTitle;

    /**
     * The Up/Home button simply finishes this activity, returning to whichever screen started it.
     * Every other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businesses_listing);

        preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // With no stored login the ID falls back to "0", and that string goes into the query
        // unchanged.
        User_ID = preferences.getString("User_ID", "0");

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("My Events");

        MyUtilities util = new MyUtilities();
        // The starting intent must supply this extra: runQuery and parseJsonFeed call equals on
        // it, and its value picks both the web method and the columns read.
        tabname = getIntent().getStringExtra("tabname");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with a 1 ms delay moves the reload out of the listener callback to a
                // later turn of the main loop. The spinner is cleared right after refreshfrag,
                // which has already finished this instance.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshfrag();
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);

            }
        });
        // The gesture starts off; onScroll below turns it on once the list is seen to rest at its
        // top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        listView = (ListView) findViewById(R.id.list);
        bItems = new ArrayList<BusinessesItem>();
        // The adapter also gets tabname and User_ID, so it must be built after both are read
        // above.
        listAdapter = new BusinessesManageListAdapter(this, tabname, bItems, User_ID);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // Tapping a row only shows a toast with its position; no screen is opened.
                Toast.makeText(getApplicationContext(),
                        "Attention: SELECT!" + i, Toast.LENGTH_SHORT).show();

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

                // At the top, refresh is enabled only when the first row's top edge sits at 0. If
                // it is scrolled up 20 px (top = -20), refresh stays off. An empty list has no
                // child, so the offset counts as 0 and refresh is enabled.
                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    swipeLayout.setEnabled(offset == 0);
                } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    View v = listView.getChildAt(totalItemCount - 1);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    swipeLayout.setEnabled(false);
                }
            }
        });

        // Without a connection the no-internet screen is opened on top and no load starts; this
        // activity stays beneath with an empty list.
        if (!util.isNetworkAvailable(this)) {
            Intent in = new Intent(this, Nointernet.class);
            startActivity(in);
        }else {
            runProcess();
        }

    }

    /**
     * runProcess checks the network again because refreshfrag also calls it, not just onCreate.
     */
    public void runProcess(){

        MyUtilities util = new MyUtilities();
        if (!util.isNetworkAvailable(this)) {
            Intent in = new Intent(this, Nointernet.class);
            startActivity(in);

        }else {

            // The request runs in doInBackground on a worker thread because Android forbids
            // network calls on the main thread. onPostExecute runs back on the UI thread, where
            // the adapter may be touched.
            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... args) {

                    // The empty string passed here does not reach the request; only tabname and
                    // User_ID shape it.
                    return runQuery("");

                }

                @Override
                protected void onPostExecute(JSONObject json) {

                    // A null result leaves the list as it was and shows a short message.
                    if (json != null) {
                        parseJsonFeed(json);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Unable to load the list. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();

        }

    }

    /**
     * Builds the method parameter from tabname and fetches it from the shared web-service base
     * URL. It returns null when the fetch throws IOException.
     */
    public JSONObject runQuery(String q) {

        String p = "";

        if(!(q.equals(null)) && !(q.equals("null"))){
            q.toString();
        }

        // Only one of the four names can match. For "Events" with User_ID "42", p becomes
        // "wsdl&method=getEvents&UserID=42". Any other tabname leaves p empty.
        if(tabname.equals("Businesses")) {
            p = "wsdl&method=getBusinesses&UserID=" + User_ID;
        }
        if(tabname.equals("Deals")) {
            p = "wsdl&method=getDeals&UserID=" + User_ID;
        }
        if(tabname.equals("Events")) {
            p = "wsdl&method=getEvents&UserID=" + User_ID;
        }
        if(tabname.equals("Activities")) {
            p = "wsdl&method=getActivities&UserID=" + User_ID;
        }

        new Globals();
        // The endpoint is the base URL from Globals plus "Android.cfc"; p is passed alongside it
        // to getJsonHttpData.
        String urlstring = Globals.webservice_url_ipwet + "Android.cfc";
        Log.i("JSON URL:","" + urlstring);

        JSONObject json = null;
        // An IOException is only printed and json stays null, which onPostExecute reports with a
        // toast.
        try {
            MyUtilities util = new MyUtilities();
            json = util.getJsonHttpData(urlstring, p);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Expects "COLUMNS" as an array of column names and "DATA" as an array of rows, each row an
     * array in that column order.
     */
    private void parseJsonFeed(JSONObject response) {

        try {

            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");

            // Map each column name to its index within a data row
            HashMap<String , String> columns = new HashMap<String, String>();

            // Builds a name-to-index lookup. For COLUMNS ["ID","NAME","PRICE"] it yields
            // {"ID":"0","NAME":"1","PRICE":"2"}, so a later Integer.parseInt(columns.get("NAME"))
            // reads row[1]. If a name repeats, its last index wins.
            for(int i = 0; i < json_columnArray.length(); i ++){
                String k = "" + i;
                String v = "" + json_columnArray.getString(i);
                columns.put(v,k);
            }

            for (int i = 0; i < json_dataArray.length(); i++) {

                BusinessesItem item = new BusinessesItem();

                // Businesses take the title from BUSINESSNAME. Deals and Events take it from NAME
                // and add price and date fields. Events also add age, venue, occurrence and times.
                // Any other tabname adds an item with only the null URL set.
                if(tabname.equals("Businesses")) {
                    // The ID is read from position 0 directly, not through the lookup, so the
                    // first column must hold an integer. A non-numeric value, or a lookup of an
                    // absent column (parseInt of null), throws NumberFormatException, which the
                    // JSONException handler below does not catch.
                    item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                    item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
                    item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BUSINESSNAME"))));
                    item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                    item.setPhone("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
                    item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
                    item.setWebsite("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
                    item.setAddress("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
                    item.setCity("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
                    item.setState("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
                    item.setZip("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
                    item.setHours("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
                    item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
                    item.setSubCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
                    item.setRating("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
                    item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));

                }

                if(tabname.equals("Deals")) {
                    item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                    item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
                    item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
                    item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                    item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                    item.setTerms("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TERMS"))));
                    item.setStartdate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
                    item.setEnddate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
                    item.setPhone("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
                    item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
                    item.setWebsite("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
                    item.setAddress("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
                    item.setCity("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
                    item.setState("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
                    item.setZip("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
                    item.setHours("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
                    item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
                    item.setSubCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
                    item.setRating("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
                    item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));

                }

                if(tabname.equals("Events")) {
                    item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                    item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
                    item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
                    item.setAge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("AGE"))));
                    item.setVenue("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VENUE"))));
                    item.setOccurrence("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("OCCURRENCE"))));
                    item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                    item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                    item.setStartdate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
                    item.setEnddate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
                    item.setStarttime("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTTIME"))));
                    item.setEndtime("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDTIME"))));
                    item.setPhone("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
                    item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
                    item.setWebsite("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
                    item.setAddress("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
                    item.setCity("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
                    item.setState("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
                    item.setZip("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
                    item.setHours("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
                    item.setCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
                    item.setSubCategory("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
                    item.setRating("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
                    item.setMiles("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));

                }

                // No row carries a URL; every item gets null here.
                item.setUrl(null);
                // add the item to the list
                bItems.add(item);

            }

            // Refresh the list view with the new items
            listAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // A JSONException partway through keeps the rows already appended. The adapter is
            // still notified so those rows appear.
            e.printStackTrace();
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Starts a background load on this instance, then finishes it and relaunches the same intent
     * with "PlayAnimation" set to "1" and no transition animation. The new instance's onCreate
     * runs its own load to fill the list shown to the user.
     */
    public void refreshfrag(){

        runProcess();

        Intent intent = getIntent();
        intent.putExtra("PlayAnimation", "1");
        finish(); startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

}
