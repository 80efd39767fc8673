/*
 * Lists posts of needed services loaded from a web service, with text filtering and
 * pull-to-refresh. onCreateView reads the user ID and a stored position from shared preferences
 * and binds an adapter over feedItems. When the network is available, it starts an AsyncTask:
 * runQuery builds the request off the main thread, and parseJsonFeed turns the column/row JSON
 * into FeedItems on the main thread. The search box filters the adapter in place, and menu items
 * open the posting and managing screens. refreshfrag has an empty body, so a swipe only stops the
 * spinner.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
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
import android.widget.SearchView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.ServicesNeededListAdapter;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesNeededFragment extends Fragment {
    private static final String TAG = MainActivity.class.getSimpleName();

    public static String logindatafile="mySharedLoginDataFile";

    SharedPreferences preferences;
    private ListView listView;
    private ServicesNeededListAdapter listAdapter;
    /**
     * The adapter is built over this same list; parseJsonFeed appends to it and then notifies the
     * adapter.
     */
    private List<FeedItem> feedItems;


    String User_ID;
    /**
     * IDs and CategoryID are set to empty strings in onCreateView and sent in every request as
     * empty parameters.
     */
    String IDs;
    String CategoryID;
    String barTitle;
    String searchdata;

    String myGPS;

    String myaccess;


    SwipeRefreshLayout swipeLayout;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_serviceneeded, container, false);



        preferences = getActivity().getSharedPreferences(logindatafile, 0);
        User_ID = preferences.getString("User_ID", "");

        // The stored GPS value is used only when it contains a "."; an empty or missing value
        // falls back to the fixed default.
        if(preferences.getString("GPS", "").contains(".")) {
             myGPS = ""+preferences.getString("GPS", "34.1012181,-118.325739");;
        }else{
             myGPS = "34.1012181,-118.325739";
        }


        IDs ="";
        CategoryID="";
        // The fragment must be created with an arguments Bundle.
        barTitle= getArguments().getString("ActionBarTitle");
        searchdata = getArguments().getString("SearchData");


        // SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        // Listener for swipeRefresh
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Runs the refresh on the main-thread handler after 1 ms and then hides the
                // spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshfrag();
                        swipeLayout.setRefreshing(false);


                    }
                }, 1);

            }
        });
        // Pull-to-refresh starts disabled; the scroll listener turns it on only at the very top of
        // the list.
        swipeLayout.setEnabled(false);
        // Color scheme for refresh icon
        swipeLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);




        listView = (ListView) rootView.findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();


        listAdapter = new ServicesNeededListAdapter(getActivity(), feedItems);




        // The empty header takes position 0, so the first feed item is reported as position 1 in
        // the click toast.
        listView.addHeaderView(new View(getActivity()));


        listView.setAdapter(listAdapter);
        listView.setTextFilterEnabled(true);




        // show the clicked position in a toast
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Toast.makeText(getActivity(), "Attention!" + position, Toast.LENGTH_SHORT).show();

            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Refresh is enabled only when the first row is visible and its top is at 0;
                // scrolled 5 px down, its top is -5 and refresh is disabled.
                if (firstVisibleItem==0) {


                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {

                        // allow pull-to-refresh only at the top of the list
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }


                } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    // At the bottom, refresh is turned off when the looked-up child's top is 0 or
                    // no child is found, and otherwise left as it was.
                    View v = listView.getChildAt(totalItemCount - 1);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {

                        swipeLayout.setEnabled(false);
                    }


                }else{

                    swipeLayout.setEnabled(false);

                }



            }
        });


        // Without a network the Nointernet screen is started and no request is made, so the list
        // stays empty.
        if (!new MyUtilities().isNetworkAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), Nointernet.class));

        }else{

            // The request runs in doInBackground and parsing in onPostExecute on the main thread;
            // a null result shows a toast only while the fragment is still attached.
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... param) {
                    // fetch the JSON object on the background thread
                    return runQuery("");
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // parse the result

                    if( result!=null ){
                        parseJsonFeed(result);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to load services. Please try again.", Toast.LENGTH_SHORT).show();
                    }


                }
            }.execute();


        }




        return rootView;

    }


    /**
     * The title is set on every resume, so it comes back when the fragment returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set the action bar title.
        getActivity().getActionBar().setTitle(barTitle);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;

            case R.id.search:
                Toast.makeText(getActivity(), "SearcAdd", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_add:
                Toast.makeText(getActivity(), "Add", Toast.LENGTH_SHORT).show();;

                // PostModule tells PostItemsAndServices which module to post to, and barTitle sets
                // its title.
                startActivity(new Intent(getActivity(), PostItemsAndServices.class)

                                .putExtra("PostModule", "ServicesNeeded")
                                .putExtra("barTitle", "Post Services Needed")

                );
                return true;

            case  R.id.action_manage:
                startActivity(new Intent(getActivity(), ServicesNeededManage.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Inflates custom_items and shows the search item, whose SearchView filters the list through
     * the adapter's Filter.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.custom_items, menu);
        menu.findItem(R.id.search).setVisible(true);
        SearchManager searchManager=(SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);


        final SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {



                // Submitting "  plumber " filters on "plumber"; submitting only spaces clears the
                // filter and collapses the search box. Returning false leaves SearchView's default
                // handling in place.
                if (s.trim().length() > 0) {

                    if (listAdapter != null){
                        listAdapter.getFilter().filter("" + s.toString().trim());
                    }

                } else {


                    if (listAdapter != null)
                        listAdapter.getFilter().filter("");

                    searchView.clearFocus();
                    searchView.setFocusable(false);
                    menu.findItem(R.id.search).collapseActionView();
                }




                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Each keystroke refilters the list with the trimmed text, and blank text restores
                // the full list.
                if (s.trim().length() > 0) {

                    if (listAdapter != null)
                        listAdapter.getFilter().filter("" + s.toString().trim());

                } else {


                    if (listAdapter != null)
                        listAdapter.getFilter().filter("");
                }



                return false;
            }
        });


        SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                listAdapter.getFilter().filter("");

                return true;
            }
        };
    }



    /**
     * Returns the parsed JSON, or null when getJsonHttpData throws an IOException. A keyword equal
     * to the text "null" is sent as an empty keyword.
     */
    public JSONObject runQuery(String keyword) {
        String qry ="";


        if(keyword.equals(null) || keyword.equals("null")){

        }else{
            qry=""+keyword.toString();
        }


        // The keyword and the locale (default "us") are URL-encoded, and the GPS and IDs are sent
        // as they are; at most 120 rows are requested. For example, "lawn care" becomes
        // keyword=lawn%20care.
        String params = "wsdl&method=getServicesWanted" +
                "&CategoryID=" + CategoryID + "&keyword="+ Uri.encode(qry.trim())+ "&GPS="+myGPS+"&IDs="+IDs+ "" +
                "&locale=" + Uri.encode(preferences.getString("locale", "us").trim()) +
                "&limit=" + 120;

        new Globals();
        JSONObject json = null;
        String urlstring = Globals.webservice_url + "mobile.cfc";
        Log.i("JSON URL:",""+urlstring);
        MyUtilities util = new MyUtilities();
        try {
            json = util.getJsonHttpData(urlstring, params);


        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }



    /**
     * The response holds COLUMNS, a list of names, and DATA, a list of row arrays. The map records
     * each name's index as a string; for COLUMNS ["ID","SCREENNAME"], SCREENNAME maps to "1" and
     * its value is read from index 1 of each row. A missing column gives Integer.parseInt(null),
     * which throws a NumberFormatException that is not caught here.
     */
    private void parseJsonFeed(JSONObject response) {
        try {



            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");


            HashMap<String, String> columns = new HashMap<String, String>();
            String key = "";
            String value = "";

            for (int k = 0; k < json_columnArray.length(); k++) {
                value = ""+k;
                key =""+ json_columnArray.getString(k);
                columns.put(key,value);
            }



            for (int i = 0; i < json_dataArray.length(); i++) {


                FeedItem item = new FeedItem();


                // The item ID is always read from index 0 of the row, whatever that column's name.
                item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));

                item.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
                item.setPrice(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));



                // The DESCRIPTION column is stored as the item's status text.
                item.setStatus(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                item.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                item.setCategory(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
                item.setCategoryID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));


                item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
                item.setMiles(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));




                item.setUrl(null);



                // Items are appended, so each successful load adds its rows to those already
                // shown.
                feedItems.add(item);

            }





            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();



        } catch (JSONException e) {
            // A JSONException stops at the failing row. Rows added before it stay in feedItems
            // and are shown.
            e.printStackTrace();
            listAdapter.notifyDataSetChanged();

        }
    }

    /**
     * An empty body, so the swipe listener only resets the spinner.
     */
    public void refreshfrag() {}






}
