/*
 * Shows the details of one business listing and lets the user call it, navigate to it, open its
 * website, share it, save it as a favorite, rate it or add it to the address book. onCreateView
 * sets up the action bar and an ad banner and, only when a network is available, finds the views,
 * registers this fragment as their click listener and starts MyAsyncTask. The task runs
 * getListingDetailsData on a background thread, which turns a JSON table of COLUMNS and DATA into
 * one map per row. onPostExecute fills the views from the first row and stores the i-prefixed
 * strings that onClick later hands to call, navigate, browse and share, so those buttons act on
 * loaded data only after the task has finished.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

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

/**
 * Every button wired in onCreateView reports to onClick here, and nested dialogs add their own
 * anonymous listeners; onInit from the speech interface has an empty body.
 */
public class BusinessDetailsFragment extends Fragment implements OnClickListener, TextToSpeech.OnInitListener {

	View rootView;
	
	public TextToSpeech tts;	

	static {
		new Globals();
	}

    //Banner
	private static final String AD_UNIT_ID = "" + Globals.AdmobBanner_Code;
	private AdView admobView;
	
	MyUtilities ultilities;

	/**
	 * Name of the private SharedPreferences file from which User_ID, RemoveAds and locale are
	 * read.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String User_ID;
	String barTitle;

	/**
	 * id is the business id sent to the server and used as the favorites key; tabname, set to
	 * "Businesses" in onCreateView, selects both the request parameters and the row parsing in
	 * getListingDetailsData.
	 */
	String id;
	String cid;
	String cname;
	String tabname;
	
	int rowPostion;
	int adRowNumber;
	
	TextView businessName;
	TextView businessAddress;
	TextView businessCityStateZip;
	TextView companyDetails;
	TextView companyHours;
	
	ImageView businessPicture;
	
	RelativeLayout home_bg;
	
	Button buttonPhone;
	Button buttonDirections;
	Button buttonWebsite;
	ImageButton addtofavorites;
	ImageButton addtosocial;
	Button businessalertsButton;
	
	RatingBar businessRatingBar;
	
	String businessCity;
	String businessState;
	String businessZip;
	String mPhoneNumber;
	
	/**
	 * idata holds the rows delivered to MyAsyncTask.onPostExecute; only row 0 is ever displayed.
	 */
	List<Map> data;
	List<Map> idata;
	List<Map> jdata;
	
	String myaccess;
	
	/**
	 * These i-prefixed values stay null until MyAsyncTask.onPostExecute fills them from the loaded
	 * row; onClick and the dialogs read them.
	 */
	String iaddtosocialtitle;
	String iaddtosocialmessage;
	String ibuttonPhone;
	String ibuttonDirections;
	String ibuttonWebsite;
	String iaddtofavorites;
	String ibusinessName;
	/**
	 * bellbutton is released before each new create and again in onDestroy, so at most one player
	 * for it is held at a time.
	 */
	MediaPlayer bellbutton;
	MediaPlayer searchingsound;
	MediaPlayer load_in;	

