/*
 * Lists the products of one store for the user passed in the launching intent. onCreate sets up
 * the action bar, reads the ids, wires pull-to-refresh and a scroll listener, then either opens
 * the no-internet screen or calls runQuery. runQuery builds a web-service request, fetches JSON
 * through MyUtilities and hands it to parseJsonFeed, which maps each DATA row into a MyProducts
 * item by column position and appends it to msgItems. That list is shared with the adapter, so new
 * items appear after notifyDataSetChanged. A refresh restarts the activity with its own intent
 * instead of reloading in place.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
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
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.MyStoresProductManageListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManage extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();
	String User_ID;
	String Store_ID;
	String SearchData;
	String myaccess;
	SharedPreferences preferences;
    /**
     * Name of the SharedPreferences file that onCreate reads User_ID from.
     */
    public static String logindatafile = "mySharedLoginDataFile";

	private MyStoresProductManageListAdapter listAdapter;
	private ListView listView;
	SwipeRefreshLayout swipeLayout;

	/**
	 * Backing list handed to the adapter; parseJsonFeed only appends to it and never clears it.
	 */
	private List<MyProducts> msgItems;
	private String URL_FEED = "";
	String barTitle = "My Stores";
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/Home button closes this screen and returns to whatever launched it.
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stores_display);
        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");
        
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("My Products Items");
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
        
        Intent getvars = getIntent();
    	// Replaces the value read from preferences just above; if the intent has no UserID extra,
    	// User_ID becomes null and the request URL carries the text "null".
    	User_ID= getvars.getStringExtra("UserID");
    	Store_ID= getvars.getStringExtra("StoreID");

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		  @Override
		  public void onRefresh() {
		    // Runs the restart one loop pass later (1 ms delay), then stops the spinner.
		    new Handler().postDelayed(new Runnable() {
		      @Override
		      public void run() {
	    		refreshfrag();	
		        swipeLayout.setRefreshing(false);
		      }
		    }, 1);
		  }
		});
       // Starts disabled; the scroll listener enables it only when the list sits at its very top.
       swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
		        android.R.color.holo_green_light, 
		        android.R.color.holo_orange_light, 
		        android.R.color.holo_purple);
        
		listView = (ListView) findViewById(R.id.list);

		msgItems = new ArrayList<MyProducts>();

		listAdapter = new MyStoresProductManageListAdapter(this, msgItems, User_ID);
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			   @Override
			   public void onScrollStateChanged(AbsListView view, int scrollState) {}

			   @Override
			   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			         // Pull-to-refresh is only allowed while the list is scrolled to its very top
			         if(firstVisibleItem == 0){
			         // Child 0 is the first visible row; a top of 0 means it is flush with the
			         // list edge, and an empty list (null child) also counts as the top.
			         View v = listView.getChildAt(0);
			         int offset = (v == null) ? 0 : v.getTop();
			         if (offset == 0) {
			              swipeLayout.setEnabled(true);
			          } else {
			              swipeLayout.setEnabled(false);
			          }
			       }else if(totalItemCount - visibleItemCount == firstVisibleItem){
					    View v = listView.getChildAt(totalItemCount - 1);
					    int offset = (v == null) ? 0 : v.getTop();
					    if (offset == 0) {
					         swipeLayout.setEnabled(false);
					         }
					      } else {
					        swipeLayout.setEnabled(false);}
			   }
			  });
			   
		// The expression reduces to "network not available".
		if (!new MyUtilities().isNetworkAvailable(this) == true) {
			Intent i = new Intent(this, Nointernet.class);
            startActivity(i);
		} else {
			// SearchData is never assigned in this class, so the concatenation yields the text
			// "null", which runQuery turns into an empty keyword.
			runQuery("" + SearchData);
		}
	}	  
		
	  @Override
		public void onResume() {
			super.onResume();
	  }
	  
	public void SearchDisplayStores(String resultingString) {
		
	}

	  public void runQuery(String querystring){
		  // Any keyword containing "null", even inside a longer word such as "nullify", is
		  // replaced by an empty string.
		  if(querystring==null||querystring.contains("null")){querystring="";}

	      // Only the keyword is trimmed and URI-encoded, e.g. " red shoes " becomes "red%20shoes";
	      // Status is fixed at 1.
	      String URL = "wsdl&method=GetMyStoreProducts&UserID="+ User_ID+"&StoreID="+ Store_ID+"&Status=1&keyword=" + Uri.encode(querystring.trim());
	      Globals gotourl = new Globals();
	      String feedUrl = gotourl.webservice_url+"mobile.cfc";
	      Log.i("JSON URL:", ""+feedUrl +"?"+URL);
	      
	      MyUtilities connectionUtils = new MyUtilities();
	      // The base URL and query are passed separately; a null result skips parsing and leaves
	      // the list unchanged.
	      JSONObject json = connectionUtils.getJsonHttpDataWithTask(feedUrl, URL); 
	      if (json != null) {
	       parseJsonFeed(json);
	      }
	  }
	  
	  private void parseJsonFeed(JSONObject response) { 	
		  try {
			  // Expects a column-oriented result: COLUMNS holds field names and each DATA entry is
			  // an array of values in that same order.
			  final JSONArray json_dataArray = (JSONArray) response.get("DATA");

			  final JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			  final HashMap<String, String> columns = new HashMap<String, String>();
			  String value, column = "";
			  // Maps each column name to its index as a string, e.g. ["PRODUCT_ID","PRICE"] gives
			  // PRODUCT_ID to "0" and PRICE to "1".
			  for (int i=0; i < json_columnArray.length(); i++) {
			    value = ""+i;
			    column = ""+json_columnArray.getString(i);
			    columns.put(column, value);
		      }
		     for (int i = 0; i < json_dataArray.length(); i++) {
		    MyProducts item = new MyProducts();
		    // Each field looks up its index by name; a missing column makes Integer.parseInt
		    // receive null and throw NumberFormatException, as does a non-numeric value, which
		    // aborts the loop.
		    item.setProductid(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCT_ID")))));
		    item.setPrice(Double.parseDouble(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE")))));
		    item.setQuantity(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("QUANTITY")))));
		    item.setStatus(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATUS")))));
		    item.setFlag_external(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FLAG_EXTERNAL")))));
		    item.setUserId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
		    item.setStoreId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
		    item.setProductViews(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
		    item.setProductLikes(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
		    item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
		    item.setSku(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SKU"))));
	    		item.setCondition(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CONDITION"))));
	    		item.setDescription(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
	    		item.setKeywords(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
	    		item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
	    		item.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
	    		item.setUrlLink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EXTERNALLINK"))));
		    // Items go into the list one by one, so rows parsed before a failing row stay in
		    // msgItems.
		    msgItems.add(item);
		     }
			
		// The adapter is notified once, after all rows are added.
		listAdapter.notifyDataSetChanged();
		    
	} catch (JSONException e) {
    e.printStackTrace();
    // Still notifies so any rows added before the error are shown with the message.
    listAdapter.notifyDataSetChanged();
    Toast.makeText(this, "Could not load the products list.", Toast.LENGTH_LONG).show();
	} catch(NullPointerException | NumberFormatException npe) {
	  npe.printStackTrace();
	  // Covers missing columns and unparseable numbers in the same way as malformed JSON.
	  listAdapter.notifyDataSetChanged();
	  Toast.makeText(this, "Could not load the products list.", Toast.LENGTH_LONG).show();
	}
 }
	public void hideKeyboard(View view) {
	    // Uses the given view's window token, so the view must be attached to a window.
	    InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public void refreshfrag(){

        // Reusing the launching intent keeps the UserID and StoreID extras for the new instance.
        Intent intent = getIntent();
        intent.putExtra("PlayAnimation", "1");
        finish();
        // Finishing first and then starting without animation creates a fresh instance whose
        // onCreate rebuilds the list and runs the query again.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}	
}
