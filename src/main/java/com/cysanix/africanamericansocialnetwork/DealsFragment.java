/*
 * Shows deal categories from a web service as an expandable list grouped by tab name, and passes a
 * tapped subcategory on to the hosting activity. onCreateView reads the stored user id and checks
 * the network. It then calls runQuery to fill the data field, and displayList turns those flat
 * rows, through loadSomeData, into Continent groups of Country children for the adapter; expandAll
 * then opens every group. The options menu routes add and manage actions to their screens, or to
 * the login screen when no user is logged in. Unless the RemoveAds preference is "true", an
 * interstitial ad is fetched and shown once it has loaded.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.SearchMyListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyList;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment extends Fragment {

    /**
     * Uses MainActivity's simple name, so this fragment's log entries appear under that activity's
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Name of the SharedPreferences file that holds User_ID and RemoveAds; public static so other
	 * classes can open the same file.
	 */
	public static String logindatafile="mySharedLoginDataFile";
	SharedPreferences preferences;
    View rootView;
	private List<MyList> circleItems;
	private SearchMyListAdapter listAdapter;
	private ListView listView;
	private ExpandableListView myList;
	/**
	 * The one list instance handed to the adapter; loadSomeData clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<Continent> continentList=new ArrayList<Continent>();
	/**
	 * Flat rows from runQuery, each a map of CATEGORY_ID, SUBCATEGORY_ID, CATEGORY, SUBCATEGORY
	 * and TABNAME strings; null after a JSON error.
	 */
	List<Map> data;
	private String URL_FEED = "";
	String myaccess;
	String searchdata;
	String ibarTitle;
	String TabName;
	String User_ID;
	SearchView searchView;
	SwipeRefreshLayout swipeLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_businesses,
				container, false);

		preferences = getActivity().getSharedPreferences(logindatafile,
				Context.MODE_PRIVATE);
 	    // Empty string when no login has stored an id.
 	    User_ID=preferences.getString("User_ID",""); 
 	    // Sent in the runQuery URL, so only categories for this tab are requested.
 	    TabName="Deals"; 
        
 	    ibarTitle="Deals Categories";
 	 	getActivity().getActionBar().setTitle(ibarTitle);

        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // Bundle.
        searchdata=this.getArguments().getString("SearchData");

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public  void onRefresh() {
                // The refresh only stops the spinner after 1 ms and reloads nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 1);
            }
        });

        // With swiping disabled, the user's gesture does not start the refresh handler above.
        swipeLayout.setEnabled(false);

        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Without a connection the no-internet screen starts and the list is never built, which
        // leaves listAdapter null; onResume checks for that.
        boolean isInternetPresent = new MyUtilities().isNetworkAvailable(getActivity());
        if (!isInternetPresent) {
            startActivity(new Intent(getActivity(), Nointernet.class));
        } else {
            try {
                // An empty keyword asks for every category of the tab; a JSON error returns null
                // instead of throwing.
                data=runQuery("");
            } catch (NullPointerException c) {
                Log.e(TAG, "Failed to load categories", c);
                Toast.makeText(getActivity(), "Unable to load categories", Toast.LENGTH_SHORT).show();
            } catch (Exception c) {
                Log.e(TAG, "Failed to load categories", c);
                Toast.makeText(getActivity(), "Unable to load categories", Toast.LENGTH_SHORT).show();
            }

            // displayList must run before expandAll, since expandAll reads the listAdapter and
            // myList that displayList assigns.
            displayList();
            expandAll();
        }

        String removeAds = preferences.getString("RemoveAds","");
        // The value is trimmed, so " true " also removes ads; any other value, including the empty
        // default, shows the ad.
        if(!removeAds.trim().equals("true")) {
            final MMInterstitial interstitial = new MMInterstitial(getActivity());
            MMRequest request = new MMRequest();
            request.setEthnicity("BLACK");
            request.setPolitics("REPUBLICAN");
            interstitial.setMMRequest(request);
            interstitial.setApid(new Globals().MMBannerInterstitial_Code+"");
            // The ad is displayed from this callback, only after the fetch started below has
            // completed.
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
        // Restores the action bar title each time the fragment comes back to the foreground.
        getActivity().getActionBar().setTitle(ibarTitle);
        // the list is only built when a network connection was available
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// home is consumed without any action by returning true; search and unknown items fall
		// through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		case R.id.search:
			return super.onOptionsItemSelected(item);
        case R.id.action_add:
            if (new MyUtilities().isLoggedIn(getActivity())) {
                startActivity(new Intent(getActivity(), PostDeal.class));
            } else {
                startActivity(new Intent(getActivity(), Login.class));
            }
            break;
		case R.id.action_manage:
			if (new MyUtilities().isLoggedIn(getActivity())) {
                // FLAG_ACTIVITY_NO_HISTORY keeps the manage screen off the back stack once left,
                // and the tabname extra scopes it to Deals.
                startActivity(new Intent(getActivity(), DealManage.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra(
                                "tabname", "Deals"));
            } else {
                startActivity(new Intent(getActivity(), Login.class));
            }
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.custom_items, menu);
	}

