/*
 * Shows a searchable list of stores fetched from a web service, as a fragment hosted by
 * MainActivity. onCreateView reads the "SearchData" argument and the stored login preferences,
 * builds the list and its adapter over msgItems, then, when the network is available, calls
 * runQuery. runQuery builds the request URL, fetches JSON and hands it to parseJsonFeed, which
 * appends MyStores rows and notifies the adapter. The search view in the options menu filters the
 * adapter's items locally, while SearchDisplayStores reloads the fragment tagged "store_f001" with
 * a new keyword by detaching and reattaching it, which rebuilds its view through onCreateView.
 * Pull-to-refresh is enabled only while the list sits at its top, and an interstitial ad is
 * requested unless the "RemoveAds" preference is "true".
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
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

import com.cysanix.africanamericansocialnetwork.adapter.MyStoresListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyStores;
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

public class StoreDisplayFragment extends Fragment {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	private ListView listView;
	private MyStoresListAdapter listAdapter;
	private List<MyStores> msgItems;
	SharedPreferences preferences;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Name of the SharedPreferences file holding login data; StoreManage reads the same name.
	 */
	public static String logindatafile="mySharedLoginDataFile";
	private String URL_FEED = "";
	String User_ID;
	String barTitle="Stores";
	String SearchData,myaccess;
	
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.stores, menu);
		// The menu resource is inflated first, so the search and grid items exist before they are
		// made visible.
		menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.action_grid_view).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
				final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
					// Both callbacks return false, so the SearchView also runs its own default
					// handling after the filter is applied.
					searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Filtering works only on items already in the adapter and sends no new
					// request; a query of only spaces counts as empty and clears the filter.
					if (query.trim().length() > 0) {
						if (listAdapter != null) {
							listAdapter.getFilter().filter("" + query.toString().trim());
						}
					} else {
						// Search text field is empty: reset the Adapter
						//
						if (listAdapter != null) {
							listAdapter.getFilter().filter("");
						}
	 	 		
						    // On an empty submit, focus is dropped and the action view collapsed
						    // so the search box closes with the full list shown.
						    searchView.clearFocus();
						    searchView.setFocusable(false);
						
						// Collapse the action view
						//
						menu.findItem(R.id.search).collapseActionView();
					}
	 	 	
					return false;
				}
	 	 
				@Override
				public boolean onQueryTextChange(String query) {
					// Runs on every keystroke with the same rule as submit: a query of "  Bob "
					// filters by "Bob", and a query of "   " restores all items.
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
         
		new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Reset SearchView
				//
				listAdapter.getFilter().filter("");
	 	 
	 		
				return true;
			}
		};
	 	 
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retValue;
	 
	     // Home is left to the superclass, and the grid item asks the hosting MainActivity to
	     // switch to the product view.
	     switch (item.getItemId()) {
	 	
					case android.R.id.home:
						retValue = super.onOptionsItemSelected(item);
						break;
						
					case R.id.action_grid_view:
					
						((MainActivity) getActivity()).callDisplayStoreProducts();
						retValue = true;
						break;
	 	 
					default:
						retValue = super.onOptionsItemSelected(item);
						break;
			}
	 	  
			return retValue;
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		 Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		this.setHasOptionsMenu(true);
		 	 
		View rootView = inflater.inflate(R.layout.fragment_stores_display, container, false);
		Intent intent = getActivity().getIntent();
		// getArguments() must return a Bundle here, or this line throws NullPointerException, so
		// the fragment has to be created with arguments.
		SearchData=getArguments().getString("SearchData");
		preferences= getActivity().getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
		// With no stored login, User_ID falls back to "0", and that value is passed to the
		// adapter.
		User_ID=preferences.getString("User_ID", "0");
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container); 
		
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		      @Override
		      public void onRefresh() {
		    	  // The refresh is posted with a 1 ms delay so it runs after the current callback
		    	  // returns, and the spinner is stopped once it has run.
		    	  new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						refreshfrag();
						
						swipeLayout.setRefreshing(false);
					}
				}, 1);     
		      }
		 });
		// Swipe refresh starts off and is switched on by the scroll listener only when the list is
		// at its top.
		swipeLayout.setEnabled(false);
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
					android.R.color.holo_green_light, 
					android.R.color.holo_orange_light, 
					android.R.color.holo_purple);
		
		listView = (ListView) rootView.findViewById(R.id.list);
		// A new list is made on each view creation, so a reload through detach and attach starts
		// empty instead of keeping the earlier rows.
		msgItems = new ArrayList<MyStores>();
		listAdapter = new MyStoresListAdapter(this.getActivity(), msgItems,User_ID);
		// The empty header takes list position 0, so adapter rows start at list position 1.
		listView.addHeaderView(new View(getActivity()));
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {        
	        }

	        @Override public void onScroll(
	                AbsListView absListView,
	                int firstVisibleItem,
	                int visibleItemCount,
	                int totalItemCount) {
	        // Refresh is enabled only when the first child's top edge is at 0; with no child,
	        // offset is taken as 0, so an empty list counts as being at the top.
	        if (firstVisibleItem == 0){   
	               View v = listView.getChildAt(0);
	               int offset = (v == null) ? 0 : v.getTop();
	               if (offset == 0){
	                      //user is at top of ListView 
	                   swipeLayout.setEnabled(true);
	               } else {
	                   swipeLayout.setEnabled(false);
	               }
	            }
	        else if(totalItemCount-visibleItemCount==firstVisibleItem){ 
                View v = listView.getChildAt(totalItemCount-1);
	            int offset = (v == null) ? 0 : v.getTop();
	            if (offset == 0){
	                        swipeLayout.setEnabled(false);
	                }
	            } else{
	        	     swipeLayout.setEnabled(false);
	          }
	        }
	 	});
		
		MyUtilities myutility=new MyUtilities();
        // When offline, the Nointernet activity is started and no query is sent, so the list stays
        // empty.
        if(!myutility.isNetworkAvailable(getActivity())){
        	Intent callmsg = new Intent(getActivity(),Nointernet.class);
            startActivity(callmsg);
        }else{
	        // A missing "SearchData" argument becomes the string "null" here, which runQuery turns
	        // into an empty keyword.
	        runQuery(""+SearchData);
        }
		
		// A missing "RemoveAds" value reads as "", so ads are requested unless the trimmed value
		// is exactly "true".
		if(!preferences.getString("RemoveAds", "").trim().equals("true"))
         {
		                    final MMInterstitial interstitial = new MMInterstitial(getActivity());
		                    
		                    MMRequest request=new MMRequest();
		                    request.setEthnicity("BLACK");
		                    request.setPolitics("REPUBLICAN");
		                    
		                    interstitial.setMMRequest(request);
		                    Globals g=new Globals();
		            		interstitial.setApid(""+g.MMBannerInterstitial_Code);
		            		interstitial.setListener(new RequestListener.RequestListenerImpl() {
		            			
		            			  @Override
		            			    public void requestCompleted(MMAd mmAd) {
		                			// The ad is shown only after its fetch completes, from this
		                			// listener.
		                			interstitial.display(); // Display when request completes
		            			    }
		            			});
		            		interstitial.fetch();
         		    
		}
		
				
		 return rootView;
	}
	
	@Override
	public void onResume() {
	 
	     super.onResume();
	     
	     // The title is set on every resume, so "Stores" comes back after another screen has
	     // changed it.
	     getActivity().getActionBar().setTitle(barTitle);
	 }
	
	
	
	/**
	 * Rows are appended to msgItems without clearing it, and a null reply leaves the list
	 * unchanged.
	 */
	public void runQuery(String keyword) {

			String kword=keyword;
			
			// A keyword that is exactly the text "null", as produced by string concatenation, is
			// sent as empty.
			if(kword==null || kword.equals("null"))
            {
            	kword="";
            }
			// The request carries Status=1, the stored locale (default "us") and the trimmed
			// keyword, all URI-encoded; for example, the keyword "hair care" is sent as
			// keyword=hair%20care.
			String cfcmethod = "wsdl&method=GetMyStores&Status=1&locale="+Uri.encode(preferences.getString("locale","us").trim())+"&keyword="+Uri.encode(kword.trim());
			Globals g=new Globals();
			String reqUrl = g.webservice_url+"mobile.cfc";
			Log.i("JSON URL:", reqUrl+"?"+cfcmethod);
			MyUtilities utilities = new MyUtilities();
	        JSONObject json = utilities.getJsonHttpDataWithTask(reqUrl, cfcmethod);
	        
	        if (json != null) {
                parseJsonFeed(json);
            }
	
		
	}
	
	private void parseJsonFeed(JSONObject response) {        
        try {
        		
        	// The reply has a COLUMNS array of names and a DATA array of rows, and each row lists
        	// its values in column order.
        	JSONArray json_dataArray=(JSONArray)response.get("DATA");
            JSONArray json_columnArray=(JSONArray)response.get("COLUMNS");
        	HashMap<String,String> columns=new HashMap<String,String>();
        	
        	
            // Maps each column name to its index as a string: COLUMNS ["USER_ID","STORE_ID"] gives
            // USER_ID→"0" and STORE_ID→"1", which the row lookups parse back to int.
            for(int i=0;i<json_columnArray.length();i++){
            	String key=""+i;
            	String column=""+json_columnArray.getString(i);
            	columns.put(column,key);
           }

            for(int i=0;i<json_dataArray.length();i++){
            	
                MyStores stores = new MyStores();
                // A column name absent from COLUMNS makes columns.get return null, and
                // Integer.parseInt(null) then throws NumberFormatException, which is caught below,
                // as is a non-integer numeric value.
                stores.setUserId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                stores.setStoreId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
                stores.setProductCountId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCTCOUNT")))));
                stores.setStoreViews(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
                stores.setStoreLikes(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
                stores.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
                stores.setTagLine(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TAGLINE"))));
                stores.setDescription(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                stores.setKeywords(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
                stores.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));
                stores.setThumbnailUrlHigh(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
                stores.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                stores.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                stores.setUrlLink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
                stores.setPaypal(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PAYPAL"))));
                
                stores.setTwitter(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TWITTER"))));
                
                // A row is added only after all of its fields parse, so a failing row is never
                // added and the loop stops there.
                msgItems.add(stores);
                
            }
          
         // notify data changes to list adapater
            
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // On a malformed reply, rows added before the failure stay in msgItems, and the
            // adapter is notified of them.
            e.printStackTrace();
            listAdapter.notifyDataSetChanged();
        }catch (NullPointerException npe) {
       	 // Each handler keeps the rows parsed before the failure and refreshes the list with them.
       	 npe.printStackTrace();
       	 listAdapter.notifyDataSetChanged();
        }catch (NumberFormatException nfe) {
       	 nfe.printStackTrace();
       	 listAdapter.notifyDataSetChanged();
        }
    }
	
	 

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager  =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
    
    public void refreshfrag()
    {
    	FragmentManager fm = getActivity().getFragmentManager();
    	    	 
    	if(0!=0)   
    	{
    	Fragment frg = fm.findFragmentByTag("store_f001");
    	fm.beginTransaction().detach(frg).attach(frg).commit();
    	}
    	
    }
    
	 public void SearchDisplayStores(String SearchData)
     {
	 	FragmentManager fm = getActivity().getFragmentManager();
	 	Fragment frg = fm.findFragmentByTag("store_f001");
	 	Bundle bundle = new Bundle();
	 	bundle.putString("SearchData", SearchData); 
	 	if (frg.getArguments() != null) {
	 		frg.getArguments().putString("SearchData", SearchData);
	 	} else {
	 		frg.setArguments(bundle);
	 	}
	 	fm.beginTransaction().detach(frg).attach(frg).commit();
	 	      
     }
        
    
}
