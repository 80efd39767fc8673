/*
 * Shows a list of listings for one subcategory, fetched from a web service as JSON holding a
 * column-name array and row arrays. onCreateView reads the tab name, category, subcategory and
 * optional search term from the fragment arguments, and the saved GPS string from the login
 * preferences. When the network is available, it runs runQuery on a background thread and hands
 * the result to parseJsonFeed on the UI thread. runQuery picks the service method from tabname,
 * and parseJsonFeed turns each data row into a BusinessesItem in bItems, the list given to the
 * adapter. The options menu sends add and manage actions to the posting, managing or login
 * screens, depending on login state.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

/**
 * Fields are filled from the fragment arguments and preferences in onCreateView before the
 * background query starts. runQuery and parseJsonFeed read them later, so any new setup must stay
 * ahead of the AsyncTask.
 */
public class DealListingFragment extends Fragment {

    // Log tag 
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Preferences file shared with the login flow; it is opened below with mode 0, which is
     * Context.MODE_PRIVATE.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    String User_ID;
    /**
     * keyterm is null when no search term was passed, and runQuery then leaves the keyterm
     * parameter out. tabname chooses both the service method and the set of fields parseJsonFeed
     * reads.
     */
    String tabname,myaccess,keyterm,searchdata,myGPS,barTitle;