/**
 * Fetches category rows from Android.cfc and maps each one by column name. For example, COLUMNS
 * ["CATEGORY","CATEGORY_ID",…] gives the index map CATEGORY→"0" and CATEGORY_ID→"1", so values are
 * found however the server orders the columns.
 */
public List<Map> runQuery(String keyword){
        // The literal string "null" is treated as no keyword.
        if(!keyword.equals(null) && !keyword.equals("null")){
            keyword=keyword.toString();
        }else{
            keyword="";
        }

        // Uri.encode escapes the trimmed keyword; for example, "car wash" becomes "car%20wash".
        String sendUrl="wsdl&method=getCircleCategories&TabName="+TabName+"&keyword="+Uri.encode(keyword.trim());
        String URL=new Globals().webservice_url_ipwet+"Android.cfc";
        Log.i("JSON URL:", URL+"");

        List<Map> jsonList=null;
        JSONObject j;
        try {
            j = new MyUtilities().getJsonHttpDataWithTask(URL,sendUrl);
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();
            // Positions are stored as strings and parsed back for each field. A name missing from
            // COLUMNS makes parseInt throw NumberFormatException, which is not caught here and
            // reaches the caller.
            for (int i = 0; i < json_columnArray.length(); ++i) {
                String pos = ""+i;
                String ColName = "" + json_columnArray.getString(i);
                columns.put(ColName, pos);
            }
            Log.i("Return SearchSubCategories", ""+json_dataArray);

            jsonList = new ArrayList<Map>();
            Map map2 = new HashMap();

            for (int i = 0; i < json_dataArray.length(); ++i) {
                Map map = new HashMap();
                map.put("CATEGORY_ID", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID")))+"");
                map.put("SUBCATEGORY_ID", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SUBCATEGORY_ID")))+"");
                map.put("CATEGORY", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY")))+"");
                map.put("SUBCATEGORY", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SUBCATEGORY")))+"");
                map.put("TABNAME", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TABNAME")))+"");
                jsonList.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the caller gets null, never a partial list.
            jsonList = null;
        }

    return jsonList;
}

    /**
     * Turns USER_ID, SENDERNAME and SOCIALPHOTO rows into MyList items appended to circleItems,
     * then refreshes listAdapter. Both fields must be set first, and USER_ID must parse as an int.
     */
    private void parseJsonFeed(JSONObject response) {
        JSONObject j = response;

        try {
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();
            for (int i = 0; i < json_columnArray.length(); ++i) {
                String pos = ""+i;
                String ColName = "" + json_columnArray.getString(i);
                columns.put(ColName, pos);
            }

            for (int i = 0; i < json_dataArray.length(); i++) {
                MyList item = new MyList();

                item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))));
                item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
                circleItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Opens every group so that all subcategories show without tapping; an IllegalStateException
	 * from the adapter or view is swallowed.
	 */
	private void expandAll() {
		try {
            int count = listAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                myList.expandGroup(i);
            }
        }catch(IllegalStateException e)
        {
            e.getStackTrace();
        }
	}

	/**
	 * loadSomeData must run before the adapter is built, because the adapter receives
	 * continentList. That list is emptied first, so a second call (back from a listing) does not
	 * repeat every group.
	 */
	private void displayList() {
		loadSomeData();
		myList = (ExpandableListView) rootView
				.findViewById(R.id.expandableList);
		listAdapter = new SearchMyListAdapter(getActivity(), continentList
				);
		
		myList.setAdapter(listAdapter);
		
		myList.setTextFilterEnabled(true);
		
		myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// Forwards the child's tab, category and subcategory values to the host. The activity
			// must be a MainActivity or the cast fails; returning false leaves the click
			// unconsumed.
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

                ((MainActivity) getActivity()).callDealListingFragment(listAdapter.getTabName(groupPosition,childPosition),
                        listAdapter.getCategoryID(groupPosition,childPosition),
                        listAdapter.getCategoryName(groupPosition,childPosition),
                        listAdapter.getSubCategoryName(groupPosition,childPosition),
                        listAdapter.getSubCategoryID(groupPosition,childPosition));

				return false;
			}
		});
	}

	/**
	 * Groups rows by TABNAME. When a row's tab differs from the last tab seen, a full scan
	 * collects every row with that tab as children. Rows with tabs A,A,B give group A with two
	 * children, skip the second row, then give group B with one child. Non-adjacent rows A,B,A
	 * give two A groups, each holding both A rows.
	 */
	private void loadSomeData() {
        String tn="";
        ArrayList<Country> countryList;
        Country country;
        Continent continent;
        continentList.clear();

        // no categories when the query failed
        if (data == null) {
            return;
        }

        countryList = new ArrayList<Country>();
		for (int i=0;i<data.size();i++) {
            if(!data.get(i).get("TABNAME").equals(tn)) {
                tn =""+data.get(i).get("TABNAME");
                for (int j = 0; j < data.size(); j++) {
                    if (data.get(j).get("TABNAME").equals(data.get(i).get("TABNAME"))) {
                        Log.i("Tab", "- "+data.get(j).get("TABNAME"));
                        country = new Country("", "" + data.get(j).get("SUBCATEGORY"), 0,""+data.get(j).get("TABNAME"),""+data.get(j).get("CATEGORY"), ""+data.get(j).get("CATEGORY_ID"), ""+data.get(j).get("SUBCATEGORY_ID"));
                        countryList.add(country);
                    }
                }
                Log.i("Tab", " "+data.get(i).get("TABNAME"));
                // The group label is the tab name with a leading space.
                continent = new Continent(" "+data.get(i).get("TABNAME"), countryList);
                continentList.add(continent);
                // A fresh list keeps the next group from sharing this group's children.
                countryList=new ArrayList<Country>();
            }
		}

	}

    /**
     * Performs the same row mapping as runQuery, but against mobile.cfc with method
     * getSearchCategories and no TabName. Only spaces are escaped, as %20; other characters are
     * sent as they are. Returns null on a JSON error.
     */
    public List<Map> getSearchCategories(String keyword) {
        String sendUrl = "wsdl&method=getSearchCategories&keyword=" + keyword.replaceAll(" ", "%20");
        String URL = new Globals().webservice_url + "mobile.cfc";
        JSONObject j;
        try {
            j = new MyUtilities().getJsonHttpDataWithTask(URL,sendUrl);
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();
            for (int i = 0; i < json_columnArray.length(); ++i) {
                String pos = "" + i;
                String ColName = "" + json_columnArray.getString(i);
                columns.put(ColName, pos);
            }
            Log.i("Return SearchSubCategories", ""+json_dataArray);

            List<Map> listData=new ArrayList<Map>();
            HashMap<String, String> map2 = new HashMap<String, String>();

            for (int i = 0; i < json_dataArray.length(); ++i) {
                Map map = new HashMap();
                map.put("CATEGORY_ID", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID")))+"");
                map.put("SUBCATEGORY_ID", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SUBCATEGORY_ID")))+"");
                map.put("CATEGORY", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY")))+"");
                map.put("SUBCATEGORY", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SUBCATEGORY")))+"");
                map.put("TABNAME", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TABNAME")))+"");
                listData.add(map);
            }
            return listData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
