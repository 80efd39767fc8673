/*
 * Lists services offered in a fragment, loaded from the web service and filterable from the action
 * bar search box. onCreateView reads the GPS from the login preferences and the bar title from the
 * fragment arguments. When a network is available, it runs runQuery on an AsyncTask background
 * thread. onPostExecute then passes the JSON to parseJsonFeed on the main thread, or shows a toast
 * when nothing came back. Search text only filters the rows already loaded through the adapter's
 * filter and starts no new query. Menu actions open the posting screen or the manage screen.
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

import com.cysanix.africanamericansocialnetwork.adapter.ServicesOfferedListAdapter;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesOfferedFragment extends Fragment {   
	SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private ServicesOfferedListAdapter listAdapter;
	private List<FeedItem> feedItems;
    private static final String TAG = MainActivity.class.getSimpleName();
	SharedPreferences preferences;
    public static String logindatafile = "mySharedLoginDataFile";
    String myaccess;	
	String User_ID;
	String IDs,myGPS,CategoryID,searchdata,barTitle;
	
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_serviceoffered, container, false);
        preferences = this.getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");

		if(preferences.getString("GPS", "").contains(".")){

			// A stored GPS value is used only if it contains a dot, so "12.5,45.0" is kept while
			// an empty value falls back to the fixed coordinate pair.
			myGPS =preferences.getString("GPS", "34.1012181,-118.325739");

		}else {
			myGPS ="34.1012181,-118.325739";
		}
		IDs ="";	
		CategoryID="";
		// The fragment must be created with arguments. barTitle is applied in onResume.
		barTitle = getArguments().getString("ActionBarTitle");
	 	searchdata = getArguments().getString("SearchData");
	 	
       swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
       swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
	            @Override
	            public void onRefresh() {
	                new Handler().postDelayed(new Runnable() {
	                    @Override public void run() {
	                  refreshfrag();
	                        swipeLayout.setRefreshing(false);
	                    }
	                }, 1);
	            }
	        });
       // Starts disabled; the scroll listener enables it only when the list is at its very top.
       swipeLayout.setEnabled( false);

	 swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
							android.R.color.holo_green_light,
							android.R.color.holo_orange_light,
							android.R.color.holo_purple);

		
		listView = (ListView) rootView.findViewById(R.id.list);

		feedItems = new ArrayList<FeedItem>();
		listAdapter = new ServicesOfferedListAdapter(getActivity(), feedItems);
		// The empty header takes position 0, so click positions run one ahead of feedItems:
		// position 1 is the first item.
		listView.addHeaderView(new View(getActivity()));
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int position,
			      long id) {
			    // The toast shows the raw position, which counts the header row.
			    Toast.makeText(getActivity(),"Attention: SELECT!"+position, Toast.LENGTH_SHORT).show();
			  }
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {		    	
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
    
	        }        
	    @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // The swipe is enabled only when the first row's top edge is at 0, or no child is
	            // laid out yet. A partly scrolled first row disables it. At the list end it is
	            // disabled when the looked-up child is missing or at 0, and anywhere else it is
	            // disabled. totalItemCount includes the header.
	            if (firstVisibleItem == 0){
	                View topChild = listView.getChildAt(0);
	                int topRowVerticalPosition =
	                        (topChild == null) ?
	                                0 : topChild.getTop();
	                                if(topRowVerticalPosition==0){
	                                
	                	swipeLayout.setEnabled(true);
	                } else {
	                	swipeLayout.setEnabled(false);
	                }
	            } else if((totalItemCount - visibleItemCount) == firstVisibleItem){
	                View bottomChild = listView.getChildAt(totalItemCount - 1);
	                int bottomRowVerticalPosition =
	                        (bottomChild == null) ?
	                                0 :  bottomChild.getTop();
	                                if(bottomRowVerticalPosition==0){
	                                
	                	swipeLayout.setEnabled(false);
	                }
	            }else{
	                
	        	swipeLayout.setEnabled(false);
	        }
	        }
	    });
	MyUtilities mutilities =new MyUtilities();
	boolean DataConnectionPresent = mutilities.isNetworkAvailable(getActivity());
	// Without a connection the Nointernet screen is opened and nothing is loaded.
	if(DataConnectionPresent == false){
	startActivity(new Intent(getActivity(),Nointernet.class));
	}else{
	 // runQuery does the HTTP call, so it runs in doInBackground. parseJsonFeed changes the
	 // adapter, so it runs in onPostExecute on the main thread. A null result, as after an
	 // IOException, shows a toast only while the fragment is still attached to an activity.
	 AsyncTask<Void, Void, JSONObject> parseQ = new AsyncTask<Void, Void, JSONObject>(){
	        @Override
			protected JSONObject doInBackground(Void... params) {
	        	return runQuery("");
	        }
			@Override
	        protected void onPostExecute(JSONObject response) {  
				if(response!=null){
				parseJsonFeed(response);
				} else if (getActivity() != null) {
				Toast.makeText(getActivity(), "Unable to load services. Please try again.", Toast.LENGTH_SHORT).show();
				}
	        }
	    }; 
	    parseQ.execute();
	}
		
        return rootView;
    }
       
	@Override
	public void onResume() {
		super.onResume();
	// The title is set on every resume, so it is restored when the user returns from another
	// screen.
	getActivity().getActionBar().setTitle(barTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.search:
			Toast.makeText(getActivity(), "SearcAdd", Toast.LENGTH_SHORT).show();
			return true;
		case R.id.action_add: 
			Toast.makeText(getActivity(), "Add", Toast.LENGTH_SHORT).show();
			// PostModule tells the posting screen to post a service offered, and barTitle sets its
			// title.
			startActivity(new Intent(getActivity(), PostItemsAndServices.class).putExtra("PostModule", "ServicesOffered").putExtra("barTitle", "Post Services Offered"));
			return true;

		case R.id.action_manage: 
			startActivity(new Intent(getActivity(), ServicesOfferedManage.class));
			return true;
		// Home is consumed here without any action.
		case android.R.id.home:
            return true;
        default:
            return super.onOptionsItemSelected(item);
		}
		
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.custom_items, menu);
	    menu.findItem(R.id.search).setVisible(true);
	    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
	    final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
	    
	    // Submit and text change both filter the adapter with the trimmed text, so typing " tutor
	    // " filters on "tutor". Blank text clears the filter. A blank submit also drops focus and
	    // collapses the search view. Returning false leaves default handling in place.
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextSubmit(String query) {
				 if (query.trim().length() > 0) {
				      if(listAdapter!=null) {
				    	  listAdapter.getFilter().filter(""+query.toString().trim());
				      }
				    }
					else
				    {
					 if(listAdapter!=null) { listAdapter.getFilter().filter(""); }
					 searchView.clearFocus();
					 searchView.setFocusable(false);
					 menu.findItem(R.id.search).collapseActionView();
				    }
				
				 return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				 if (newText.trim().length() > 0) {
				      if(listAdapter!=null) {
				    	  listAdapter.getFilter().filter(""+newText.toString().trim());
				      }
				    }
					else
				    {
					 if(listAdapter!=null) { listAdapter.getFilter().filter(""); }
				    }
				
				return false;
			}

	    });

	    SearchView.OnCloseListener searchViewOnCloseListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                listAdapter.getFilter().filter("");
                return true;
            }
        };
	}
	
	
	/**
	 * Builds the getServicesForSell parameters: the category, keyword, GPS and IDs, the locale
	 * from preferences (default "us"), and a limit of 120. The keyword and locale are encoded. It
	 * is called from doInBackground. An IOException is printed and null is returned, which
	 * onPostExecute reports as a load failure.
	 */
	public JSONObject runQuery(String searchdatas){
		JSONObject j =null;
		String qry;
		if(!searchdatas.equals(null) && !searchdatas.equals("null")){ qry=searchdatas.toString(); }else{ qry=""; }
		String urlplus="&CategoryID="+CategoryID+"&keyword="+Uri.encode(qry.trim())+"&GPS="+myGPS+"&IDs="+IDs+"&locale="+Uri.encode(""+preferences.getString("locale", "us").trim()+"")+"&limit="+120+"";
		String urlstring_main = "wsdl&method="+"getServicesForSell";
		urlstring_main =urlstring_main + urlplus; 
		// The base URL and the query string are passed to getJsonHttpData as separate arguments,
		// so the logged URL has no parameters.
		String url = Globals.webservice_url+"mobile.cfc";
		Log.i("JSON URL:", ""+url);
		try {
			j = new MyUtilities().getJsonHttpData(url, urlstring_main);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * Reads the same column-oriented layout: COLUMNS gives names, and each DATA row holds values
	 * in that order. COLUMNS ["ID","TITLE"] maps to {"ID":"0","TITLE":"1"}. The ID always comes
	 * from position 0, and ID and USER_ID must be integers. A column name missing from COLUMNS
	 * throws NumberFormatException, which is not caught here.
	 */
	private void parseJsonFeed(JSONObject response) {
		try {
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			//parse columns
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = ""+i;
				String name = ""+json_columnArray.getString(i);
				columns.put(name, value);
			}
			//parse data
			for (int i = 0; i < json_dataArray.length(); i++) {
				FeedItem item = new FeedItem();
				item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));
				item.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
				item.setPrice(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
				item.setStatus(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				item.setCategory(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
				item.setCategoryID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));			
				item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
				item.setMiles(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));	
				item.setUrl(null);
				// Rows are appended to the adapter's own list without clearing earlier ones.
				feedItems.add(item);
			}
			//notify data changes to list adapater

			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
			// Rows parsed before the JSON error stay in the list, and this notify still shows
			// them.
			listAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshfrag(){
		
	}

	
	
}
