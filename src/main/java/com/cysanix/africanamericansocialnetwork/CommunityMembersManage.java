/*
 * Shows the members of one community in a list that is filled from the web service. onCreate reads
 * the community and owner ids from the launching intent and the user id from the stored login
 * preferences. It then binds the adapter to the shared circleItems list and either opens the
 * no-internet screen or calls runQuery with an empty keyword. runQuery sends a Volley GET request,
 * and parseJsonFeed turns the column-indexed JSON reply into MyCircle items appended to
 * circleItems. Pull-to-refresh restarts the activity through refreshfrag.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.CommunityMembersManageListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMembersManage extends Activity {
	// Log tag
	private static final String TAG = MainActivity.class.getSimpleName();
	private String URL_FEED = "";
	String  searchdata;

	ProgressDialog pDialog;
	
	 Spinner spinnercountry;
	 Spinner Relationship;
	 Spinner Interest;
	 Spinner Entrepreneur;
	 Spinner Age_From;
	 Spinner Age_To;
	
	String[] countries;
	Spinner Miles;
	EditText City;
	SwipeRefreshLayout swipeLayout;
	
	
	private ListView listView;
	private CommunityMembersManageListAdapter listAdapter;
	private List<MyCircle> circleItems;
	
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID, myaccess;
	String barTitle;
	
	String Community_ID;
	String Community_Name;
	String Owner_ID;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
	        // The action bar's up button closes this screen; every other item is left to the
	        // default handling.
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                //Finish current Activity
	                finish();
	                break;
	            default:
	                result = super.onOptionsItemSelected(item);
	                break;
	        }
	        return result;
	    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mycircle);
       
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("Community Members");
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xffff6633));
        Intent getvars = this.getIntent();
        
        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        // Falls back to an empty string when no login is stored, and that empty value is sent
        // unchanged as UserID.
        User_ID = preferences.getString("User_ID", "");
        barTitle = getvars.getStringExtra("ActionBarTitle");
       
   	 	Owner_ID = getvars.getStringExtra("OwnerID");
   	 	Community_ID = getvars.getStringExtra("CommunityID");
   	 	Community_Name = getvars.getStringExtra("CommunityName");
        
   	 	// The ActionBarTitle extra read above is replaced here by the community name.
   	 	barTitle = Community_Name;
        MyUtilities utility = new MyUtilities();
        countries = utility.getCountries();
    	
    	 swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    	 swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             @Override
             public void onRefresh() {
                 // Runs about 1 ms later on the main thread; refreshfrag finishes this activity
                 // before the spinner is cleared.
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                    	 refreshfrag();
                         swipeLayout.setRefreshing(false);
                     }
                 }, 1);
             }
         });
    	 // Starts disabled; the scroll listener turns it on only once the first row sits flush
    	 // with the top.
    	 swipeLayout.setEnabled(false);

         // Scheme colors for animation
         swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                 android.R.color.holo_green_light,
                 android.R.color.holo_orange_light,
                 android.R.color.holo_purple);
		listView = (ListView) findViewById(R.id.list);

		circleItems = new ArrayList<MyCircle>();
		 
		// The adapter holds the same list instance that parseJsonFeed appends to, so new rows
		// appear after notifyDataSetChanged.
		listAdapter = new CommunityMembersManageListAdapter(this, circleItems,"MyCircle",Community_ID,Owner_ID);
		listView.setAdapter(listAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				   
				//enable/disable refresh functionality (pull down) based on top item of list  
			    if (firstVisibleItem == 0) {
			        View v = listView.getChildAt(0);
			        int offset = (v == null) ? 0 : v.getTop();
			        // An offset of 0 also covers an empty list, where getChildAt returns null, so
			        // refresh is enabled there as well.
			        if (offset == 0) {
			        	swipeLayout.setEnabled(true);               
			        }
			    }else{
				    //scrolled down to the end of the list
				    if (totalItemCount - visibleItemCount == firstVisibleItem) {
				        View v = listView.getChildAt(totalItemCount - 1);
				        int offset = (v == null) ? 0 : v.getTop();
				        if (offset == 0) {
				        	swipeLayout.setEnabled(false);               
				        }
				    }
				    else
				    	swipeLayout.setEnabled(false);               
			    }
			}
		});
		
		
		
		// When offline, the no-internet screen is opened on top, and this activity stays with an
		// empty list.
		if (!new MyUtilities().isNetworkAvailable(this)) 
		{
			Intent nointernet = new Intent(this, Nointernet.class);
			startActivity(nointernet);
		}else{
		runQuery("");
		}
		
		
	}
	
		
	public void runQuery(String keyword){
		String qry = "";
		// Both null and the literal text "null" become an empty search, so runQuery("null") sends
		// keyword= with no value.
		if(keyword == null || keyword.equals("null")){
			qry = "";
		}else{
			qry = keyword.toString();
		}
		// Only the keyword is trimmed and URI-encoded, for example "  Ann Lee " becomes
		// "Ann%20Lee". The ids are inserted as they are, and Status is always 1.
		String params = "wsdl&method=getCommunityMembers&CommunityID="+ Community_ID +"&UserID="+ User_ID+"&keyword="+Uri.encode(qry.trim())+"&Status=1";
 		Globals global = new Globals();
 		
 		String urlstring = global.webservice_url + "mobile.cfc?"+ params;
 		Log.i("JSON URL:", ""+ urlstring);
 		// showing progress dialog before making http call
 		
 		pDialog = new ProgressDialog(this);
 		pDialog.setMessage("Loading...");
 		pDialog.show();
 		
        StringRequest strReq = new StringRequest(Request.Method.GET,
        		urlstring, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {	
            	
            	// The dialog is dismissed only while the activity is not destroyed, since the
            	// reply can arrive after the screen has closed.
            	if (!isDestroyed()) pDialog.dismiss();
             
               try {
            	   
            	// A reply that is not valid JSON is only printed; the dialog is already gone and
            	// the list stays as it was.
            	JSONObject jObj = new JSONObject(response); 
                parseJsonFeed(jObj);

              } catch (JSONException e) {
                  e.printStackTrace();
              }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged and the dialog is closed; the user sees an
                // unchanged list.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (!isDestroyed()) pDialog.dismiss();
            }
          }) ;

        // Adding request to volley request queue
         AppController.getInstance().addToRequestQueue(strReq);
 
 	
 		
    }
	
	/**
     * Parsing json reponse and passing the data to feed view list adapter
     * */
    private void parseJsonFeed(JSONObject response) {
		try {
			// Expects the reply as a COLUMNS array of names and a DATA array of rows, where each
			// row lists its values in the same order as COLUMNS.
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();
			// Maps each column name to its position as a string. For example, COLUMNS
			// ["USER_ID","SENDERNAME"] gives USER_ID→"0" and SENDERNAME→"1", so the row
			// ["42","Ann"] yields id 42 and title "Ann".
			for(int h=0;h<json_columnArray.length();h++){
				
				String index =""+ h;
				String columnertitle = ""+ json_columnArray.getString(h);
				
				columns.put(columnertitle, index );
				
			}
			
			// Rows are appended to circleItems; nothing here clears the list before adding.
			for (int i = 0; i < json_dataArray.length(); i++){
				
				MyCircle item = new MyCircle();
				// Both the item id and the user id come from USER_ID. If a column is missing,
				// columns.get returns null and Integer.parseInt throws NumberFormatException,
				// which is caught below.
				item.setId(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setUserID(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))));
				item.setFirstName(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FIRSTNAME"))));
				item.setLastName(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LASTNAME"))));
				item.setEmail(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
				item.setBlocked(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BLOCKED"))));
				item.setThumbnailUrl(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
				// adding member to the list
				circleItems.add(item);
               
            }

			// notify data changes to list adapater
			listAdapter.notifyDataSetChanged();
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			// Rows parsed before the failing row stay in the list, and this refresh shows them.
			listAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Reuses the launching intent, so CommunityName carries over, and rewrites the ids as strings.
	 * A null Community_ID therefore becomes the text "null". Finishing and restarting without
	 * animation makes the new instance load the members again through onCreate.
	 */
	public void refreshfrag(){
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", "1");
		intent.putExtra("CommunityID", ""+ Community_ID);
		intent.putExtra("OwnerID", ""+ Owner_ID);
		finish();
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
}
