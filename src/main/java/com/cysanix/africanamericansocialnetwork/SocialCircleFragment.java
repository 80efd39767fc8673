/*
 * Shows the signed-in user's social wall as a scrollable list, fetching posts from the web service
 * once when the view is built. onCreateView reads the stored user id and wires up the list, swipe
 * and click handlers. It then runs runQuery on a background thread and hands the JSON to
 * parseJsonFeed on the main thread, which appends FeedItem rows to the feedItems list shared with
 * the adapter. The options menu opens the posting and management screens, and search text filters
 * the loaded rows through the adapter's filter. Unless a stored flag says ads are removed, an
 * interstitial ad is fetched and shown as soon as it arrives.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

import com.cysanix.africanamericansocialnetwork.adapter.FeedListAdapter;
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

public class SocialCircleFragment extends Fragment {
    // Log tag
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Pull-to-refresh container; its gesture is enabled only while the list sits at its very top,
     * as decided in the scroll listener.
     */
    SwipeRefreshLayout swipeLayout;
    /**
     * Name of the private preferences file that holds values read here such as User_ID, RemoveAds,
     * locale and currentfragment.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;
    /**
     * User_ID comes from preferences and is empty if absent; IDs stays empty and is sent as-is in
     * the query; barTitle and searchdata come from the fragment arguments.
     */
    String User_ID, IDs, barTitle, searchdata;
    String myaccess;
    // Feed items list
    private List<FeedItem> feedItems;
    private ListView listView;
    /**
     * Built over the same feedItems list instance, so rows appended by parseJsonFeed appear once
     * notifyDataSetChanged is called.
     */
    private FeedListAdapter listAdapter;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu is called for this fragment and its search, add and manage
        // items appear.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_socialcircle,
                container, false);

        preferences = getActivity().getSharedPreferences(
                logindatafile, Activity.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");
        IDs = "";

        // The fragment must be created with an arguments bundle; a missing key gives null here,
        // which then becomes the action bar title on resume.
        barTitle = getArguments().getString("ActionBarTitle");
        searchdata = getArguments().getString("SearchData");

        // The swipe gesture starts disabled below and is switched on only by the scroll listener
        // once the list reaches its top.
        swipeLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        // The 1 ms post defers the refresh to a later pass of the main-thread loop; the spinner is
        // cleared right after refreshfrag returns.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        refreshfrag();
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);
            }
        });
        // Scheme colors for animation
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        listView = (ListView) rootView.findViewById(R.id.list);
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new FeedListAdapter(getActivity(), "SocialWall",
                User_ID, feedItems);
        // An empty View used as a list header; it is added before setAdapter, which older ListView
        // versions require, and it shifts every click position by one.
        View headerView = new View(getActivity());
        // Set the adapter
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);
        // Lets typed keys filter the list through the adapter's filter, the same filter the search
        // view drives.
        listView.setTextFilterEnabled(true);
        // Lets focusable views inside rows receive focus and clicks.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Toast.makeText(getActivity(),
                        "Attention: SELECT!" + arg2, Toast.LENGTH_SHORT)
                        .show();
                // list positions include the header view
                int position = arg2 - listView.getHeaderViewsCount();
                // Example: tapping the first post gives arg2 1 with one header, so position 0;
                // tapping the header gives -1 and is ignored.
                if (position >= 0 && position < feedItems.size()) {
                    Intent intent = new Intent(getActivity(),
                            SocialWallDetails.class);
                    // The detail screen receives the post id as a string extra named IDs.
                    intent.putExtra("IDs", "" + feedItems.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view,
                                             final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Swipe is enabled only when the first adapter item is showing and its top edge is
                // exactly 0, that is, fully scrolled up; if no child exists yet, i stays 0 and the
                // gesture is enabled.
                if (firstVisibleItem == 0) {
                    final View firstChild = listView.getChildAt(0);
                    int i = 0;
                    if (firstChild == null) {
                        i = 0;
                    } else {
                        i = firstChild.getTop();
                    }
                    swipeLayout.setEnabled(i == 0);
                } else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    // When the end of the list is in view, swipe is turned off only if the child
                    // lookup gives null or a top of 0; otherwise its state is left as it was.
                    final View lastChild = listView
                            .getChildAt(totalItemCount - 1);
                    final int last = lastChild == null ? 0 : lastChild
                            .getTop();
                    if (last == 0) {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    // Any middle scroll position disables the gesture.
                    swipeLayout.setEnabled(false);
                }
            }
        });
        // Without a connection the no-internet screen is opened and no fetch is made, so the list
        // stays empty.
        if (new MyUtilities().isNetworkAvailable(getActivity()) == false) {
            Intent i = new Intent(getActivity(), Nointernet.class);
            startActivity(i);
        } else {
            // runQuery performs blocking network I/O, so it runs in doInBackground; onPostExecute
            // runs on the main thread, where the adapter may be updated.
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    return runQuery(""); // runs off the main UI thread
                }

                protected void onPostExecute(JSONObject result) {
                    // A null result, from an IOException in runQuery, leaves the list empty
                    // without any message.
                    if (result != null) {
                        parseJsonFeed(result);
                    }
                }
            }.execute();
        }
        final String RemoveAds = preferences.getString("RemoveAds", "");
        // Ads are skipped only when the stored RemoveAds value, trimmed, is exactly "true"; a
        // missing value defaults to empty and ads load.
        if (!RemoveAds.trim().equals("true")) {
            final MMInterstitial interstitial = new MMInterstitial(getActivity());

            MMRequest request = new MMRequest();
            // Sets demographic targeting fields on the ad request before it is attached to the
            // interstitial.
            request.setEthnicity("BLACK");
            request.setPolitics("REPUBLICAN");

            interstitial.setMMRequest(request);
            Globals Global = new Globals();
            // The ad placement id comes from Globals, converted to a string.
            interstitial.setApid("" + Global.MMBannerInterstitial_Code);
            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                @Override
                public void requestCompleted(MMAd mmAd) {
                    // Displayed directly from the completion callback, so the ad appears whenever
                    // the fetch finishes.
                    interstitial.display();
                }
            });
            interstitial.fetch();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the title from the arguments on each resume, so returning to this fragment
        // restores it.
        getActivity().getActionBar().setTitle(barTitle);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true for the four ids handled here, including home, which does nothing; other
        // items go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.search:
                Toast.makeText(getActivity(), "Search",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_add:
                startActivity(new Intent(getActivity(), PostSocialWall.class));
                break;
            case R.id.action_manage:
                Toast.makeText(getActivity(), "Manage",
                        Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), SocialCircleManage.class));
                break;
            case android.R.id.home:
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.custom_items, menu);
        // The search item and its SearchView come from the shared custom_items menu.
        menu.findItem(R.id.search).setVisible(true);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Non-empty text filters by the trimmed query, e.g. "  bob " becomes "bob"; empty
                // text clears the filter, drops focus and collapses the search item.
                if (query.trim().length() > 0) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("" + query.toString().trim());
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                    searchView.clearFocus();
                    searchView.setFocusable(false);
                    menu.findItem(R.id.search).collapseActionView();
                }
                // Returning false lets the SearchView carry out its default action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters live on every keystroke using the same trimming rule as submit, so the
                // list follows the current text.
                if (newText.trim().length() > 0) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("" + newText.toString().trim());
                    }
                } else {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter("");
                    }
                }
                return false;
            }
        });

        // Clearing the filter on close restores all loaded rows.
        SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listAdapter.getFilter().filter("");
                return true;
            }
        };
    }

    /**
     * Fetches the wall synchronously, so it must not run on the main thread; the base URL and the
     * parameter string are passed separately to getJsonHttpData, and null is returned on
     * IOException.
     */
    public JSONObject runQuery(String vval) {


        String search_str = "";
        // A literal "null" keyword is treated as an empty search.
        if (vval.equals(null) || vval.equals("null")) {
            search_str = "";
        } else {
            search_str = vval.toString();
        }

        // Only keyword and locale are URI-encoded; User_ID and IDs are inserted raw. Example with
        // User_ID 42, empty keyword and default locale:
        // "wsdl&method=getSocialWallMessages&UserID=42&keyword=&IDs=&locale=us&limit=120".
        String jsonurlp = "wsdl&method=getSocialWallMessages&UserID="
                + User_ID + "&keyword=" + Uri.encode(search_str.trim())
                + "&IDs=" + IDs + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
        // Asks the server for at most 120 messages.
        jsonurlp = jsonurlp + "&limit=120";
        Globals Global = new Globals();
        String jsonurlstring = Global.webservice_url + "mobile.cfc";
        Log.i("JSON URL:", "" + jsonurlstring);

        JSONObject json = null;
        try {
            json = new MyUtilities().getJsonHttpData(jsonurlstring, jsonurlp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Expects a columnar response: COLUMNS lists field names and DATA holds one array per post
     * with values in the same order. Called on the main thread from onPostExecute.
     */
    private void parseJsonFeed(final JSONObject json) {

        try {

            final JSONArray json_dataArray = (JSONArray) json.get("DATA");
            final JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");
            final HashMap<String, String> datar2 = new HashMap<String, String>();
            // Maps each column name to its index as a string, e.g. COLUMNS ["ID","SCREENNAME"]
            // gives SCREENNAME to "1", later parsed back with Integer.parseInt.
            for (int i = 0; i < json_columnArray.length(); i++) {
                final String json_data_value = "" + i;
                final String json_data_name = ""
                        + json_columnArray.getString(i);
                datar2.put(json_data_name, json_data_value);
            }
            for (int i = 0; i < json_dataArray.length(); i++) {


                final FeedItem item = new FeedItem();
                // The id is always read from the first column, whatever that column is named.
                item.setId(Integer.parseInt(""
                        + json_dataArray.getJSONArray(i).getString(0)));

                // A column name absent from COLUMNS makes datar2.get return null and
                // Integer.parseInt throw NumberFormatException, which the JSONException catch
                // below does not handle.
                item.setName(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("SCREENNAME"))));

                item.setUserID(Integer.parseInt(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("USER_ID")))));

                // Status
                item.setStatus(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("DESCRIPTION"))));
                item.setProfilePic(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("SENDERPHOTO"))));
                // Comments, likes and user id must be numeric text; any other text throws
                // NumberFormatException.
                item.setComments(Integer.parseInt(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("COMMENTS")))));
                item.setLikes(Integer.parseInt(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("LIKES")))));
                item.setTimeStamp(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("DATEADDED"))));
                item.setYoutube(""
                        + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("YOUTUBE"))));
                item.setYoutubeID("" + json_dataArray.getJSONArray(i).getString(
                        Integer.parseInt(datar2.get("VIDEO"))));
                // A status value of "1", compared case-insensitively, selects an image; otherwise
                // no image is set.
                if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("PHOTOSTATUS"))).equalsIgnoreCase("1")) {
                    item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("PHOTO"))));
                }
                // Checked after the photo, so when both flags are "1" the video thumbnail, built
                // from the id getYoutubeVideoId extracts from the VIDEO column, replaces the
                // photo.
                if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("VIDEOSTATUS"))).equalsIgnoreCase("1")) {
                    item.setImge("http://img.youtube.com/vi/" + (new MyUtilities()).getYoutubeVideoId("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(datar2.get("VIDEO")))) + "/0.jpg");
                }

                item.setUrl(null);

                // Rows are appended, never cleared, so each call adds to what is already loaded.
                feedItems.add(item);

            }
            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Rows added before a bad row stay in feedItems, and the adapter is notified of them.
            listAdapter.notifyDataSetChanged();
            e.printStackTrace();
        }

    }

    public void refreshfrag() {

        if (!preferences.getString("currentfragment", "")
                .toString().equalsIgnoreCase("")) {
            FragmentManager fragMgr = getActivity().getFragmentManager();
            // reloading the current fragment is switched off
            if (false) {
                Fragment frg = fragMgr.findFragmentByTag(""
                        + preferences.getString("currentfragment", ""));
                final FragmentTransaction ft = fragMgr.beginTransaction();
                ft.detach(frg);
                ft.attach(frg);
                ft.commit();
                Log.i("currentfragmentRefresh",
                        ""
                                + preferences.getString("currentfragment",
                                ""));
            }
        }
    }
}
