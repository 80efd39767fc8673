/*
 * Loads one business listing from a remote JSON service, using the id from the launching Intent,
 * and fills an edit form with it. It then posts the edited fields back, either as a plain form
 * post or as a file upload with a new photo. onCreate fetches the main categories and the listing
 * first, and finishes at once if either is missing; spinners, the sub-category dialog and the time
 * pickers then write into shared fields that the update button reads. The update button runs
 * sendEditBusiness, which chooses one of two AsyncTasks based on whether onActivityResult attached
 * an image. Both tasks pass the server reply to getProcessReturn. The camera target path is kept
 * in shared preferences across pause and resume, so a camera result can still find its file.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditBusiness extends Activity implements AdapterView.OnItemSelectedListener {
	/**
	 * Request code given to startActivityForResult in openImageIntent; onActivityResult accepts
	 * any non-negative request code rather than comparing against this value.
	 */
	private static final int PICK_IMAGE = 1;
	/**
	 * Name of the shared-preferences file that holds User_ID, PUser_ID, locale, sounds and the
	 * saved capture path; completeresult is static and is overwritten by both posting tasks with
	 * the latest reply.
	 */
	public static String logindatafile="mySharedLoginDataFile", completeresult;
	EditText businessName,businessAddress,city,zip,description,keywords,phone,email,website,inote;
	EditText monbtnfromTime,monbtntoTime,tuebtnfromTime,tuebtntoTime,wedbtnfromTime,wedbtntoTime,
	fribtnfromTime,fribtntoTime,satbtnfromTime,satbtntoTime,sunbtnfromTime,sunbtntoTime,thubtnfromTime,thubtntoTime;
	Button bsendaddbusiness;
	CheckBox mon_checkBox,tue_checkBox,wed_checkBox,thu_checkBox,fri_checkBox,sat_checkBox,sun_checkBox;
	/**
	 * Rows built by getListingDetailsData; onCreate only ever reads index 0, after checking that
	 * the list is non-empty.
	 */
	List<Map> idata;
	/**
	 * Listing id parsed from the "id" extra; it is sent back as editID so the server updates this
	 * record.
	 */
	int id;
	int cid;
	ViewFlipper flip;
	Button upload;
	ImageView businessPicture;
	String ibusinessName,ibusinessAddress,icity,izip,istate,icountry,icode,icallerid,imaincategory,
	idescription,ikeywords,iphone,iemail,iwebsite;
	String imonbtnfromTime,imonbtntoTime,ituebtnfromTime,ituebtntoTime,iwedbtnfromTime,iwedbtntoTime,
	ithubtnfromTime,ithubtntoTime,ifribtnfromTime,ifribtntoTime,isatbtnfromTime,isatbtntoTime,isunbtnfromTime,isunbtntoTime;
	String imon_checkBox,itue_checkBox,iwed_checkBox,ithu_checkBox,ifri_checkBox,isat_checkBox,isun_checkBox;
	String UserID, PUserID, mPhoneNumber, selPos, tabname, myaccess, cname, galleryfilepath, submitNote, submitSpinner;
	TextView lblDateAndTime;
	TextView itxtmessage, iphotoattachment;
	/**
	 * Set by onActivityResult: fileuploaded routes sendEditBusiness to the upload task, and
	 * isMyGallery picks where that upload's file path comes from. sendEditBusiness clears all
	 * three after each send.
	 */
	Boolean fileuploaded = false, isMyGallery = false, isMyCamera = false;
	ImageView imgView;
	/**
	 * File Uri handed to every camera app as EXTRA_OUTPUT; onActivityResult takes it as the
	 * picture location when the result comes from a camera.
	 */
	private Uri outputFileUri;
	public String[] maincategories;
	/**
	 * Category ids in the same order as maincategories, filled by getMainCategories, so
	 * main-spinner position pos maps to ckeys[pos].
	 */
	public Integer[] ckeys;
	String[] states,countries;
	public String sd_ImageMainDirectory;
	public Button selectCategoryButton;
	/**
	 * Sub-category names of the currently selected main category; it starts empty so the dialog
	 * can open before any category has loaded.
	 */
	public CharSequence[] categories = new CharSequence[0];
	/**
	 * Sub-categories ticked in the dialog; they are joined into the button text, and that text is
	 * what gets submitted as category.
	 */
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
	/**
	 * dfieldclicked holds the name of the time field whose picker is open; updateLabel uses it to
	 * decide which EditText receives the chosen time.
	 */
	String qryparams,dfieldclicked;
	Spinner spinnercountry;
	Spinner spinnerstate;
	Spinner spinnermaincategory;
	Uri selectedImageUri;
	/**
	 * Used as a flag: 0 until the main spinner reports its first selection, then 1, so only later
	 * changes open the category dialog.
	 */
	int LastMainSpinnerSelectedPosition = 0;
	/**
	 * Holds the full path of the camera target file, not a directory; onPause stores it as text
	 * and onResume rebuilds it.
	 */
	File sdImageMainDirectory;
	Bitmap bitmap;
	SharedPreferences preferences;
	Spinner spinner;

	Button bsendnext1,bsendnext2,bsendnext3,bsendprevious1,bsendprevious2,bsendprevious3;
	DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
	/**
	 * Twelve-hour format with an AM/PM marker, so a picked 17:30 is shown and sent as "05:30 PM"
	 * even though the picker itself is in 24-hour mode.
	 */
	SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");
	MyUtilities ultilities;
	MediaPlayer openapp,savesound,bellbutton,rewardsound;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	            finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      
		setContentView(R.layout.editbusiness); 
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
	    getActionBar().setTitle("Edit Business");

		ultilities = new MyUtilities();
	    // getMainCategories must run after ultilities is assigned, because it uses that field; it
	    // also fills ckeys as a side effect.
	    states     = ultilities.getStates();
	    countries   = ultilities.getCountries();
	    maincategories = getMainCategories();
	    
	    Intent getvars = getIntent();
	    // Integer.parseInt throws NumberFormatException when the "id" extra is missing or is not a
	    // decimal number.
	    id = Integer.parseInt(getvars.getStringExtra("id"));
	    tabname = getvars.getStringExtra("tabname");
	    idata = getListingDetailsData(id);
	    // Either fetch returns null on failure; finishing here, before any view is bound, keeps
	    // the idata.get(0) reads below from running on an empty result.
	    if (maincategories == null || idata == null || idata.isEmpty()) {
	    	finish();
	    	return;
	    }
	    TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or an empty string; the phone field is replaced from the
        // listing a few lines later, but this value is still sent as callerid.
        mPhoneNumber = tMgr.getLine1Number();
	    savesound = MediaPlayer.create(this, R.raw.blubup);
		bellbutton = MediaPlayer.create(this, R.raw.bellbutton);
		rewardsound = MediaPlayer.create(this, R.raw.rewardsound);
		// Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
		preferences = getSharedPreferences(logindatafile,0);
	    UserID = preferences.getString("User_ID","");
	    PUserID = preferences.getString("PUser_ID","");
	   	 
   	    itxtmessage = (TextView)findViewById(R.id.tMessage);
   	 iphotoattachment = (TextView)findViewById(R.id.photoattachment);
   	 businessName = (EditText)findViewById(R.id.businessName);
     businessPicture = (ImageView)findViewById(R.id.businessPicture);
	    businessAddress = (EditText)findViewById(R.id.businessAddress);
	    city = (EditText)findViewById(R.id.city);
	    zip = (EditText)findViewById(R.id.zip);
	    description = (EditText)findViewById(R.id.description);
		keywords = (EditText)findViewById(R.id.keywords);
		phone = (EditText)findViewById(R.id.phone);  phone.setText(mPhoneNumber);
	    email = (EditText)findViewById(R.id.email);
	    website = (EditText)findViewById(R.id.website);
	    imgView = (ImageView)findViewById(R.id.ImageView);
	    
	    // Concatenating with "" turns each stored value into text, so a missing key shows up as
	    // the word "null" in the field.
	    businessName.setText(""+idata.get(0).get("Name"));
	    businessAddress.setText(""+idata.get(0).get("Address"));
	    city.setText(""+idata.get(0).get("City"));
	    zip.setText(""+idata.get(0).get("Zip"));
	    description.setText(""+idata.get(0).get("Description"));
	    keywords.setText(""+idata.get(0).get("Keywords"));
	    phone.setText(""+idata.get(0).get("Phone"));
	    email.setText(""+idata.get(0).get("Email"));
	    // A JSON null arrives as the text "null" and is removed here, leaving the field empty; the
	    // submit path sends an empty website back as "null".
	    website.setText((""+idata.get(0).get("Website")).toString().replace("null",""));

    	// Pictures is a comma-separated list; both image views load only the first entry, and each
    	// starts its own download task.
    	if (!(""+idata.get(0).get("Pictures")).equals("null") && !(""+idata.get(0).get("Pictures")).trim().equals(""))
    	{	
    	// only the first of the comma separated pictures is shown
    	new DownloadImageTask((ImageView) businessPicture).execute((idata.get(0).get("Pictures")+"").split(",")[0]);
    	new DownloadImageTask((ImageView) imgView).execute((idata.get(0).get("Pictures")+"").split(",")[0]);
    	}
	           
	    mon_checkBox = (CheckBox)findViewById(R.id.mon_checkBox);
	    tue_checkBox = (CheckBox)findViewById(R.id.tue_checkBox);
	    wed_checkBox = (CheckBox)findViewById(R.id.wed_checkBox);
	    thu_checkBox = (CheckBox)findViewById(R.id.thu_checkBox);
	    fri_checkBox = (CheckBox)findViewById(R.id.fri_checkBox);	 
	    sat_checkBox = (CheckBox)findViewById(R.id.sat_checkBox);
	    sun_checkBox = (CheckBox)findViewById(R.id.sun_checkBox); 
	    ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
	    adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
		adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maincategories);
	    adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    spinnerstate = (Spinner)findViewById(R.id.spinnerstate);
		spinnerstate.setAdapter(adapterstate);
		// getPosition matches the saved state text exactly against the adapter items, so the
		// spinner opens on the stored value.
		spinnerstate.setSelection(adapterstate.getPosition(""+idata.get(0).get("State")));

	    spinnercountry = (Spinner) findViewById(R.id.spinnercountry);
		spinnercountry.setAdapter(adaptercountry);
		spinnercountry.setSelection(adaptercountry.getPosition(""+idata.get(0).get("Country")));

        spinnermaincategory = (Spinner) findViewById(R.id.select_main_category);
		spinnermaincategory.setAdapter(adaptermaincategories);
		spinnermaincategory.setSelection(adaptermaincategories.getPosition(""+idata.get(0).get("MainCategory")));

		// The listeners are attached after the initial setSelection calls. When the spinners are
		// laid out they report their current item once, and that report is what first sets istate,
		// icountry and imaincategory and loads the sub-categories.
		spinnerstate.setOnItemSelectedListener(this);
		spinnercountry.setOnItemSelectedListener(this);
        spinnermaincategory.setOnItemSelectedListener(this);

     	bsendaddbusiness = (Button)findViewById(R.id.bsendaddbusiness);
        monbtnfromTime = (EditText)findViewById(R.id.monbtnfromTime);
        monbtntoTime = (EditText)findViewById(R.id.monbtntoTime);
        tuebtnfromTime = (EditText)findViewById(R.id.tuebtnfromTime);
        tuebtntoTime = (EditText)findViewById(R.id.tuebtntoTime);
        wedbtnfromTime = (EditText)findViewById(R.id.wedbtnfromTime);
        wedbtntoTime = (EditText)findViewById(R.id.wedbtntoTime);        
        thubtnfromTime = (EditText)findViewById(R.id.thubtnfromTime);
        thubtntoTime = (EditText)findViewById(R.id.thubtntoTime);
        fribtnfromTime = (EditText)findViewById(R.id.fribtnfromTime);        
        fribtntoTime = (EditText)findViewById(R.id.fribtntoTime);        

        satbtnfromTime = (EditText)findViewById(R.id.satbtnfromTime);        
        satbtntoTime = (EditText)findViewById(R.id.satbtntoTime);        
        sunbtnfromTime = (EditText)findViewById(R.id.sunbtnfromTime);        
        sunbtntoTime = (EditText)findViewById(R.id.sunbtntoTime);   
        
	    upload = (Button) findViewById(R.id.uploadButton);
		upload.setOnClickListener(new View.OnClickListener() {           
			    public void onClick(View v) {
			    	openImageIntent();
			}});
		
		   selectCategoryButton = (Button) findViewById(R.id.select_category);
		   // The button starts out showing the stored category string, so submitting without
		   // opening the dialog sends the saved categories unchanged.
		   selectCategoryButton.setText(""+idata.get(0).get("Category"));
		   selectCategoryButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            switch (v.getId()) {
		            case R.id.select_category:
		                showSelectCategoryDialog(categories);
		                break;
		            }
		        }
		    });

	       	   bsendaddbusiness.setText("Update Business");
	       	   bsendaddbusiness.setOnClickListener(new View.OnClickListener() {
			       public void onClick(View v) {

			   	    	// Reads every form field at click time and trims it; the spinner values
			   	    	// and the category text come from the shared fields set by the selection
			   	    	// callbacks.
			   	    	ibusinessName=businessName.getText().toString().trim();
			    		ibusinessAddress=businessAddress.getText().toString().trim();
			    		icity=city.getText().toString().trim();
			    		izip=zip.getText().toString().trim();
			    		idescription=description.getText().toString().trim(); 	    		
			    		ikeywords=keywords.getText().toString().trim();
			    		iphone=phone.getText().toString().trim();
			    		iemail=email.getText().toString().trim();
			    		iwebsite=website.getText().toString().trim();		

			    		imonbtnfromTime=monbtnfromTime.getText().toString().trim();ituebtnfromTime=tuebtnfromTime.getText().toString().trim();
			    		iwedbtnfromTime=wedbtnfromTime.getText().toString().trim();ithubtnfromTime=thubtnfromTime.getText().toString().trim();
			    		ifribtnfromTime=fribtnfromTime.getText().toString().trim();
			    		imonbtntoTime=monbtntoTime.getText().toString().trim();ituebtntoTime=tuebtntoTime.getText().toString().trim();
			    		iwedbtntoTime=wedbtntoTime.getText().toString().trim();ithubtntoTime=thubtntoTime.getText().toString().trim();
			    		ifribtntoTime=fribtntoTime.getText().toString().trim();
			    		isatbtnfromTime=satbtnfromTime.getText().toString().trim();
			    		isatbtntoTime=satbtntoTime.getText().toString().trim();
			    		isunbtnfromTime=sunbtnfromTime.getText().toString().trim();  
			    		isunbtntoTime=sunbtntoTime.getText().toString().trim();  
			    		
			    		// Each weekday checkbox is sent as "1" when ticked and "0" when not.
			    		if (mon_checkBox.isChecked()) {imon_checkBox = "1";} else { imon_checkBox = "0";}
			    		if (tue_checkBox.isChecked()) {itue_checkBox = "1";} else { itue_checkBox = "0";}
			    		if (wed_checkBox.isChecked()) {iwed_checkBox = "1";} else { iwed_checkBox = "0";}
			    		if (thu_checkBox.isChecked()) {ithu_checkBox = "1";} else { ithu_checkBox = "0";}
			    		if (fri_checkBox.isChecked()) {ifri_checkBox = "1";} else { ifri_checkBox = "0";}
			    		if (sat_checkBox.isChecked()) {isat_checkBox = "1";} else { isat_checkBox = "0";}
			    		if (sun_checkBox.isChecked()) {isun_checkBox = "1";} else { isun_checkBox = "0";}
			    		
		       	   	    // Text fields go through Uri.encode, so "A&B Cafe" becomes "A%26B%20Cafe";
		       	   	    // state, country, the times, callerid and User_ID are appended as they
		       	   	    // are. Action=edit with editID selects an update of this listing, and
		       	   	    // locale defaults to "us" when no preference is stored.
		       	   	    qryparams = "businessName="+ Uri.encode(ibusinessName.trim())+
				               	    		"&businessAddress="+ Uri.encode(ibusinessAddress.trim())+
				               	    		"&city="+ Uri.encode(icity.trim())+
				               	    		"&zip="+ Uri.encode(izip.trim())+
				               	    		"&state="+ istate+
				               	    		"&country="+ icountry+
				               	    		"&maincategory="+ Uri.encode(imaincategory.trim())+
				               	    		"&category="+ Uri.encode(selectCategoryButton.getText().toString().trim())+
				               	    		"&description="+ Uri.encode(idescription.trim())+
				               	    		"&keywords="+ Uri.encode(ikeywords.trim())+
				               	    		"&phone="+ Uri.encode(iphone.trim())+
				               	    		"&email="+ Uri.encode(iemail.trim())+
				               	    		"&website="+ (iwebsite.trim().equals("") ? "null" : Uri.encode(iwebsite.trim()))+
		       	   	    				"&monbtnfromTime="+ imonbtnfromTime		+ "&monbtntoTime="+ imonbtntoTime+
		       	   	    				"&tuebtnfromTime="+ ituebtnfromTime		+ "&tuebtntoTime="+ ituebtntoTime+		
		       	   	    				"&wedbtnfromTime="+ iwedbtnfromTime		+ "&wedbtntoTime="+ iwedbtntoTime+
		       	   	    				"&thubtnfromTime="+ ithubtnfromTime		+ "&thubtntoTime="+ ithubtntoTime+
		       	   	    				"&fribtnfromTime="+ ifribtnfromTime		+ "&fribtntoTime="+ ifribtntoTime+
		       	   	    				"&satbtnfromTime="+ isatbtnfromTime		+ "&satbtntoTime="+ isatbtntoTime+
		       	   	    				"&sunbtnfromTime="+ isunbtnfromTime		+ "&sunbtntoTime="+ isunbtntoTime+		                	    		
		       	   	    				"&mon_checkBox="+ imon_checkBox+
		       	   	    				"&tue_checkBox="+ itue_checkBox+
		       	   	    				"&wed_checkBox="+ iwed_checkBox+
		       	   	    				"&thu_checkBox="+ ithu_checkBox+
		       	   	    				"&fri_checkBox="+ ifri_checkBox+		       	   	    				
		       	   	    				"&sat_checkBox="+ isat_checkBox+
		       	   	    				"&sun_checkBox="+ isun_checkBox+ 
		       	   	    				"&locale="+Uri.encode(preferences.getString("locale","us").trim())+
				               	    		"&callerid="+ mPhoneNumber+
		       	   	    				"&User_ID="+ UserID+
		       	   	    				"&Action=edit"+"&editID="+id;
		          // Checks run in order and only the first failure is shown, with the bell sound;
		          // sendEditBusiness runs only when every check passes.
		          if (ibusinessName.equals("")){
		        	 bellbutton.start();
		        	 itxtmessage.setText("You must enter a business name!");
		          }else if (ibusinessAddress.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter a business address!");
				        	}else  if (icity.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter a city!");
				        	}else  if (izip.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter a zip!");
				        	}else  if    (istate.equals("") || istate.equalsIgnoreCase("--- Select State ---")) {
		          				 bellbutton.start(); 
				        		   itxtmessage.setText("You must select a state!");
				        	}else  if  (icountry.equals("") || icountry.equalsIgnoreCase("--- Select Country ---")) {
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must select a country!");
				        	}else  if (selectCategoryButton.getText().toString().trim().equals("-- Select Sub Category --")) {
				        		   itxtmessage.setText("You must select one or more categories!");
				        	}else  if (idescription.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter a description!");
				        	}else  if (ikeywords.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter your business search keywords!");
				        	}else  if (iphone.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter your business phone!");
				        	}else  if (iemail.equals("")){
		          				 bellbutton.start();
				        		   itxtmessage.setText("You must enter your business email!");
				        	}else{
		          				sendEditBusiness(qryparams.toString());
				        	}
			         	}
			      });

	             // Each time field opens a 24-hour TimePickerDialog seeded from myCalendar and
	             // records its own name in dfieldclicked. The listener fires only after the user
	             // picks a time, so the name is already set by the time updateLabel reads it.
	             monbtnfromTime.setOnClickListener(new View.OnClickListener() {
		                      public void onClick(View v) {
		                    		  
		                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
		                                		  myCalendar.get(Calendar.MINUTE), 
		                                		  true).show();
		                                dfieldclicked="monbtnfromTime";   
		                               }
		                     });
		           

		              	 monbtntoTime.setOnClickListener(new View.OnClickListener() {
		                                 public void onClick(View v) {
		                               		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
			                                		  myCalendar.get(Calendar.MINUTE), 
			                                		  true).show();
			                                dfieldclicked="monbtntoTime";   
		                             }
		                       });          	

                
                tuebtnfromTime.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    		  
                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
                                		  myCalendar.get(Calendar.MINUTE), 
                                		  true).show();
                                dfieldclicked="tuebtnfromTime";   
                               }
                     });
                tuebtntoTime.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                      		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
	                                		  myCalendar.get(Calendar.MINUTE), 
	                                		  true).show();
	                                dfieldclicked="tuebtntoTime";   
                     }
               });
                
                wedbtnfromTime.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    		  
                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
                                		  myCalendar.get(Calendar.MINUTE), 
                                		  true).show();
                                dfieldclicked="wedbtnfromTime";   
                               }
                     });
                wedbtntoTime.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                      		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
	                                		  myCalendar.get(Calendar.MINUTE), 
	                                		  true).show();
	                                dfieldclicked="wedbtntoTime";   
                     }
               });
                
                thubtnfromTime.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    		  
                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
                                		  myCalendar.get(Calendar.MINUTE), 
                                		  true).show();
                                dfieldclicked="thubtnfromTime";   
                               }
                     });
                thubtntoTime.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                      		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
	                                		  myCalendar.get(Calendar.MINUTE), 
	                                		  true).show();
	                                dfieldclicked="thubtntoTime";   
                     }
               });        
                fribtnfromTime.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    		  
                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
                                		  myCalendar.get(Calendar.MINUTE), 
                                		  true).show();
                                dfieldclicked="fribtnfromTime";   
                               }
                     });
                fribtntoTime.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                      		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
	                                		  myCalendar.get(Calendar.MINUTE), 
	                                		  true).show();
	                                dfieldclicked="fribtntoTime";   
                     }
               });   
                satbtnfromTime.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    		  
                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
                                		  myCalendar.get(Calendar.MINUTE), 
                                		  true).show();
                                dfieldclicked="satbtnfromTime";   
                               }
                     });
                satbtntoTime.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                      		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
	                                		  myCalendar.get(Calendar.MINUTE), 
	                                		  true).show();
	                                dfieldclicked="satbtntoTime";   
                     }
               });         
                sunbtnfromTime.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    		  
                                  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
                                		  myCalendar.get(Calendar.MINUTE), 
                                		  true).show();
                                dfieldclicked="sunbtnfromTime";   
                               }
                     });
                sunbtntoTime.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                      		  new TimePickerDialog(v.getContext(), timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), 
	                                		  myCalendar.get(Calendar.MINUTE), 
	                                		  true).show();
	                                dfieldclicked="sunbtntoTime";   
                     }
               });         
    			
		  }

 /**
  * Shared by all fourteen time pickers and set to the current time when the activity is created;
  * each pick overwrites hour and minute, so the next picker opens on the last chosen time.
  */
 Calendar myCalendar = Calendar.getInstance();   
 
 /**
  * Writes the formatted time from myCalendar into the one field named by dfieldclicked; exactly
  * one of the fourteen names can match at a time.
  */
 private void updateLabel() {      
 		  if(dfieldclicked.equals("monbtnfromTime"))
		      monbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
		  if(dfieldclicked.equals("monbtntoTime"))
			  monbtntoTime.setText(timeformater.format(myCalendar.getTime()));
		  if(dfieldclicked.equals("tuebtnfromTime"))
  	          tuebtnfromTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("tuebtntoTime"))
			  tuebtntoTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("wedbtnfromTime"))
  	          wedbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("wedbtntoTime"))
  			  wedbtntoTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("thubtnfromTime"))
  	          thubtnfromTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("thubtntoTime"))
  			  thubtntoTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("fribtnfromTime"))
  	          fribtnfromTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("fribtntoTime"))
  			  fribtntoTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("satbtnfromTime"))
  	          satbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("satbtntoTime"))
  			  satbtntoTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("sunbtnfromTime"))
  	          sunbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
  		  if(dfieldclicked.equals("sunbtntoTime"))
  			  sunbtntoTime.setText(timeformater.format(myCalendar.getTime()));
  	
 }
 DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
         @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
             myCalendar.set(Calendar.YEAR, year);
             myCalendar.set(Calendar.MONTH, monthOfYear);
             myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
             updateLabel();
         }
     };
     /**
      * Copies the picked hour and minute into myCalendar and then updates the field named by
      * dfieldclicked.
      */
     TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);
                updateLabel();
            }
        };

		
		/**
		 * Builds a chooser whose main entry is a gallery GET_CONTENT request for any image, with
		 * one explicit capture intent added for each camera activity installed. Every capture
		 * intent is told to write to outputFileUri.
		 */
		private void openImageIntent() {
		        // The file name comes from the current time, so a capture at 14:03:07 targets
		        // i140307.jpg in the public Pictures folder.
		        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		        String fname="i"+timeStamp +".jpg";                                        
		 	      // Releases before 2.2 lack getExternalStoragePublicDirectory, so the Pictures
		 	      // folder is built by hand under external storage and created with mkdirs.
		 	      if (froyoOrNewer()) {                                                                         
		 	    	  sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),fname);
		 	      }else{
		             File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+ File.separator);
		             root.mkdirs();
		             sdImageMainDirectory = new File(root, fname);
		 	      }
		         outputFileUri =  Uri.fromFile(sdImageMainDirectory);
		         final List<Intent> cameraIntents = new ArrayList<Intent>();
		         final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		         captureIntent.putExtra("android.intent.extra.screenOrientation", 1);
		         final PackageManager packageManager = getPackageManager();
		         final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		         // Each camera activity gets its own copy of the capture intent, pinned to its
		         // component, so it appears as a separate choice next to the gallery.
		         for (final ResolveInfo res : listCam) {
		              final String packageName = res.activityInfo.packageName;
		              final Intent intentcam = new Intent(captureIntent);
		              intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
		              intentcam.setPackage(packageName); 
		              intentcam.putExtra("android.intent.extra.screenOrientation", 1);  
		              intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		              cameraIntents.add(intentcam);
		         }
		         final Intent galleryIntent = new Intent();
		         galleryIntent.setType("image/*");
		         galleryIntent.setAction(Intent.ACTION_GET_CONTENT); 
		         final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		         // EXTRA_INITIAL_INTENTS adds the camera choices to the gallery chooser as extra
		         // entries.
		         chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] { }));
		         startActivityForResult(chooserIntent, PICK_IMAGE);
		  
		 }


		@Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        sdImageMainDirectory = this.sdImageMainDirectory;
	        if(resultCode==RESULT_OK){
		        if(requestCode >=0){
		         fileuploaded=true;
		         final boolean isCamera;
			         // A camera that writes to EXTRA_OUTPUT may return no Intent, so null data
			         // counts as a camera result. Data with no action and no Uri also counts as
			         // camera; otherwise the action must equal ACTION_IMAGE_CAPTURE.
			         if(data == null) {
			                isCamera = true;
			         }else {
			            final String action = data.getAction();
			            if(action == null) {
			               isCamera = data.getData() == null;
			            }else {
			               isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
			            }
			         }
			        	if(isCamera){
			        		isMyCamera = true;
		                    selectedImageUri = outputFileUri;
		                    // If the activity was recreated while the camera was open, the field
		                    // is null here, so the path saved in onPause is read back from
		                    // preferences.
		                    if(sdImageMainDirectory == null)
		                    {
		                    	String path = preferences.getString("sd_ImageMainDirectory","");
		                    	sdImageMainDirectory =  new File(path);
		                    	selectedImageUri=Uri.fromFile(sdImageMainDirectory);
		                    	imgView.setImageURI(Uri.parse(""+sdImageMainDirectory));
		                    }

		                    // Broadcasts a media scan so the new photo shows up in the device
		                    // gallery.
		                    if(selectedImageUri!=null){
		                     Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		                     mediaScanIntent.setData(selectedImageUri);
		                     this.sendBroadcast(mediaScanIntent);
		                    }
		            		if(selectedImageUri!=null){
			              if((selectedImageUri+"").toLowerCase().contains("mnt")){
			            	  bitmap = null;
			            	  imgView.setImageBitmap(null);
			            	  iphotoattachment.setText("Photo has been attached!"); 
		            	  	  imgView.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));	
			              }else{
				              	String uriString = "" +selectedImageUri;
				              	imgView.setImageURI(Uri.parse(uriString.replace("file://","")));  
			              } }
			        	}else{
			        		// A gallery result carries a content Uri; getPath turns it into a file
			        		// path for both the preview and the later upload.
			        		isMyGallery = true;
		                    selectedImageUri = data != null ? data.getData() : null;
		            		if(selectedImageUri!=null){
		        				imgView.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 100, 100));  
		            		}
			        	}
		        	}
	        }else{sdImageMainDirectory = null; }
		}

		/**
		 * Resolves a content Uri to a file path, using a different method depending on SDK level.
		 * Below 11 it queries the DATA column directly and falls back to the Uri's own path when
		 * no cursor comes back. From 11 to 18 it runs a CursorLoader on the calling thread and
		 * returns null if there is no cursor. From 19 on it delegates to MyUtilities.getPath.
		 */
		public String getPath(Uri contentUri) {
				        String res = null;
				        if(Build.VERSION.SDK_INT < 11) {
				        	Log.i("BUILD", "SDK < API11");
				                Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
				                if(cursor == null){
				                    res = contentUri.getPath();
				                    
				                }else{
				                    cursor.moveToFirst();
				                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				                    res = cursor.getString(idx);
				                    cursor.close();
				                }
				            }else{
				            	if(Build.VERSION.SDK_INT < 19){
				                    Log.i("BUILD", "SDK >= 11 && SDK < 19");
				                    String[] proj = {MediaStore.Images.Media.DATA};
				                    CursorLoader cLoader = new CursorLoader(this, contentUri, proj, null, null, null);
				                    Cursor cursor = cLoader.loadInBackground();
				                    if(cursor != null){
				                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				                        cursor.moveToFirst();
				                        res = cursor.getString(column_index);
				                        cursor.close();
				                    }
				                }else{
				                    res = MyUtilities.getPath(getApplicationContext(), contentUri);
				                }
				                
				            }
               
				        
				        return res;
				    }
	   	public void galleryAddPic() {
	   	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	   	    mediaScanIntent.setData(selectedImageUri);
	   	    this.sendBroadcast(mediaScanIntent);
	   	}
	   	/**
	   	 * One handler serves all three spinners, told apart by the parent view id; every selection
	   	 * also clears the status message.
	   	 */
	   	@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (parent.getId()) {
	        case R.id.select_main_category:
				imaincategory = parent.getItemAtPosition(pos).toString();
				// Every main-category change fetches that category's sub-categories, using the id
				// at the same position in ckeys; a failed fetch leaves an empty list, so the
				// dialog opens with no items.
				categories  = getSubCategories(ckeys[pos]);
				if (categories == null) { categories = new CharSequence[0]; }
				 // the first selection comes from the initial setSelection and opens no dialog
				 if(LastMainSpinnerSelectedPosition==0) { LastMainSpinnerSelectedPosition=1;break;}
			    showSelectCategoryDialog(categories);
	            break;
			case R.id.spinnerstate:
				istate = parent.getItemAtPosition(pos).toString();
				break;
			case R.id.spinnercountry:
				icountry  = parent.getItemAtPosition(pos).toString();
				break;
			}
			itxtmessage.setText("");
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			selectedImageUri = null;
       	    imgView.setImageURI(selectedImageUri);
		}
		
    /**
     * Vibrates for 500 ms, then starts one of the two posting tasks. Without a picked image it
     * sends a plain post of the query; with one it uploads the file, taking the path from the
     * gallery Uri or from the camera target file. The task runs asynchronously, so the returned
     * text is only the fixed message or an exception message; the server's reply reaches
     * getProcessReturn instead.
     */
    private String sendEditBusiness(String params) {
    	String theresponse ="Business data Sent!";
    	String urlstring="https://www.bizdirectory.example/cfc/android_business.cfm";
	    Vibrator v = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
      	itxtmessage.setText("Sending data... ");
       	
       	Log.i("sendEditBusiness Error", "params: "+params);	
    	if (fileuploaded == false) {
    		ProgressDialog dialog = new ProgressDialog(this);
            // postHTML's constructor does not keep the dialog passed in; the task creates and
            // shows its own ProgressDialog.
            postHTML taskp1 = new postHTML(dialog);
    		try {
		    	   taskp1.execute(urlstring,params); 
    			} catch(Exception e) {  		
    			theresponse = e.getMessage(); e.printStackTrace(); }
    	}else {  
       		try { 
            	if (isMyGallery == true){              
                    postfileHTML taskp2 = new postfileHTML();
                    taskp2.execute(getPath(selectedImageUri),urlstring,params);
                 }else{
          		   // pass the file path                   		           	                      	 		
                    postfileHTML taskp2 = new postfileHTML();
    		                taskp2.execute(""+sdImageMainDirectory,urlstring,params); 
    		                }
                }
    			 catch (ParseException e) {
    			 	theresponse = e.getMessage();
    			 	Log.i("sendEditBusiness Error", "Eror isMyGallery");
    		} catch (Exception e2) {                		
    			theresponse = e2.getMessage();
    			Log.i("sendEditBusiness Error", "Eror isMyGallery 3"+e2.getMessage());
                }
    	} 
    	// The image state is reset right after the task starts; the task already has the file path
    	// as a string argument, so the reset does not change what gets uploaded.
    	imgView.setImageURI(null);
		iphotoattachment.setText("");
    	fileuploaded = false;
    	isMyCamera = false;
		isMyGallery = false;
		imgView.setImageBitmap(null);
		return theresponse;
    }
	    
	    // convert InputStream to String
		private String convertStreamToString(InputStream is) {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		    String line;
		    try {
		        while ((line = reader.readLine()) != null) {
		            sb.append(line);
		        }
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    return sb.toString();
		}
		/**
		 * params[0] is the URL and params[1] the encoded query, posted through
		 * MyUtilities.do_http_postdata off the UI thread. Any exception becomes a null result,
		 * which getProcessReturn ignores.
		 */
		private class postHTML extends AsyncTask<String, Integer, String> {
			public String getvalue;
			private ProgressDialog Dialog = new ProgressDialog(EditBusiness.this);
		    public postHTML(ProgressDialog dialog) {
		    }
		    
		    protected void onPreExecute() {
		        super.onPreExecute();
		        Dialog.setMessage("Processing..");
		        Dialog.show();
		    }
		    @Override
		    protected String doInBackground(String... params) {
		   	    MyUtilities utils = new MyUtilities();
		   	    String s;
					try {
						s = utils.do_http_postdata(params[0],params[1]);
						completeresult = s;
					} catch (Exception e) {
					    e.printStackTrace();
					    s = null;
					} 
		            return s;
		        }
		  /**
		   * Runs on the UI thread; it dismisses the progress dialog before passing the reply on,
		   * so a failure message never appears behind the dialog.
		   */
		  protected void onPostExecute(String result) {
			Dialog.dismiss();
			completeresult = result;
		    getProcessReturn(result);
		  }
		 }  
		

		/**
		 * Same flow as postHTML, but params[0] is a file path that is wrapped in a File and
		 * uploaded with the URL params[1] and query params[2].
		 */
		private class postfileHTML extends AsyncTask<String, Integer, String> {
			public String getvalue;
			private ProgressDialog Dialog = new ProgressDialog(EditBusiness.this);
		    public postfileHTML() {
		    }
		    
		    protected void onPreExecute() {
		        super.onPreExecute();
		        Dialog.setMessage("Processing..");
		        Dialog.show();
		    }
		    @Override
		    protected String doInBackground(String... params) {
		   	    MyUtilities utils = new MyUtilities();
		   	    String s;
					try {
						s = utils.do_file_http_postdata(new File(params[0]),params[1],params[2]);
						completeresult = s;
					} catch (Exception e) {
					    e.printStackTrace();
					    s = null;
					} 
		            return s;
		        }
		  protected void onPostExecute(String result) {
			  Dialog.dismiss();
			  completeresult = result;
			    getProcessReturn(result);
		  }
		 }
	    
	    /**
	     * Decides by the release string: "2.2" and later give true, while "1.6", "2.0.1" and
	     * "2.1-update1" give false.
	     */
	    public static boolean froyoOrNewer() {
	        return !Build.VERSION.RELEASE.startsWith("1.") && !Build.VERSION.RELEASE.startsWith("2.0") && !Build.VERSION.RELEASE.startsWith("2.1");
	    }
	    public static int getAPILevel() {
		        return Build.VERSION.SDK_INT;
		    }
	    /**
	     * Downloads one image URL off the UI thread into the given view; on any failure it logs
	     * and returns null, and onPostExecute then sets a null bitmap, which leaves the view
	     * empty.
	     */
	    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	        ImageView bmImage;

	        public DownloadImageTask(ImageView bmImage) {
	            this.bmImage = bmImage;
	        }

	        protected Bitmap doInBackground(String... urls) {
	            String urldisplay = urls[0];
	            Bitmap mIcon11 = null;
	            InputStream in = null;
	            try {
	                in = new URL(urldisplay).openStream();
	                mIcon11 = BitmapFactory.decodeStream(in);
	            } catch (Exception e) {
	                Log.e("Error", e.getMessage());
	                e.printStackTrace();
	            } finally {
	                if (in != null) {
	                    try {
	                        in.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	            return mIcon11;
	        }

	        protected void onPostExecute(Bitmap result) {
	            bmImage.setImageBitmap(result);
	        }
	    }
	    /**
	     * Parses with the default-locale NumberFormat from index 0 and is true only if the whole
	     * string was used: "123" is true, while "123abc" stops at index 3 and is false. An empty
	     * string also gives true, since 0 equals 0.
	     */
	    public static boolean isNumeric(String str) {
	        NumberFormat formatter = NumberFormat.getInstance();
	        ParsePosition pos = new ParsePosition(0);
	        formatter.parse(str, pos);
	        return str.length() == pos.getIndex();
	    }
	   
	  /**
	   * Leaves the factor at 1 unless either side exceeds the request; otherwise it divides the
	   * shorter side by its request and rounds. For example, 4000x3000 against 100x100 gives
	   * round(3000/100) = 30, and 120x90 gives round(0.9) = 1.
	   */
	  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		if (height > reqHeight || width > reqWidth) {
	
			// Calculate ratios of height and width to requested height and
			// width
			if (width > height){
				inSampleSize = Math.round((float)height / (float)reqHeight);
			}else{
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
	
		   }
	
		   return inSampleSize;
		  }
	
		  /**
		   * Decodes twice: the first pass, with inJustDecodeBounds, only fills outWidth and
		   * outHeight; the second decodes the pixels at the computed sample size.
		   */
		  public static Bitmap decodeSampledBitmapFromUri(String filepath,int reqWidth, int reqHeight) {
			  // First decode with inJustDecodeBounds=true to check dimensions
	
			  final BitmapFactory.Options options = new BitmapFactory.Options();
			
			  options.inJustDecodeBounds = true;
			  BitmapFactory.decodeFile(filepath, options);
			
			 // Calculate inSampleSize
			
			  options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			  // Decode bitmap with inSampleSize set
			  options.inJustDecodeBounds = false;
			  return BitmapFactory.decodeFile(filepath, options);
		  }
		  /**
		   * A fresh player is created on every start and released in onStop, so each start/stop
		   * pair owns one player; it only plays when the "sounds" preference is the text "true".
		   */
		  protected void onStart() { 
			  openapp = MediaPlayer.create(this, R.raw.openapp);
			  if(preferences.getString("sounds","").equals("true")){
				  openapp.start(); 
			     }
				  super.onStart();
			  } 
			  protected void onStop() { openapp.release();
			  openapp = null;
			  super.onStop();
			  } 
		/**
		 * Saves the capture path as text, so a null field is stored as "null"; onActivityResult
		 * reads this back if the activity was recreated while the camera was open.
		 */
		protected void onPause() { 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sd_ImageMainDirectory", ""+sdImageMainDirectory);
			editor.commit();
			  super.onPause(); 
			  }
			  /**
			   * Always rebuilds a File from the stored text, so after a resume the field is
			   * non-null even when the stored value is "null" or empty.
			   */
			  protected void onResume() {
			  sdImageMainDirectory=new File(preferences.getString("sd_ImageMainDirectory",""));
			  super.onResume();
			  } 
			  
			  @Override
			  protected void onDestroy() {
			  if (savesound != null) savesound.release();
			  if (bellbutton != null) bellbutton.release();
			  if (rewardsound != null) rewardsound.release();
			  super.onDestroy();
			  }
			  
 /**
  * Fetches one business by id and turns the COLUMNS array into a name-to-index map, so a value is
  * read by column name rather than by position. If COLUMNS is ["ID","BUSINESSNAME",...], then
  * BUSINESSNAME maps to "1" and Name is row.getString(1). Column 0 is taken as the ID, and Icon
  * and Address2 are fixed values. It returns null on a failed fetch or a JSONException.
  */
 public List<Map> getListingDetailsData(int id) {
			List<Map> list = null;
		try {
	      	
			String params = "wsdl&method=getBusiness&BusinessID="+id;
			 String urlstring="http://www.bizdirectory.example:80/cfc/android.cfc";
				ultilities= new MyUtilities();	
				JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring,params);
				if (j == null) return null;
					JSONArray json_dataArray = (JSONArray) j.get("DATA");
				    JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
			     	HashMap<String, String> columns = new HashMap<String, String>();
             	for (int z = 0; z<json_columnArray.length();z++){
					String value  = ""+ z;
				    String name  = ""+ json_columnArray.getString(z);
					columns.put(name, value);
	         	   }
					Log.i("Return SubCategories", (""+ json_dataArray));

			           list = new ArrayList<Map>();
			       	Map map = new HashMap();
           					for (int l = 0; l<json_dataArray.length();l++){
           					map = new HashMap();
           					map.put("ID",json_dataArray.getJSONArray(l).getString(0));
           					map.put("Icon",R.drawable.clear10);
           					map.put("Name",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("BUSINESSNAME"))));
           					map.put("Address",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("ADDRESS"))));
           					map.put("Address2","");
           					map.put("City",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("CITY"))));
           					map.put("State",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("STATE"))));
           					map.put("Zip",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("ZIP"))));
           					map.put("Description",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
           					map.put("Keywords",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("KEYWORDS"))));
           					map.put("Phone",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("PHONE"))));
           					map.put("Email",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("EMAIL"))));
           					map.put("Website",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("WEBSITE"))));
           					map.put("Hours",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("HOURS"))));
           					map.put("Pictures",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("PICTURES"))));
           					map.put("MainCategory",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
           					map.put("Category",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("CATEGORY"))));	
           					map.put("Country",json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("COUNTRY"))));
           					list.add(map);
          }     
           			
	        	}catch (JSONException e) {           	
						e.printStackTrace();
						list = null;
				} 
				return list;
	 
  }
 
 /**
  * A null or blank reply changes nothing, so "Sending data..." stays on screen. A numeric reply
  * counts as success: the screen shows a message and a dialog, opens BusinessManage on the
  * Businesses tab with the reply as its id (for example "42"), vibrates and finishes. Any other
  * reply is shown followed by ". Process failed!".
  */
 public void getProcessReturn(String r){

	 if (r != null && !r.trim().equals("")){	 
		  if (isNumeric(r.trim())){ 		 
			  itxtmessage.setText("Process complete!");
			  ultilities.showDialog(this,"MESSAGE","Process complete!");
				Intent i = new Intent(this,BusinessManage.class);  
				// FLAG_ACTIVITY_NO_HISTORY keeps the opened manage screen out of the back stack
				// once the user leaves it.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				 i.putExtra("tabname","Businesses");
        	  		i.putExtra("id",r.trim().toString());    				  
					this.startActivity(i);  
				 	  Vibrator v = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
				 	   v.vibrate(500);
					
			   		   finish();

		    }else{
		  itxtmessage.setText(r+". Process failed!");
		  }
     	  }
    	  }
 
 /**
  * Joins the ticks with ", " after each one, so [Food, Bars] becomes "Food, Bars, "; the submit
  * path trims this to "Food, Bars,". An empty selection brings back the placeholder that
  * validation rejects.
  */
 protected void onChangeSelectedCategories() {
		StringBuilder stringBuilder = new StringBuilder();
		for (CharSequence cat : selectedCategories)
			stringBuilder.append(cat + ", ");

		if(stringBuilder.toString().trim().equals(""))
			selectCategoryButton.setText("-- Select Sub Category --");
		else
			selectCategoryButton.setText(stringBuilder.toString());
	}
	
	/**
	 * Clears any earlier selection and shows the placeholder before opening, so every box starts
	 * unticked. Each tick updates the button text at once, and SELECT only closes the dialog;
	 * closing without ticks leaves the placeholder, which validation blocks.
	 */
	protected void showSelectCategoryDialog(final CharSequence[] categories) {
		
		boolean[] checkedCategories = new boolean[categories.length];
		int count = categories.length;
		
		selectedCategories.clear();
		selectCategoryButton.setText("-- Select Sub Category --");
		
		for(int i = 0; i < count; i++)
			checkedCategories[i] = selectedCategories.contains(categories[i]);
		
		DialogInterface.OnMultiChoiceClickListener categoryDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if(isChecked)
					selectedCategories.add(categories[which]);
				else
					selectedCategories.remove(categories[which]);

				onChangeSelectedCategories();
			}
		};
				
		AlertDialog.Builder builder = new AlertDialog.Builder(EditBusiness.this);
		builder.setTitle("Select Categories");
		builder.setMultiChoiceItems(categories, checkedCategories, categoryDialogListener);
		
		builder.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}	
	
	 /**
	  * Fetches the main categories and fills ckeys in the same order, with the id from column 0
	  * and the name from the NAME column. It returns null on a failed fetch or a JSONException,
	  * and onCreate then finishes.
	  */
	 private String[] getMainCategories() {
	 		String params = null;	
	 		String[] categories = null;
	         String urlstring="http://www.bizdirectory.example:80/cfc/android.cfc";
	         params = "wsdl&method=getCategories";
				try {
					JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring,params);
					if (j == null) return null;
					JSONArray json_dataArray = (JSONArray) j.get("DATA");
				    JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
			     	HashMap<String, String> columns = new HashMap<String, String>();
             	for (int z = 0; z<json_columnArray.length();z++){
						String value  = ""+ z;
				        String name  = ""+ json_columnArray.getString(z);
						columns.put(name, value);
		         	   }
					Log.i("Return Categories", (""+ json_dataArray));
				    categories = new String[json_dataArray.length()];
				   ckeys = new Integer[json_dataArray.length()];           			
	           			String CName;int CID;
	           			for (int l = 0; l<json_dataArray.length();l++){
	           				CID =Integer.parseInt(json_dataArray.getJSONArray(l).getString(0));
	           				CName =json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("NAME")));
	           				ckeys[l] = CID;categories[l] = CName+"";
	           				}  
					} catch (JSONException e1) {
					e1.printStackTrace();
					categories = null;
				}	
            return categories;
		}
	 
	 /**
	  * Fetches the sub-category names for one main-category id; only names are kept, and the value
	  * read from column 0 of each row is discarded. It returns null on a failed fetch or a
	  * JSONException, which onItemSelected turns into an empty array.
	  */
	 private CharSequence[] getSubCategories(int cid) {
	 		String params = null;	
	 		String[] categories =null;
	         String urlstring="http://www.bizdirectory.example:80/cfc/android.cfc";
	         params = "wsdl&method="+"getSubCategories"+"&CategoryID="+cid;        
					try {
						JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring,params);
						if (j == null) return null;
						JSONArray json_dataArray = (JSONArray) j.get("DATA");
					    JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
				     	HashMap<String, String> columns = new HashMap<String, String>();
	             	for (int z = 0; z<json_columnArray.length();z++){
							String value  = ""+ z;
					        String name  = ""+ json_columnArray.getString(z);
							columns.put(name, value);
			         	   }
						Log.i("Return Categories", (""+ json_dataArray));
						categories = new String[json_dataArray.length()];             			
		           			String CSName;
		           			for (int l = 0; l<json_dataArray.length();l++){
		           				json_dataArray.getJSONArray(l).getString(0);
		           				CSName =json_dataArray.getJSONArray(l).getString(Integer.parseInt(columns.get("NAME")));
		           				categories[l] = CSName+"";
		           				}  
						} catch (JSONException e1) {
						e1.printStackTrace();
						categories = null;
					}	
		            return categories;
				}
 
   }
