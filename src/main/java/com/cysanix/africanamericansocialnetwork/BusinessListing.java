/*
 * Shows a scrollable list of businesses, deals, events or activities for one category and
 * subcategory, fetched as JSON from a web service. onCreate reads the intent extras and saved
 * preferences into fields, sets up the action bar, pull-to-refresh and the list, then runs
 * runQuery on a background AsyncTask. parseJsonFeed then runs on the UI thread and fills bItems,
 * the list shared with listAdapter. The field tabname picks both the service method in runQuery
 * and which columns parseJsonFeed reads, so both must agree on the four names. Pulling down at the
 * top of the list calls refreshfrag, which restarts the activity so the whole load runs again.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import com.cysanix.africanamericansocialnetwork.adapter.BusinessesListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListing extends Activity {

    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Name of the private SharedPreferences file that supplies User_ID, GPS and, in runQuery,
     * locale.
     */
    public static String logindatafile = "mySharedLoginDataFile";

    /**
     * Backing list owned by this activity and handed to listAdapter; parseJsonFeed only appends to
     * it, and a fresh empty list is made in each onCreate.
     */
    private List<BusinessesItem> bItems;

    private ListView listView;
    private BusinessesListAdapter listAdapter;
    String IDs;
    String barTitle;
    String searchdata;
    String myaccess;
    String keyterm;
    /**
     * Must be "Businesses", "Deals", "Events" or "Activities" for runQuery to build a query and
     * for parseJsonFeed to fill any item fields.
     */
    String tabname;
    String cid;
    String cname;
    String csubname;
    String csubid;
    List<Map> data;
    String myGPS;
    String User_ID;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Up/Home just closes this screen, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.businesses_listing);

        // getStringExtra yields null for a missing extra; a null keyterm means no search term and
        // selects the shorter query strings in runQuery.
        Intent getvars = getIntent();
        keyterm = getvars.getStringExtra("keyterm");
        tabname = getvars.getStringExtra("tabname");
        cid = getvars.getStringExtra("cid");
        cname = getvars.getStringExtra("cname");
        csubname = getvars.getStringExtra("csubname");
        csubid = getvars.getStringExtra("csubid");

        preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");

        // A stored GPS value is used only if it contains a '.'. For example, "40.7,-74.0" is kept,
        // while "" or "0,0" falls back to the fixed default pair below.
        if (preferences.getString("GPS", "").contains(".")) {
            myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
        } else {
            myGPS = "34.1012181,-118.325739";
        }

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        // String concatenation turns a missing csubname into the title "null" rather than
        // throwing.
        getActionBar().setTitle("" + csubname);
        // Fixed opaque ARGB colour for the bar background.
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

        MyUtilities mu = new MyUtilities();

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so the runnable runs there after a 1 ms
                // delay. It restarts the activity, then clears the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshfrag();
                        swipeLayout.setRefreshing(false);


                    }
                }, 1);
            }
        });

        // Pull-to-refresh starts off; the scroll listener below turns it on only when the list
        // sits exactly at its top.
        swipeLayout.setEnabled(false);

        // Configure the refreshing colors
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);


        listView = (ListView) findViewById(R.id.list);
        bItems = new ArrayList<BusinessesItem>();
        listAdapter = new BusinessesListAdapter(this, tabname, bItems);
        // An empty header view shifts adapter positions by one, so the first business is at
        // position 1 in click callbacks. On older platform versions addHeaderView must come before
        // setAdapter, as done here.
        View header = new View(this);
        listView.addHeaderView(header);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The shown position counts the header, so tapping the first entry shows 1.
                Toast.makeText(getApplicationContext(), "Attention: SELECT!" + position, Toast.LENGTH_SHORT).show();
            }
        });

        // Handling of the listview scroll events here
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // The three branches cover the top, the bottom and the middle of the list. Example:
            // with 21 rows including the header, 8 visible and firstVisibleItem 13, 21 - 8 == 13
            // selects the bottom branch. A missing child view counts as offset 0 in both end
            // branches.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                //exactly the first one just means, that the first item will be visible
                if (firstVisibleItem == 0) {
                    // check if we reached the top of the list
                    View v = listView.getChildAt(0);
                    // Child 0 is the topmost visible view, which is the header at position 0, so a
                    // top of 0 means nothing is scrolled off above it.
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        // reached the top:
                        swipeLayout.setEnabled(true); //Enabled

                    }
                    //here means, that the bottom will be visible not the top
                } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    // getChildAt indexes the currently attached child views, not adapter
                    // positions.
                    View v = listView.getChildAt(totalItemCount - 1);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        // reached the bottom:
                        swipeLayout.setEnabled(false); //Disabled
                    }
                }
                else {
                    // in the middle of the list
                    swipeLayout.setEnabled(false); //Disabled
                }
            }
        });

        // Without a network, the Nointernet screen is started and this activity stays behind it
        // with an empty list.
        if (!mu.isNetworkAvailable(this)) {
            Intent i = new Intent(this, Nointernet.class);
            startActivity(i);
        } else {


            try {
                // doInBackground does the network call off the UI thread. onPostExecute runs back
                // on the UI thread, where touching bItems and the adapter is allowed. A null
                // result, as returned after an IOException, leaves the list empty.
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        return runQuery("");
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        if (result != null) {
                            parseJsonFeed(result);

                        }
                    }

                }.execute();
            } catch (NullPointerException n) {
                n.getStackTrace();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }//end function

    /**
     * Builds the parameter string sURL from tabname, keyterm, cid, csubid, myGPS and the stored
     * locale. It sends sURL with the service address through MyUtilities.getJsonHttpData and
     * returns the parsed reply, or null on IOException.
     */
    public JSONObject runQuery(String query) {
        JSONObject GetJsonResponse = null;

        if (query.equals(null) || query.equals("null")) {
            query = null;

        } else {
            query = query.toString();

        }
        String sURL = null;
        // Four separate ifs are used, and at most one matches. Each picks its own service method
        // name, and an unmatched tabname leaves sURL null.
        if (tabname.equals("Businesses")) {
            if (keyterm == null) {
                // sURL is the parameter string sent with urlstring. Only locale and keyterm are
                // URI-encoded; the other values go in as given.
                sURL = "wsdl&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim()+"&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            } else {
                // Spaces in the search term become commas, and the comma is passed to Uri.encode
                // as an allowed character. For example, keyterm "soul food" is sent as
                // "&keyterm=soul,food&callback=1". This branch does not trim myGPS, unlike the
                // others.
                sURL = "wsdl&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            }

        }
        if (tabname.equals("Deals")) {
            if (keyterm == null) {
                // Same layout as the Businesses query, only with getDeals as the method.
                sURL = "wsdl&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim()+"&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            } else {
                sURL = "wsdl&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            }
        }
        if (tabname.equals("Events")) {
            if (keyterm == null) {
                // Same layout again, with getEvents as the method.
                sURL = "wsdl&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim()+"&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            } else {
                sURL = "wsdl&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            }
        }
        if (tabname.equals("Activities")) {
            if (keyterm == null) {
                // Same layout again, with getActivities as the method.
                sURL = "wsdl&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim()+"&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            } else {
                sURL = "wsdl&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ','), ",") + "&callback=1&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
            }
        }


        Globals g = new Globals();
        // The endpoint is the Globals base address plus "Android.cfc"; sURL is passed to
        // getJsonHttpData as a separate argument.
        String urlstring = g.webservice_url_ipwet + "Android.cfc";
        Log.i("JSON URL:", "" + urlstring);

        try {
            MyUtilities u = new MyUtilities();
            // This call runs on the AsyncTask worker thread, so it may block without freezing the
            // UI.
            GetJsonResponse = u.getJsonHttpData(urlstring, sURL);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return GetJsonResponse;
    }//end run query


    /**
     * Expects a reply with a COLUMNS array of field names and a DATA array of rows, each row being
     * an array of values in column order. It maps each column name to its index, then reads every
     * row's fields by name, filtering by tabname. For example, COLUMNS
     * ["ID","BUSINESSNAME","MAINPICTURES"] gives {"ID":"0","BUSINESSNAME":"1","MAINPICTURES":"2"},
     * so the row ["12","Joe's","a.jpg"] yields id 12, title "Joe's" and image "a.jpg".
     */
    private void parseJsonFeed(JSONObject response) {
        JSONObject j = response;
        try {
            // j.get throws JSONException when DATA or COLUMNS is absent; that is caught below and
            // no items are added.
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");


            // map column names to their indices
            String value;
            String name;
            HashMap<String, String> columns = new HashMap<String, String>();

            for (int i = 0; i < json_columnArray.length(); i++) {
                // Indices are stored as strings and turned back into ints with Integer.parseInt at
                // each field lookup.
                value = "" + i;
                name = "" + json_columnArray.getString(i);
                // If a column name appears twice, the later index overwrites the earlier one.
                columns.put(name, value);
            }


            for (int i = 0; i < json_dataArray.length(); i++) {
                BusinessesItem item = new BusinessesItem();
                // Every column named here must be present in COLUMNS. Otherwise columns.get
                // returns null, Integer.parseInt throws NumberFormatException, and the
                // JSONException catch below does not handle it.
                if (tabname.equals("Businesses")) {

                    // The id is always read from column 0 whatever its name, and it must parse as
                    // an int.
                    item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                    // getString converts non-string JSON values to text, so numbers and JSON null
                    // come back as strings.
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
                // Deals take their title from NAME instead of BUSINESSNAME, and add PRICE, TERMS,
                // STARTDATE and ENDDATE.
                if (tabname.equals("Deals")) {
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


                // Events read the same fields as deals plus AGE, VENUE, OCCURRENCE, STARTTIME and
                // ENDTIME.
                if (tabname.equals("Events")) {
                    item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                    item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURES"))));
                    item.setPrice("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
                    item.setAge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("AGE"))));
                    item.setVenue("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VENUE"))));
                    item.setOccurrence("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("OCCURRENCE"))));
                    item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                    item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                    item.setTerms("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TERMS"))));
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

                String url = null;
                // Every item gets a null url.
                item.setUrl(url);

                // Items are appended in row order. A JSONException part way through keeps the rows
                // already added but skips the single notifyDataSetChanged call that follows the
                // loop.
                bItems.add(item);

            }
            // refreshing the list data
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in onCreate before any listener that uses it can fire.
     */
    SwipeRefreshLayout swipeLayout;

    /**
     * Reuses the launching intent, so every extra (tabname, cid, keyterm and the rest) carries
     * over, and adds a PlayAnimation extra of "1". The activity finishes and a new instance starts
     * without a transition; its onCreate then runs the query again and fills a new empty list.
     */
    public void refreshfrag() {

        Intent intent = getIntent();
        intent.putExtra("PlayAnimation", "1");
        finish();
        startActivity(intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_ANIMATION));

    }


}
