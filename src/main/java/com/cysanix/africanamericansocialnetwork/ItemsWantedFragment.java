/*
 * Lists items wanted, as a fragment with live search filtering, pull-to-refresh and an
 * interstitial ad. onCreateView reads the login preferences and the fragment arguments, builds the
 * list and adapter, and starts an AsyncTask. Its background step calls runQuery, which blocks on
 * an HTTP request. Its main-thread step passes the JSON to parseJsonFeed, which appends FeedItems
 * to the adapter's list. Text typed into the menu's search view goes to the adapter's filter, so
 * searching narrows the rows already loaded and sends no new request. onResume puts barTitle,
 * taken from the arguments, on the activity's action bar.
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

import com.cysanix.africanamericansocialnetwork.adapter.ItemsWantedListAdapter;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsWantedFragment extends Fragment {

    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();

    private List<FeedItem> feedItems;
    private ListView listView;
    private ItemsWantedListAdapter listAdapter;
    /**
     * IDs and CategoryID are set to empty in onCreateView and sent as empty query parameters.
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

        // Home is consumed without any action, and search shows only a toast. Add opens the
        // posting screen in its items-wanted mode, and manage opens ItemsWantedManage. Other ids
        // fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case R.id.search:
                Toast.makeText(getActivity(),"SearcAdd",Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_add:
                Toast.makeText(getActivity(),"Add",Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(),PostItemsAndServices.class).putExtra("PostModule", "ItemsWanted").putExtra("barTitle", "Post Items Wanted"));
                break;
            case R.id.action_manage:
                startActivity(new Intent(getActivity(), ItemsWantedManage.class));
                break;


            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume in the fragment lifecycle, so barTitle has already
        // been read from the arguments by this point.
        getActivity().getActionBar().setTitle(barTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // setup custom option menu

        setHasOptionsMenu(true);


        View rootView = inflater.inflate(R.layout.fragment_itemswanted, container, false);
        // Same login preferences file as the rest of the app. User_ID is read here, but runQuery
        // does not send it.
        preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");
        // A stored GPS value is used only if it contains a dot; otherwise the fixed default
        // coordinate pair is used.
        if(preferences.getString("GPS", "").contains(".")){
            myGPS=preferences.getString("GPS", "34.1012181,-118.325739");
        }else{
            myGPS="34.1012181,-118.325739";
        }


        IDs = "";
        CategoryID = "";

        // The fragment must be created with an arguments Bundle; without one, getArguments returns
        // null and this line throws.
        barTitle = getArguments().getString("ActionBarTitle");
        searchdata = getArguments().getString("SearchData");

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Unlike the clear-spinner step, which is posted 1 ms later on the main thread,
                // refreshfrag runs immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);
                refreshfrag();
            }
        });
        // Stays disabled until the scroll listener finds the list at its top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        listView = (ListView) rootView.findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new ItemsWantedListAdapter(getActivity(), feedItems);
        // An empty header view is added before setAdapter. It shifts every adapter row down by one
        // position, so list position 1 is the first item.
        final View header = new View(getActivity());
        listView.addHeaderView(header);
        listView.setAdapter(listAdapter);
        // Enables the list's text filtering alongside the adapter filter driven by the search
        // view.
        listView.setTextFilterEnabled(true);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The position includes the header, so the first real item reports 1.
                Toast.makeText(getActivity(), "Attention: SELECT!"+position,Toast.LENGTH_SHORT).show();
            }

        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pull to refresh is only enabled while the list is scrolled to the top
                if (firstVisibleItem == 0){
                    // If the top row is partly scrolled off (non-zero top), pull-to-refresh is
                    // disabled, so it only triggers when the list is fully at rest at the top.
                    View v = listView.getChildAt(firstVisibleItem);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0){
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }
                }
                else {
                    if ((totalItemCount - visibleItemCount) == firstVisibleItem){
                        View v = listView.getChildAt(totalItemCount-1);
                        int offset = (v == null) ? 0 : v.getTop();
                        if (offset == 0){
                            swipeLayout.setEnabled(false);
                        }
                    }
                    else{
                        swipeLayout.setEnabled(false);
                    }
                }
            }
        });


        //  checks if theres no internet and goto no internet activity
        if(!new MyUtilities().isNetworkAvailable(getActivity())){
            startActivity(new Intent(getActivity(),Nointernet.class));
        }else{
            // The HTTP call runs in doInBackground, off the main thread, and the result is handled
            // in onPostExecute on the main thread, where touching the list is allowed.
            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... unused) {
                    JSONObject result = runQuery("");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // A null result means runQuery's request failed. getActivity is checked
                    // because the fragment may have been detached while the request was running.
                    if (result!=null) {
                        parseJsonFeed(result);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to load items. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();


        }

        // show an interstitial ad unless ads were removed
        if(!preferences.getString("RemoveAds","").trim().equals("true")){
            final MMInterstitial interstitial = new MMInterstitial(getActivity());

            MMRequest request = new MMRequest();
            // Attaches fixed targeting attributes to the ad request before it is set on the
            // interstitial.
            request.setEthnicity("BLACK");
            request.setPolitics("REPUBLICAN");
            interstitial.setMMRequest(request);
            Globals globvar=new Globals();
            interstitial.setApid("" + globvar.MMBannerInterstitial_Code);
            // The listener is set before fetch, so the interstitial is displayed as soon as
            // loading finishes rather than at a fixed point.
            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                @Override
                public void requestCompleted(MMAd mmAd) {
                    //Banner is fetched and ready to be displayed.
                    interstitial.display();
                }
            });
            interstitial.fetch();
        }

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.custom_items, menu);
        // Forces the search item visible after inflating the menu that also supplies the add and
        // manage items.
        menu.findItem(R.id.search).setVisible(true);
        final SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);

        final SearchView minuSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        minuSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-blank submit filters by the trimmed text. A blank one clears the filter,
                // drops focus and collapses the search view. Returning false leaves the search
                // view's default handling in place.
                if (query.trim().length() > 0) {

                    if (listAdapter != null){
                        listAdapter.getFilter().filter(""+query.toString().trim());
                    }

                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                    minuSearchView.clearFocus();
                    minuSearchView.setFocusable(false);
                    menu.findItem(R.id.search).collapseActionView();

                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke refilters the loaded rows, and clearing the text restores them
                // all.
                if (query.trim().length() > 0) {

                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("" + query.toString().trim());
                    }

                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                }
                return false;
            }
        });

        SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                listAdapter.getFilter().filter("");
                return true;
            }
        };

    }


    /**
     * Runs on the AsyncTask's background thread and blocks until the HTTP call returns. It returns
     * null when the call throws IOException.
     */
    public JSONObject runQuery(String MyKeyword){
        String keyword = "";
        if(!MyKeyword.equals(null) && !MyKeyword.equals("null")){
            keyword=MyKeyword.toString();
        }else{
            keyword="";
        }

        JSONObject j=null;
        // Builds the parameter string without a leading "?" and passes it alongside the base URL
        // to getJsonHttpData. The locale preference defaults to "us" and is URL-encoded together
        // with the keyword; the other values are sent as they are.
        String params = "wsdl&method=getItemsWanted"+"&CategoryID="+CategoryID+
                "&keyword="+Uri.encode(keyword.trim())+
                "&GPS="+myGPS+
                "&IDs="+IDs+"&locale="+Uri.encode(preferences.getString("locale", "us").trim())+"&limit=120";
        Globals globvar=new Globals();
        String urlstring = globvar.webservice_url+"mobile.cfc";
        Log.i("JSON URL:", ""+urlstring);
        try {
            // An IOException is only logged; j stays null, which onPostExecute turns into the
            // "Unable to load items" toast.
            j=new MyUtilities().getJsonHttpData(urlstring,params);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return j;
    }


    /**
     * Parsing json reponse and passing the data to dispmessage list view.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            // Same column-oriented layout as in the items-for-sale screen: COLUMNS lists the
            // names, and each DATA row is an array in that order.
            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();

            for(int i=0; i<json_columnArray.length(); i++){
                // Maps each column name to its index as a string, e.g. a PRICE column at index 4
                // maps to "4".
                columns.put(""+json_columnArray.getString(i), ""+i);
            }

            for (int i = 0; i < json_dataArray.length(); i++) {
                FeedItem item = new FeedItem();
                // The id always comes from column 0, so that column must hold an integer.
                item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
                item.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                // A missing named column gives a null index, and Integer.parseInt then throws
                // NumberFormatException, which the JSONException catch below does not handle.
                item.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
                item.setPrice(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
                // DESCRIPTION is stored through setStatus.
                item.setStatus("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                item.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                item.setCategory(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
                item.setCategoryID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));
                item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
                item.setMiles(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));
                item.setUrl(null);

                // adding the final object in the list
                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Here the adapter is notified even after a parse error, so rows added before the
            // failure are still shown.
            listAdapter.notifyDataSetChanged();
        }

    }

    public void refreshfrag() {
    }

}
