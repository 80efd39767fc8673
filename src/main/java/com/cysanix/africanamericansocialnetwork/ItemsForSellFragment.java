/*
 * Lists items for sale fetched from the web service, with pull-to-refresh, text filtering from the
 * action bar search box, and menu actions to post or manage items. onCreateView wires the list.
 * When the network check passes, it runs runQuery on a background thread and hands the JSON to
 * parseJsonFeed. parseJsonFeed appends FeedItems to the list shared with the adapter and notifies
 * it. runQuery reads the query fields set in onCreateView, so it must run after them. Unless ads
 * are removed in preferences, an interstitial ad is fetched and displayed when ready.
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

import com.cysanix.africanamericansocialnetwork.adapter.ItemsForSellListAdapter;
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

public class ItemsForSellFragment extends Fragment {
	   
	   	
		private static final String TAG = MainActivity.class.getSimpleName();
		public static String logindatafile = "mySharedLoginDataFile";
		/**
		 * Backing list shared with listAdapter; parseJsonFeed appends to it and then notifies the
		 * adapter.
		 */
		private List<FeedItem> feedItems;
   
		/**
		 * Query fields read by runQuery; CategoryID and IDs stay empty, and myGPS is set in
		 * onCreateView.
		 */
		String IDs, CategoryID, barTitle, searchdata, myGPS, myaccess, User_ID;
		
		SharedPreferences preferences;
		private ListView listView;
		private ItemsForSellListAdapter listAdapter;

		
		SwipeRefreshLayout swipeLayout;
		
		


		
		
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				                Bundle savedInstanceState) {
				    	
				    	// Required so that onCreateOptionsMenu and onOptionsItemSelected are
				    	// called for this fragment.
				    	setHasOptionsMenu(true);
				    	
				        View rootView = inflater.inflate(R.layout.fragment_itemsforsell, container, false);
				        
				        this.preferences = getActivity().getSharedPreferences(logindatafile, 0);
						User_ID = preferences.getString("User_ID", "");
						
						// A stored GPS value is used only if it contains a dot. Otherwise,
						// including when nothing is stored, a fixed default coordinate pair
						// applies.
						if (preferences.getString("GPS", "").contains("."))
						{
					
						myGPS = preferences.getString("GPS", "34.1012181,-118.325739");
						
						} else {
							
						myGPS = "34.1012181,-118.325739";
						 
						}
						IDs = "";
						
						
						
						
						   
				        CategoryID = "";
				        // getArguments must be non-null, so this fragment must be created with a
				        // Bundle; a missing key yields null.
				        barTitle = getArguments().getString("ActionBarTitle");
				        searchdata = getArguments().getString("SearchData");
						
				        
				        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
				        
				        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
							        	
							@Override
							public void onRefresh() {
							// The refresh work runs in a Runnable posted with a 1 ms delay, and
							// the spinner is cleared right after refreshfrag returns.
							new Handler().postDelayed(new Runnable() {
							@Override public void run() {
							
								refreshfrag();
							          swipeLayout.setRefreshing(false);
							    }
							  }, 1);
							}
			    });
				  
				    // pull to refresh starts disabled; the scroll listener enables it at the top of the list
				    swipeLayout.setEnabled(false);
				    // Scheme colors for animation
				    swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				    		android.R.color.holo_green_light,
				    		android.R.color.holo_orange_light,
				    		android.R.color.holo_purple);
				        
				        
				        
				        
				 
				        listView = (ListView) rootView.findViewById(R.id.list);
				        
				        feedItems = new ArrayList<FeedItem>();
				        
						listAdapter = new ItemsForSellListAdapter(getActivity(), feedItems);
						
						 // An empty View is added as a header before setAdapter. This shifts click
						 // positions by one, so the first data row reports position 1.
						 View footerView = new View(getActivity());
						 listView.addHeaderView(footerView);
						
						listView.setAdapter(listAdapter);
						
						
						
						// Filtering itself is driven by the search view through
						// listAdapter.getFilter().
						listView.setTextFilterEnabled(true);


				        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        	
				        	@Override
				        	public void onItemClick(AdapterView<?> parent, View view,
				        			int position, long id) {
				        		
				        		
				        	   // The position also counts the header view.
				        	   Toast.makeText(getActivity(), "Attention: SELECT!" + position, Toast.LENGTH_SHORT).show();
				        	   
				        	
				         
				          }
				          	      
				        });
				        
				        
				      //set on scroll listener
				         listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				             @Override
				             public void onScrollStateChanged(AbsListView view, int scrollState) {
				             }

				             @Override
				             public void onScroll(AbsListView absListView, int firstVisibleItem,
				                                  int visibleItemCount, int totalItemCount)
				             {
				             	View v;
				              	// At the top, refresh is enabled only when the first child's top
				              	// is exactly 0, meaning fully scrolled up. A missing child counts
				              	// as offset 0.
				              	if(firstVisibleItem == 0) {
				        	       v = listView.getChildAt(0);
				        	  int offset = (v == null) ? 0 : v.getTop();
				        	  if(offset == 0) {
				        	           // enabling pull to refresh when at the top of list view
				        		  swipeLayout.setEnabled(true);
				        	  } else {
				        		  swipeLayout.setEnabled(false);
				        	  }
				            } 

				           else if( (totalItemCount - visibleItemCount) == firstVisibleItem) {
				                   // Reached when the list is scrolled to its end, e.g. total 10,
				                   // visible 4, first 6 (10 - 4 = 6). Refresh is disabled there
				                   // whenever the offset works out to 0.
				                   v = listView.getChildAt(totalItemCount -1);
				                   int offset = (v == null) ? 0 : v.getTop(); 
				                   if(offset == 0) {   
				                	   swipeLayout.setEnabled(false);
				                   }
				           }

				           else {
				        	   
				        	   // Any middle scroll position keeps pull-to-refresh off.
				        	   swipeLayout.setEnabled(false);
				           
				           
				           
				           }



				         }

				      });
				 
				      
				        
				        // checking network availability
						if (!new MyUtilities().isNetworkAvailable(getActivity())) {
					
							// With no network the Nointernet screen is shown and no query is
							// started.
							Intent d = new Intent(getActivity(), Nointernet.class);
							startActivity(d);
							
						} else {
			
							/**
							 * First run query using default values
							 */
							AsyncTask<Void, Void, JSONObject> k = new AsyncTask<Void, Void, JSONObject>() {
								@Override
								protected JSONObject doInBackground(Void... params) {
									
									// Empty keyword: the first load fetches items without a search
									// term.
									JSONObject jsonout = runQuery("");
									return jsonout;
								}
								protected void onPostExecute(JSONObject result) {
									// Null means the request failed. The toast is guarded because
									// the fragment may be detached by the time the task finishes.
									if (result == null && getActivity() != null) {
										Toast.makeText(getActivity(), "Could not load items. Please try again.", Toast.LENGTH_SHORT).show();
									}
									// Parsing runs here on the main thread, so the adapter is
									// notified on the UI thread.
									if (result != null) {
									
									/**
									 * Parsing json data and set them to adapter
									 */
									parseJsonFeed(result);
									
					
									} 
								}
							};
							
							k.execute();
							
						}
						// Ads are skipped only when RemoveAds is exactly "true" after trimming;
						// any other or missing value shows them.
						if (!preferences.getString("RemoveAds", "").trim().equals("true"))
						{
							final MMInterstitial interstitial = new MMInterstitial(getActivity());
							//Add a basic targeting parameter.
							
							 MMRequest request = new MMRequest();
						        // Targeting attributes attached to the ad request.
						        request.setEthnicity("BLACK");
						        request.setPolitics("REPUBLICAN");
						        interstitial.setMMRequest(request);
						        
						  
							// placement APID for the interstitial
							Globals G = new Globals();
							// The placement code from Globals is converted to the string the ad
							// needs.
							interstitial.setApid(""+G.MMBannerInterstitial_Code);
							// display is called from this listener, so the interstitial appears
							// only after a completed fetch.
							interstitial.setListener(new RequestListener.RequestListenerImpl(){
								@Override
								public void requestCompleted (MMAd mmAd){
								  // show the ad once it has been fetched
								  interstitial.display();
								}
							});
							   // Starts the request whose completion triggers display.
							   interstitial.fetch();
							
						}
						
						return rootView;
		    }
		
		 
		 @Override
		 public void onResume() {
		 super.onResume();
		 
		 // barTitle comes from the ActionBarTitle argument and is reapplied on every resume.
		 getActivity().getActionBar().setTitle(barTitle);
		 
		 }
		
		 
		 
		
		 @Override
			public boolean onOptionsItemSelected(MenuItem item) {
			    boolean result;
			    // Each handled case returns true to consume the click. Home is consumed with no
			    // further action, and unknown items go to the superclass.
			    switch (item.getItemId()) {
			        case android.R.id.home:
			            result = true;
			            
			            break;
			        case R.id.search:
			        	
			            Toast.makeText(getActivity(), "SearcAdd", Toast.LENGTH_SHORT).show();
			            result = true;
			            break;
			        case R.id.action_add:
			        	
			        	// Passes the module name and the screen title as extras to the posting
			        	// screen.
			        	Intent i = new Intent(getActivity(), PostItemsAndServices.class);
						i.putExtra("PostModule", "ItemsForSell");
						i.putExtra("barTitle", "Post Items For Sell");
						startActivity(i);
						result = true;
			        	
			            break;
			        case R.id.action_manage:
			        	
			        	Intent M = new Intent(getActivity(), ItemsForSellManage.class);
						startActivity(M);
						 result = true;
			        	
			            break;

			        default:
			            result = super.onOptionsItemSelected(item);
			        break;
			    }
			    return result;
			}
		 
		 
		 
		 
		 @Override
		    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		        super.onCreateOptionsMenu(menu, inflater);

		        inflater.inflate(R.menu.custom_items, menu);
		        // The search item is forced visible after the custom_items menu is inflated.
		        menu.findItem(R.id.search).setVisible(true);
		        
		        
		        SearchManager searchManager =  (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		        final SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();
		        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		        // A non-blank submit filters the adapter by the trimmed text. A blank submit
		        // clears the filter, drops focus and collapses the search item. Returning false
		        // leaves the SearchView's default submit handling in place.
		        public boolean onQueryTextSubmit(String query) {
		        			if (query.trim().length() > 0) {
		        				
		        				if (listAdapter!=null){
		        				
		        				listAdapter.getFilter().filter(""+query.toString().trim());
		        				}
		        				
		        				
		        				
		        			} else {
		        				
		        				if (listAdapter!=null){
		        				listAdapter.getFilter().filter("");
		        				}
		        				// Collapse the action view
		        				searchView.clearFocus();
		        				searchView.setFocusable(false);
		        				menu.findItem(R.id.search).collapseActionView();
		        			
		        				
		        				
		        			}
		        			return false;
		        		}
		        		
		        		@Override
		        		public boolean onQueryTextChange(String newText) {
		        			// Filters live on each keystroke; clearing the text resets the filter
		        			// so all items show.
		        			if (newText.trim().length() > 0) {
		        				
		        				if (listAdapter!=null){
		        				
		        				listAdapter.getFilter().filter(""+newText.toString().trim());
		        				}
		        				
		        				
		        				
		        			} else {
		        				
		        				if (listAdapter!=null){
		        				
		        				listAdapter.getFilter().filter("");
		        				}
		        	
		        			
		        				
		        				
		        			}
		        			
		        			return false;
		        			
		        			
		        		}
		        	});
		        	
		        	// Clears the filter when the search view closes.
		        	SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
		        		
		        		
		        		
		        		@Override
		        		public boolean onClose() {
		        			
		        			listAdapter.getFilter().filter("");
		        			return true;
		        			
		        			
		        			
		        			
		        			
		        		}
		        	};

		        	
		       
		        
		    }

		 public void refreshfrag (){
		 	}
		    /**
		     * Runs the items query against the web service and returns the JSON result
		     * @param what query
		     * @return jsondata: JSON object
		     */
		    public JSONObject runQuery(String what) {

				JSONObject jsondata = null;
				String qry = "";
				// The text "null" is mapped to an empty keyword; anything else is used as given.
				if (what.equals(null) || what.equals("null")) {
					qry = "";
				} else {
					qry = what.toString();
				}
				
				
				
				// Builds the getItemsForSell query. Keyword and locale are URI-encoded, locale
				// defaults to "us", results are capped at 120, and GPS, CategoryID and IDs are
				// passed as they are. With an empty keyword the keyword value is empty.
				String myparameters = "wsdl&method=getItemsForSell&CategoryID="+CategoryID+"&keyword="+Uri.encode(qry.trim())+"&GPS="+myGPS+"&IDs="+IDs+"&locale="+Uri.encode(preferences.getString("locale", "us").trim())+"&limit=120";
				Globals G = new Globals();
				// The endpoint is the web service base URL from Globals plus mobile.cfc.
				String urlstring = G.webservice_url + "mobile.cfc";
				
				Log.i("JSON URL:", ""+urlstring);
				try {
					// An IOException is logged and leaves jsondata null, which onPostExecute
					// reports with a toast.
					jsondata = new MyUtilities().getJsonHttpData(urlstring	, myparameters);	
				} catch (IOException e) {
					e.printStackTrace();
				}
				return jsondata;
		
			}
		    
		    /**
			 * This method parses a given json data to a variable
			 * @param json file
			 */
			private void parseJsonFeed(JSONObject response) {
				try {
					// The response comes in column/row form: COLUMNS lists field names, and DATA
					// lists rows as arrays in that column order.
					JSONArray json_dataArray = ((JSONArray) response.get("DATA"));
					JSONArray json_columnArray = ((JSONArray) response.get("COLUMNS"));
				    HashMap<String, String> columns = new HashMap<String, String>();

				    // Maps each column name to its index as a string. For example, COLUMNS
				    // ["ID","TITLE"] gives TITLE -> "1", so a row's title is read with
				    // getString(1).
				    for (int i = 0; i < json_columnArray.length(); i++){
				    	String cvalue = ""+i;
				    	String cname = ""+json_columnArray.getString(i);
				    	
				    	columns.put(cname, cvalue);
						
						
				    }

				    for (int i = 0; i < json_dataArray.length(); i++){
					     
				    	FeedItem item = new FeedItem();	
				    	
				    	
				    	
				    	// The ID is taken from index 0 directly rather than by name, so the first
				    	// column must be the item ID and must parse as an integer.
				    	item.setId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(0)));     
				    	item.setName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				    	item.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
						item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
					    item.setPrice(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
						// The item's status text holds the DESCRIPTION column.
						item.setStatus(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
						item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
						item.setTimeStamp(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));	
						item.setCategory(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));	
						item.setCategoryID(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));
						item.setImge(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
						item.setMiles(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))));
						
						
						// Items from this feed carry no URL.
						item.setUrl(null);
					
						
						// Rows are appended rather than replacing existing items, so a second
						// parse adds to the list.
						feedItems.add(item);
				       }
					
					
					
					
					// notify data changes to list adapter
					listAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// On a JSON error, rows added before the failure still show, because the
					// adapter is notified here too.
					e.printStackTrace();
					listAdapter.notifyDataSetChanged();
				}
			}    
	
}
