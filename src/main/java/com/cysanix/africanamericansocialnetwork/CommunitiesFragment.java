/*
 * Shows the communities list from the web service, with search filtering, swipe-to-refresh and an
 * optional interstitial ad. onCreateView reads the search term from the host activity's intent and
 * the stored user id, then binds an adapter to the shared msgItems list. If the network is up, it
 * calls runQuery, which sends the request and hands any JSON reply to parseJsonFeed. parseJsonFeed
 * appends one MyCommunities per row to msgItems and notifies the adapter. The search box filters
 * that adapter, and a swipe refresh asks MainActivity to load this screen again. Menu actions open
 * create, manage or Login screens depending on login state.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.cysanix.africanamericansocialnetwork.adapter.MyCommunitiesListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitiesFragment extends Fragment {
    /**
     * The log tag is taken from MainActivity's simple name, so this class's log lines carry that
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Name of the SharedPreferences file holding User_ID, RemoveAds and locale, opened in private
     * mode (0).
     */
    public static String logindatafile = "mySharedLoginDataFile";
    private ListView listView;
    private MyCommunitiesListAdapter listAdapter;
    /**
     * Backing list shared with listAdapter; parseJsonFeed appends to it and then notifies the
     * adapter.
     */
    private List<MyCommunities> msgItems;
    private String URL_FEED="";
    String SearchData,myaccess,User_ID,barTitle = "Communities";
    SwipeRefreshLayout swipeLayout;
    SharedPreferences preferences;

    @Override
    public boolean onOptionsItemSelected(MenuItem item ) {
        switch ( item.getItemId()) {
            // The search item only opens its search box.
            case R.id.search:
                return true;
            // Both create-new ids behave the same: a logged-in user opens PostCommunity and anyone
            // else is sent to Login.
            case R.id.action_community_create_new:
                if(new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), PostCommunity.class));
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            // This id only redirects logged-out users to Login; for a logged-in user it consumes
            // the click and does nothing else.
            case R.id.action_community_manage:
                if(!new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            case R.id.community_create_new:
                if(new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), PostCommunity.class));
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            case R.id.community_manage:
                if(new MyUtilities().isLoggedIn(getActivity())){
                    startActivity(new Intent(getActivity(), CommunityManage.class));
                }else{
                    startActivity(new Intent(getActivity(), Login.class));
                }
                return true;
            case R.id.community_help:
                // ACTION_CALL dials the fixed number at once instead of showing the dialer, which
                // needs the CALL_PHONE permission to succeed.
                String num = "15555550100";
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+num));
                startActivity(callIntent);
                return true;
            // The home/up item is consumed without any action.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.communities_manage, menu);
        // The search item is forced visible after inflating, whatever the menu resource sets.
        menu.findItem(R.id.search).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A blank or whitespace-only submit clears the filter and collapses the search
                // view, while a non-empty one filters by the trimmed text.
                if (query.trim().length() > 0) {
                    if(listAdapter!=null){listAdapter.getFilter().filter(""+query.toString().trim());}
                }else{
                    if(listAdapter!=null){listAdapter.getFilter().filter("");}
                    searchView.clearFocus();  searchView.setFocusable(false); menu.findItem(R.id.search).collapseActionView();
                }
                // Returning false leaves the SearchView's own default handling of the event in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke refilters, so deleting all text restores the full list without a
                // submit.
                if (query.trim().length() > 0) {
                    if(listAdapter!=null){listAdapter.getFilter().filter(""+query.toString().trim());}
                }else{
                    if(listAdapter!=null){listAdapter.getFilter().filter("");}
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_communities, container, false);

        // The extra may be null; runQuery then receives the string "null" and treats it as no
        // keyword.
        SearchData = getActivity().getIntent().getStringExtra("SearchData");
        preferences = getActivity().getSharedPreferences(logindatafile, 0);
        // When no user id is stored, "0" is sent as the user id and passed to the adapter.
        User_ID= preferences.getString("User_ID", "0");

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting to a Handler runs the reload after the refresh callback returns, and
                // then stops the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        refreshfrag();
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);
            }
        });
        // Swipe refresh starts disabled, and onScroll enables it only once the list is shown at
        // its very top.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);

        listView = (ListView)rootView.findViewById(R.id.list);
        msgItems = new ArrayList<MyCommunities>();
        listAdapter = new MyCommunitiesListAdapter(getActivity(), msgItems, User_ID);
        listView.setAdapter(listAdapter);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is allowed only when row 0 is visible and its top edge is at 0, for
                // example, not scrolled even partly past the first row.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    int topOfFirstVisibleItem = (firstVisibleItemView == null) ? 0 : firstVisibleItemView.getTop();
                    if (topOfFirstVisibleItem == 0)
                    {swipeLayout.setEnabled(true);}
                }else if (totalItemCount - visibleItemCount == firstVisibleItem) {
                    View lastVisibleItemView = listView.getChildAt(totalItemCount - 1);
                    int bottomOfLastVisibleItem = (lastVisibleItemView == null) ? 0 : lastVisibleItemView.getTop();
                    if (bottomOfLastVisibleItem == 0)
                    {swipeLayout.setEnabled(false);}
                }else{
                    swipeLayout.setEnabled(false);
                }
            }
        });

        // With no network, the Nointernet screen opens and no query is made. Any exception from
        // the query is logged so the view is still returned.
        if(!new MyUtilities().isNetworkAvailable(getActivity())){ startActivity(new Intent(getActivity(),Nointernet.class));}else {
            try {
                // Concatenating with "" turns a null SearchData into "null", which runQuery
                // filters out.
                runQuery("" + SearchData,"" + User_ID);
            } catch (java.lang.NullPointerException c) {Log.e(TAG, "Loading communities failed", c);} catch (Exception c) {Log.e(TAG, "Loading communities failed", c);}
        }

        // Ads are skipped only when RemoveAds is stored as exactly "true" after trimming; a
        // missing value falls back to "" and an ad is requested.
        if(!preferences.getString("RemoveAds","").trim().equals("true")) {
            final MMInterstitial interstitial = new MMInterstitial(getActivity());
            MMRequest request = new MMRequest();
            request.setEthnicity("BLACK");
            request.setPolitics("REPUBLICAN");
            interstitial.setMMRequest(request);
            new Globals();
            interstitial.setApid("" + Globals.MMBannerInterstitial_Code);
            // The interstitial is shown as soon as its fetch completes, so the ad appears with no
            // further user action.
            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                @Override
                public void requestCompleted(MMAd mmAd) {
                    interstitial.display();
                }
            });
            interstitial.fetch();
        }
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The action bar title is set again on every resume.
        getActivity().getActionBar().setTitle(barTitle);
    }

    public void runQuery( String keyword, String  Userid){
        String k = "";
        // A null keyword, or one containing the text "null", becomes empty. For example, a missing
        // extra arrives as "null" and is sent as keyword=.
        if(keyword !=  null && !keyword.contains("null")){k = keyword;}
        // Every value is URI-encoded after trimming, Status is fixed at 1, and locale defaults to
        // "us" when none is stored.
        String request = "wsdl&method=GetMyCommunities"
                + "&Status=1"
                + "&keyword=" + Uri.encode(k.trim())
                + "&isUserID=" + Uri.encode(Userid.trim())
                + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim());
        new Globals();
        String urlstring = Globals.webservice_url+"mobile.cfc";
        Log.i("JSON URL:", urlstring + "?" + request);

        // A null reply leaves msgItems unchanged, so the list stays as it was.
        JSONObject j = new MyUtilities().getJsonHttpDataWithTask(urlstring, request);
        if (j != null) {parseJsonFeed(j);}
    }

    private void parseJsonFeed(JSONObject j) {
        try {
            // The reply is column-oriented: COLUMNS lists field names, and each DATA entry is an
            // array of values in that same order.
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            String value = "0",name = "";
            HashMap<String, String> columns = new HashMap<String, String>();
            // Builds a name-to-index map. For example, COLUMNS ["USER_ID","NAME"] gives
            // USER_ID→"0" and NAME→"1", so a row's name is read at index 1.
            for (int i = 0; i < json_columnArray.length(); i++) {
                value = "" + i;
                name = "" + json_columnArray.getString(i);
                columns.put(name, value);
            }
            for (int i = 0; i < json_dataArray .length(); i++) {

                MyCommunities item = new MyCommunities();
                // The numeric fields are parsed as ints. A column name missing from COLUMNS, or a
                // non-numeric cell, makes Integer.parseInt throw NumberFormatException, which this
                // method does not catch, so it reaches runQuery's caller.
                item.setUserId(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setCommunityId(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMUNITY_ID")))));
                item.setProductCountId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCTCOUNT")))));
                item.setCommunityViews(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
                item.setCommunityLikes(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
                item.setCommunityMember(Integer.parseInt(""+ json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISCOMMUNITYMEMBER")))));
                // Text fields are prefixed with "", which keeps each value a String for the
                // setter.
                item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                item.setTagLine(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TAGLINE"))));
                item.setDescription(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setKeywords(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
                item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));
                item.setThumbnailUrlHigh(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
                item.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                item.setUrlLink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
                item.setYoutube(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
                msgItems.add(item);
            }
            // The adapter is notified once after all rows are added; if parsing stops early, rows
            // already added stay in msgItems without this notification.
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException ea){
            ea.printStackTrace();
        }
    }

    public void hideKeyboard(View view) {
        // The keyboard is hidden for the window that holds the given view.
        InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void refreshfrag(){
        if(new MyUtilities().isLoggedIn(getActivity())){
            ((MainActivity) getActivity()).callCommunitiesFragment();
        }else{
            startActivity(new Intent(getActivity(), Login.class));
        }
    }
}
