/*
 * Shows another user's profile screen, taking that user's ID, name and photo from the launching
 * intent. It then fetches follow/friend status with a Volley GET and the full profile on a
 * background AsyncTask, and fills the button, name, location, view count and images as each result
 * returns. The Follow button sends a follow or unfollow request chosen by the isFollowing flag,
 * which the status response sets, then restarts the activity with PlayAnimation set so the reload
 * skips the progress dialog. On non-tablet screens, banner and interstitial ads load unless the
 * RemoveAds preference is "true", and the interstitial is shown when leaving by the home button or
 * back. Each resume sends a screen view named after the receiver to the analytics tracker.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Activity {
	
	/**
	 * Name of the SharedPreferences file holding the login data; User_ID and RemoveAds are read
	 * from it.
	 */
	public static String logindatafile="mySharedLoginDataFile";
    /**
     * mainPhoto is the URL opened full screen when the profile image is tapped; it starts as the
     * intent's ReceiverPhoto and becomes the larger social photo URL once the profile loads, with
     * iReceiverPhoto following it so Chat receives the same URL.
     */
    String User_ID,iReceiver,iReceiverPhoto,mainPhoto;
    private Tracker mTracker;
    String inetwork,ios,myaccess;
    TextView profile_name,profile_location,profile_views;
    ImageView profile_image_icon,header_imageview;
    Button profile_btn_follow,profile_btn_chat;
    
    int ireceiverID,isenderID;
    /**
     * isFollowing holds "1" when the current user follows this profile, as reported by
     * checkFriendAndFollow; isFriend is filled from the same response.
     */
    String isFollowing,isFriend;
	SharedPreferences preferences;
	
	//Admob Code Start
	private static final String AD_UNIT_ID = Globals.AdmobBanner_Code+"";
    /**
     * Created only when ads are allowed on a non-tablet screen, so a null value means no
     * interstitial is shown on exit.
     */
    private com.google.android.gms.ads.InterstitialAd admob_interstitial;
    private AdView admobView;
    /**
     * Non-null only when the activity was relaunched by the Follow button; MyAsyncTask then skips
     * its progress dialog.
     */
    String PlayAnimation;
    //Admob Code END
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation shows a loaded interstitial first unless ads were removed, then closes
            // the screen.
            case android.R.id.home:
          	    //Admob Code Start
                if(admob_interstitial!=null && admob_interstitial.isLoaded()
                		&& !preferences.getString("RemoveAds", "").trim().equals("true"))
      		        admob_interstitial.show();
      		    //Admob Code END
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);   
            setContentView(R.layout.profile);
            
            AppController application = (AppController) getApplication();
          mTracker = application.getDefaultTracker();
          
          // Both start empty rather than null so the equalsIgnoreCase checks in the Follow handler
          // and parseJsonCheckFriend work before any response arrives.
          isFollowing="";isFriend="";
          preferences = getSharedPreferences(logindatafile,0); 
          // The default ID is used only when no User_ID has been saved in the login preferences.
          User_ID=preferences.getString("User_ID", "2944");
          
        	getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        	getActionBar().setIcon(R.drawable.icon_72);
        	getActionBar().setTitle("");
        	getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
            		 
    	    Intent getvars = getIntent(); 
            PlayAnimation = getvars.getStringExtra("PlayAnimation");
    	    // Without a ReceiverID there is no profile to load, so the screen switches to
    	    // Nointernet and returns before parseInt, which would throw on null.
    	    if(getvars.getStringExtra("ReceiverID")==null) { startActivity(new Intent(Profile.this,Nointernet.class)); finish(); return; }
    	    // ReceiverID arrives as text; a non-numeric value makes parseInt throw
    	    // NumberFormatException here.
    	    ireceiverID= Integer.parseInt(getvars.getStringExtra("ReceiverID"));
    	    iReceiver = getvars.getStringExtra("Receiver");
    	    iReceiverPhoto = getvars.getStringExtra("ReceiverPhoto");
    	    mainPhoto=iReceiverPhoto;
    	    
	        profile_name=(TextView) findViewById(R.id.profile_name);	
			profile_location=(TextView) findViewById(R.id.profile_location);
			profile_views=(TextView) findViewById(R.id.profile_views);
			
		    header_imageview=(ImageView) findViewById(R.id.header_imageview);
		    profile_image_icon=(ImageView) findViewById(R.id.profile_image);
		    
		    profile_btn_follow=(Button) findViewById(R.id.profile_btn_follow);
		    profile_btn_chat=(Button) findViewById(R.id.profile_btn_chat);
		    
		    profile_btn_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends the receiver's current values, which are the loaded profile's name and
					// photo if MyAsyncTask has finished, otherwise the intent's; string
					// concatenation turns a null field into the text "null".
					Intent i0=new Intent(Profile.this.getApplicationContext(),Chat.class).putExtra("ReceiverID", ""+ireceiverID)
							.putExtra("Receiver", ""+iReceiver)
							.putExtra("ReceiverPhoto", ""+iReceiverPhoto);
					
					startActivity(i0);
				}
			});
		    
		    profile_image_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i0=new Intent(Profile.this.getApplicationContext(),ImageFullScreen.class).putExtra("photo", ""+mainPhoto);
					startActivity(i0);
					
				}
			});	
		    
		    //Admob Code Start
			if (!isTablet(this)){
		      // Ads are placed only when isTablet is false; the medium rectangle banner is added
		      // into the bannerSquareAdmob layout.
		      admobView = new AdView(this);
		      admobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		      admobView.setAdUnitId(AD_UNIT_ID);
		
				LinearLayout R_layout = (LinearLayout) findViewById(R.id.bannerSquareAdmob);
				R_layout.addView(admobView);
				
					AdRequest adRequest = null;
						// Test mode builds the request with registered test devices; otherwise a
						// plain request is built.
						if(Globals.AdmobBannerTestMode)
							adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("E309C7AEA752DED1717242FD03544F58").build();
						else
							 adRequest = new AdRequest.Builder().build();
					
					// The banner view is added in every non-tablet case, but it is only requested,
					// and the interstitial only created, when RemoveAds is not "true"; one
					// adRequest serves both.
					if(preferences.getString("RemoveAds", "")!=null && !preferences.getString("RemoveAds", "").trim().equals("true")){
						admobView.loadAd(adRequest);
				      
						admob_interstitial = new InterstitialAd(getBaseContext());
				        admob_interstitial.setAdUnitId(Globals.AdmobBannerInterstitial_Code);
				        admob_interstitial.loadAd(adRequest);
					}
			}
		    //Admob Code END
			
		    //Internet Check			
			MyUtilities myUtil=new MyUtilities();					
				// With no network, Nointernet is opened while this activity stays open, and
				// neither the status nor the profile request is sent.
				if (!myUtil.isNetworkAvailable(this)) {
					startActivity(new Intent(Profile.this,Nointernet.class));
				} else{
					String iparams="";	
				    // For example, User_ID "10" and ireceiverID 42 give
				    // "wsdl&method=checkFriendAndFollow&UserID=10&FUserID=42", appended after
				    // "mobile.cfc?".
				    iparams="wsdl&method=checkFriendAndFollow&UserID="+User_ID+"&FUserID="+ireceiverID;
					String urlstring =new Globals().webservice_url+"mobile.cfc?"+iparams;
						
					StringRequest strReq = new StringRequest(Request.Method.GET,
					urlstring, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
									// A parse failure is only logged, so the follow button keeps
									// its layout text.
									JSONObject jsonObj = new JSONObject(response);
									parseJsonCheckFriend(jsonObj);
							} catch (JSONException e) {
									e.printStackTrace();
							}					
						}
					}, new Response.ErrorListener() {
							
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; isFollowing then stays empty and a
						// Follow click sends Status=1.
						VolleyLog.d("TAG", "Error: " + error.getMessage());
					}
				});
			 
				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(strReq);
					
				// Runs alongside the status request; the two results update different views, so
				// they may finish in either order.
				MyAsyncTask task = new MyAsyncTask(this);
				task.execute(new String[] { ""+ireceiverID});
			}
				
			profile_btn_follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500);
					String urlstring="",iparams="";
					// A value of "1" sends Status=0 to unfollow, anything else Status=1 to follow;
					// before the status response arrives isFollowing is "", so a click follows.
					if(isFollowing.equalsIgnoreCase("1"))
						iparams="wsdl&method=UserFollow&UserID="+User_ID+"&FollowUserID="+ireceiverID+"&Status=0";
					else	
						iparams="wsdl&method=UserFollow&UserID="+User_ID+"&FollowUserID="+ireceiverID+"&Status=1";
					// Unlike the status check, the parameters are not appended here but passed
					// separately to SendUrlDataAsyncTask.
					urlstring =new Globals().webservice_url+"mobile.cfc";					
						
					Log.i("THEURLS", ""+iparams);
	                  SendUrlDataAsyncTask task=new SendUrlDataAsyncTask(Profile.this) {
	                	  @Override
	                	  protected void onPostExecute(String result) {
				      
        			// Reopens this same intent with PlayAnimation "1" so the reload fetches the
        			// updated follow state from the server; the no-animation flag keeps the
        			// restart from showing a transition.
        			Intent y = getIntent();
        			y.putExtra("PlayAnimation","1");
        			finish();
        			
        			startActivity(y.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	                	  }
	                  };
				      // Parameters are URL then query parameters, matching the order
				      // SendUrlDataAsyncTask reads them.
				      try { task.execute(new String[] { urlstring, iparams }); } catch (Exception e) { e.printStackTrace(); }
				}
			});
				
        }//END ONCREATE
        
    	/**
    	 * Runs on MyAsyncTask's background thread: calls getUserProfile for the given user ID and
    	 * turns each DATA row into a map of named fields. Returns null when the HTTP call throws,
    	 * returns nothing, or the JSON cannot be read.
    	 */
    	public List<Map>  getListingDetailsData(String params) {
    	      String iparams="";
    	      JSONObject j = null;
    	      List<Map> list;	    	     
    	      
    		  iparams="wsdl&method=getUserProfile&UserID="+params;
    		  String urlstring =new Globals().webservice_url+"mobile.cfc";					
    			try 
    			{
    		            j=new MyUtilities().getJsonHttpData(urlstring,iparams);
    		          
    		      } catch (ClientProtocolException e) {
    		      	e.printStackTrace();
    		      } catch (IOException e) {
    		      	e.printStackTrace();
    		      }					
    			
    		        try {		            	 
    	            	if (j == null) return null;
    	            	// The response lists column names in COLUMNS and rows in DATA, each row an
    	            	// array in the same column order.
    	            	JSONArray json_dataArray = (JSONArray) j.get("DATA");
    	            	JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");	 
    	            	HashMap<String,String> columns = new HashMap<String,String>();
    	            	// Builds a name-to-index lookup; for example COLUMNS
    	            	// ["ID","USER_ID","FIRSTNAME"] maps FIRSTNAME to "2", stored as text and
    	            	// turned back into an int with parseInt below.
    	            	for (int i = 0; i < json_columnArray.length(); i++) {
    	        	                        String index = ""+i;
    	        	                        String column = "" + json_columnArray.getString(i);
    	        	                       columns.put(column, index);
    	            	}
    	            	   	            	   
    	            	 // An empty DATA opens Nointernet but still returns an empty list, which
    	            	 // MyAsyncTask treats like null.
    	            	 if(json_dataArray.length()<=0) {
    	            		 startActivity(new Intent(getApplicationContext(), Nointernet.class));         		
    	            	 }
    	            	                        
    	                    list = new ArrayList<Map>();
    	                    Map temp = new HashMap();
    	                    for(int i1=0;i1<json_dataArray.length();i1++){
    	                    	  Map map1 = new HashMap();
    		                       // ID is read from column 0 directly; every other field goes
    		                       // through the lookup, so a name absent from COLUMNS makes
    		                       // parseInt(null) throw NumberFormatException, which the
    		                       // JSONException handler does not catch.
    		                       map1.put("ID", json_dataArray.getJSONArray(i1).getString(0));
    		                       map1.put("User_ID",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("USER_ID"))));
    		                       map1.put("FirstName",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("FIRSTNAME"))));
    		                       map1.put("LastName",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("LASTNAME"))));
    		                       map1.put("CompanyName",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("COMPANYNAME"))));
    		                       map1.put("Address",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("ADDRESS"))));
    		                       map1.put("Address2",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("ADDRESS2"))));
    		                       map1.put("City",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("CITY"))));
    		                       map1.put("State",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("STATE"))));
    		                       map1.put("Zip",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("ZIP"))));
    		                       map1.put("Phone",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("PHONE"))));
    		                       map1.put("Email",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("EMAIL"))));		                       
    		                       // The count gets a " Views" suffix, for example "15" becomes
    		                       // "15 Views", and is shown as is.
    		                       map1.put("Views",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("VIEWS")))+" Views");
    		                       map1.put("SocialPhoto",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));		                       
    		                       map1.put("Pictures",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("PICTURE1"))));
    		                       map1.put("Twitter",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("TWITTER"))));
    		                       map1.put("Facebook",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("FACEBOOK"))));
    		                       map1.put("Googleplus",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("GOOGLEPLUS"))));	
    		                       map1.put("Country",""+json_dataArray.getJSONArray(i1).getString(Integer.parseInt(columns.get("COUNTRY"))));	    		                                		                      
    		                        list.add(map1);
    	                    }
    	
    	                    return list;
    	                } catch (JSONException e) {
    	                    e.printStackTrace();
    	                }
    	    	
    	          return null;
    	    }
        
        /**
         * Reads the same COLUMNS and DATA layout as getListingDetailsData; with several rows the
         * last row's flags win.
         */
        private void parseJsonCheckFriend(JSONObject response) {
        	
       	 try {
            	JSONObject j = response;
            	JSONArray json_dataArray = (JSONArray) j.get("DATA");
            	JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");	            	
            	HashMap<String,String> columns = new HashMap<String,String>();
            	for (int i = 0; i < json_columnArray.length(); i++) {
        	                        String index = ""+i;
        	                        String column = "" + json_columnArray.getString(i);
        	                       columns.put(column, index);
            	}
            	Log.i("Return SubCategories", " "+json_dataArray);
            	
                for (int i = 0; i < json_dataArray.length(); i++)
                {
                	isFollowing =""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISFOLLOWING")));   
                	isFriend =""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISFRIEND")));   
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
       	 
       	// Runs even after a parse error, so the button reads "Follow" unless isFollowing was set
       	// to "1".
       	if(isFollowing.equalsIgnoreCase("1"))
       		profile_btn_follow.setText("Following");
       	else 
       		profile_btn_follow.setText("Follow");
        	
       }       
        
		  /**
		   * Loads the profile off the main thread and fills the views from the first returned row
		   * only.
		   */
		  public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>> {
		      private ProgressDialog dialog;
		      public MyAsyncTask(Profile context) {
		
		       // The dialog is created with the activity but shown in onPreExecute only on a first
		       // launch.
		       dialog = new ProgressDialog(context);
		       dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		      }
		
		      @Override
		      protected List<Map> doInBackground(String... params) {
		       return getListingDetailsData(params[0]);
		      }

		      @Override
		      protected void onPostExecute(List<Map> idata) {
		        // On a null or empty result the dialog is closed and the views keep their layout
		        // contents.
		        if(idata==null || idata.size()==0){
		        	if(dialog.isShowing()) dialog.dismiss();
		        	return;
		        }
		        Log.i("MMMMMMMMMM:"," 0000000000|"+idata.size());
				
		        profile_name.setText(idata.get(0).get("FirstName")+" "+idata.get(0).get("LastName"));
		        getActionBar().setTitle(idata.get(0).get("FirstName")+" "+idata.get(0).get("LastName"));		        
		        // iReceiver takes the server name so later Chat launches and the next analytics
		        // screen name use it.
		        iReceiver=idata.get(0).get("FirstName")+" "+idata.get(0).get("LastName");
		        
		        // State is measured after removing "null", so State "null" counts as length 0 and
		        // Country is tried instead; City "springfield" and State "IL" give "Springfield,
		        // IL". If neither fits, the location text is left unchanged.
		        if(idata.get(0).get("State").toString().replace("null","").length()>=2)
		        	profile_location.setText(initCap(""+idata.get(0).get("City"))+", "+idata.get(0).get("State"));
		        else if(idata.get(0).get("Country").toString().length()>=2)
		        	profile_location.setText(initCap(""+idata.get(0).get("City"))+", "+idata.get(0).get("Country"));
		        
		        // Hides the location whenever City is shorter than two characters or literally
		        // "null", regardless of the text set above.
		        if(idata.get(0).get("City").toString().length()<2 || idata.get(0).get("City").toString().equalsIgnoreCase("null"))
		        	profile_location.setVisibility(View.GONE);
		        
		        profile_views.setText(""+idata.get(0).get("Views"));
		        
		        if(!idata.get(0).get("Pictures").equals(null)){
		        	
		        }

		        // The size parameter is chosen by the URL text: "facebook" URLs get ?type=large
		        // for header and icon, "google" URLs get ?sz=300 for the header and ?sz=150 for
		        // the rounded icon, and all others ?size=300 and ?size=150.
		        if(!idata.get(0).get("SocialPhoto").equals("")){
		        	if((""+idata.get(0).get("SocialPhoto")).contains("facebook")){
			        	//header_imageview
			        	new DownloadImageTask(header_imageview).execute(idata.get(0).get("SocialPhoto")+"?type=large"+("").split(",")[0]);				        		        		        
						Picasso.with(getApplicationContext())
						.load(idata.get(0).get("SocialPhoto")+"?type=large")
						.into(profile_image_icon);
						// mainPhoto takes the larger header URL so the full-screen view and Chat
						// get the bigger image.
						mainPhoto=idata.get(0).get("SocialPhoto")+"?type=large";
						iReceiverPhoto= mainPhoto;
		        	}
			        else if((""+idata.get(0).get("SocialPhoto")).contains("google")){
			        	//header_imageview
			        	new DownloadImageTask(header_imageview).execute(idata.get(0).get("SocialPhoto")+"?sz=300"+("").split(",")[0]);				        		        		        
			        	//THE IMAGE ROUNDER
						Picasso.with(getApplicationContext())
						.load(idata.get(0).get("SocialPhoto")+"?sz=150")
						.transform(new RoundedTransformation(12, 0))
						.fit()
						.into(profile_image_icon);	
						mainPhoto=idata.get(0).get("SocialPhoto")+"?sz=300";
						iReceiverPhoto= mainPhoto;
			        }else {
			        	
			        	//header_imageview
			        	new DownloadImageTask(header_imageview).execute(idata.get(0).get("SocialPhoto")+"?size=300"+("").split(",")[0]);				        		        		        
			        	//THE IMAGE ROUNDER
						Picasso.with(getApplicationContext())
						.load(idata.get(0).get("SocialPhoto")+"?size=150")
						.transform(new RoundedTransformation(12, 0))
						.fit()
						.into(profile_image_icon);	
						mainPhoto=idata.get(0).get("SocialPhoto")+"?size=300";
						iReceiverPhoto= mainPhoto;
			        }
		        }
		        
		        // Closes the dialog after the views are filled; it is only showing if onPreExecute
		        // displayed it.
		        if(dialog.isShowing()){
		         dialog.dismiss();
		        }
		       }
		
		 
		      protected void onPreExecute() {
		       super.onPreExecute();
			      // PlayAnimation is set only on the relaunch after a follow change, so the reload
			      // happens without a spinner.
			      if(PlayAnimation==null) dialog.show();
		      }
		 
		      protected void onProgressUpdate(Integer... values) {
		       super.onProgressUpdate(values);
		      }
		 
		     }
        
        /**
         * Capitalises the first letter of each space-separated word and keeps the rest unchanged.
         * For example "new  york" splits into "new", "" and "york"; the empty piece is skipped,
         * giving "New York " which trim turns into "New York". Null or empty input returns "".
         */
        public static String initCap(String source) {
            String result = "";

            if( source != null && source.length() > 0 ) {
            	String[] splitString = source.split(" ");
                for (String target : splitString) {
                    if (target.length() == 0) continue;
                    result += Character.toUpperCase(target.charAt(0))
                              + target.substring(1) + " ";
                }
            }

            return ("" + result).trim();
        }
        
        
    	public boolean isTablet(Context context) {
    	    // The value 4 matches Configuration.SCREENLAYOUT_SIZE_XLARGE; together with the large
    	    // check, any large or extra-large screen counts as a tablet.
    	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
    	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    	    return (xlarge || large);
    	}
    	@Override
        protected void onResume() {
            super.onResume();
            Log.i("TAG", "Track screen NoInternet: ");
            // The screen name is the receiver's name, from the intent or from the loaded profile
            // once MyAsyncTask has set it.
            mTracker.setScreenName(""+iReceiver);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());    
            
        }
    	/**
    	 * Back shows a loaded interstitial unless ads were removed, then runs normal back
    	 * handling.
    	 */
    	@Override
        public void onBackPressed() {
    		  //Admob Code Start
          	if(admob_interstitial!=null && admob_interstitial.isLoaded()
          			&& !preferences.getString("RemoveAds", "").trim().equals("true"))
		        admob_interstitial.show();
		    //Admob Code END
    		super.onBackPressed();
         }
    	//THE DOWNLOADIMAGE CLASS
    			private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    		        ImageView bmImage;
    		        
    		        public DownloadImageTask(ImageView bmImage) {
    		            this.bmImage = bmImage;	            
    		        }

    		        /**
    		         * Opens the URL stream and decodes it into a bitmap; any failure is logged and
    		         * null is returned, which onPostExecute passes to setImageBitmap, leaving the
    		         * view without an image.
    		         */
    		        protected Bitmap doInBackground(String... urls) {
    		        	  String urldisplay = urls[0];
    		        	  Bitmap mIcon11 = null;
    		        	  try {
    		        	    InputStream in = new URL(urldisplay).openStream();
    		        	    // The finally block closes the stream even when decoding throws.
    		        	    try { mIcon11 = BitmapFactory.decodeStream(in); } finally { in.close(); }
    		        	  } catch (Exception e) {
    		        	   Log.e("Error", e.getMessage());
    		        	    e.printStackTrace();  
    		        	  }
    		        	  return mIcon11;
    		    	  }

    		        protected void onPostExecute(Bitmap result) {
    		           bmImage.setImageBitmap(result);
    		        }
    		    } 
    	/**
    	 * Sends one request in the background, reading the URL from params[0] and the query
    	 * parameters from params[1]. It always returns "", so an onPostExecute override runs
    	 * whether or not the request succeeded; the constructor ignores its argument.
    	 */
    	public class SendUrlDataAsyncTask extends AsyncTask<String, Integer, String> {    		
			public SendUrlDataAsyncTask(Profile context) { }
			@Override
			protected String doInBackground(String... params) {			
				String urlstring=params[0];
				String iparams=params[1];				          	
			    try {
				                  MyUtilities mUtil=new MyUtilities();
						          mUtil.getUrlHttpData(urlstring,iparams);					
				} catch (ClientProtocolException e) {
				              	e.printStackTrace();
				      } catch (IOException e) {
				              	e.printStackTrace();
				     }	    
			return "";
			}
    	}

}//END