    /**
     * cid and csubid are joined into the query string as they are; a missing argument becomes the
     * literal text null through string concatenation.
     */
    String cid, cname, csubid, csubname, IDs;
    private ListView listView;
    private BusinessesListAdapter listAdapter;
    /**
     * Rows are appended here by parseJsonFeed. This is the same list handed to the adapter, and
     * notifyDataSetChanged is called after appending.
     */
    private List<BusinessesItem> bItems;
    List<Map> data;
    SharedPreferences preferences;
    SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.businesses_listing, container, false);

        // Read the arguments passed to this fragment
        keyterm = getArguments().getString("keyterm");

        tabname = getArguments().getString("tabname");
        cid = getArguments().getString("cid");
        cname = getArguments().getString("cname");

        // Get the name of the item to display within the action bar title
        csubname = getArguments().getString("csubname");
        csubid = getArguments().getString("csubid");
        barTitle = csubname;
        // Get the User_ID, which is used all over the application to define the logged in user
        preferences = getActivity().getSharedPreferences(logindatafile, 0);
        // Falls back to an empty string when nobody has logged in.
        User_ID = preferences.getString("User_ID", "");

        // Get the saved GPS location, falling back to a default
        if (preferences.getString("GPS", "").contains(".")) {
            myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
        } else {
            myGPS = "34.1012181,-118.325739";
        }

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // Swipe Refresh methods
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting with a 1 ms delay runs the refresh on a later pass of the main loop.
                // Because refreshfrag returns at once, the spinner is switched off right after it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // refresh complete
                        refreshfrag();
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);
            }

        });

        // Disable for now
        swipeLayout.setEnabled(false);

        // Setting all colors for the progress bar
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        listView = (ListView) rootView.findViewById(R.id.list);

        bItems = new ArrayList<BusinessesItem>();
        // Pass in the tab name along with the list items
        listAdapter = new BusinessesListAdapter(getActivity(), tabname, bItems);

        // The empty header occupies adapter position 0. Rows therefore start at position 1 in item
        // callbacks, and firstVisibleItem counts the header.
        listView.addHeaderView(new View(getActivity()));
        listView.setAdapter(listAdapter);
        // The click handler has an empty body, so tapping a row runs no code in this fragment.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // At the top, swipe is enabled only when the first child's top edge is at 0. For
                // example, scrolling 30 px into the first row gives getTop() of -30 and keeps
                // swipe disabled.
                if (firstVisibleItem == 0) {
                    int topY = 0;
                    View v = listView.getChildAt(0);
                    topY = (v == null) ? 0 : v.getTop();

                    swipeLayout.setEnabled(topY == 0);
                } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    View v = listView.getChildAt(totalItemCount - 1);
                    int bottomY = 0;

                    bottomY = (v == null) ? 0 : v.getTop();

                    if (bottomY == 0) {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    // Mid-list, swipe stays off so vertical drags scroll the list instead of
                    // starting a refresh.
                    swipeLayout.setEnabled(false);
                }
            }
        });

        // Offline, this opens the Nointernet screen and skips the fetch, so the list stays empty.
        if (!new MyUtilities().isNetworkAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), Nointernet.class));
        } else {
            // Load the listing in the background and parse it into the Listview adapter for display
            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... unused) {
                    // Run the query with no parameter being passed into it
                    return runQuery("");
                }
                // onPostExecute runs on the UI thread, so parseJsonFeed can update the adapter
                // directly.
                @Override
                protected void onPostExecute(JSONObject result) {
                    // A null result, from an IOException in runQuery, leaves the list empty and
                    // shows a short message to the user.
                    if (result != null) {
                        // Parse the json feed into the list items
                        parseJsonFeed(result);
                    } else if (getActivity() != null) {
                        // The getActivity check guards against the fragment having been detached
                        // by the time the fetch finishes.
                        Toast.makeText(getActivity(), "Unable to load the listing. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent j;
        switch (item.getItemId()) {
            // Case for the Up Navigation button
            case android.R.id.home:
                // Nothing to do here, yet
                return true;
            // Add opens the post screen, or the login screen when not logged in
            case R.id.search:
                // Fragment's default returns false, which leaves the search item to be handled
                // elsewhere.
                return super.onOptionsItemSelected(item);
            case R.id.action_add:
                // Both add and manage check login first; a logged-out user gets the Login screen
                // instead.
                if (new MyUtilities().isLoggedIn(getActivity())) {
                    j = new Intent(getActivity(), PostDeal.class);
                    startActivity(j);
                } else {
                    j = new Intent(getActivity(), Login.class);
                    startActivity(j);
                }
                return true;
            case R.id.action_manage:
                if (new MyUtilities().isLoggedIn(getActivity())) {
                    // With FLAG_ACTIVITY_NO_HISTORY, DealManage is not kept on the back stack once
                    // the user leaves it. The tabname extra is always "Deals", whatever this
                    // fragment's own tab is.
                    j = new Intent(getActivity(), DealManage.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            .putExtra("tabname", "Deals");

                    startActivity(j);
                } else {
                    j = new Intent(getActivity(), Login.class);
                    startActivity(j);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the custom_items entries, including search, add and manage, to the menu the host
        // passes in.
        inflater.inflate(R.menu.custom_items, menu);
    }

    @Override
    public void onResume() {
        // This runs on every resume, so the subcategory title returns after coming back from
        // PostDeal, DealManage or Login.
        super.onResume();
        // Update the activity bar title
        getActivity().getActionBar().setTitle(barTitle);
    }

    /**
     * Runs on the background thread. It builds the query string for the current tab, then fetches
     * from the web service. It returns null when the fetch throws IOException, and onPostExecute
     * turns that null into a toast.
     */
    public JSONObject runQuery(String str) {
        String url = null;
        if (!str.equals(null) && !str.equals("null")) {
            str = str.toString();
        }

        // Get the JSON Data
        if (tabname.equals("Businesses")) {
            if (keyterm == null) {
                url = "wsdl&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS;
            } else {
                // Spaces in the search term become commas before encoding. For example, "soul
                // food" becomes "soul,food", and Uri.encode turns that into "soul%2Cfood".
                url = "wsdl&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS + "&keyterm=" + Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
            }
        }

        // Get the JSON Data
        if (tabname.equals("Deals")) {
            if (keyterm == null) {
                // Unlike the Businesses branch, this one trims surrounding whitespace from the GPS
                // value.
                url = "wsdl&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim();
            } else {
                url = "wsdl&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
            }
        }

        // Get the JSON Data
        if (tabname.equals("Events")) {
            if (keyterm == null) {
                url = "wsdl&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim();
            } else {
                url = "wsdl&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
            }
        }

        // Get the JSON Data
        if (tabname.equals("Activities")) {
            if (keyterm == null) {
                url = "wsdl&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim();
            } else {
                url = "wsdl&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" + csubid + "&gps=" + myGPS.trim() + "&keyterm=" + Uri.encode(keyterm.replace(' ', ',')) + "&callback=1";
            }
        }

        Globals globalVar = new Globals();
        // The endpoint is the shared Globals base URL plus "Android.cfc". The method and
        // parameters travel separately as the second argument to getJsonHttpData.
        String mainURL = globalVar.webservice_url_ipwet + "Android.cfc";

        // Only the endpoint is logged, not the query string holding the GPS and search term.
        Log.i("JSON URL:", "" + mainURL);

        JSONObject j = null;

        try {
            // Only IOException is caught here. Its stack trace is printed and j stays null.
            j = new MyUtilities().getJsonHttpData(mainURL, url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Expects an object with a COLUMNS array of names and a DATA array of row arrays, each row
     * ordered like COLUMNS. Every column name read below must be present in COLUMNS: a missing
     * name yields null, and Integer.parseInt(null) throws NumberFormatException, which the
     * JSONException handler does not catch.
     */
    private void parseJsonFeed(JSONObject response) {
        JSONObject j = response;
        int i;
        try {
            // Get the separate arrays of data and columns
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            // Create a temp_hashmap and store all the column names.
            HashMap<String, String> columns = new HashMap<String, String>();
            // Maps each column name to its index, stored as a string. For example, COLUMNS
            // ["ID","MAINPICTURES","BUSINESSNAME"] gives BUSINESSNAME -> "2", which
            // Integer.parseInt turns back into 2 when reading a row.
            for (i = 0; i < json_columnArray.length(); i++) {
                String value = "" + i;
                String key = "" + json_columnArray.getString(i);
                // Map the column name to its index
                columns.put(key, value);
            }
            // One item is built per DATA row, and rows are appended in feed order after any items
            // already in bItems.
            for (i = 0; i < json_dataArray.length(); i++) {
                BusinessesItem item = new BusinessesItem();
                // Pull out the data to seperate the elements within the array 
                if (tabname.equals("Businesses")) {
                    // The id always comes from column 0 rather than by name. It must parse as an
                    // int, or NumberFormatException is thrown.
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
				
				// Pull out the data to seperate the elements within the array 
                if (tabname.equals("Deals")) {
                    // Deals take the title from NAME instead of BUSINESSNAME, and also read PRICE,
                    // TERMS, STARTDATE and ENDDATE.
                    item.setId(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(0)));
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

                // Pull out the data to seperate the elements within the array 
                if (tabname.equals("Events")) {
                    // Events read everything Deals do, plus AGE, VENUE, OCCURRENCE, STARTTIME and
                    // ENDTIME.
                    item.setId(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(0)));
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
				
                // No link for listing items
                item.setUrl(null);
                // Add the filled item to the list backing the adapter
                bItems.add(item);
            }
            // notify data changes to list adapater, and refresh listview
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A malformed feed stops parsing at the failing row. Items already added stay in
            // bItems and the adapter is notified of them.
            Log.e(TAG, "Failed to parse listing feed", e);
            listAdapter.notifyDataSetChanged();
        }
    }

    // Called on swipe refresh; currently does nothing
    public void refreshfrag() {
    }
}
