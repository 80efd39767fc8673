/*
 * Lists the members of one community in a searchable, pull-to-refresh list inside MainActivity.
 * onCreateView reads the user id from the login preferences and the community details from the
 * fragment arguments, builds the list and adapter, then calls runQuery. runQuery sends a Volley
 * GET for getCommunityMembers and passes the parsed reply to parseJsonFeed, which fills
 * circleItems. The SearchView in the options menu filters the adapter locally without a new
 * request. A refresh asks MainActivity to show the members screen again for the same community.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.CustomListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMembersFragment extends Fragment {
    private String URL_FEED = "";
    private static final String TAG = MainActivity.class.getSimpleName();
    String barTitle;
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    /**
     * Backing list handed to listAdapter; parseJsonFeed appends to it and notifies the adapter,
     * and search filtering runs over it through the adapter's filter.
     */
    private List<MyCircle> circleItems;
    private CustomListAdapter listAdapter;
    /**
     * Owner_ID, Community_ID and Community_Name come from the fragment arguments and are passed
     * back to MainActivity on refresh.
     */
    String User_ID, searchdata, myaccess, Owner_ID, Community_ID, Community_Name;
    String[] countries;
    SwipeRefreshLayout swipeLayout;
    private ListView listView;
    EditText City;
    Spinner spinnercountry, Age_From, Age_To, Gender, Interest, Entrepreneur, Miles, Relationship;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                retValue = super.onOptionsItemSelected(item);
                break;

            // The search settings item is consumed with no action; onCreateOptionsMenu also keeps
            // it hidden.
            case R.id.mycircle_search_settings:
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // From the mycircle menu only the search item is shown.
        inflater.inflate(R.menu.mycircle, menu);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.mycircle_search_settings).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens in the adapter on each keystroke, with no server call. Blank
                // or all-space text clears the filter and collapses the view back to its icon.
                if (newText.trim().length() > 0) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("" + newText.toString().trim());
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                    searchView.setIconified(true);
                }
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank submit also clears focus and collapses the action view, so the search
                // field closes fully instead of only clearing its filter.
                if (query.trim().length() > 0) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("" + query.toString().trim());
                    }

                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                    searchView.setIconified(true);

                    searchView.clearFocus();
                    searchView.setFocusable(false);

                    searchView.onActionViewCollapsed();
                    menu.findItem(R.id.search).collapseActionView();
                }
                return false;
            }
        });

        SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listAdapter.getFilter().filter("");
                searchView.setIconified(true);
                return true;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called for this fragment and the search item appears in
        // the action bar.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_mycircle, container, false);
        preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");
        // getArguments must carry these keys; ActionBarTitle is read but replaced by the community
        // name just below.
        barTitle = getArguments().getString("ActionBarTitle");
        searchdata = getArguments().getString("SearchData");
        Owner_ID = getArguments().getString("OwnerID");
        Community_ID = getArguments().getString("CommunityID");
        Community_Name = getArguments().getString("CommunityName");

        barTitle = Community_Name;
        MyUtilities mutilities = new MyUtilities();
        countries = mutilities.getCountries();
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The 1 ms delay moves the refresh to a later pass of the main thread's message
                // loop instead of running it inside the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshfrag();
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);
            }
        });
        // Swipe starts disabled and is turned on by onScroll only at the top of the list.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

        listView = (ListView) rootView.findViewById(R.id.list);
        circleItems = new ArrayList<MyCircle>();
        // The adapter holds this same list instance, so rows appended later appear after
        // notifyDataSetChanged.
        listAdapter = new CustomListAdapter(getActivity(), circleItems, "MyCircle");
        listView.setAdapter(listAdapter);

        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No header view is added here, so position 0 is the first member row; swipe opens
                // only when that row's top is at offset 0.
                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        swipeLayout.setEnabled(true);
                    }
                } else if ((totalItemCount - visibleItemCount) == firstVisibleItem) {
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

        if (!(new MyUtilities().isNetworkAvailable(getActivity()))) {
            startActivity(new Intent(getActivity(), Nointernet.class));
        } else {
            // Loads every member with an empty keyword; the search box then narrows the loaded
            // rows locally.
            runQuery("");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the community name as the action bar title each time the fragment resumes.
        getActivity().getActionBar().setTitle(barTitle);
    }

    public void runQuery(String keywords) {
        // The literal text "null" becomes an empty keyword; other text is kept and later trimmed
        // and percent-encoded.
        if (keywords.equals(null) || keywords.equals("null")) {
            keywords = "";
        } else {
            keywords = keywords.toString();
        }

        // For example, community 7 and user 3 with no keyword give
        // CommunityID=7&isUserID=3&keyword=&Status=1, with Status always fixed at 1.
        String urlparameters = "wsdl&method=getCommunityMembers&CommunityID=" + Community_ID + "&isUserID=" + User_ID + "&keyword=" + Uri.encode(keywords.trim()) + "&Status=1";

        new Globals();
        // Here the parameters are appended to the URL itself for a GET, rather than passed as a
        // separate string as in CommunityManage.
        String urlstring = Globals.webservice_url + "mobile.cfc?" + urlparameters;
        Log.i("JSON URL:", urlstring + "");

        // The dialog is shown before the request is queued and dismissed in both the success and the
        // error callback.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                urlstring, new com.android.volley.Response.Listener<String>() {
            public void onResponse(String response) {
                // Volley delivers this on the main thread; the dialog is dismissed only while the
                // fragment is still attached to an activity.
                if (getActivity() != null) pDialog.dismiss();
                try {
                    // A body that is not valid JSON is only logged, and the list stays as it was.
                    JSONObject obj = new JSONObject(response);
                    parseJsonFeed(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (getActivity() != null) pDialog.dismiss();
            }
        });
        // The request goes on the shared AppController queue, so runQuery returns at once and the
        // list fills when the reply arrives.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();

            // Maps each column name to its index as a string. For example, COLUMNS
            // ["USER_ID","SENDERNAME"] gives {USER_ID:"0", SENDERNAME:"1"}, so a row [42,"Ann"]
            // yields id 42 and title "Ann".
            for (int i = 0; i < json_columnArray.length(); i++) {
                String key1 = "" + i;
                String value1 = "" + json_columnArray.getString(i);
                columns.put(value1, key1);
            }
            for (int i = 0; i < json_dataArray.length(); i++) {
                MyCircle item = new MyCircle();
                // A missing column makes columns.get return null, and Integer.parseInt(null)
                // throws NumberFormatException. That exception is caught below, just like a
                // non-numeric USER_ID.
                item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))));
                item.setFirstName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FIRSTNAME"))));
                item.setLastName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LASTNAME"))));
                item.setEmail("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
                item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
                circleItems.add(item);
            }
            // Rows are only ever appended and never cleared, so each call adds to whatever
            // circleItems already holds.
            listAdapter.notifyDataSetChanged();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void refreshfrag() {
        // The host activity must be MainActivity, or the cast throws ClassCastException. It is
        // given the same community id, owner and name so it can show this screen again.
        MainActivity main = (MainActivity) getActivity();
        main.callCommunityMembers(Community_ID, Owner_ID, Community_Name);
    }
}
