/*
 * Shows the signed-in user's circle as a searchable list loaded from a web service. onCreateView
 * reads the stored User_ID and the fragment arguments, then binds an empty list to
 * CustomListAdapter; with a network connection it calls runQuery(""), which sends a Volley GET.
 * The response goes to parseJsonFeed, which appends MyCircle rows to that same list and notifies
 * the adapter. The search view in the options menu filters the adapter as the user types.
 * Pull-to-refresh is allowed only while the list sits at its top, and it re-attaches the fragment
 * whose tag is stored under "currentfragment".
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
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
import android.widget.ListView;
import android.widget.SearchView;

import com.android.volley.Request;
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

public class MyCircleFragment2 extends Fragment {
	 
	public MyCircleFragment2() {
    }
	/**
	 * Opened in onCreateView and read again by refreshfrag, so refreshfrag needs onCreateView to
	 * have run first.
	 */
	SharedPreferences preferences;
    private static final String TAG = MainActivity.class.getSimpleName();
    public static String logindatafile = "mySharedLoginDataFile";
    String myaccess,User_ID,barTitle,searchdata;
    private String URL_FEED = "";
    private ListView listView;
    private CustomListAdapter listAdapter;
    /**
     * The same list instance is held by listAdapter. parseJsonFeed appends to it without clearing
     * it, and the adapter shows the new rows after notifyDataSetChanged.
     */
    private List<MyCircle> circleItems; 
    SwipeRefreshLayout swipeLayout;
 
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
    	boolean isSupport = false;
   		switch (menuitem.getItemId()) {
	        case android.R.id.home:
	            isSupport = super.onOptionsItemSelected(menuitem);
	            break;
	        // Hands control to the host activity, so this item needs the fragment to be attached
	        // to a MainActivity; any other host throws ClassCastException.
	        case R.id.action_grid_view:
	        	((MainActivity) getActivity()).callDisplayStoreProducts();
	        	isSupport = true;
	        	break;  
 	        default:
	            isSupport = super.onOptionsItemSelected(menuitem);
	            break;
   		}
    	return isSupport;
	}
    @Override
		public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
			inflater.inflate(R.menu.mycircle, menu);  
            // Inflating adds the mycircle menu's items to the menu, and the search item is forced
            // visible whatever the menu file sets.
            menu.findItem(R.id.search).setVisible(true);  
	     	super.onCreateOptionsMenu(menu, inflater);
	
	        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
	        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
	        // Keeps the query field expanded in the action bar instead of showing only a search
	        // icon.
	        searchView.setIconifiedByDefault(false);

	            
	            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	    			@Override
	    	        public boolean onQueryTextSubmit(String query) {
	    	            // A non-blank query filters by its trimmed text, so "  ann " filters by
	    	            // "ann". A blank query clears the filter and collapses the search view.
	    	            // Returning false leaves the SearchView's default submit handling in
	    	            // place.
	    	            String constraint=query.trim();
	    	            if (constraint.trim().length() > 0) {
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
	    	    	    searchView.setIconified(true);
	    	            return false;
	    			}

	    			@Override
	    			public boolean onQueryTextChange(String query) {
	    				// Filters on each keystroke, so the list narrows while typing. Deleting
	    				// all text restores the full list through the empty filter.
	    				String constraint=query.trim();
	    	            if (constraint.trim().length() > 0) {
	    	                if (listAdapter != null) {
	    	                    listAdapter.getFilter().filter("" + query.toString().trim());
	    	                }
	    	            } else {
	    	                if (listAdapter != null) {
	    	                    listAdapter.getFilter().filter("");
	    	                }
	    	        	    searchView.setIconified(true);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState) {
    	// Without this call Android never calls onCreateOptionsMenu, so neither the search view
    	// nor the grid action would appear.
    	setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_mycircle, containerView, false);
		preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // Falls back to "" when nothing is stored, and runQuery then sends an empty UserID.
        User_ID = preferences.getString("User_ID", "");  
       // getArguments() must be non-null here. The title is applied later in onResume, each time
       // the fragment resumes.
       barTitle=getArguments().getString("ActionBarTitle");        
       searchdata=getArguments().getString("SearchData");        
	   swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
       swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        // Posting with a 1 ms delay runs the refresh on a later pass of the main looper.
		        // The spinner is stopped after refreshfrag has queued its transaction.
		        new Handler().postDelayed(new Runnable() {
		            @Override public void run() {
		                refreshfrag();
		                swipeLayout.setRefreshing(false);
		            }
		        }, 1);
		    }
		});
		// Starts disabled; the scroll listener below turns it on only when the list is at its very
		// top.
		swipeLayout.setEnabled(false);
		 swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
		                android.R.color.holo_green_light, 
		                android.R.color.holo_orange_light, 
		                android.R.color.holo_purple);
		

		listView = (ListView) rootView.findViewById(R.id.list);
		 	  

		circleItems = new ArrayList<MyCircle>();
		listAdapter = new CustomListAdapter(getActivity(), circleItems,"MyCircle");
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
		    @Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			    	// Refresh is enabled only when item 0 is visible and its top edge is at offset
			    	// 0. A downward pull in mid-list therefore scrolls the list rather than
			    	// starting a refresh. An empty list has no child, so its offset counts as 0
			    	// and refresh is enabled.
			    	if (firstVisibleItem == 0) {
				        View v = listView.getChildAt(0);
				        int offset = (v == null) ? 0 : v.getTop();
				        if (offset == 0) {
					        // is reach top
				        	swipeLayout.setEnabled(true);
				        }
				    }
				    else if (totalItemCount - visibleItemCount == firstVisibleItem) {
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

		  // Without a connection the Nointernet activity is opened and no request is sent.
		  if (!new MyUtilities().isNetworkAvailable(getActivity())) {
			  startActivity(new Intent(getActivity(),Nointernet.class));
			  } else {
		           runQuery("");
			  } 

        return rootView;
    }
   @Override
	public void onResume() {
	   		super.onResume();
	   		 getActivity().getActionBar().setTitle(barTitle);  

	}
   public void runQuery( String query) {
	   String qry;
	   // Both a null query and the literal text "null" become an empty keyword.
	   if (!query.equals(null) && !query.equals("null")) 
		   	qry=query.toString();
	   else
		   	qry="";
	   	String WSDL ="wsdl";
	    String WsMethod="&method=getCircle";
	    // The keyword is trimmed and URI-encoded, so "ann lee" is sent as keyword=ann%20lee.
	    String WSOptions="&UserID=" + User_ID+ "&keyword=" +  Uri.encode(qry.trim())  ;     
	    Globals g = new Globals();
        // The result has the form webservice_url +
        // "mobile.cfc?wsdl&method=getCircle&UserID=<id>&keyword=<encoded>".
        String urlstring = g.webservice_url+"mobile.cfc?"+WSDL+WsMethod+WSOptions;
        Log.i("JSON URL:", ""+urlstring);
        // The dialog is dismissed in both the success listener and the error listener.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
	 	   pDialog.setMessage("Loading...");
	 	   pDialog.show();
	 
	 	    
	       // Volley runs the request on its own threads and delivers both listeners on the main
	       // thread, so the adapter can be updated directly in them.
	       StringRequest strReq = new StringRequest(Request.Method.GET,
	                urlstring, new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	 			   // The dialog is dismissed before parsing, so a JSONException does not leave it
	 			   // showing.
	 			   if (getActivity() != null) pDialog.dismiss();
	                try {
	    				JSONObject jsonObject = new JSONObject(response);
	    				parseJsonFeed(jsonObject);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	            }
	        }, new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	                VolleyLog.d(TAG, "Error: " + error.getMessage());
	 			   // The dialog is skipped when the fragment is no longer attached to an activity.
	 			   if (getActivity() != null) pDialog.dismiss();
	            }
	        });
	
	        // Adding request to request queue
	        AppController.getInstance().addToRequestQueue(strReq);
		   
   }
  
    private void parseJsonFeed(JSONObject response) {
        try {
        	JSONArray json_dataArray = (JSONArray) response.get("DATA");
 		    JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
    	    HashMap<String, String> columns = new HashMap<String, String>();
  		    for (int c = 0; c < json_columnArray.length(); c++) {
 		    	    String columnindex=""+c;
	 		    	String columnname=""+json_columnArray.getString(c);
	  		    	columns.put(columnname,columnindex);
  		    }
   		    for (int i = 0; i < json_dataArray.length(); i++) {
  			   	MyCircle item = new MyCircle();
				// All six named columns must be present and USER_ID must be integer text.
				// Otherwise Integer.parseInt throws NumberFormatException, which the JSONException
				// handler below does not catch.
				item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
  				item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))));
  				item.setFirstName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FIRSTNAME"))));
  				item.setLastName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LASTNAME"))));
  				item.setEmail(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
                item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
               circleItems.add(item);
            }
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            listAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Detaching and re-attaching the fragment tagged by the "currentfragment" preference rebuilds
     * its view. For this fragment that re-runs onCreateView and so sends a new query. An empty or
     * missing tag does nothing, and an unknown tag only logs.
     */
    public void refreshfrag() {
   	   String nodata="";  
   	    if (!preferences.getString("currentfragment",nodata).toString().equalsIgnoreCase(nodata)) {
   	    	FragmentManager fragmentManager = getActivity().getFragmentManager();
           Fragment frg = fragmentManager.findFragmentByTag(""+preferences.getString("currentfragment",nodata));
           if (frg != null)
 				fragmentManager.beginTransaction().detach(frg).attach(frg).commit(); 
      		Log.i("currentfragmentRefresh",""+preferences.getString("currentfragment",nodata));
   	    }	
      }
}
