/*
 * Lists the logged-in user's own stores in an activity that reuses the store list layout. onCreate
 * sets up the action bar with up navigation, reads User_ID from the shared login preferences,
 * builds the list with a MyStoresManageListAdapter over msgItems and, when the network is
 * available, calls runQuery. runQuery requests GetMyStores for that user and passes the JSON reply
 * to parseJsonFeed, which fills msgItems and notifies the adapter. Pull-to-refresh, enabled only
 * at the top of the list, restarts the activity with its own intent instead of running a new query
 * in place.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysanix.africanamericansocialnetwork.adapter.MyStoresManageListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyStores;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManage extends Activity {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	private ListView listView;
	private MyStoresManageListAdapter listAdapter;
	private List<MyStores> msgItems;
	SharedPreferences preferences;
	SwipeRefreshLayout swipeLayout;
	public static String logindatafile="mySharedLoginDataFile";
	private String URL_FEED = "";
	String User_ID;
	String barTitle="My Stores";
	String SearchData,myaccess;
	

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean retValue;
	 
	         switch (item.getItemId()) {
	 	 
	            case android.R.id.home:
	            	// The up button closes this activity, which returns to the screen that started
	            	// it.
	            	finish();
	                retValue = true;
	                break;
	 	 
	            default:
	                retValue = super.onOptionsItemSelected(item);
	                break;
	        }
	 	  
	        return retValue;
	    }
	
	@Override
	     public void onCreate(Bundle savedInstanceState) {
		
	         super.onCreate(savedInstanceState);
	         setContentView(R.layout.fragment_stores_display);
	         preferences= this.getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
	         // The default here is "", so with no stored login the request sends an empty UserID
	         // value.
	         User_ID=preferences.getString("User_ID", "");
	         getActionBar().setHomeButtonEnabled(true);
	         getActionBar().setDisplayHomeAsUpEnabled(true);
	         getActionBar().setIcon(R.drawable.icon_72);
	         getActionBar().setTitle("My Stores");
	        
	         
	          getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
	 	     
    	     
	         
	          Intent intent = getIntent();
			      
			      
			      swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container); 
			          
				      swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				            @Override
				            public void onRefresh() {
				            	// The restart is posted with a 1 ms delay so it runs after the
				            	// refresh callback returns.
				            	new Handler().postDelayed(new Runnable() {
								@Override public void run() {
									refreshfrag();
									
									swipeLayout.setRefreshing(false);
								}
								}, 1);
				              
				            }
				         });
			          
			          // Swipe refresh starts off until the scroll listener finds the list at its
			          // top.
			          swipeLayout.setEnabled(false);
				          swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				                  android.R.color.holo_green_light, 
				                  android.R.color.holo_orange_light, 
				                  android.R.color.holo_purple);
				          
				      listView = (ListView) findViewById(R.id.list);
				         
				      msgItems = new ArrayList<MyStores>();
				      listAdapter = new MyStoresManageListAdapter(this, msgItems,User_ID);
				      // No header view is added here, so adapter rows start at list position 0.
				      listView.setAdapter(listAdapter);
				      listView.setTextFilterEnabled(true);
				      
				      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				             @Override 
				             public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				             }

				             @Override 
				             public void onScroll(
				                     AbsListView absListView,
				                     int firstVisibleItem,
				                     int visibleItemCount,
				                     int totalItemCount) {
				             // Refresh is enabled only when the first child's top edge is at 0,
				             // and an empty list counts as being at the top.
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
				         // When offline, the Nointernet screen opens and no query is sent.
				         if(!myutility.isNetworkAvailable(this)){
				        	Intent callmsg = new Intent(this,Nointernet.class);
				            startActivity(callmsg);
				        }else{
				        	// SearchData is never assigned in this class, so this passes "null",
				        	// which runQuery clears, and all of the user's stores are requested.
				        	runQuery(""+SearchData);
				         }
			
	     }
	 
	     @Override
	     public void onResume() {
	 
	         super.onResume();
	         
	     }
	     
	     /**
	      * Restarts this activity from scratch with its own intent plus a "PlayAnimation" extra of
	      * "1"; finish comes first, and the no-animation flag hides the switch, so onCreate builds
	      * a new list and queries again.
	      */
	     public void refreshfrag()
	     {
	     	Intent intent = getIntent();
	     		intent.putExtra("PlayAnimation","1");
	     	     finish();
	     	     startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

	     	
	         	
	     }
	     
	 	 public void SearchDisplayStores(String SearchData)
	     {
	         	
	 	      
	     }
	     
	     public void runQuery(String keyword) {

				String kword=keyword;
				
				// Any keyword containing "null" anywhere is sent as empty, not only one equal to
				// it; "nullable" gives keyword= with no value.
				if(kword==null || kword.contains("null"))
	            {
	            	kword="";
	            }
				// Only User_ID and the encoded keyword are sent, and User_ID is inserted without
				// encoding.
				String cfcmethod = "wsdl&method=GetMyStores&UserID="+User_ID+"&keyword="+Uri.encode(kword.trim());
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
	            	// The reply uses the same COLUMNS and DATA layout as the store list, with each
	            	// row's values in column order.
	            	JSONArray json_dataArray=(JSONArray)response.get("DATA");
	                JSONArray json_columnArray=(JSONArray)response.get("COLUMNS");
	            	HashMap<String,String> columns=new HashMap<String,String>();
	            	
	            	
	                // Maps each column name to its index as a string, for example NAME at position
	                // 5 → "5".
	                for(int i=0;i<json_columnArray.length();i++){
	                	String key=""+i;
	                	String column=""+json_columnArray.getString(i);
	                	columns.put(column,key);
	               }

	                for(int i=0;i<json_dataArray.length();i++){
	                	
	                    MyStores stores = new MyStores();
	                    // A missing column makes parseInt(null) throw NumberFormatException, which
	                    // ends the loop in the handler below.
	                    stores.setUserId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
	                    stores.setStoreId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
	                    stores.setProductCountId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCTCOUNT")))));
	                    stores.setStoreViews(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
	                    stores.setStoreLikes(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
	                    stores.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
	                    stores.setTagLine(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TAGLINE"))));
	                    stores.setDescription(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
	                    stores.setKeywords(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
	                    // The full-size PHOTOLINK column supplies the thumbnail URL, and no
	                    // high-resolution URL, tagline-free PayPal or Twitter value is set for
	                    // these rows.
	                    stores.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
	                    stores.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
	                    stores.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
	                    stores.setUrlLink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
	                    
	                    // Items are appended without clearing, and each onCreate starts a fresh
	                    // list.
	                    msgItems.add(stores);
	                    
	                }
	              
	             // notify data changes to list adapater
	                
	                listAdapter.notifyDataSetChanged();
	            } catch (JSONException e) {
	                // Rows added before a parse error remain in the list, and the adapter is
	                // notified of them.
	                listAdapter.notifyDataSetChanged();
	                e.printStackTrace();
	            }catch (NullPointerException | NumberFormatException npe) {
	           	 // Both exception types are handled alike, keeping any rows parsed before the
	           	 // failure.
	           	 listAdapter.notifyDataSetChanged();
	           	 npe.printStackTrace();
	            }
	        }
	     
	     /**
	      * Hides the soft keyboard for the window that holds the given view.
	      */
	     public void hideKeyboard(View view)
	        {
	            InputMethodManager inputMethodManager  =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    	}
	     
	}
