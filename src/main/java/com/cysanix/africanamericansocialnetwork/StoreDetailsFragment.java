/*
 * Shows one store's profile and its product grid. onCreateView reads the logged-in user's ID from
 * shared preferences and the store's ID and name from the fragment arguments. When a network is
 * available it starts three requests. runQuery loads the profile into msgItems, and runSetup binds
 * the first row to the views and attaches the button handlers. A background task loads the
 * products into ExploreGridAdapter, which fills iproductlist for the grid's click handler. A
 * Volley follow check sets isFollowing, which the follow button's handler later reads to choose
 * between follow and unfollow. Every response uses the same COLUMNS/DATA table shape, parsed by
 * mapping each column name to its index.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.helper.GridViewScrollable;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;
import com.cysanix.africanamericansocialnetwork.model.MyStores;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailsFragment extends Fragment {
	
	/**
	 * Name of the private shared-preferences file that onCreateView reads for the logged-in user's
	 * ID.
	 */
	public static String logindatafile = "mySharedLoginDataFile";	
	ImageView profile_photo, thumbnail_store;
	TextView profile_name;
	TextView title;
	TextView tagline;
	TextView description; 
	TextView store_product_count;
	TextView store_views;
	Button store_btn_foot_heart,store_btn_foot_share,store_details_follow;
	SharedPreferences preferences;
	/**
	 * User_ID falls back to "0" when no login is stored; Store_ID and barTitle come from the
	 * fragment arguments and go into every request and the action bar title.
	 */
	String User_ID, barTitle, Store_ID, myaccess;
	String SearchData;
	GridViewScrollable gridView;
	View rootView;
	/**
	 * Both are reset to "" in onCreateView and overwritten by parseJsonCheckFriend; the follow
	 * button treats only "1" (case-insensitive) as already following.
	 */
	String isFollowing,isFriend;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the stores menu but hides its search item and shows the grid action with a
		// storage icon.
		inflater.inflate(R.menu.stores, menu);
		menu.findItem(R.id.search).setVisible(false);
		menu.findItem(R.id.action_grid_view).setVisible(true);
		menu.findItem(R.id.action_grid_view).setIcon(R.drawable.ic_action_storage);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	//ON CLICK MENU ITEMS
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return super.onOptionsItemSelected(item);
		case R.id.action_grid_view:
			((MainActivity) getActivity()).callDisplayStores();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	
    /**
     * Replaced by each new ExploreGridAdapter and read by both that adapter and the grid's
     * item-click handler, so positions in the grid index straight into this list.
     */
    ArrayList<MyProducts> iproductlist;
	
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {		 
		 // Without this call the framework never calls onCreateOptionsMenu for this fragment.
		 setHasOptionsMenu(true);
			
		 	//GET LOGIN DATA IF User_ID is AVAILABLE 
			preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);	   		 
		 	// With no saved login the default "0" is the user ID sent in the follow check, follow
		 	// toggle and like requests.
		 	User_ID = preferences.getString("User_ID", "0");	   
		 	
		 	// The fragment must be created with an arguments bundle holding StoreName and StoreID;
		 	// getArguments() returns null otherwise.
		 	barTitle = getArguments().getString("StoreName");
		 	Store_ID = getArguments().getString("StoreID");	
		 	// Until the follow check answers, isFollowing is "", so a tap on the follow button in
		 	// the meantime sends a follow (Status=1).
		 	isFollowing = "";
		 	isFriend = "";
	   
 	        // A fresh list per view creation keeps rows from an earlier view out of runSetup,
 	        // which always reads index 0.
 	        msgItems = new ArrayList<MyStores>();
	        rootView = inflater.inflate(R.layout.fragment_store_details, container, false);
	        
	 		//SET SCROLLABLE GRID VIEW
	        gridView = (GridViewScrollable) rootView.findViewById(R.id.product_grid_view);
	       	
		 	gridView.setExpanded(true);
	       
	        profile_photo = (ImageView) rootView.findViewById(R.id.thumbnail);
	        // Both images start empty and stay so until runSetup loads them, or for good if the
	        // profile request fails.
	        profile_photo.setImageBitmap(null);
	        thumbnail_store = (ImageView) rootView.findViewById(R.id.thumbnail_store);
	        thumbnail_store.setImageBitmap(null);
	        profile_name = (TextView) rootView.findViewById(R.id.store_profile_name);
	        title = (TextView) rootView.findViewById(R.id.store_title);
	        tagline = (TextView) rootView.findViewById(R.id.store_tagline);
	        description = (TextView) rootView.findViewById(R.id.store_description);
	   	   
	        description.setOnTouchListener(new View.OnTouchListener()
		   {
		      
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		    	  if(v.getId() == R.id.store_description){
		        	   
		        	   // Disallow ScrollView to intercept touch events.
		               v.getParent().requestDisallowInterceptTouchEvent(true);
		               
		               // Give touch handling back to the parent once the finger is lifted
		               switch (event.getAction() & MotionEvent.ACTION_MASK){
		               // The action is masked so that pointer-index bits from multi-touch events
		               // don't stop ACTION_UP from matching.
		               case MotionEvent.ACTION_UP:
		               v.getParent().requestDisallowInterceptTouchEvent(false);
		               break;
		               }
		               }
		         // Returning false leaves the event unconsumed, so the TextView's own scrolling
		         // still handles it after the parent is told not to intercept.
		         return false;
		      }
		   });
	        
	        
	        store_product_count = (TextView) rootView.findViewById(R.id.store_product_count);
	        store_views = (TextView) rootView.findViewById(R.id.store_views);        
	        store_details_follow = (Button) rootView.findViewById(R.id.store_details_follow);
	        store_btn_foot_heart = (Button) rootView.findViewById(R.id.store_btn_foot_heart);
	        store_btn_foot_share = (Button) rootView.findViewById(R.id.store_btn_foot_share);
    	      
	        // With no network the Nointernet screen opens and none of the three requests runs, so
	        // every view keeps its empty layout state.
	        if (!new MyUtilities().isNetworkAvailable(getActivity())){
	        	
	        	startActivity(new Intent(getActivity(),Nointernet.class));
	            
		        }else{
			
				//GET STORE PROFILE
				runQuery(""+Store_ID);
		   
				//GET PRODUCTS
				new AsyncTask<Void, Void, JSONObject>() {
				  
					@Override
					protected JSONObject doInBackground(Void... params) {
							// The download runs off the main thread; onPostExecute then runs on
							// the main thread, where touching the grid is allowed.
							return runProductQuery("");                
				    } 
				    @Override
				    protected void onPostExecute(JSONObject result) {
				    	// A null result (failed download) leaves the grid without an adapter, so
				    	// no products show.
				    	if (result != null){
				    		updateProductGridData(result);
				    	}
				    }
				}.execute();
				
				//GET FOLLOW CHECK
				String params =		"wsdl&method=checkStoreAndFollow&StoreID="+Store_ID+"&FUserID="+User_ID;	
				 
	    	  	Globals js = new Globals();
	    	  	// The query string is added to the URL here, unlike runQuery and runProductQuery,
	    	  	// which pass params to MyUtilities separately.
	    	  	String url = js.webservice_url+"mobile.cfc?"+params;
	    	  	        
	    	  	// Creating volley request obj
	    	    StringRequest strReq = new StringRequest(Request.Method.GET,
	    	    		url, new Response.Listener<String>() {
	    	        // Volley delivers this callback on the main thread, so parseJsonCheckFriend
	    	        // may set the button text directly.
	    	        @Override
	    	        public void onResponse(String response) {

							try {
								parseJsonCheckFriend(new JSONObject(response));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							   
	    	        }
	    	    	}, new Response.ErrorListener() {
			 	        @Override
			 	        public void onErrorResponse(VolleyError error) {
			 	            // On error only a log line is written: the follow button keeps its
			 	            // layout text and isFollowing stays "".
			 	            VolleyLog.d("TAG", "Error: " + error.getMessage());
	    	    	}
			 	    });

	    	    	// Adding String request to request queue
	    	    	AppController.getInstance().addToRequestQueue(strReq);
	    	  	
	       	}
		   return rootView;
		}
	 	  
	 	public void runQuery(String iStoreID){ 		    	    
		    // Status=1 and the store ID narrow GetMyStores to this one store; only the first
		    // returned row is ever shown.
		    String params =
		    "wsdl&method=GetMyStores&Status=1&StoreID="+iStoreID;
		    
		    Globals js = new Globals();
		  	String urlstring = js.webservice_url+"mobile.cfc";
		  	Log.i("JSON URL:", urlstring+"?"+params);		    
		    
		    JSONObject j = null;
			// Download JSON data from URL
			try {
				// Any exception from the download is swallowed here and leaves j null, which takes
				// the toast branch below.
				j = new MyUtilities().getJsonHttpDataWithTask(urlstring,params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    // A failed download leaves j null. Nothing is parsed, the profile views keep their
		    // empty state, and a message says so.
		    if (j != null){
		    	 parseJsonFeed(j);
		    	 
		    	} else if (getActivity() != null) {
		    	 Toast.makeText(getActivity(), "Could not load the store. Please try again.", Toast.LENGTH_SHORT).show();
		    	}	    	
		    }
	 	
	    private List<MyStores> msgItems;
	    
	    //PARSE GENERAL PROFILE DATA STORE PROFILE
	    private void parseJsonFeed(JSONObject response) {
	 	        try {

	 	        	// The response is a table: COLUMNS lists field names, and DATA lists rows as
	 	        	// arrays in that same order. The map stores each name's index as a string,
	 	        	// e.g. COLUMNS ["USER_ID","STORE_ID"] gives columns.get("STORE_ID") = "1", so
	 	        	// every row's STORE_ID is read from position 1.
	 	        	JSONArray json_dataArray = (JSONArray) response.get("DATA");
	 	        	JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
	 	            HashMap<String, String> columns = new HashMap<String, String>();
	 	            for(int i=0;i< json_columnArray.length();i++){
            		   String value = String.valueOf(i);
            		   String name = String.valueOf(json_columnArray.getString(i));
            		   columns.put(name,value);
	 	            }

	 	            for(int i=0;i< json_dataArray.length();i++) {            		   
	 	            	MyStores item = new MyStores();
	 	            	
	 	            	// A column missing from COLUMNS yields null from columns.get, and
	 	            	// Integer.parseInt(null) throws NumberFormatException. A non-numeric cell
	 	            	// does the same. Either way the catch below ends parsing before runSetup.
	 	            	item.setUserId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
	 	            	item.setStoreId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
	 	            	item.setProductCountId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCTCOUNT")))));
 
	 	            	item.setStoreViews(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
	 	            	item.setStoreLikes(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
	 	            	item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
	 	            	item.setTagLine(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TAGLINE"))));
	 	            	item.setDescription(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));  
	 	            	item.setKeywords(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));  

	 	            	item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));  
	 	            	item.setThumbnailUrlHigh(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));   
	 	            	
	 	            	item.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));  
	 	            	item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
	 	            	
	 	            	item.setUrlLink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));  
	 	            	item.setTwitter(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TWITTER"))));  
	 	            	item.setPaypal(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PAYPAL"))));				            	
	 	            	// Rows pile up in msgItems; runSetup uses only the first one.
	 	            	msgItems.add(item);
	 	            }

	 	            // This runs once, after all rows are collected. runSetup reads only the first
	 	            // row, so it runs only when at least one row has arrived.
	 	            if (!msgItems.isEmpty()){
	 	            	runSetup();
	 	            }
	 	           
	 	          } catch (JSONException e) {
	 	            e.printStackTrace();
	 	         }catch (NullPointerException | NumberFormatException ea) {
	 	        	  ea.printStackTrace();
	 	         }
	 	        
	 	      }

	    //runSetup() after store profile query
	    public void runSetup(){
	    	// Needs msgItems non-empty and the views from onCreateView already bound;
	    	// parseJsonFeed checks the first condition before calling it.
	    	Log.i("JSON LOGG:",""+msgItems.get(0).getTitle());
			final MyStores m = msgItems.get(0);
			
 	    	// Invalidating first drops Picasso's cached copy for this exact URL (with
 	    	// "?type=large" appended), so the store image is fetched again instead of shown from
 	    	// cache.
 	    	Picasso.with(getActivity()).invalidate(m.getThumbnailUrlHigh()+"?type=large");
 	    	Picasso.with(getActivity()).load(m.getThumbnailUrlHigh()+"?type=large").into(thumbnail_store);

			 //FOLLOW / UNFOLLOW STORE
		 	store_details_follow.setOnClickListener(new View.OnClickListener() {
		 	  @Override
		 	  public void onClick(View v) {
		 		  		 		  	
		 		  	((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);	  
		 
		 		  	//TOGGLE PROCESS STATUS TO WEBSERVICE
		 		  	String params = "";
						// The new status is the opposite of the current one: isFollowing "1" sends
						// Status=0 (unfollow), anything else sends Status=1. UserID is the store
						// owner and FollowUserID the logged-in user.
						if(isFollowing.equalsIgnoreCase("1")){
			 		  		//UNFOLLOW
			 		  		params = "wsdl&method=StoreFollow&StoreID="+m.getStoreId()+"&UserID="+m.getUserId()+"&FollowUserID="+User_ID+"&Status=0";
			 		  	}else{
			 		  		//FOLLOW
							params = "wsdl&method=StoreFollow&StoreID="+m.getStoreId()+"&UserID="+m.getUserId()+"&FollowUserID="+User_ID+"&Status=1";
						}

					String urlstring = Globals.webservice_url + "mobile.cfc";
					// The toggle's reply is not read here. The next line asks MainActivity to show
					// this store's details by ID and title.
					new MyUtilities().getdataHTMLWithTask(urlstring, params);
					((MainActivity) getActivity()).callStoreDetails(""+m.getStoreId(),""+m.getTitle());

		 	    }
		 	  
		 	});
		
		 	   
		 	//ALBUM ART VIEW
		 	thumbnail_store.setOnClickListener(new View.OnClickListener() {
		 		 @Override
				 public void onClick(View v) {
		 			 

		 		 }

		 		 });
			
			// A profile-picture URL of 6 characters or fewer counts as missing, and the orange
			// circle drawable is shown instead.
			if (m.getProfilePic() != null && m.getProfilePic().length()>6){

				Picasso.with(getActivity()).invalidate(m.getProfilePic()+"?type=large");
				Picasso.with(getActivity()).load(m.getProfilePic()+"?type=large").into(profile_photo);
		 	    Log.i("PHOTOURL",""+m.getProfilePic());
		 	    	
		 	    }else{
		 	    	
		 	    	profile_photo.setImageResource(R.drawable.smallcircle_orange);		 	    	
		 	    	
		 	    }
		 		
		 	   
		 		//PROFILE VIEW BUTTON
		 		profile_photo.setOnClickListener(new View.OnClickListener()
		 		{
		 		 public void onClick(View v) {
		 		 
		 			// Opens the owner's profile with their ID, screen name and photo URL passed as
		 			// string extras.
		 			Intent i = new Intent(getActivity(), Profile.class);
			    	i.putExtra("ReceiverID", ""+m.getUserId());			    	
			    	i.putExtra("Receiver", ""+m.getScreenName());
			    	i.putExtra("ReceiverPhoto", ""+m.getProfilePic());			    	
					getActivity().startActivity(i);	
		 		       
		 		 		            
		 		 }
		 		 });
		 		
				 	//STORE HEART
					store_btn_foot_heart.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 
								 //SAVE FAVORITE TO PREFERENCES
								 Toast.makeText(getActivity(), "Favorites!", Toast.LENGTH_SHORT).show();
								 MyPreferences mys = new MyPreferences(getActivity());							
								 // Stores the store ID under the "Stores" favorites key through
								 // MyPreferences before the like is sent to the server.
								 mys.savePrefFavorites("Stores",""+m.getStoreId(),"Store");
								 
				 				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);	  
				 				
				 				 //FIRE LIKE STORE ACTION TO SERVER
				 				 String params = "wsdl&method=StoreAddLike&Like=1&UserID="+User_ID+"&StoreID="+m.getStoreId();
				  			
						    	  String urlstring = Globals.webservice_url+"mobile.cfc";
				    				
							  	 ((MainActivity) getActivity()).callGetUrl(urlstring,params);
							  	 
							  	 // The button text must stay a whole number, optionally containing
							  	 // "+", for parseInt to succeed. Example: text "12" becomes 13 and
							  	 // is shown as "13".
							  	 int X = Integer.parseInt(store_btn_foot_heart.getText().toString().replace("+", ""));
							  	 X = X+1;
							  	 store_btn_foot_heart.setText(""+X);					 
								 				 
							 }
					 });
					// The starting like count comes from the profile row, so the heart button
					// shows a count only once the profile has loaded.
					store_btn_foot_heart.setText(""+m.getStoreLikes());
					
					//SHARE VIEW PROFILE
					store_btn_foot_share.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 
								 ((MainActivity) getActivity()).share("Mobile Store:\n\n"+m.getTitle(),m.getTitle()+"\n"+m.getTagLine()+"\nhttp://shop-portal.example/store/"+m.getStoreId()+"/"+m.getTitle().replace(" ", "-")+"\n- Market Hub App. "+m.getTwitter(),""+m.getThumbnailUrlHigh());
								  
							 }
					 });
				 
			
		 	//EDIT ALL MY PROFILE TEXT 
		 	title.setText(m.getTitle());
		 	tagline.setText(m.getTagLine());
			description.setText(m.getDescription());		
	    	profile_name.setText(m.getScreenName());
	    	// Counts are shown as plain numbers with a suffix, e.g. 14 products give "14 Items".
	    	store_product_count.setText(m.getProductCountId()+" Items");
	    	store_views.setText(m.getStoreViews()+" views");
		} 
			    
		/**
		 * Runs on the AsyncTask's background thread and returns the raw table JSON, or null when
		 * the download throws IOException.
		 */
		public JSONObject runProductQuery(String str){

			String qry = "";
	 	    	 // The text "null" counts as no keyword; any other string becomes the keyword as
	 	    	 // it is.
	 	    	 if(str.equals(null) || str.equals("null")){
	 	    	 }else{
	 	    		qry = str.toString();
	 	    	 }
	 	    	 
	     	//GET STORE PRODUCTS
	    	String params =	"wsdl&method=GetMyStoreProducts&StoreID="+Store_ID+"&keyword="+Uri.encode(qry.trim())+"&limit=120";

	  	Globals js = new Globals();
	  	String urlstring = js.webservice_url+"mobile.cfc";
	  	Log.i("JSON URL:", ""+urlstring);
	  	
	    JSONObject j = null;
			
			// Download JSON data from URL
		 	try {
				j = new MyUtilities().getJsonHttpData(urlstring,params);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return j;

		 }
		
		/**
		 * Builds the adapter, which parses the products into iproductlist, then attaches the click
		 * and scroll listeners.
		 */
		public void updateProductGridData(JSONObject result){
			

		      try {
				// If the adapter constructor throws, no adapter is set, but the listeners below
				// are still attached to an empty grid.
				gridView.setAdapter(new ExploreGridAdapter(getActivity(), result));
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		      
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					((MainActivity) getActivity()).callStoreProductDetails(""+iproductlist.get(position).getProductid(),""+iproductlist.get(position).getTitle());

				}
				
	        });
	        
	        
	        //GRID VIEW SCROLL
	        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	            }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                int topRowVerticalPosition =
	                        (gridView == null || gridView.getChildCount() == 0) ?
	                                0 : gridView.getChildAt(0).getTop();

	                if (firstVisibleItem == 0 && topRowVerticalPosition == 0) {

	                } else if (totalItemCount - visibleItemCount == firstVisibleItem) {

	                }

	            }
	        });
			    
		}
		    
		//CHECK BUTTON
		private void parseJsonCheckFriend(JSONObject response) {
			try {

				// Same COLUMNS/DATA shape as the profile response, mapped from column name to
				// index in the same way.
				JSONArray json_dataArray = (JSONArray) response.get("DATA");
				JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
 	            
				HashMap<String, String> columns = new HashMap<String, String>();
				for(int i=0;i< json_columnArray.length();i++){
				   String value = String.valueOf(i);
				   String name = String.valueOf(json_columnArray.getString(i));
				   columns.put(name,value);
				}
            		   	            
				Log.i("Return SubCategories"," "+json_dataArray);
				for(int i=0;i< json_dataArray.length();i++) {
	 	            	// Each row overwrites both flags, so if several rows arrive, the last one
	 	            	// decides.
	 	            	isFollowing  = ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISFOLLOWING")));
	 	            	isFriend  = ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISFRIEND")));

	 	          
 	            }
 	           
 	          } catch (JSONException e) {
 	            e.printStackTrace();
 	         } 
			
	      //Connection Mode title - isFollowing
	  	if (isFollowing.equalsIgnoreCase("1")){
	  		store_details_follow.setText("Following");
		}else{
			store_details_follow.setText("Follow");
		}
	  	
  	 }
		    
	    
	    /**
	     * 
	     * ExploreGridAdapter - PRODUCT GRID ADAPTERS
	     *
	     */
	    class ExploreGridAdapter extends BaseAdapter{
	    	
	    	Context context;
	    	private JSONObject mData;
	    	private LayoutInflater inflater;
            
	    	private RequestQueue mQueue;
	        private ImageLoader mImageLoader;
	    	/**
	    	 * Image requests for the cells go through the shared ImageLoader from AppController.
	    	 */
	    	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	    	
	    	/**
	    	 * ViewHolder
	    	 */
	    	 public class ViewHolder {
	    		 TextView myDescription;
	    		 ImageView myImage;
	    		 ViewHolder(View v) {
	         
	         }        
	     }
	    
	    	ExploreGridAdapter(Context context,JSONObject data) throws JSONException {  
            	this.context = context;
	            mData = data;
            	// Replacing the fragment's list here means the grid's click handler always reads
            	// the list of the newest adapter.
            	iproductlist = new ArrayList<MyProducts>();	            
            	context.getResources();

           	    JSONArray json_dataArray;
           	    JSONArray json_columnArray;		

           	   JSONObject j = mData;
           		
         	   // Throws JSONException when DATA or COLUMNS is missing or not an array;
         	   // updateProductGridData catches it.
         	   json_dataArray = (JSONArray) j.get("DATA");
	 	        json_columnArray = (JSONArray) j.get("COLUMNS");
	 	        HashMap<String, String> columns = new HashMap<String, String>();
	 	        for(int i=0;i< json_columnArray.length();i++){
           		   String value = String.valueOf(i);
           		   String name = String.valueOf(json_columnArray.getString(i));
           		   columns.put(name,value);
	 	        }
           		   
	 	        for(int i=0;i< json_dataArray.length();i++) {    		   

	 	        	MyProducts item = new MyProducts();
	 	        	item.setProductid(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCT_ID")))));
	 	        	// Price is parsed as a double; the other numeric columns must hold whole
	 	        	// numbers.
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
	 	        	
	 	        	item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));  
	 	        	item.setThumbnailUrlHigh(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));  
	 	        	
	 	        	item.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
	 	        	item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
	 	        	
	 	        	// The product's link comes from the EXTERNALLINK column, not WEBSITE as in the
	 	        	// store row.
	 	        	item.setUrlLink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EXTERNALLINK")))); 
	 	        	
	 	        	iproductlist.add(item);
	 	            
	 	        }
	            		        
	        }        
	            
	            
	         public int getCount() {
	        	 
	        	  return iproductlist.size();
	        			 
	         }

	         public Object getItem(int position) {

	        	 return iproductlist.get(position);
	         }

	         public long getItemId(int position) {

	        	 // Item IDs are simply list positions.
	        	 return position;
	         }   
	         
	         @Override
	   	     public View getView(int position, View convertView, ViewGroup parent) {
	        	 
	     		final MyProducts i = iproductlist.get(position);
	    		// The inflater is fetched from the activity on first use and kept for later cells.
	    		if (inflater == null)
					inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
	    		// A recycled cell is reused as it is; a new one is inflated from grid_row only
	    		// when none is offered.
	    		if (convertView == null)
					convertView = inflater.inflate(R.layout.grid_row, null);
			
				final ImageView imageView = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				final ImageView imageViewVideo = (ImageView) convertView
						.findViewById(R.id.playButton);
				
				if (imageLoader == null) {
					imageLoader = AppController.getInstance().getImageLoader();
				}
				
	    	    imageLoader = AppController.getInstance().getImageLoader();
				
				// The product object is the tag so the callback below can tell whether this view
				// still shows the same product.
				imageView.setTag(i);
				imageLoader.get(i.getThumbnailUrl(), new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						 Log.e("TAG", "Image Load Error: " + error.getMessage());
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
			            // A recycled view now holding a different product ignores this late
			            // response, so it never shows another product's image.
			            if (imageView.getTag() != i) {
			            	return;
			            }
			            // Volley's ImageLoader first calls back at once with a null bitmap when
			            // the image isn't cached. The else branch clears the view meanwhile, and
			            // the bitmap arrives in a later call.
			            if (response.getBitmap() != null) {
			            	
			            imageView.setImageBitmap(response.getBitmap());
				        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			        	// Both branches fix the image at 200 by 200 pixels with center crop, so
			        	// cells keep one size whether or not the image has loaded.
			        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 200);
				        imageView.setLayoutParams(layoutParams);
				        
			            }else{
			            	
			            imageView.setImageBitmap(null);
				        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 200);
				        imageView.setLayoutParams(layoutParams);	
			            	
			            }
						
					}
				});

				return convertView;        
	        
	         }
	     }
	    
	    
    public void hideKeyboard(View v){
    	// Flag 0 hides the soft keyboard without special conditions, for the window that holds the
    	// given view.
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	 
    }
     
   //REFRESH FRAGMENT
	public void refreshfrag(){
		boolean doRefresh =  false;
		FragmentManager manager = getActivity().getFragmentManager();
		if (doRefresh)
		{
			Fragment frg = manager.findFragmentByTag("store_f001");
			FragmentTransaction ft = manager.beginTransaction();
			ft.detach(frg);
			ft.attach(frg);
			ft.commit();
		}
	}
	
	@Override
	public void onResume() {
	super.onResume();	
	// Set on every resume, so the store's name returns to the action bar whenever this fragment
	// comes back to the foreground.
	getActivity().getActionBar().setTitle(barTitle);
	}
	
}
