/*
 * Collects a business listing from a form (name, address, location spinners, main and sub
 * categories, contact details, opening days and hours, an optional photo), checks the required
 * fields, and posts them as a query string from a background AsyncTask. Main category names and
 * their integer keys are loaded into the parallel arrays maincategories and ckeys when the
 * activity is created. Choosing a main category loads its sub categories by key and opens a
 * multi-select dialog, whose choices become the category button's text, and that text is what gets
 * sent. Camera or gallery results set fileuploaded and a source flag, and these decide whether the
 * post carries a file and which path it uses. A numeric server reply is taken as the new record id
 * and opens BusinessManage.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBusiness extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Name of the private preferences file. It holds the login and profile values read here
	 * (User_ID, city, zip, login, website, locale, sounds) and the camera file path saved in
	 * onPause.
	 */
	public static String logindatafile ="mySharedLoginDataFile";
	TextView itxtmessage,iphotoattachment,lblDateAndTime;
	/**
	 * Each of the fourteen day from/to fields gets a click listener in onCreate that opens the
	 * shared time picker. The picked time is written back as text in timeformater's pattern.
	 */
	EditText businessName, businessAddress, city, zip, description, keywords, phone,email, website,monbtnfromTime,
		monbtntoTime,tuebtnfromTime,tuebtntoTime,wedbtnfromTime,wedbtntoTime,thubtnfromTime,thubtntoTime,fribtnfromTime,
		fribtntoTime,satbtnfromTime,satbtntoTime,sunbtnfromTime,sunbtntoTime,inote;
	/**
	 * Snapshots of the form, read when send is pressed. The exceptions are istate, icountry and
	 * imaincategory, which onItemSelected sets from the spinners. The day strings hold "1" or "0".
	 */
	String ibusinessName,ibusinessAddress,icity,istate,icountry,izip,icode,idescription,ikeywords,iphone,iemail,iwebsite,
		imonbtnfromTime,imonbtntoTime,ituebtnfromTime,ituebtntoTime,iwedbtnfromTime,iwedbtntoTime,ithubtnfromTime,ithubtntoTime,
		ifribtnfromTime,ifribtntoTime,isatbtnfromTime,isatbtntoTime,isunbtnfromTime,isunbtntoTime,icallerid,ifri_checkBox,
		isat_checkBox,isun_checkBox,imon_checkBox,itue_checkBox,iwed_checkBox,ithu_checkBox,imaincategory;
	CheckBox mon_checkBox,tue_checkBox,wed_checkBox,thu_checkBox,fri_checkBox,sat_checkBox,sun_checkBox;
	Spinner spinnerstate,spinnercountry, spinnermaincategory;
	String[] states,countries;
	/**
	 * Name of the time field that last opened the picker. updateLabel compares it against each
	 * field name to decide where the picked time goes.
	 */
	String dfieldclicked;
	Button bsendaddbusiness,bsendnext1,bsendnext2,bsendnext3,bsendprevious1,bsendprevious2,bsendprevious3;
	String selPos,UserID,PUserID;
	SharedPreferences preferences;
	/**
	 * Helper instance used for the state and country lists, the HTTP posts and the JSON category
	 * requests.
	 */
	MyUtilities ultilities;;
	/**
	 * openapp is created in onStart and released in onStop. The other three players are created in
	 * onCreate and released in onDestroy.
	 */
	MediaPlayer openapp,savesound,rewardsound,bellbutton;
	ViewFlipper flip;
	String myaccess;
	/**
	 * Main category labels, index-aligned with ckeys. The spinner position chosen by the user
	 * therefore also indexes the matching key.
	 */
	public String [] maincategories;
	// Save the categories and selected categories
	public CharSequence[] categories = {};
	// Display dates in DateFormat
    DateFormat fmtDateAndTime=DateFormat.getDateTimeInstance();
    Context context;
    /**
     * 12-hour pattern with an AM/PM marker. For example, a picker result of 14:05 is stored as
     * "02:05 PM", even though the picker itself is shown in 24-hour mode.
     */
    SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");
    String User_ID;
    public String sd_ImageMainDirectory;
    String qryparams,mPhoneNumber;
    /**
     * Static holder for the most recent server reply. Both upload tasks write it.
     */
    public static String completeresult;
	Button upload;
	ImageView imgView;
	/**
	 * Despite its name, this holds the target image file for camera output. It is saved to
	 * preferences in onPause and read back in onResume.
	 */
	File sdImageMainDirectory;
	String galleryfilepath;
	Uri selectedImageUri;
	Bitmap bitmap;
	/**
	 * Set when a photo result arrives. sendAddBusiness uses it to choose the file upload over the
	 * plain post, and resets it after starting the upload.
	 */
	Boolean fileuploaded=false;
	Boolean isMyGallery=false;
	Boolean isMyCamera=false;
	String submitSpinner,submitNote;
	Spinner spinner;
	/**
	 * Main category ids, filled by getMainCategories at the same indexes as the labels in
	 * maincategories.
	 */
	public Integer [] ckeys;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow simply finishes this activity. Every other item goes to the
        // default handling.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            	this.finish();
            	break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbusiness);
        
        // Set up the Content View sharedpreferences
        preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // The same key is read again into UserID further down, and UserID is the value sent with
        // the form.
        User_ID = preferences.getString("User_ID","");

        // Set up the action bar to show a feed with back home icon on the top.
        final ActionBar actionBar = getActionBar();
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setIcon(R.drawable.icon_72);
	    actionBar.setTitle("Business");
	    // Opaque ARGB colour value: the alpha byte is FF.
	    actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFF6633));	    
        getIntent();
        
		// Set up the context
		context=this;
		
		// Set up the Methods in MyUtilities to access them by object.method()
		ultilities = new MyUtilities();
		
		// Set up the states from MyUtilities getStates Function
		states = ultilities.getStates();

		// Set up the countries from MyUtilities getCountries Function
		countries = ultilities.getCountries();

		// Set up the maincategories from getMainCategories Function
		maincategories = getMainCategories();
		// getMainCategories returns null when the request or the JSON fails. An empty array gives
		// the adapter a list with no items, so the main category spinner stays empty.
		if(maincategories == null){ maincategories = new String[0]; }
		
		// Check the phone for numbers and save to mPhoneNumber variable
		TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// This can return null or an empty string. The phone field is then blank, and the callerid
		// parameter is built by string concatenation, so a null becomes the text "null".
		mPhoneNumber = tMgr.getLine1Number();
		
	    // Load the save sound effect filename blubup
		savesound = MediaPlayer.create(this,R.raw.blubup);
		
		// Load the sound effect filename bellbutton
        bellbutton = MediaPlayer.create(this, R.raw.bellbutton);
        
		// Load the sound effect filename rewardsound
        rewardsound = MediaPlayer.create(this, R.raw.rewardsound);

	    // Set up the Content View sharedpreferences
        preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        // Sent as the User_ID parameter with every submission.
        UserID = preferences.getString("User_ID","");	
        PUserID = preferences.getString("PUser_ID","");	
        
        itxtmessage = (TextView)findViewById(R.id.tMessage);
        iphotoattachment = (TextView)findViewById(R.id.photoattachment);
	    businessName = ((EditText) findViewById(R.id.businessName));
	    businessAddress = ((EditText) findViewById(R.id.businessAddress));
	    city = ((EditText) findViewById(R.id.city));
	    zip = ((EditText) findViewById(R.id.zip));
	    description = ((EditText) findViewById(R.id.description));
	    keywords = ((EditText) findViewById(R.id.keywords));
	    email = ((EditText) findViewById(R.id.email));
	    website = ((EditText) findViewById(R.id.website));
	    phone = ((EditText) findViewById(R.id.phone));
	    // The device number prefills the business phone. The lines below prefill city, zip, email
	    // and website from preferences, where the website is the one saved on the last successful
	    // send.
	    phone.setText(mPhoneNumber);
	    
	    city.setText(preferences.getString("city", ""));
	    zip.setText(preferences.getString("zip", ""));
	    email.setText(preferences.getString("login", ""));
	    website.setText(preferences.getString("website", ""));
	    
	    mon_checkBox =(CheckBox) findViewById(R.id.mon_checkBox);	   	        
	    tue_checkBox =(CheckBox) findViewById(R.id.tue_checkBox);	   	        
	    wed_checkBox =(CheckBox) findViewById(R.id.wed_checkBox);	   	        
	    thu_checkBox =(CheckBox) findViewById(R.id.thu_checkBox);	   	        
	    fri_checkBox =(CheckBox) findViewById(R.id.fri_checkBox);	   	        	    
	    sat_checkBox =(CheckBox) findViewById(R.id.sat_checkBox);	   	        	    
	    sun_checkBox =(CheckBox) findViewById(R.id.sun_checkBox);	   	        	    
	    
	    // Load the states data array into the spinner
	    ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
	    adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    // Load the countries data array into the spinner
	    ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
	    adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    // Load the categories data array into the spinner
	    ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maincategories );
	    adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    // Load the state spinner
	    spinnerstate = (Spinner) findViewById(R.id.spinnerstate);
        // The three spinner listeners are attached further down. After layout, each spinner
        // reports its current selection to them, and that first callback is what fills istate,
        // icountry and imaincategory.
        spinnerstate.setAdapter(adapterstate);
        // Pre-select the last entry of the list
        spinnerstate.setSelection(states.length-1);
        
        // Load the country spinner
        spinnercountry = (Spinner) findViewById(R.id.spinnercountry);
        spinnercountry.setAdapter(adaptercountry);
        // Pre-select the last entry of the list
        spinnercountry.setSelection(countries.length-1);
        
	    // defined in spinnermaincategories
	    spinnermaincategory = (Spinner)findViewById(R.id.select_main_category);
	    spinnermaincategory.setAdapter(adaptermaincategories);
             
	    //spinnerstate
	    spinnerstate.setOnItemSelectedListener(this);
	    //spinnercountry
	    spinnercountry.setOnItemSelectedListener(this);
	    //spinnermaincategories
	    spinnermaincategory.setOnItemSelectedListener(this);        

	    // Button Send Add
	    bsendaddbusiness = (Button) findViewById(R.id.bsendaddbusiness);
	    
    	// These EditTexts act as time pickers through the click listeners attached after the send
    	// button's listener.
    	monbtnfromTime = (EditText) findViewById(R.id.monbtnfromTime); 		
    	monbtntoTime = (EditText) findViewById(R.id.monbtntoTime); 		
    	tuebtnfromTime = (EditText) findViewById(R.id.tuebtnfromTime); 		
    	tuebtntoTime = (EditText) findViewById(R.id.tuebtntoTime); 		
    	wedbtnfromTime = (EditText) findViewById(R.id.wedbtnfromTime); 		
    	wedbtntoTime = (EditText) findViewById(R.id.wedbtntoTime); 		
    	thubtnfromTime = (EditText) findViewById(R.id.thubtnfromTime); 		
    	thubtntoTime = (EditText) findViewById(R.id.thubtntoTime); 		
    	fribtnfromTime = (EditText) findViewById(R.id.fribtnfromTime); 		
    	fribtntoTime = (EditText) findViewById(R.id.fribtntoTime); 		
    	satbtnfromTime = (EditText) findViewById(R.id.satbtnfromTime); 		
    	satbtntoTime = (EditText) findViewById(R.id.satbtntoTime); 		
    	sunbtnfromTime = (EditText) findViewById(R.id.sunbtnfromTime); 		
    	sunbtntoTime = (EditText) findViewById(R.id.sunbtntoTime);

        imgView = (ImageView) findViewById(R.id.ImageView);
        upload = (Button) findViewById(R.id.uploadButton);
        // Opens a chooser that offers the gallery plus every camera app found. The result comes
        // back in onActivityResult.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openImageIntent();
            }
        });

	    // Select Category Dialog Button
	    selectCategoryButton = (Button) findViewById(R.id.select_category);

	    // ADD CLICK LISTENER TO THE BUTTON
	    selectCategoryButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
		    public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.select_category:
                	// categories is empty until a main category has been selected, so an early tap
                	// shows a dialog with no items.
                	showSelectCategoryDialog(categories);
                    break;
                }
		    }
		});	    

	    // Validate the form and send the business data
	    bsendaddbusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// All text values are trimmed here, so a field holding only spaces counts as empty
            	// in the checks below.
            	ibusinessName = businessName.getText().toString().trim();
            	ibusinessAddress = businessAddress.getText().toString().trim();
            	icity = city.getText().toString().trim();
            	izip = zip.getText().toString().trim();
            	idescription = description.getText().toString().trim();
            	ikeywords = keywords.getText().toString().trim();
            	iphone = phone.getText().toString().trim();
            	iemail = email.getText().toString().trim();
            	iwebsite = website.getText().toString().trim();
            	imonbtnfromTime = monbtnfromTime.getText().toString().trim();
            	imonbtntoTime = monbtntoTime.getText().toString().trim();
            	ituebtnfromTime = tuebtnfromTime.getText().toString().trim();
            	ituebtntoTime = tuebtntoTime.getText().toString().trim();
            	iwedbtnfromTime = wedbtnfromTime.getText().toString().trim();
            	iwedbtntoTime = wedbtntoTime.getText().toString().trim();
            	ithubtnfromTime = thubtnfromTime.getText().toString().trim();
            	ithubtntoTime = thubtntoTime.getText().toString().trim();
            	ifribtnfromTime = fribtnfromTime.getText().toString().trim();
            	ifribtntoTime = fribtntoTime.getText().toString().trim();
            	isatbtnfromTime = satbtnfromTime.getText().toString().trim();
            	isatbtntoTime = satbtntoTime.getText().toString().trim();
            	isunbtnfromTime = sunbtnfromTime.getText().toString().trim();
            	isunbtntoTime = sunbtntoTime.getText().toString().trim();

            	// Opening days are sent as "1" or "0"
            	imon_checkBox = mon_checkBox.isChecked() ? "1" : "0";
            	itue_checkBox = tue_checkBox.isChecked() ? "1" : "0";
            	iwed_checkBox = wed_checkBox.isChecked() ? "1" : "0";
            	ithu_checkBox = thu_checkBox.isChecked() ? "1" : "0";
            	ifri_checkBox = fri_checkBox.isChecked() ? "1" : "0";
            	isat_checkBox = sat_checkBox.isChecked() ? "1" : "0";
            	isun_checkBox = sun_checkBox.isChecked() ? "1" : "0";

            	// Built on every press, before validation. Name, address, main category, category
            	// and keywords only have "&" replaced by "%26"; for example "A & B" becomes "A %26
            	// B" with its spaces kept. City, description, phone, email, website and locale go
            	// through Uri.encode. Times, state, country, zip and ids are appended as they are.
            	qryparams = "businessName=" + ibusinessName.trim().replaceAll("&", "%26").trim()
            		+ "&businessAddress=" + ibusinessAddress.trim().replaceAll("&", "%26").trim()
            		+ "&city=" + Uri.encode(icity.trim())
            		+ "&zip=" + izip.trim()
            		+ "&state=" + istate
            		+ "&country=" + icountry
            		+ "&maincategory=" + imaincategory.trim().replaceAll("&", "%26").trim()
            		+ "&category=" + selectCategoryButton.getText().toString().trim().replaceAll("&", "%26").trim()
            		+ "&description=" + Uri.encode(idescription.trim())
            		+ "&keywords=" + ikeywords.trim().replaceAll("&", "%26").trim()
            		+ "&phone=" + Uri.encode(iphone.trim())
            		+ "&email=" + Uri.encode(iemail.trim())
            		// An empty website is sent as "null"
            		+ "&website=" + (iwebsite.trim().equals("") ? "null" : Uri.encode(iwebsite.trim()))
            		+ "&monbtnfromTime=" + imonbtnfromTime + "&monbtntoTime=" + imonbtntoTime
            		+ "&tuebtnfromTime=" + ituebtnfromTime + "&tuebtntoTime=" + ituebtntoTime
            		+ "&wedbtnfromTime=" + iwedbtnfromTime + "&wedbtntoTime=" + iwedbtntoTime
            		+ "&thubtnfromTime=" + ithubtnfromTime + "&thubtntoTime=" + ithubtntoTime
            		+ "&fribtnfromTime=" + ifribtnfromTime + "&fribtntoTime=" + ifribtntoTime
            		+ "&satbtnfromTime=" + isatbtnfromTime + "&satbtntoTime=" + isatbtntoTime
            		+ "&sunbtnfromTime=" + isunbtnfromTime + "&sunbtntoTime=" + isunbtntoTime
            		+ "&mon_checkBox=" + imon_checkBox + "&tue_checkBox=" + itue_checkBox
            		+ "&wed_checkBox=" + iwed_checkBox + "&thu_checkBox=" + ithu_checkBox
            		+ "&fri_checkBox=" + ifri_checkBox + "&sat_checkBox=" + isat_checkBox
            		+ "&sun_checkBox=" + isun_checkBox
            		+ "&locale=" + Uri.encode(preferences.getString("locale", "us").trim())
            		+ "&callerid=" + mPhoneNumber
            		+ "&User_ID=" + UserID;

            	// Checked in order; the first failing check shows its message, and most also ring
            	// the bell and focus the field. Only when every check passes is the website saved
            	// and the form sent.
            	if (ibusinessName.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter a business name!");
            		businessName.requestFocus();
            	} else if (ibusinessAddress.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter a business address!");
            		businessAddress.requestFocus();
            	} else if (icity.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter a city!");
            		city.requestFocus();
            	} else if (izip.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter a zip!");
            		zip.requestFocus();
            	} else if (istate.equals("") || istate.equalsIgnoreCase("--- Select State ---")) {
            		bellbutton.start();
            		itxtmessage.setText("You must select a state!");
            	} else if (icountry.equals("") || icountry.equalsIgnoreCase("--- Select Country ---")) {
            		bellbutton.start();
            		itxtmessage.setText("You must select a country!");
            	} else if (selectCategoryButton.getText().toString().trim().equals("-- Select Sub Category --")) {
            		itxtmessage.setText("You must select one or more categories!");
            	} else if (idescription.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter a description!");
            		description.requestFocus();
            	} else if (ikeywords.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter your business search keywords!");
            		keywords.requestFocus();
            	} else if (iphone.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter your business phone!");
            		phone.requestFocus();
            	} else if (iemail.equals("")) {
            		bellbutton.start();
            		itxtmessage.setText("You must enter your business email!");
            		email.requestFocus();
            	} else {
            		// Remember the website for the next time
            		SharedPreferences.Editor editor = preferences.edit();
            		// Stored so that onCreate can prefill the website field next time. An empty
            		// website is saved as an empty string.
            		editor.putString("website", "" + iwebsite);
            		editor.commit();
            		// The return value is not the server reply. The outcome arrives later through
            		// getProcessReturn, which the upload tasks call.
            		sendAddBusiness(qryparams);
            	}
            }
        });
	    
    	monbtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The picker is seeded from myCalendar and reports to the shared listener t. The
            	// boolean argument asks for 24-hour display.
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             // show() returns at once, so this runs before the user can confirm a time. The
             // listener therefore always sees the right field name.
             dfieldclicked="monbtnfromTime";
            
            }
        });		
        
    	monbtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="monbtntoTime";
            
            }
        });		
        
    	tuebtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="tuebtnfromTime";
            
            }
        });		
        
    	tuebtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="tuebtntoTime";
            
            }
        });		
        
    	wedbtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="wedbtnfromTime";
            
            }
        });		
        
    	wedbtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="wedbtntoTime";
            
            }
        });		
        
    	thubtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="thubtnfromTime";
            
            }
        });		
        
    	thubtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="thubtntoTime";
            
            }
        });		
        
    	fribtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="fribtnfromTime";
            
            }
        });		
        
    	fribtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="fribtntoTime";
            
            }
        });		
        
    	satbtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="satbtnfromTime";
            
            }
        });		
        
    	satbtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="satbtntoTime";
            
           }
         });	
        
    	// myCalendar keeps the last picked hour and minute, so each new picker opens at the
    	// previous choice rather than at the current time.
    	sunbtnfromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="sunbtnfromTime";
            
            }
        });		
        
    	sunbtntoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new TimePickerDialog(v.getContext(), t,
            	myCalendar.get(Calendar.HOUR_OF_DAY),
            	myCalendar.get(Calendar.MINUTE), true).show();
             dfieldclicked="sunbtntoTime";
            
            }
        });		


    
	}
	
    /**
     * A field initializer, so it holds the time at which the activity object was created until a
     * picker changes it. Both the date and time listeners share it.
     */
    Calendar myCalendar = Calendar.getInstance();
    
    /**
     * Used as a flag: 0 until the first main category callback, then 1 for good.
     */
    int LastMainSpinnerSelectedPosition=0;
    
	/**
	 * Sets only the date parts. updateLabel formats just hour and minute, so a date set here
	 * changes no field's text.
	 */
	DatePickerDialog.OnDateSetListener d=new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
          myCalendar.set(Calendar.YEAR, year);
          myCalendar.set(Calendar.MONTH, monthOfYear);
          myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          updateLabel();
          }
   };
    
    
   // Writes the picked time into the field that opened the picker
   TimePickerDialog.OnTimeSetListener t=new TimePickerDialog.OnTimeSetListener() {
	   @Override
	   public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	   {
	    // The shared calendar carries the picked time to updateLabel, which formats it into the
	    // field named by dfieldclicked.
	    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    myCalendar.set(Calendar.MINUTE, minute);

	    updateLabel();
	    }
	};
	
    /**
     * At most one name matches dfieldclicked. For example, with "wedbtntoTime" and a pick of
     * 18:30, only wedbtntoTime receives "06:30 PM". An unknown name changes nothing.
     */
    private void updateLabel() {
        
        if (dfieldclicked.equals("monbtnfromTime")) {
            monbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("monbtntoTime")) {
            monbtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("tuebtnfromTime")) {
            tuebtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("tuebtntoTime")) {
            tuebtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("wedbtnfromTime")) {
            wedbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("wedbtntoTime")) {
            wedbtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("thubtnfromTime")) {
            thubtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("thubtntoTime")) {
            thubtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("fribtnfromTime")) {
            fribtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("fribtntoTime")) {
            fribtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("satbtnfromTime")) {
            satbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("satbtntoTime")) {
            satbtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("sunbtnfromTime")) {
            sunbtnfromTime.setText(timeformater.format(myCalendar.getTime()));
        }
        
        if (dfieldclicked.equals("sunbtntoTime")) {
            sunbtntoTime.setText(timeformater.format(myCalendar.getTime()));
        }
    }	
	
    /**
     * Success needs a reply that, once trimmed, is non-empty and fully numeric. A reply of "1234"
     * shows the dialog, opens BusinessManage with id "1234" and finishes this screen. A reply of
     * "Error" shows "Error. Process failed!". A null reply, which the tasks return on an
     * exception, shows "Process failed!".
     */
    public void getProcessReturn(String r){
		if(r != null){
			if( r.trim().length() > 0 && isNumeric(r.trim()))
			{
				itxtmessage.setText("Process complete!");
		    	this.ultilities.showDialog(this,"MESSAGE","Process complete!");		
				//Load the BusinessManage Activity
				Intent i = new Intent(PostBusiness.this, BusinessManage.class);
				// Set the tab name for the next page tabName = Businesses
				i.putExtra("tabname", "Businesses");
				i.putExtra("id", r.trim().toString());
				startActivity(i);
				// finish the PostBusiness Activity so user will not return to it.
				this.finish();
			}
			else
			{
				itxtmessage.setText(r + ". Process failed!");
			}
		}else{
			itxtmessage.setText("Process failed!");
		}
	}

	/**
	 * NumberFormat parses the longest numeric prefix it can, using the default locale, and this
	 * returns true only if that prefix is the whole string. For example, "42" ends at index 2 and
	 * returns true, while "42a" also stops at 2, short of its length 3, and returns false. An
	 * empty string returns true, which is why getProcessReturn checks the length first.
	 */
	public static boolean isNumeric(String str)
	{
	  NumberFormat formatter = NumberFormat.getInstance();
	  ParsePosition pos = new ParsePosition(0);
	  formatter.parse(str, pos);
	  return str.length() == pos.getIndex();
	}
	
	/**
	 * Builds a camera target file and a chooser. The chooser lists gallery content plus one
	 * explicit intent for each camera activity found, and each of those is told to write to
	 * outputFileUri.
	 */
	private void openImageIntent() {

		// Determine Uri of camera image to save.
		final String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		// Named from the time of day. For example, 14:07:09 gives "i140709.jpg", and two captures
		// in the same second share a name.
		final String fname = "i"+ timeStamp + ".jpg";
		
		// froyoOrNewer guards the public Pictures directory call. On older releases the path is
		// built by hand and created with mkdirs.
		if(froyoOrNewer()){
		sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), fname);
		}else{
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator);
        root.mkdirs();
		sdImageMainDirectory = new File(root, fname);				
		}		
		outputFileUri = Uri.fromFile(sdImageMainDirectory);
		
		final List<Intent> cameraIntents = new ArrayList<Intent>();

		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final PackageManager packageManager = getPackageManager();
		// Each matching camera activity becomes its own explicit intent, so the chooser can list
		// them next to the gallery.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
		    final String packageName = res.activityInfo.packageName;
		    final Intent intentcam = new Intent(captureIntent);
		    intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
		    intentcam.setPackage(packageName);
		    intentcam.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);		    

		    cameraIntents.add(intentcam);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

		// The result arrives in onActivityResult with this request code.
		startActivityForResult(chooserIntent, PICK_IMAGE);
	}

    private static final int PICK_IMAGE = 1;

    /**
     * The file Uri handed to camera apps. It lives only in memory, which is why the file path
     * itself is also kept in preferences.
     */
    private Uri outputFileUri;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       sdImageMainDirectory = sdImageMainDirectory;
        
    if (resultCode == RESULT_OK) {

        // Any non-negative request code is accepted. The flag set here makes sendAddBusiness take
        // the file upload path.
        if (requestCode >= 0) {
        	fileuploaded = true;
        	final boolean isCamera;
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = data.getData() == null;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
             } 
                if (isCamera) {
                    // take photo
                	isMyCamera = true;
                	selectedImageUri = outputFileUri;

                   // Restore the camera file saved in onPause if the activity was recreated
                   if(sdImageMainDirectory==null){
                	// After the activity has been recreated, both this field and outputFileUri are
                	// unset. The camera file is then found again through the path saved in
                	// onPause.
                	sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
                	selectedImageUri = Uri.fromFile(sdImageMainDirectory);
            		imgView.setImageURI(Uri.parse(sdImageMainDirectory + ""));     
                   }
                   
            		if(selectedImageUri!=null){
                        // The media scan broadcast lets the system index the new photo so other
                        // apps can see it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(selectedImageUri);
                        sendBroadcast(mediaScanIntent);                		
            		}
                	
                	String s=selectedImageUri+"";                   	
                	
                	if(selectedImageUri!=null){

                		if((selectedImageUri+"").toLowerCase().contains("mnt")){
                		
							bitmap=null;  
							imgView.setImageBitmap(null);  
							iphotoattachment.setText("Photo has been attached!");
							imgView.setImageBitmap(decodeSampledBitmapFromUri(selectedImageUri.getPath()+"", 100, 100));	  

                		}else{
                            String p = selectedImageUri+"";
							imgView.setImageURI(Uri.parse(p.replace("file://","")));                    		

                		}
                		
                	}           
                }else{
                    // obtain the filename
                   	isMyGallery = true;                    
                   	// A gallery pick returns a content Uri. getPath turns it into a file path,
                   	// both for the preview here and for the upload later.
                   	selectedImageUri = data == null ? null : data.getData();                	
                	
                	if(selectedImageUri!=null){
                		imgView.setImageBitmap(decodeSampledBitmapFromUri(getPath(selectedImageUri)+"", 100, 100));	                		
                	}
                }
        	}
	    } else {
        	sdImageMainDirectory = null;
	    }

    }
    
    /**
     * The column lookup depends on the platform level. Below 11, it queries the DATA column
     * through the content resolver and falls back to the Uri path if there is no cursor. From 11
     * to 18, it loads the same column through a CursorLoader on the calling thread and returns
     * null if there is no cursor. From 19 on, it defers to MyUtilities.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (Build.VERSION.SDK_INT < 11) {
           Log.i("BUILD","SDK < API11");

			Cursor cursor = getContentResolver().query(uri, null, null, null, null);

            if(cursor == null) {
                path = uri.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        } else if (Build.VERSION.SDK_INT < 19){
           Log.i("BUILD","SDK >= 11 && SDK < 19");
            String [] proj = {MediaStore.Images.Media.DATA};
            CursorLoader cursorLoader = new CursorLoader(
                    this,
                    uri, proj, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            if(cursor != null) {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            }
        }else{
        	Log.i("BUILD","(Android 4.4)");
        	 MyUtilities util = new MyUtilities();
        	 path = util.getPath(this.getApplicationContext(), uri);
        }
        return path;
    }	
    
    /**
     * Broadcasts a media scan for the current selected image Uri, the same step onActivityResult
     * performs for camera shots.
     */
    public void galleryAddPic() {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(selectedImageUri);
        sendBroadcast(mediaScanIntent);
    }	    
    
    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
			case R.id.select_main_category:
				// pos indexes both the spinner and ckeys, so the sub category request uses the key
				// of the chosen label.
				imaincategory = parent.getItemAtPosition(pos).toString();
        		categories =  getSubCategories(ckeys[pos]);  
        		// A failed request leaves an empty list, so the dialog then shows no items.
        		if(categories == null){ categories = new CharSequence[0]; }
        		// The first selection comes from the layout, not the user, so no dialog is shown
        		if(LastMainSpinnerSelectedPosition > 0 ){

        		imaincategory = parent.getItemAtPosition(pos).toString();
        		
        		showSelectCategoryDialog(categories);
        		}else{
        			LastMainSpinnerSelectedPosition = 1;
        		}
				break;
			case R.id.spinnerstate:
				istate = parent.getItemAtPosition(pos).toString();
				break;
			case R.id.spinnercountry:
				icountry = parent.getItemAtPosition(pos).toString();
				break;
		}
		// Any spinner change clears the validation or status message.
		itxtmessage.setText("");
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Clears the chosen image Uri and the preview whenever one of the spinners reports no
		// selection.
		selectedImageUri=null;
		imgView.setImageURI(null);
	}	
	
	/**
	 * Starts the upload and returns right away. The return value is "Business data Sent!" or an
	 * exception message, never the server reply. Without a photo it posts the query string alone.
	 * With a photo it uploads the file, taking the path from getPath for gallery picks and from
	 * the camera file otherwise.
	 */
	private String sendAddBusiness(String params) {
	
		String urlstring = "https://www.bizcircle.example/cfc/android_business.cfm";
		
		String fullresult="Business data Sent!";
		
	    // Vibrate for 500 milliseconds
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        
        itxtmessage.setText("Sending data... ");
		
		// Logs the full query string, including the user id and contact details.
		Log.i("sendAddBusiness Error", "params: " +  params);
		
		if(!fileuploaded){
			// Start a thread to post data
			postHTML taskp1 = new postHTML();
        	
        	try {
        		
        		taskp1.execute(urlstring, params);	
        		
	        } catch (Exception e) {
	        	fullresult=e.getMessage();
	            e.printStackTrace();
	        } 
			
		}else{
			
        
			try{
				// Check which control is used and copy that file path to url and attach the file
				
				if(isMyGallery){
					
				// The callback hands the result back unchanged, and the caller does nothing with
				// it. The reply is handled by getProcessReturn in onPostExecute.
				postfileHTML taskp2 = new postfileHTML(new AsyncCallback() {
                    @Override
                    public String run(String result) {
                    	return result;
                    }
                });
				
				// The argument order (file path, url, query) matches the indexes 0, 1 and 2 read
				// in doInBackground.
				taskp2.execute(getPath(selectedImageUri), urlstring,params);
				}else{

				postfileHTML taskp2 = new postfileHTML(new AsyncCallback() {
                    @Override
                    public String run(String result) {
                    	return result;
                    }
                });				

				// String concatenation yields the camera file's path.
				taskp2.execute(sdImageMainDirectory + "", urlstring,params);
				}
				
	        } catch (ParseException e) {
	        	fullresult=e.getMessage();
	            Log.i("sendAddBusiness Error", "Eror isMyGallery");
	        } catch (Exception e) {
	        	fullresult=e.getMessage();
	            Log.i("sendAddBusiness Error", "Eror isMyGallery 3" + e.getMessage());
	            // This early return skips the resets below, so the same photo stays attached for
	            // another try.
	            itxtmessage.setText(fullresult + ". Process failed!");
	            return fullresult;
	        } 

		}
		// These resets run as soon as the background work has started. The upload already holds
		// its path string and is not affected by them.
		imgView.setImageURI(null);
		iphotoattachment.setText("");
		imgView.setImageBitmap(null);
		fileuploaded=false;
		isMyCamera = false;
		isMyGallery = false;
		return fullresult;
	}
	
	// Create a nested postHTML AsyncTask to run in background from the main thread
	public class postHTML extends AsyncTask<String, Integer, String>{
		
		public String getvalue;
		
		/**
		 * Created when the object is constructed, using the context field set in onCreate.
		 */
		public ProgressDialog Dialog = new ProgressDialog(context); 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage("Processing..");			
			// onPreExecute already runs on the UI thread, so runOnUiThread runs the show call
			// immediately.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Dialog.show();		
				}
			});			
		}				
		
		@Override
		protected String doInBackground(String... params) {
			try {
				String serverResponse = null;
				serverResponse = ultilities.do_http_postdata(params[0],params[1]);
				completeresult = serverResponse;
				return serverResponse;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			Dialog.dismiss();
			getProcessReturn(result);
			
			// Stores the same value doInBackground already wrote.
			completeresult = result;	
		} 
		
		
	}
	
	// Create a nested postfileHTML AsyncTask to run in background from the main thread
	public class postfileHTML extends AsyncTask<String, Integer, String>{
		
		public String getvalue;
		
		/**
		 * Set through the constructor. It is called with the result before the dialog is
		 * dismissed.
		 */
		AsyncCallback callback;

		// constructor
        public postfileHTML(AsyncCallback callback){
            this.callback = callback;
        }		
		
		public ProgressDialog Dialog = new ProgressDialog(context); 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage("Processing..");			
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Dialog.show();		
				}
			});			
		}				
		
		@Override
		protected String doInBackground(String... params) {
			try {
				String serverResponse = null;
				// new File(params[0]) throws if the path is null. That exception is caught below,
				// so the task returns null and the screen shows "Process failed!".
				serverResponse = ultilities.do_file_http_postdata(new File(params[0]),params[1],params[2]);
				PostBusiness.completeresult = serverResponse;
				return serverResponse;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The callback runs first, then the dialog is closed, and only then is the reply
			// judged.
			callback.run(result);
			Dialog.dismiss();
			getProcessReturn(result);
			PostBusiness.completeresult = result;		
		} 

		
	}	
	
	/**
	 * Joins the lines without separators, so "a\nb" becomes "ab". The stream is closed in every
	 * case, and after an IOException whatever was read so far is returned.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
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
	
	public static boolean froyoOrNewer(){
	    // Even in apps targeting older SDKs,
	    // we can discern what version of Android the user has:
	    String release = Build.VERSION.RELEASE;
	    // A prefix test on the release string. For example, "1.6" and "2.1-update1" return false,
	    // while "2.2" and "10" return true, since "10" does not start with "1.".
	    if (release.startsWith("1.") ||
	        release.startsWith("2.0") ||
	        release.startsWith("2.1"))
	    {
	        return false; // Older than Android 2.2
	    }
	    return true; // Version is 2.2 or newer
	}
	
	public static int getAPILevel(){
	    // Returns the platform's API level number as an int.
	    return android.os.Build.VERSION.SDK_INT;
	}
	
	//========  Methods for decoding sampled images

    public static Bitmap decodeSampledBitmapFromUri(String filepath,int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	     final BitmapFactory.Options options = new BitmapFactory.Options();
	     // With bounds-only decoding, no pixels are loaded and the call returns null, but options
	     // receives outWidth and outHeight. An unreadable file leaves them at -1, which gives a
	     // sample size of 1 and a null result from the second decode.
	     options.inJustDecodeBounds = true;
	     BitmapFactory.decodeFile(filepath,options);
	    
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // The same options object, now carrying inSampleSize, decodes the actual pixels.
	    return BitmapFactory.decodeFile(filepath, options);    }

    /**
     * If either side exceeds the request, the shorter side is divided by its requested size and
     * rounded. For example, 3264 by 2448 against 100 by 100 gives round(2448 / 100) = 24, and the
     * decoder uses a power of two at or below that value. 150 by 120 gives round(1.2) = 1, and
     * images within the request also get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

        if (height>reqHeight || width>reqWidth) {

            // Sample by the ratio of the shorter side
            if (width>height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

    
    @Override
    protected void onStart(){
		// Created on every start and released in onStop, so each visible period owns exactly one
		// player. It plays only when the "sounds" preference is exactly "true".
		openapp = MediaPlayer.create(this, R.raw.openapp);
		if(preferences.getString("sounds", "").equals("true")){openapp.start();}
        super.onStart();
    }
    
    @Override
    protected void onStop(){
    	openapp.release();
    	openapp = null;
        super.onStop();
    }    

    
    @Override
    protected void onDestroy() {
        // MediaPlayer.create returns null when it cannot load a resource, hence these checks.
        if(savesound!=null){savesound.release();}
        if(bellbutton!=null){bellbutton.release();}
        if(rewardsound!=null){rewardsound.release();}
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Keep the camera file path in case the activity is recreated
        SharedPreferences.Editor editor = preferences.edit();
        // The path is saved on every pause, so a recreated activity can still find the camera
        // file. A null field is stored as the text "null".
        editor.putString("sd_ImageMainDirectory", ""+sdImageMainDirectory);
        editor.commit();
    	super.onPause();
    }

    @Override
    protected void onResume() {
        // onResume runs after onActivityResult, so it replaces the field with a File built from
        // the saved text. If the key has never been written, that text is empty.
        sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
    	super.onResume();
    } 


    // Used for selecting categories
    public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
    // Associated with selectCategoryButton
    public Button selectCategoryButton;
    /**
     * Joins the labels with ", " and keeps the trailing separator. For example, ["Food", "Bar"]
     * gives "Food, Bar, ", which the send handler trims to "Food, Bar," for the category
     * parameter. An empty list restores the placeholder that validation rejects.
     */
    protected void onChangeSelectedCategories() {
        StringBuilder stringBuilder = new StringBuilder();
        for (CharSequence cat : selectedCategories) {
                stringBuilder.append(cat + ", ");
        }
        if (stringBuilder.toString().trim().equals("")) {
                selectCategoryButton.setText("-- Select Sub Category --");
        } else {
                selectCategoryButton.setText(stringBuilder.toString());
        }
    }	
    
    // Opens the sub category multi select dialog
    protected void showSelectCategoryDialog(CharSequence[] categories) {
        final CharSequence[] categories1 = categories;

        boolean[] checkedCategories = new boolean[ categories1.length];
        int count = categories1.length;
        
        // Start every dialog with an empty selection
        selectedCategories.clear();
        
        // The label goes back to the placeholder at once, so closing the dialog without ticking
        // anything leaves no category selected.
        selectCategoryButton.setText("-- Select Sub Category --");
        
        for (int i = 0; i < count; i++) {
                // The list was just cleared, so every box starts unchecked.
                checkedCategories[i] = selectedCategories.contains(categories1[i]);
        }

        //  The listener for selecting categories
        DialogInterface.OnMultiChoiceClickListener categoryDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Updates happen live on each tick. Removal matches by value, so with
                        // duplicate labels the first equal entry is the one removed.
                        if (isChecked) {
                                selectedCategories.add(categories1[which]);
                        } else {
                                selectedCategories.remove(categories1[which]);
                        }
                        onChangeSelectedCategories();                   
                }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Categories");
        builder.setMultiChoiceItems(categories1, checkedCategories, categoryDialogListener);
		// The button only closes the dialog, because the selection has already been applied with
		// each tick.
		builder.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});

        AlertDialog dialog = builder.create();
        dialog.show();
    }		
	
	// This is a function that will process data to get subcategories from the MainCategoryID 
    private CharSequence[] getSubCategories(int CategoryID) {
    	
		// For example, a CategoryID of 7 gives "wsdl&method=getSubCategories&CategoryID=7".
		String params = "wsdl&method=getSubCategories&CategoryID=" + CategoryID;
		String [] categories=null;
		try {
			String urlstring = "http://www.bizcircle.example:80/cfc/android.cfc";
			// get the json JSONObject
			JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring,params);
			if(j == null){ return null; }
			// JSONObject.get throws JSONException when a key is missing, and the catch below turns
			// that into a null result.
			JSONArray json_dataArray = (JSONArray) j.get("DATA");
			JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
			
			// Map each column name to its index
			HashMap<String, String> columns = new HashMap<String, String>();
			// Builds a map from column name to index text. For example, COLUMNS ["ID", "NAME"]
			// maps NAME to "1".
			for(int i=0;i< json_columnArray.length();i++){
				
				String value = i+"";
				String name  = json_columnArray.getString(i)+"";
				
				columns.put(name, value);
			}
			
			Log.i("Return Categories", json_dataArray+"");
						
			categories = new String [json_dataArray.length()];
			for(int i=0;i< json_dataArray.length();i++){
				
				String CSID = json_dataArray.getJSONArray(i).getString(0);
				// Each DATA row is an array lined up with COLUMNS. With the mapping above, a row
				// [12, "Bakery"] yields "Bakery".
				String CSName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
				
				categories[i]=CSName+"";
			}
			
			return categories;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
    
    // This is a function that will process data to get the main categories and their keys
    private String[] getMainCategories() {

		// Same request format as the sub category lookup, but without an id.
		String params = "wsdl&method=getCategories";
		String [] categories=null;
		try {
			String urlstring = "http://www.bizcircle.example:80/cfc/android.cfc";
			// get the json JSONObject
			JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring,params);
			if(j == null){ return null; }
			JSONArray json_dataArray = (JSONArray) j.get("DATA");
			JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
			
			// Map each column name to its index
			HashMap<String, String> columns = new HashMap<String, String>();
			for(int i=0;i< json_columnArray.length();i++){
				
				String value = i+"";
				String name  = json_columnArray.getString(i)+"";
				
				columns.put(name, value);
			}
			
			Log.i("Return Categories", json_dataArray+"");
			
			categories = new String [json_dataArray.length()];
			// Allocated at the same length as the labels, so both arrays share the index i.
			ckeys = new Integer [json_dataArray.length()];
			for(int i=0;i< json_dataArray.length();i++){
				
				String CID = json_dataArray.getJSONArray(i).getString(0);
				String CName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
				// The id is taken from column 0 and the label from the NAME column. For example, a
				// row [5, "Food"] gives ckeys[i] = 5 and categories[i] = "Food", since getString
				// turns the number into "5" before parsing.
				ckeys[i] = Integer.parseInt(CID);
				categories[i]=CName+"";
			}
			
			return categories;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}    
	    

}