	public BusinessDetailsFragment(){}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// The home item is consumed by returning true without any navigation here; every other
		// item goes to the superclass.
		boolean fragmentTransaction = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
		    	fragmentTransaction = true;
		        break;
			default:
				fragmentTransaction = super.onOptionsItemSelected(item);
		        break;
		}			
		return fragmentTransaction;
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Needed so this fragment receives onOptionsItemSelected calls, including the home-as-up
		// item enabled below.
		setHasOptionsMenu(true);
		
		rootView = inflater.inflate(R.layout.fragment_business_details, container, false);
		
		barTitle = "Business Details";				
		
		getActivity().getActionBar().setTitle(barTitle);
		getActivity().getActionBar().setIcon(R.drawable.icon_72);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);		

		preferences = getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "0");	
		
        admobView = new AdView(getActivity());
        admobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        admobView.setAdUnitId(AD_UNIT_ID);
        LinearLayout R_layout = (LinearLayout)rootView.findViewById(R.id.bannerSquareAdmob);
        R_layout.addView(admobView);
   
		AdRequest adRequest;
		
		// Test mode builds the request with registered test devices; otherwise a plain request is
		// used.
		if ( Globals.AdmobBannerTestMode == true ) {
			adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("E309C7AEA752DED1717242FD03544F58")
			.build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}
		
		// Ads are skipped only when RemoveAds, trimmed, is exactly "true"; a missing key yields ""
		// and the ad loads.
		if ( preferences.getString("RemoveAds", "") != null && preferences.getString("RemoveAds", "").toString().trim().equals("true") ) {}
		else {
			admobView.loadAd(adRequest);
		}		
	
		// This local shadows the ultilities field; the field is assigned only inside
		// getListingDetailsData, and the rating dialog uses that field.
		MyUtilities ultilities = new MyUtilities();
	    boolean isLoggedIn = ultilities.isNetworkAvailable(getActivity());
		// The flag holds network availability despite its name; with no network the Nointernet
		// screen opens and the inflated view is returned with no listeners and no load.
		if(!isLoggedIn){
			startActivity(new Intent(getActivity(), Nointernet.class)); // Display no internet connection available
		}else{	
			TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// The device's own number may be null or empty; it is sent as callerid when a rating
			// is posted.
			mPhoneNumber = tMgr.getLine1Number();

			tabname = "Businesses";

			cid = getArguments().getString("cid");
			// A missing "id" argument becomes the text "null", since "" + null is "null"; only an
			// empty string is mapped to "0".
			if( ("" + getArguments().getString("id")).equals("") ){
				id = "0";
			}else{
				id = "" + getArguments().getString("id");
			}
			
	        businessRatingBar = (RatingBar) rootView.findViewById(R.id.businessRatingBar);	
	        
			businessName = (TextView) rootView.findViewById(R.id.businessName);
			businessAddress = (TextView) rootView.findViewById(R.id.businessAddress);
			businessCityStateZip = (TextView) rootView.findViewById(R.id.businessCityStateZip);
			companyDetails = (TextView) rootView.findViewById(R.id.companyDetails);
			companyHours = (TextView) rootView.findViewById(R.id.companyHours);
			
			buttonPhone = (Button) rootView.findViewById(R.id.buttonPhone);
			buttonDirections = (Button) rootView.findViewById(R.id.buttonDirections);
			buttonWebsite = (Button) rootView.findViewById(R.id.buttonWebsite);		

			businessPicture = (ImageView) rootView.findViewById(R.id.businessPicture);	
			
			addtofavorites = (ImageButton) rootView.findViewById(R.id.addtofavorites);
			addtosocial = (ImageButton) rootView.findViewById(R.id.addtosocial);
			
	        buttonPhone = (Button) rootView.findViewById(R.id.buttonPhone);
	        buttonDirections = (Button) rootView.findViewById(R.id.buttonDirections);
	        buttonWebsite = (Button) rootView.findViewById(R.id.buttonWebsite);
			addtofavorites = (ImageButton) rootView.findViewById(R.id.addtofavorites);
			addtosocial = (ImageButton) rootView.findViewById(R.id.addtosocial);
	        
	        //Set the buttons listeners
	        buttonPhone.setOnClickListener(this);
	        buttonDirections.setOnClickListener(this);
	        buttonWebsite.setOnClickListener(this);	        
			addtofavorites.setOnClickListener(this);
			addtosocial.setOnClickListener(this);

			// If the host activity is not a MainActivity the cast throws and the catch below
			// swallows it, so no data is loaded.
			try {
	    		new MyAsyncTask((MainActivity)getActivity()).execute("");
	   		} catch (NullPointerException c) {
	   			c.getStackTrace();
	   		} catch (Exception c) {
	   			c.getStackTrace();	    		
	   		}

		}		
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Each action passes the strings set by onPostExecute; before the load finishes they are
		// still null.
		switch (v.getId()) {
			case R.id.buttonPhone:
				call(ibuttonPhone);
				break;
			case R.id.buttonDirections:
				navigate(ibuttonDirections);
				break;
			case R.id.buttonWebsite:
				browse(ibuttonWebsite);
				break;
			case R.id.addtofavorites:
				MyUtilities ultilities = new MyUtilities();
			    // The flag here is the login check; guests are sent to the Login screen instead of
			    // the options dialog.
			    boolean isLoggedIn = ultilities.isLoggedIn(getActivity());
				if(isLoggedIn){
					openFavoritesDialog();
				}else{
					startActivity(new Intent(getActivity(), Login.class)); // Display login form if not logged in
				}
				break;
			case R.id.addtosocial:
				share(iaddtosocialtitle, iaddtosocialmessage);
				break;	
			default:
				break;
		}
		
	}

	/**
	 * Options dialog whose first two buttons each open a further dialog and then dismiss this one.
	 */
	private void openFavoritesDialog() {
		final Dialog fdialog = new Dialog(getActivity());
		fdialog.setContentView(R.layout.dialog_favorites);
		fdialog.setTitle("Options:");
		fdialog.setCancelable(true);
		
	    final TextView view = (TextView)fdialog.findViewById(R.id.lblMessage);
		
		Button btn_dialog_addtofavorites = (Button)fdialog.findViewById(R.id.btn_dialog_addtofavorites);
		Button btn_dialog_ratelisting = (Button)fdialog.findViewById(R.id.btn_dialog_ratelisting);
		Button btn_dialog_addtoaddressbook = (Button)fdialog.findViewById(R.id.btn_dialog_addtoaddressbook);
				
		btn_dialog_addtofavorites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				adddeleteFavoritesDialog();
				fdialog.dismiss();
			}
		});

			btn_dialog_ratelisting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					openRateListingDialog();
					fdialog.dismiss();
				}
			});

				btn_dialog_addtoaddressbook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
					    // Opens the contacts insert screen prefilled with the business name and
					    // phone; before loading both would read "null".
					    Intent intent = new Intent(Intent.ACTION_INSERT);
					    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					    intent.putExtra(ContactsContract.Intents.Insert.NAME, "" + ibusinessName);
					    intent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + ibuttonPhone);
					    startActivity(intent);
						((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					}
				});
			
				Button btnClose = (Button)fdialog.findViewById(R.id.btnClose);
				btnClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						fdialog.dismiss();
					}
				});
			
				fdialog.show();
				// Stretches the dialog window to full width with height fitted to its content.
				fdialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
	 
	private void adddeleteFavoritesDialog() {
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_adddeletefavorites);
			dialog.setTitle("Add/delete Favorites:");
			dialog.setCancelable(true);
			
			ImageButton btnaddtofavorites = (ImageButton)dialog.findViewById(R.id.btnaddtofavorites);
			ImageButton btndeletefromfavorites = (ImageButton)dialog.findViewById(R.id.btndeletefromfavorites);
			
		    final TextView lblmessage = (TextView)dialog.findViewById(R.id.lblmessage);
			
			btnaddtofavorites.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					MyPreferences prefs = new MyPreferences(getActivity());
					// Saves this listing under "Favorites", keyed by id and tabname through
					// MyPreferences; the delete button below uses the same key pair.
					prefs.savePrefFavorites("Favorites", "" + id, tabname);
					lblmessage.setText("Listing added to your favorites!");
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				}
			});
			
			btndeletefromfavorites.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					MyPreferences prefs = new MyPreferences(getActivity());
					prefs.deletePrefFavorites("Favorites", "" + id, tabname);
					lblmessage.setText("Listing deleted from your favorites!");
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				}
			});
			
			Button btnClose = (Button)dialog.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			dialog.show();
			dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

	
	private void openRateListingDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_ratelisting);
		dialog.setTitle("Rate this listing:");
		dialog.setCancelable(true);
		
		final RatingBar dialog_ratingBar = (RatingBar)dialog.findViewById(R.id.dialog_ratingBar);
		final TextView lblmessage = (TextView)dialog.findViewById(R.id.lblmessage);
		final EditText txtcomment = (EditText)dialog.findViewById(R.id.txtcomment);		
		Button btnsendrating = (Button)dialog.findViewById(R.id.btnsendrating);
		
		btnsendrating.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
					// Posts the rating with the comment and locale URI-encoded; id, tabname and
					// callerid go in as they are.
					String urlstring = "https://www.listings.example/cfc/android_rating.cfm";		
					String params = "";
					
					// getRating returns a float, so e.g. three and a half stars is sent as "3.5".
					String idialog_ratingBar  = String.valueOf(dialog_ratingBar.getRating());
					String itxtcomment = String.valueOf(txtcomment.getText());
					
					params = "ID=" + id + "&TabName=" + tabname + "&callerid=" + mPhoneNumber + "&Rating=" + idialog_ratingBar + "&Comment=" + Uri.encode(itxtcomment) + "&locale=" + Uri.encode(preferences.getString("locale","us").trim());
				    
					// An empty comment plays the bell sound and sends nothing; a comment made only
					// of spaces is not empty and is sent.
					if ( itxtcomment.equals("") ) {
					    if ( bellbutton != null ) { bellbutton.release(); }
					    bellbutton = MediaPlayer.create(getActivity(), R.raw.bellbutton);
					    bellbutton.start();				    
						lblmessage.setText("Please enter a comment.");
					} else {
						((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
						// The server's reply text is shown as it comes back in the dialog label.
						String postresults = ultilities.postdataHTMLWithTask(urlstring, params);			
						lblmessage.setText(postresults);					
					}		
			}
		});
		
		Button btnClose = (Button)dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}	

    /**
     * Shows a spinner in onPreExecute, loads the listing in doInBackground and fills the views in
     * onPostExecute on the UI thread.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>>{
        private ProgressDialog dialog;

        public MyAsyncTask(Activity context) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        @Override
        protected List<Map> doInBackground(String... params) {
        	return getListingDetailsData(id);
        }
        @Override
        protected void onPostExecute(final List<Map> result){
        	// A null or empty result only closes the spinner, leaving the layout's default texts
        	// in place.
        	if ( result != null && result.size() > 0 ) {
        		
	        	idata = result;
	        	
	        	businessName.setText("" + idata.get(0).get("BusinessName"));
	        	businessAddress.setText(idata.get(0).get("Address") + " " + idata.get(0).get("Address2"));
	        	businessCityStateZip.setText(idata.get(0).get("City") + ", " + idata.get(0).get("State") + " " + idata.get(0).get("Zip"));
	        	companyDetails.setText("" + idata.get(0).get("Description"));
	        	companyHours.setText("" + idata.get(0).get("Hours"));
	        	// Hours shorter than five characters after trimming blank the Hours heading; a
	        	// JSON null arrives as the text "null" (four characters) and hides it.
	        	if ( ("" + idata.get(0).get("Hours")).toString().trim().length() < 5 ) { 
	        		((TextView)rootView.findViewById(R.id.companyHoursTitle)).setText("");
	        	}
				// An empty phone shows and stores a placeholder of zeros, which call later turns
				// into the digits 0000000000.
				if ( (idata.get(0).get("Phone").toString().trim()).equalsIgnoreCase("") ) { 
					buttonPhone.setText("000-000-0000");
        	     	ibuttonPhone = "000-000-0000";
				} else {
					// The button text drops "1-" from the formatted number, while ibuttonPhone
					// keeps the full formatted value for dialing and the address book.
					buttonPhone.setText( (""+PhoneNumberUtils.formatNumber("" + idata.get(0).get("Phone"))).replace("1-","") );
					ibuttonPhone = PhoneNumberUtils.formatNumber("" + idata.get(0).get("Phone"));
				}
	        	// Rating text must parse as a number; e.g. "3.5" shows three and a half stars.
	        	businessRatingBar.setRating((float)Double.parseDouble("" + idata.get(0).get("Rating")));
	        	
	        	ibusinessName = "" + idata.get(0).get("BusinessName");
	        	// The one-line address built here becomes the navigation query in navigate.
	        	ibuttonDirections = idata.get(0).get("Address") + " " + idata.get(0).get("Address2") + " " + idata.get(0).get("City") + ", " + idata.get(0).get("State") + " " + idata.get(0).get("Zip");
	        	ibuttonWebsite = "" + idata.get(0).get("Website");
	        	iaddtosocialtitle = "" + idata.get(0).get("BusinessName");
	        	iaddtosocialmessage = idata.get(0).get("BusinessName") + "\n" + idata.get(0).get("Address") + " " + idata.get(0).get("Address2") + "\n" + idata.get(0).get("City") + ", " + idata.get(0).get("State") + " " + idata.get(0).get("Zip") + "\n" + idata.get(0).get("Website");

	    	    if (idata.get(0).get("Pictures").equals(null)){
	    	     //Do nothing
	    	    }else{
	    	     // Show the first of the comma-separated pictures
	    	   	 new DownloadImageTask(businessPicture).execute(("" + idata.get(0).get("Pictures")).split(",")[0]);
	    	    }
	    	    
	    	    businessPicture.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    			}
	    		});   	    
	    	    // The spinner is closed on both the success and the empty branch.
	    	    if ( dialog.isShowing() ) { dialog.dismiss(); }	    	    
        	} else if ( dialog.isShowing() ) { dialog.dismiss(); }
        }
        @Override
        protected void onPreExecute() {          
            super.onPreExecute();
            dialog.show();
        }
        @Override
        protected void onProgressUpdate(Integer... values) {            
            super.onProgressUpdate(values);
        }
        
    }
    
	/**
	 * Runs on the background thread; returns null when the HTTP call yields no JSON or parsing
	 * throws a JSONException, otherwise one map per DATA row.
	 */
	public List<Map> getListingDetailsData(String id){
	 String params = null;
	 
	 JSONObject j = null;
	 
    if (tabname.equals("Businesses")) {
    	// Request parameters are built only for the Businesses tab; for any other tab params stays
    	// null.
    	params = "wsdl&method=getBusiness&BusinessID="+ id;
    }

	String urlstring = "http://www.listings.example:80/cfc/android.cfc";

	Log.i("B URL", tabname + urlstring + "?" + params);

		    List<Map> arraylist = null;		  
		    
		    try {
		    	
		    	JSONArray json_dataArray;;
		    	JSONArray json_columnArray;;

				ultilities = new MyUtilities();
				try {
					// Network errors are only printed, leaving j null so the method returns null
					// below.
					j = ultilities.getJsonHttpData(urlstring, params);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	
			    if (j == null) { return null; }
			    json_dataArray = (JSONArray) j.get("DATA");
			    json_columnArray = (JSONArray) j.get("COLUMNS");
			    
				// Column name -> column index
				HashMap<String, String> columns = new HashMap<String, String>();
				// Maps each column name to its position as a String, e.g. COLUMNS
				// ["BUSINESS_ID","BUSINESSNAME"] gives BUSINESSNAME -> "1", so fields are found by
				// name whatever the server's column order.
				for (int i=0 ; i < json_columnArray.length() ; i++){
					Object colval = "" + i;
					Object colkey = "" + json_columnArray.getString(i);
					columns.put((String)colkey, (String)colval);				
				}

		    	// An empty DATA array opens the Nointernet screen, then continues and returns an
		    	// empty list.
		    	if ( json_dataArray.length() <= 0 ) {
		        	startActivity(new Intent(getActivity(), Nointernet.class));
		    	}
				
			    Log.i("Return SubCategories", "" + json_dataArray);
			    
			    arraylist = new ArrayList<Map>();
			    Map map = new HashMap();
	    	    
           if (tabname.equals("Businesses")) {
			    for (int i = 0; i < json_dataArray.length(); i++) {
		    	    map = new HashMap();
		    	    // Business_ID is read from position 0 directly, not through the column map.
		    	    map.put("Business_ID", "" + json_dataArray.getJSONArray(i).getString(0));
		    	    // Icon holds a drawable resource id, the only non-String value in the map.
		    	    map.put("Icon", R.drawable.clear10);
		    	    map.put("BusinessName", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BUSINESSNAME"))));
		    	    map.put("Address", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
		    	    map.put("Address2", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS2"))));
		    	    map.put("City", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
		    	    map.put("State", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
		    	    map.put("Zip", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
		    	    // Descriptions longer than 800 characters are cut to 800 and end with " ...".
		    	    map.put("Description", "" + BusinessDetailsFragment.Left(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))),800));
		    	    map.put("Phone", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
		    	    map.put("Email", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
		    	    map.put("Website", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
		    	    // The distance is stored as display text, e.g. "2.4" becomes "2.4 Miles".
		    	    map.put("Miles", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))) + " Miles");
		    	    map.put("Hours", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
		    	    map.put("Pictures", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PICTURES"))));
		    	    map.put("MainPicture", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINPICTURE"))));
		    	    map.put("Rating", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RATING"))));
		    	    arraylist.add(map);
			    }
           }
			    
		    } catch (JSONException e) {
				e.printStackTrace();
				arraylist = null;
			}

		    return arraylist;

	}    
    
    /**
     * Downloads one image URL and sets it on the given ImageView; any failure returns null, which
     * clears the view's image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    // The stream is closed even if decoding throws.
                    in.close();
                }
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

	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Keeps only digits and then the last ten, e.g. "1-212-555-0100" gives "12125550100"
			// and then "2125550100"; fewer than ten digits dial "0000000000".
			callIntent.setData(Uri.parse("tel:" + BusinessDetailsFragment.Right(number.replaceAll("[^0-9]", ""),10) ));
			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {
			Log.e("helloandroid dialing ", "Call failed", ex);
		}
	}

	private void navigate(String address) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				    Uri.parse("google.navigation:q=" + address));
			startActivity(intent);			
		} catch (ActivityNotFoundException ex) {
			Log.e("helloandroid navigation", "Call failed", ex);
		}
	}

	private void browse(String iurl) {
		 if (!iurl.contains("://")){
			 iurl = "http://" + iurl;
		 }

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(iurl)); 
			startActivity(intent); 

	}

	private void share(String subject, String shareMessage) {
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
	    // Wraps the send intent in a chooser so the user picks the sharing app each time.
	    startActivity(Intent.createChooser(shareIntent, "Choose ... "));
	}
	
	/**
	 * Returns text unchanged up to length characters; longer text keeps its first length
	 * characters plus " ...", e.g. 1000 characters with 800 gives 804.
	 */
	public static String Left(String text, int length) {
	    if (text.length() <= length) {
	        return text;
	    }
	    return text.substring(0, length) + " ..."; 
	}
	
	/**
	 * Returns the last length characters, but any text shorter than length gives ten zeros
	 * whatever length is.
	 */
	public static String Right(String text, int length) {
		if (text.length() < length) {
			return "0000000000";
		}
		return text.substring(text.length() - length);
	}

	/**
	 * Thin substring wrappers: start inclusive, end exclusive, throwing on indexes out of range.
	 */
	public static String Mid(String text, int start, int end) {
	    return text.substring(start, end); 
	}

	public static String Mid(String text, int start) {
	    return text.substring(start); 
	}

	@Override
	public void onStart() {
		super.onStart();	
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
	

	@Override
	public void onInit(int status) {}
	
	@Override
	public void onDestroy() {

		// Frees the bell player created by the rating dialog and clears the reference.
		if ( bellbutton != null ) { bellbutton.release(); bellbutton = null; }
		super.onDestroy();
	}

	
}
