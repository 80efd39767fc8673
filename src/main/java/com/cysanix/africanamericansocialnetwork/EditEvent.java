/*
 * Lets a signed-in user edit an existing event. onCreate fetches the main category list and the
 * event named by the "id" intent extra, fills the form fields and spinners, and wires the
 * listeners. Spinner choices reach istate, icountry, iage, ioccurrence and imaincategory through
 * onItemSelected, and picking a main category loads its subcategories for a multi-choice dialog
 * that writes its picks into the category button's text. The update button checks the fields in a
 * fixed order; only when every check passes does it hand an encoded query string to
 * sendEditEvents, which starts postHTML, or postfileHTML when a photo was picked, and both route
 * the reply to getProcessReturn. The camera target file is kept in sdImageMainDirectory, which
 * onPause saves to shared preferences and onResume reads back.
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so a single onItemSelected serves all five spinners, telling
 * them apart by view id.
 */
public class EditEvent extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Rows of the fetched event as column-name maps; onCreate reads only the first row and closes
	 * the activity when the list is null or empty.
	 */
	@SuppressWarnings("rawtypes")
	List<Map> idata;
	/**
	 * Category ids parallel to maincategories, filled by getMainCategories; onItemSelected indexes
	 * it with the main spinner position, so both arrays must keep the same length and order.
	 */
	public
	Integer[] ckeys;
	
	public String sd_ImageMainDirectory;
	/**
	 * Opened from logindatafile in onCreate; besides the login ids it holds the locale, the sounds
	 * flag and the saved camera file path.
	 */
	SharedPreferences preferences;

    /**
     * Request code sent with the image chooser; onActivityResult checks only that the returned
     * code is non-negative.
     */
    private static final int PICK_IMAGE = 1;
    
	public static String logindatafile = "mySharedLoginDataFile";
	/**
	 * Static, so every instance shares it; both post tasks store the server reply here before
	 * calling getProcessReturn.
	 */
	public static String completeresult;
	
	String iwebsite;
	String iprice;
	String ivenue;
	String ibtnStartDate;
	String ibtnEndDate;
	String ibtnStartTime;
	String ibtnEndTime;
	String ibusinessName;
	String ibusinessAddress;
	String icity;
	String izip;
	String istate;
	String icountry;
	String imaincategory;
	String icode;
	String icallerid;
	String idescription;
	String ikeywords;
	String iphone;
	String iemail;
	String UserID;
	String PUserID;
	String iage;
	String ioccurrence;
	String selPos;
	String qryparams;
	String cname;
	String submitNote;
	String submitSpinner;
	/**
	 * Set by onActivityResult after any OK result and reset by sendEditEvents after each send; it
	 * chooses between the file post and the plain post.
	 */
	Boolean fileuploaded = false;
	String tabname;
	String galleryfilepath;
	
	public Button	selectCategoryButton;
	/**
	 * Subcategory names of the current main category; starts empty, so the dialog lists nothing
	 * until a main category selection has loaded names.
	 */
	public CharSequence[] categories = new CharSequence[0];
	/**
	 * Working set of checked subcategories; showSelectCategoryDialog rebuilds it from the button
	 * text each time, and onChangeSelectedCategories writes it back to that text.
	 */
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();

	Uri 	   selectedImageUri;
	Bitmap 		 bitmap;
	/**
	 * Holds the target image file, not a folder: openImageIntent points it at a timestamped JPEG,
	 * onActivityResult clears it on a cancelled result, and onPause/onResume keep it as a string.
	 */
	File sdImageMainDirectory;
	
	EditText	businessName;
	EditText    businessAddress;
	ImageView 	businessPicture;
	EditText	city;
	EditText	zip;
	EditText	description;
	EditText	keywords;
	EditText	phone;
	EditText	email;
	EditText    website;
	EditText	price;
	EditText	venue;
	EditText	btnStartDate;
	EditText	btnEndDate;
	EditText	btnStartTime;
	EditText	btnEndTime;
	TextView	iphotoattachment;
	EditText	inote;
	TextView	lblDateAndTime;
	
	TextView itxtmessage;
	
	ViewFlipper flip;
	
	Button bsendaddbusiness;
	
	Button bsendnext1;
	Button bsendnext2;
	Button bsendnext3;
	
	Button bsendprevious1;
	Button bsendprevious2;
	Button bsendprevious3;

	Spinner spinnerstate;
	Spinner spinnercountry;
	Spinner spinnermaincategory;
	Spinner age;
	Spinner occurrence;
	
	DateFormat   fmtDateAndTime=DateFormat.getDateTimeInstance();
	/**
	 * Twelve-hour time with an AM/PM marker for the time fields; in an English locale 14:05 shows
	 * as 02:05 PM.
	 */
	SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");
	/**
	 * Date fields show two-digit month, two-digit day and four-digit year, separated by slashes.
	 */
	SimpleDateFormat dateformater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	
	/**
	 * Reads the stored date and time values, which must have the form abbreviated month, comma,
	 * day, year and 24-hour time; any other shape makes parse throw in onCreate.
	 */
	SimpleDateFormat dateparser = new SimpleDateFormat("MMM, dd yyyy H:mm:ss", Locale.US);
	
	/**
	 * Names which of the four date/time fields opened the last picker, so updateLabel knows where
	 * the picked value goes.
	 */
	String dfieldclicked;
	/**
	 * One calendar shared by all four pickers, so each picker opens at whatever value was last
	 * picked in any field.
	 */
	Calendar myCalendar = Calendar.getInstance();
	
	/**
	 * Date picker callback: copies year, month and day into myCalendar, then updateLabel writes
	 * the field named by dfieldclicked. The picker and Calendar both count months from zero, so no
	 * adjustment is needed.
	 */
	DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };   
    
    /**
     * Time picker callback: sets hour of day (0–23) and minute only, leaving the date part of
     * myCalendar as it was.
     */
    TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            myCalendar.set(Calendar.HOUR_OF_DAY, hour);
            myCalendar.set(Calendar.MINUTE, minute);
            updateLabel();
        }
    };
	
	String[] states;
	String[] countries;
	public String[] maincategories;
	
	ImageView imgView;
	
	Button upload;
	
	MyUtilities ultilities;
	
    Spinner spinner;
    
    /**
     * Id of the event being edited, parsed from the string extra "id"; a missing or non-numeric
     * extra makes parseInt throw in onCreate.
     */
    int id;
    int cid;
	private Uri outputFileUri;
	
	/**
	 * Device line number; it is written into the phone field first and is sent as callerid on
	 * every update.
	 */
	String mPhoneNumber;
	
	MediaPlayer savesound;
	MediaPlayer bellbutton;
	MediaPlayer rewardsound;
	/**
	 * Created in onStart and released in onStop, while the other three players live until
	 * onDestroy.
	 */
	MediaPlayer openapp;
	
	String myaccess;
	
    /**
     * The action bar home arrow closes this screen instead of navigating to a parent.
     */
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        case android.R.id.home:
            this.finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
	/**
	 * getMainCategories runs before the event fetch and fills ckeys as a side effect, which
	 * onItemSelected needs once the main spinner reports its first selection.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editevents);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("Edit Event");
		
		ultilities = new MyUtilities();
		
		// States and countries come from MyUtilities; main categories come from the server and
		// fall back to an empty array so the adapter below never gets null.
		states = ultilities.getStates();
		countries = ultilities.getCountries();
		maincategories = getMainCategories();
		if (maincategories == null) maincategories = new String[0];
	
		Intent i = getIntent();
		
		id = Integer.parseInt(i.getStringExtra("id"));		
		tabname = i.getStringExtra("tabname");
		
		idata = getListingDetailsData(id);
		// Without event data there is nothing to edit. finish() alone would not stop the rest of
		// onCreate from reading row 0, hence the return.
		if (idata == null || idata.isEmpty()) {
			finish();
			return;
		}
		
		// Get Phone Number
		TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneNumber = tMgr.getLine1Number();
				
		savesound = MediaPlayer.create(EditEvent.this, R.raw.blubup);
		bellbutton = MediaPlayer.create(EditEvent.this, R.raw.bellbutton);
		rewardsound = MediaPlayer.create(EditEvent.this, R.raw.rewardsound);
		
		// Mode 0 is MODE_PRIVATE.
		preferences = getSharedPreferences(logindatafile, 0);
		UserID = preferences.getString("User_ID", "");
		PUserID = preferences.getString("PUser_ID", "");
		
        itxtmessage = (TextView)findViewById(R.id.tMessage);
        
        iphotoattachment = (TextView)findViewById(R.id.photoattachment);
		
        businessName = (EditText)findViewById(R.id.businessName);
        businessAddress = (EditText)findViewById(R.id.businessAddress); 
        businessPicture = (ImageView)findViewById(R.id.businessPicture);
		
        imgView = (ImageView) findViewById(R.id.ImageView);
        
		city = (EditText)findViewById(R.id.city);
		zip = (EditText)findViewById(R.id.zip);
		description = (EditText)findViewById(R.id.description);
		keywords = (EditText)findViewById(R.id.keywords);
		phone = (EditText)findViewById(R.id.phone);
		phone.setText(mPhoneNumber);
		email = (EditText)findViewById(R.id.email);
		website = (EditText)findViewById(R.id.website);
		price = (EditText)findViewById(R.id.price);
		venue = (EditText)findViewById(R.id.venue);
		
		btnStartDate = (EditText)findViewById(R.id.btnStartDate);
		btnEndDate = (EditText)findViewById(R.id.btnEndDate);
		btnStartTime = (EditText)findViewById(R.id.btnStartTime);
		btnEndTime = (EditText)findViewById(R.id.btnEndTime);
		
		// Each stored value is parsed with dateparser and reformatted for display. The first
		// ParseException ends the block, so later fields keep their layout default, while an
		// IllegalArgumentException clears all four.
		try {
			
			//Show the event's stored dates and times
			btnStartDate.setText(dateformater.format(dateparser.parse(""+idata.get(0).get("StartDate"))));
			
			btnEndDate.setText(dateformater.format(dateparser.parse(""+idata.get(0).get("EndDate"))));
			
			btnStartTime.setText(timeformater.format(dateparser.parse(""+idata.get(0).get("StartTime"))));
			
			btnEndTime.setText(timeformater.format(dateparser.parse(""+idata.get(0).get("EndTime"))));
			
			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}catch (IllegalArgumentException  e) {
			btnStartDate.setText("");
            btnEndDate.setText("");
            btnStartTime.setText("");
            btnEndTime.setText("");
			e.getStackTrace();
		}
		
		// Map values are joined to an empty string, so a missing key shows as the text "null"
		// instead of throwing.
		price.setText(""+idata.get(0).get("Price"));
		venue.setText(""+idata.get(0).get("Venue"));	
		businessName.setText(""+idata.get(0).get("Name"));
		businessAddress.setText(""+idata.get(0).get("Address"));
		city.setText(""+idata.get(0).get("City"));
		zip.setText(""+idata.get(0).get("Zip"));
		description.setText(""+idata.get(0).get("Description"));
		keywords.setText(""+idata.get(0).get("Keywords"));
		// Replaces the device number written into this field above.
		phone.setText(""+idata.get(0).get("Phone"));
		email.setText(""+idata.get(0).get("Email"));
		website.setText(""+idata.get(0).get("Website"));
		// Pictures holds a comma-separated list; only the first entry is downloaded, into both the
		// summary image and the preview. The test skips an empty value and the text "null" that
		// the concatenation produces for a missing one.
		if(!(""+idata.get(0).get("Pictures")).trim().equals("") && !(""+idata.get(0).get("Pictures")).equals("null")){
			new DownloadImageTask((ImageView) businessPicture).execute((idata.get(0).get("Pictures")+"").split(",")[0]);
			new DownloadImageTask((ImageView) imgView).execute((idata.get(0).get("Pictures")+"").split(",")[0]);
		}
		
		ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(this, 
			android.R.layout.simple_spinner_item, states);
		adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, countries);
		adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, maincategories);
		adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		age = (Spinner)findViewById(R.id.spinnerage);
		occurrence = (Spinner)findViewById(R.id.spinnerOccurrence);

		// Used here only to find the index of the stored age in the ages array resource;
		// getPosition returns -1 when the value is not in the array.
		ArrayAdapter<CharSequence> adapterage = ArrayAdapter.createFromResource(this,
		        R.array.array_ages, android.R.layout.simple_spinner_item);
		
		age.setSelection(adapterage.getPosition(""+idata.get(0).get("Age")));
		
		// Likewise used only to look up the index of the stored occurrence value.
		ArrayAdapter<CharSequence> adapteroccurrence = ArrayAdapter.createFromResource(this,
		        R.array.array_occurrence, android.R.layout.simple_spinner_item);
		
		occurrence.setSelection(adapteroccurrence.getPosition(""+idata.get(0).get("Occurrence")));
		
		// Each spinner gets its adapter before setSelection, because the position refers to that
		// adapter's items.
		spinnerstate = (Spinner) findViewById(R.id.spinnerstate);
		spinnerstate.setAdapter(adapterstate);
		spinnerstate.setSelection(adapterstate.getPosition(""+idata.get(0).get("State")));
		
		spinnercountry = (Spinner) findViewById(R.id.spinnercountry);
		spinnercountry.setAdapter(adaptercountry);
		spinnercountry.setSelection(adaptercountry.getPosition(""+idata.get(0).get("Country")));
		
		spinnermaincategory = (Spinner) findViewById(R.id.select_main_category);
		spinnermaincategory.setAdapter(adaptermaincategories);
		spinnermaincategory.setSelection(adaptermaincategories.getPosition(""+idata.get(0).get("MainCategory")));
		
		// Listeners are attached after the stored values are selected; the initial selection
		// reported to onItemSelected is what fills istate, icountry, iage, ioccurrence and
		// imaincategory before any edit.
		spinnerstate.setOnItemSelectedListener(this);
		spinnercountry.setOnItemSelectedListener(this);
		spinnermaincategory.setOnItemSelectedListener(this);
		age.setOnItemSelectedListener(this);
		occurrence.setOnItemSelectedListener(this);
		
		bsendaddbusiness = (Button)findViewById(R.id.bsendaddbusiness);
		
		imgView = (ImageView) findViewById(R.id.ImageView);
		
		upload = (Button)findViewById(R.id.uploadButton);
		upload.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				openImageIntent();
			 }
	   });
		
		// The button text doubles as the category list: showSelectCategoryDialog parses it, and
		// the query string sends it as it stands.
		selectCategoryButton = (Button)findViewById(R.id.select_category);
		selectCategoryButton.setText(""+idata.get(0).get("Category"));
		selectCategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.select_category:
						// Shows the subcategories loaded by the last main category selection.
						showSelectCategoryDialog(categories);
						break;
				}
			}
		});
		
		bsendaddbusiness.setText("Update Event");
		// Trims every field and builds the query string before validating, so both are redone on
		// each click; the query is sent only when every check passes.
		bsendaddbusiness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ibusinessName = businessName.getText().toString().trim();
				
				ibusinessAddress = businessAddress.getText().toString().trim();
				icity = city.getText().toString().trim();
				izip = zip.getText().toString().trim();
				idescription = description.getText().toString().trim();
				ikeywords = keywords.getText().toString().trim();
				iphone = phone.getText().toString().trim();
				iemail = email.getText().toString().trim();
				iwebsite = website.getText().toString().trim();
				iprice = price.getText().toString().trim();
				ivenue = venue.getText().toString().trim();
				
				ibtnStartDate = btnStartDate.getText().toString().trim();
				ibtnEndDate = btnEndDate.getText().toString().trim();
				ibtnStartTime = btnStartTime.getText().toString().trim();
				ibtnEndTime = btnEndTime.getText().toString().trim();
					
					// Free text is URL-encoded with Uri.encode, but age, occurrence, the four
					// date/time strings and User_ID are appended raw, so the slashes of a date go
					// out unencoded. An empty website is sent as the text null, and Action=edit
					// with editID carries the event id.
					qryparams = "Name="+Uri.encode(ibusinessName.trim()) +
							"&Address="+Uri.encode(ibusinessAddress.trim()) +
							"&city="+Uri.encode(icity.trim()) +
							"&zip="+Uri.encode(izip.trim()) +
							"&state="+Uri.encode(istate) +
							"&country="+Uri.encode(icountry) +
							"&maincategory="+Uri.encode(imaincategory.trim()) +
							"&category="+Uri.encode(selectCategoryButton.getText().toString().trim()) +
							"&description="+Uri.encode(idescription.trim()) +
							"&keywords="+Uri.encode(ikeywords.trim()) +
							"&phone="+Uri.encode(iphone.trim()) +
							"&email="+Uri.encode(iemail.trim()) +
							"&website="+(iwebsite.trim().equals("") ? "null" : Uri.encode(iwebsite.trim())) +
							"&price="+Uri.encode(iprice.trim()) +
							"&venue="+Uri.encode(ivenue.trim())+
							"&age="+iage+
							"&occurrence="+ioccurrence+
							"&StartDate="+ibtnStartDate+
							"&EndDate="+ibtnEndDate+
							"&StartTime="+ibtnStartTime+
							"&EndTime="+ibtnEndTime+
							"&locale="+Uri.encode(preferences.getString("locale", "us").trim()) +
							"&callerid="+Uri.encode(mPhoneNumber) +
					"&User_ID="+UserID + "&Action="+"edit&editID="+id;
				
				// Checks run top to bottom and stop at the first failure, which plays the bell,
				// shows a message and, for text fields, moves focus there; the subcategory check
				// is the one case without the bell.
				if(ibusinessName.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter the event name!");
					businessName.requestFocus();
				}else if(ibusinessAddress.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter the address!");
					businessAddress.requestFocus();
				}else if(icity.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter a city!");
					city.requestFocus();
				}else if(izip.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter a zip!");
					zip.requestFocus();
				}else if(istate.equals("")||istate.equalsIgnoreCase("--- Select State ---")){
					bellbutton.start();
					itxtmessage.setText("You must select a state!");
				}else if(icountry.equals("")||icountry.equalsIgnoreCase("--- Select Country ---")){
					bellbutton.start();
					itxtmessage.setText("You must select a country!");
				}else if(selectCategoryButton.getText().toString().trim().equals("-- Select Sub Category --")){
					itxtmessage.setText("You must select one or more categories!");
				}else if(idescription.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter a description!");
					description.requestFocus();
				}else if(ikeywords.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter your search keywords!");
					keywords.requestFocus();
				}else if(iphone.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter your contact phone!");
					phone.requestFocus();
				}else if(iemail.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter your contact email!");
					email.requestFocus();
				}else if(iprice.equals("")||!new MyUtilities().validateFloat(iprice)){
					bellbutton.start();
					itxtmessage.setText("You must enter valid price. Enter 0.00 if free!");
					price.requestFocus();
				}else if(ivenue.equals("")){
					bellbutton.start();
					itxtmessage.setText("You must enter a venue!");
					venue.requestFocus();
				}else {
					sendEditEvents(qryparams);
				}

			}});

	    // dfieldclicked is set right after show(); the picker callback runs later on the UI
	    // thread, so the field name is already in place when updateLabel reads it.
	    btnStartDate.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            new DatePickerDialog(v.getContext(), d,
	                    myCalendar.get(Calendar.YEAR),
	                    myCalendar.get(Calendar.MONTH),
	                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	            dfieldclicked = "btnStartDate";
	        }
	    });
	    
	    btnEndDate.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            new DatePickerDialog(v.getContext(), d,
	                    myCalendar.get(Calendar.YEAR),
	                    myCalendar.get(Calendar.MONTH),
	                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	            dfieldclicked = "btnEndDate";
	        }
	    });
	    
	    btnStartTime.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // The final true asks the picker for 24-hour mode, while the field itself shows a
	            // 12-hour time through timeformater.
	            new TimePickerDialog(v.getContext(), t,
	                    myCalendar.get(Calendar.HOUR_OF_DAY),
	                    myCalendar.get(Calendar.MINUTE), true).show();
	            dfieldclicked = "btnStartTime";
	        }
	    });
	    
	    btnEndTime.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            new TimePickerDialog(v.getContext(), t,
	                    myCalendar.get(Calendar.HOUR_OF_DAY),
	                    myCalendar.get(Calendar.MINUTE), true).show();
	            dfieldclicked = "btnEndTime";
	        }
	    });

	}//onCreate

	
	/**
	 * Writes myCalendar into the field named by dfieldclicked, as a date for the date fields and
	 * as a 12-hour time for the time fields; since the calendar is shared, a time field gets the
	 * last picked hour and minute.
	 */
	private void updateLabel() {
		if(dfieldclicked.equals("btnStartDate")){
			btnStartDate.setText(dateformater.format(myCalendar.getTime()));}
		if(dfieldclicked.equals("btnEndDate")){
			btnEndDate.setText(dateformater.format(myCalendar.getTime()));}
		if(dfieldclicked.equals("btnStartTime")){
			btnStartTime.setText(timeformater.format(myCalendar.getTime()));}
		if(dfieldclicked.equals("btnEndTime")){
			btnEndTime.setText(timeformater.format(myCalendar.getTime()));}	
		}
	
	
	/**
	 * Builds a chooser that offers gallery and file pickers plus one explicit intent per installed
	 * camera app, each told to write its photo to outputFileUri.
	 */
	private void openImageIntent() {
		// Determine Uri of camera image to save.
		
		String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		// The name uses only hours, minutes and seconds; a capture at 14:05:09 yields i140509.jpg.
		String fname = "i" + timeStamp + ".jpg";
		    
		    // Releases after 2.1 use the public Pictures directory call; older ones build the same
		    // folder by hand and create it with mkdirs.
		    if (froyoOrNewer()) {
		    	sdImageMainDirectory = new File(
		    		Environment
		    		.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
		       		fname);
		    	    		
		    } else {
		    	File root = new File(Environment.getExternalStorageDirectory() 
		    	+ File.separator 
		    	+ "Pictures" + File.separator);
		    	root.mkdirs();
		    	sdImageMainDirectory = new File(root, fname);
		    }
		    
		    // onActivityResult takes this URI as the camera result, since camera apps given
		    // EXTRA_OUTPUT write the file there instead of returning data.
		    outputFileUri = Uri.fromFile(sdImageMainDirectory);

	    final List<Intent> cameraIntents = new ArrayList<Intent>();
	    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
	    captureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    final PackageManager packageManager = getPackageManager();
	    List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
	    
	    // Each camera app gets its own copy of the capture intent pinned to its component, so the
	    // chooser lists it by name beside the gallery sources.
	    for(ResolveInfo res : listCam) {
	        final String packageName = res.activityInfo.packageName;
	        final Intent intentcam = new Intent(captureIntent);
	        intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        intentcam.setPackage(packageName);
	        intentcam.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

	    startActivityForResult(chooserIntent, PICK_IMAGE);
	}

	/**
	 * Decides camera versus gallery from the returned intent: no intent, or one with neither
	 * action nor data, means camera, as does an action equal to ACTION_IMAGE_CAPTURE; anything
	 * else is a gallery pick with its URI in getData().
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    if (resultCode == Activity.RESULT_OK) {
	     if (requestCode >= 0) {
	      // Set before it is known whether an image arrived, so sendEditEvents takes the file
	      // branch after any OK result.
	      fileuploaded = true;
	      // If we are here, we are hearing back from the image chooser.
	      boolean isCamera = true;
	      if (data == null) {
	       //no data present
	       isCamera = true;
	      }
	      else {
	       if (data.getAction() == null) {
	        isCamera = data.getData() == null;
	       }
	       else {
	        isCamera = data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
	       }
	      }

	      if (isCamera) {
	    	isMyCamera = true;
	    	selectedImageUri = outputFileUri;
	    	
	        if( sdImageMainDirectory==null){
	        	// Fall back to the path saved in onPause
	        	sdImageMainDirectory= new File(preferences.getString("sd_ImageMainDirectory", ""));
		    	selectedImageUri= Uri.fromFile(sdImageMainDirectory);
		    	imgView.setImageURI(Uri.parse(""+sdImageMainDirectory));
	          }
        // The scan broadcast makes the new photo known to the media store.
        if (selectedImageUri != null){
          Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          mediaScanIntent.setData(selectedImageUri);
          this.sendBroadcast(mediaScanIntent);
        }  
        
   
  	     String xx = "" + selectedImageUri;
  	     
  	     if (selectedImageUri != null){
  	    	    	 
		   	     if(("" + selectedImageUri).toLowerCase().contains("mnt")) {
		   	    	bitmap = null;
		   	        imgView.setImageBitmap(null);
		   	        iphotoattachment.setText("Photo has been attached!");
		   	        imgView.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		   	     }
		   	     else{
		   	    	 xx = "" + selectedImageUri;
		   	    	 imgView.setImageURI(Uri.parse(xx.replace("file://", "")));
		   	     }
  	     }
	      }
	      else 
	      {
	    	isMyGallery = true;
	        // Gallery results are turned into a file path by getPath and decoded as a thumbnail; a
	        // null URI leaves the preview as it was.
	        selectedImageUri = data == null ? null : data.getData();
	        
	        if (selectedImageUri != null){
	        	imgView.setImageBitmap(decodeSampledBitmapFromUri(""+ getPath(selectedImageUri), 100, 100));
	        }
	      }
	     } 
	    } else {
	    	// A cancelled or failed result forgets the camera target; onPause then stores it as
	    	// the text null.
	    	sdImageMainDirectory = null;
	    }

	   }  

	/**
	 * Turns a content URI into a file path by API level: below 11 a direct query of the DATA
	 * column, 11 to 18 a CursorLoader run in place through loadInBackground, and 19 and above
	 * MyUtilities.getPath. Returns null when the loader yields no cursor.
	 */
	public String getPath(Uri uri) {

	       String path = null;
		

	    if (Build.VERSION.SDK_INT < 11) {
	    	Log.i("BUILD", "SDK < API11");

	        Cursor cursor = getContentResolver().query(uri, null, null, null, null );

	        // Without a cursor the URI's own path is used, which suits file URIs.
	        if(cursor == null) { 
	        //workaround
	        path = uri.getPath();
	        }else{
	        cursor.moveToFirst();
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	        path = cursor.getString(idx);
	        cursor.close();
	        }
	    }
	    else if (Build.VERSION.SDK_INT < 19) {

	        		Log.i("BUILD", "SDK >= 11 && SDK < 19");

	        String result = null;
	        String[] proj = { MediaStore.Images.Media.DATA };

	        CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null,null, null);

	        Cursor cursor = cursorLoader.loadInBackground();

	        if (cursor != null) {
	          int column_index =
	        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	          cursor.moveToFirst();
	          result = cursor.getString(column_index);
	          cursor.close();
	          }

	        path = result;

	    }
	    else{
	        		Log.i("BUILD", "(Android 4.4)");
	        		path = MyUtilities.getPath(getApplicationContext(), uri);

	    }

	    return path;

	}

	   /**
	    * Record which branch of onActivityResult ran; sendEditEvents uses isMyGallery to choose
	    * the picked URI's path or the camera file, and clears both after sending.
	    */
	   Boolean isMyGallery = false;
	   Boolean isMyCamera = false;
	   


	   /**
	    * Asks the media scanner to index selectedImageUri, the same broadcast that
	    * onActivityResult sends inline for camera results.
	    */
	   public void galleryAddPic() {

	    Intent mediaScanIntent =
	        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(selectedImageUri);
	    this.sendBroadcast(mediaScanIntent);
	   }

	
    public void onItemSelected(AdapterView<?> parent, View view, int pos, 
    		long id) {
        // Each case stores the chosen item's text in the field the query string reads.
        switch(parent.getId()) {
		case R.id.spinnerstate:
			istate = parent.getItemAtPosition(pos).toString();break; 
		case R.id.spinnercountry:
			icountry = parent.getItemAtPosition(pos).toString();break;  
		case R.id.spinnerage:
			iage = parent.getItemAtPosition(pos).toString();break;  
		case R.id.spinnerOccurrence:
			ioccurrence = parent.getItemAtPosition(pos).toString();break; 
		case R.id.select_main_category:
        	imaincategory = parent.getItemAtPosition(pos).toString();
 
        	// ckeys shares indexes with maincategories, so position pos gives the matching
        	// category id; a failed fetch becomes an empty list of dialog items.
        	categories = getSubCategories(ckeys[pos]);
        	if (categories == null) categories = new CharSequence[0];
        	
    		// The first selection comes from loading the event; skip the dialog for it
    		if (LastMainSpinnerSelectedPosition==0) LastMainSpinnerSelectedPosition=1;
    		else showSelectCategoryDialog(categories);
        	
        	break;
		}
        itxtmessage.setText("");

    }
    
    /**
     * One-shot flag: 0 until the first main category selection, then 1 for the rest of the
     * activity's life.
     */
    int LastMainSpinnerSelectedPosition = 0;
    
    /**
     * Called by any of the five spinners when its selection disappears; it clears the chosen photo
     * and its preview.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    	selectedImageUri = null;
    	imgView.setImageURI(null);
    }
	
	/**
	 * Vibrates, shows a sending note and starts one of the two post tasks. The tasks run
	 * asynchronously, so the returned msg only reflects a failure to start them; the server's
	 * reply arrives later through getProcessReturn.
	 */
	private String sendEditEvents(String params){
		
		String urlstring = "";
		String msg = "Events data Sent!";
		
		urlstring = "https://www.eventsite.example/cfc/android_Events.cfm";
		
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(500);
		itxtmessage.setText("Sending data... ");
		Log.i("sendEditEvents Error", "params: "+params);
		
		// No photo picked: only the form fields are posted.
		if(!fileuploaded)
		{
			postHTML p1 = new postHTML();
			try{
				//try to make the connection.
				p1.execute(urlstring, params);
			}catch(Exception ex){
				msg = ex.getMessage();
				ex.printStackTrace();
			}
		}else{
			try{
		        // Gallery picks upload the resolved path of the chosen URI; camera picks upload
		        // the file held in sdImageMainDirectory.
		        if (isMyGallery)
		        {
					postfileHTML pfh = new postfileHTML();
					
					pfh.execute(getPath(selectedImageUri), urlstring, params);
		        }
		        else{

	            postfileHTML pfh = new postfileHTML();
	            pfh.execute(sdImageMainDirectory+"", urlstring, params);
		        }
		        
			}catch (android.net.ParseException ex){
				msg = ex.getMessage();
				Log.i("sendEditEvents Error", "Eror isMyGallery");
			}catch (Exception ex){
				msg = ex.getMessage();
				Log.i("sendEditEvents Error", "Eror isMyGallery 3"+ex.getMessage());
				itxtmessage.setText("Process failed!");
			}
		}
		
        // The preview and flags are reset as soon as the task starts, not when it ends, so the
        // next send goes without a file unless a new photo is picked.
        imgView.setImageURI(null);
        iphotoattachment.setText("");
        imgView.setImageBitmap(null);
        
        fileuploaded = false;
        isMyCamera = false;
        isMyGallery = false;
        
		return msg;
	}
	

	/**
	 * Joins all lines with no separator, so line breaks are dropped; the stream is closed in every
	 * case, and a read error returns whatever was read before it.
	 */
	private String convertStreamToString(InputStream is) 
    {
	    /*
	     * To convert the InputStream to String we use the BufferedReader.readLine()
	     * method. We iterate until the BufferedReader return null which means
	     * there's no more data to read. Each line will appended to a StringBuilder
	     * and returned as String.
	     */
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = null;
	    try 
	    {
	        while ((line = reader.readLine()) != null) 
	        {
	            sb.append(line);
	        }
	    } catch (IOException e) 
	    {
	        e.printStackTrace();
	    } finally 
	    {
	        try 
	        {
	            is.close();
	        } catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
    }
	
	
    /**
     * Compares the release string rather than the API level: anything not starting with 1., 2.0 or
     * 2.1 returns true, so 2.2 and later qualify.
     */
    public static boolean froyoOrNewer() {
        return Build.VERSION.RELEASE.startsWith("1.") == false
            && Build.VERSION.RELEASE.startsWith("2.0") == false
            && Build.VERSION.RELEASE.startsWith("2.1") == false;
      }
    
    public static int getAPILevel() {
    		return Build.VERSION.SDK_INT;
    		}
    
    /**
     * Locale-aware parse that must consume the whole string: "42" passes, "42abc" stops at index 2
     * and fails, and an empty string fails the length check. getProcessReturn uses it to recognise
     * a success reply.
     */
    static public boolean isNumeric(final String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() > 0 && str.length() == pos.getIndex();
    }
    
    /**
     * Returns 1 when the image already fits; otherwise it divides the shorter side by its
     * requested size and rounds. A 4000x3000 image against 100x100 is wider than tall, so 3000/100
     * gives a sample size of 30.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            int heightRatio = 0;
            int widthRatio = 0;

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            if (width > height) { 
            	heightRatio = Math.round((float) height / (float) reqHeight);
            	inSampleSize = heightRatio;
            } else {
            widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = widthRatio;
            }  
        }
        
        return inSampleSize;
    }
    
    public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) 
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // This pass reads only the dimensions into options without allocating pixels; the second
        // pass decodes at 1/inSampleSize scale, and decodeFile returns null for a file it cannot
        // decode.
        options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(filepath, options);
    	
    	// Calculate inSampleSize
        options.inSampleSize = EditEvent.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filepath, options);
    }
    
    /**
     * Plays the opening sound only when the sounds preference holds exactly the text true.
     */
    protected void onStart() {
    	openapp = MediaPlayer.create(EditEvent.this, R.raw.openapp);
    	if(preferences.getString("sounds", "").equals("true")){openapp.start();}
    	
        super.onStart();

    }

    /** Called when the activity is stopped. */
    protected void onStop()
    {

    	openapp.release();
    	openapp=null;
        super.onStop();

    }
    
    protected void onDestroy() {
    	// The null checks cover MediaPlayer.create returning null for a resource it cannot
    	// prepare.
    	if (savesound != null) savesound.release();
    	if (bellbutton != null) bellbutton.release();
    	if (rewardsound != null) rewardsound.release();
        super.onDestroy();
    }
    
    /**
     * Saves the camera target so a result delivered after the activity is recreated can still find
     * the photo; a null target is stored as the text null.
     */
    protected void onPause() {

    	SharedPreferences.Editor editor = preferences.edit();
        // Commit the edits!
        editor.putString("sd_ImageMainDirectory", ""+sdImageMainDirectory);
        editor.commit();
        
        super.onPause();

    }
    
    protected void onResume() {

    	// Always replaces sdImageMainDirectory with the saved path; with nothing saved, the
    	// default empty string yields a File with an empty path.
    	sdImageMainDirectory= new File(preferences.getString("sd_ImageMainDirectory", ""));
    	
        super.onResume();

    }

	/**
	 * Requests one event and converts its column/row JSON into maps. COLUMNS becomes a
	 * name-to-index map, so every field but ID, which is taken from column 0, is read by column
	 * name. Any JSON error or missing column makes parseInt or get throw, and the method returns
	 * null, which onCreate treats as no data.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Map> getListingDetailsData(int id){

		String urlstring = "";
		JSONArray json_dataArray = null;	
		JSONArray json_columnArray = null;

		List<Map> businessesdata = new ArrayList<Map>();
    	Map businesse = null;
    	
		try{
			urlstring = "http://www.eventsite.example:80/cfc/android.cfc";
  	    	String params = "wsdl&method=getEvent&EventsID="+id;
  	    	
  	    	ultilities = new MyUtilities();
  	    	JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring, params); 
  	    	json_dataArray = (JSONArray)j.get("DATA");
  	    	json_columnArray = (JSONArray)j.get("COLUMNS");
  	    	
  	    	HashMap<String, String> columns = new HashMap<String, String>();
  	    	  	    	
  	    	// Indexes are kept as strings and parsed back on each lookup; COLUMNS [ID, NAME, ...]
  	    	// maps NAME to "1".
  	    	for(int i=0;i<json_columnArray.length();i++){
	        	    String v = ""+i;
	        		String n = "" + json_columnArray.getString(i);
	        		columns.put(n, v);
	        	}
  	    	
  	    	Log.i("Return SubCategories", ""+json_dataArray);
  	    	                  
		   	businesse = new HashMap<String,String>();
		   	businessesdata     	  = new ArrayList<Map>();
	
		   	for (int i = 0; i < json_dataArray.length(); i++) {
		   			
		   		businesse = new HashMap<String,String>();
		                    	
		   		businesse.put("ID",""+json_dataArray.getJSONArray(i).getString(0));
		   		
		   		// Icon stores an int resource id in a map otherwise filled with strings, which the
		   		// raw Map type permits.
		   		businesse.put("Icon",R.drawable.clear10);
		   		businesse.put("Name",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
		   		businesse.put("Address",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
		   		// Address2 is always empty.
		   		businesse.put("Address2","");
		   		businesse.put("City",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
		   		businesse.put("State",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
		   		businesse.put("Zip",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
		   		businesse.put("Description",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
		   		businesse.put("Keywords",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
		   		businesse.put("Phone",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
		   		businesse.put("Email",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
		   		businesse.put("Website",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
		   		businesse.put("Hours",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
		   		businesse.put("Pictures",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PICTURES"))));
		   		businesse.put("MainCategory",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
		   		businesse.put("Category",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
		   		businesse.put("Price",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
		   		businesse.put("Age",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("AGE"))));
		   		businesse.put("Occurrence",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("OCCURRENCE"))));
		   		businesse.put("StartDate",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
		   		businesse.put("EndDate",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
		   		businesse.put("StartTime",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTTIME"))));
		   		businesse.put("EndTime",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDTIME"))));
		   		businesse.put("Venue",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VENUE"))));
		   		businesse.put("Country",""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COUNTRY"))));
		   		

		   		businessesdata.add(businesse);
		   	}
		   			
		} catch (Exception e) {
		  e.printStackTrace();
		  return null;
		}
		
		return businessesdata;
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. A numeric reply counts as success: it shows a
	 * dialog, opens EventManage on the Events tab with that number as id, and closes this screen.
	 * Any other reply is shown with a failure note, and null means the request itself failed.
	 */
	public void getProcessReturn(String r){
		if (r == null) itxtmessage.setText("Process failed!");
		
		if (r != null){

			if(isNumeric(r.trim())){
				itxtmessage.setText("Process complete!");
				ultilities.showDialog(EditEvent.this, "MESSAGE", "Process complete!");
				Intent i = new Intent(this, EventManage.class);
				// NO_HISTORY keeps the management screen out of the back stack once the user
				// leaves it.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("tabname", "Events");
				i.putExtra("id", ""+r.trim().toString());
				startActivity(i);
				Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);	
				this.finish();
			}else{
				itxtmessage.setText(r+". Process failed!");
			}
			
		}
	}
    
    
 // Post file
 	private class postfileHTML extends AsyncTask<String, Integer,String>{
 		
         public String getvalue;
 		/**
 		 * Built with the activity as context when the task is constructed, so the task must be
 		 * created on the UI thread while the activity is alive.
 		 */
 		private ProgressDialog Dialog = new ProgressDialog(EditEvent.this);
         
         public postfileHTML()
         {
       	 
         }
         
         @Override
         protected void onPreExecute(){
        	 super.onPreExecute();
        	 //To show a progress dialog in using the AsynTask
             Dialog.setMessage("Processing..");
             Dialog.show();
         
         }
         
         @Override
         protected String doInBackground(String... params){
        	 
        		MyUtilities utils = new MyUtilities();
        		String result = null;
        		String textmsg = null;
        		
				try {
					// params hold, in order, the file path, the URL and the query string, matching
					// the execute call in sendEditEvents; an exception leaves result null.
					textmsg = utils.do_file_http_postdata(new File(params[0]), params[1], params[2]);
					EditEvent.completeresult = textmsg;
					result = textmsg;
				} catch (Exception e) {
					e.printStackTrace();
				}
			
        	 
	          return result;             
         }
         
         
         protected void onPostExecute(String result){
             //To dismiss the dialog 
             Dialog.dismiss();
             
          	 // The reply is stored in the shared static field and then passed on, so a failed
          	 // upload reaches getProcessReturn as null and shows the failure message.
          	 EditEvent.completeresult = result;
          	 
 			 getProcessReturn(EditEvent.completeresult);
         }
        
 	}
 	
 	// Post data only
 	private class postHTML extends AsyncTask<String, Integer,String>{
 		
         public String getvalue;
 		private ProgressDialog Dialog = new ProgressDialog(EditEvent.this);
         
         public postHTML()
         {
       	 
         }
         
         @Override
         protected void onPreExecute(){
        	 super.onPreExecute();
        	 //To show a progress dialog in using the AsynTask
             Dialog.setMessage("Processing..");
             Dialog.show();
         
         }
         
         @Override
         protected String doInBackground(String... params){
        	 
        		MyUtilities utils = new MyUtilities();
        		String result = null;
        		String textmsg = null;
        		
				try {
					// params hold the URL and then the query string; an exception leaves result
					// null.
					textmsg  = utils.do_http_postdata(params[0], params[1]);
					EditEvent.completeresult = textmsg;
					result = textmsg;
				} catch (Exception e) {
					e.printStackTrace();
				}
			
        	 
	          return result;             
         }
         
         
         protected void onPostExecute(String result){
             //To dismiss the dialog 
             Dialog.dismiss();
             
          	 EditEvent.completeresult = result;
          	 
  			 getProcessReturn(EditEvent.completeresult);
         }
        
 	}

    /**
     * Fetches an image through a plain URL stream on a background thread and sets it on the given
     * view; on any error the view receives null, which clears it.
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
                InputStream in = new java.net.URL(urldisplay).openStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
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
    
    /**
     * Rebuilds the checked set from the button text before showing the dialog: each
     * comma-separated piece is trimmed and matched against the loaded names, so names missing from
     * the current main category drop out. Button text "Music, Art, " with items [Art, Film, Music]
     * checks Art and Music.
     */
    protected void showSelectCategoryDialog(final CharSequence[] categories) {

		// Boolean array for initial selected items
		final boolean[] checkedCategories = new boolean[categories.length];
		
		int count = categories.length; 
		
		selectedCategories.clear();
		for (String current : selectCategoryButton.getText().toString().split(",")) {
			for (CharSequence cat : categories) {
				if (cat.toString().equals(current.trim()) && !selectedCategories.contains(cat)) {
					selectedCategories.add(cat);
				}
			}
		}
		// Runs before the dialog opens, so the button text is reduced at once to the matched
		// names, or to the placeholder when none match.
		onChangeSelectedCategories();
		
		for(int i = 0; i < count; i++){
			checkedCategories[i] = selectedCategories.contains(categories[i]);
		}
	
		// Each tick updates selectedCategories and the button text immediately; the SELECT button
		// has nothing left to do, and closing the dialog keeps the changes.
		DialogInterface.OnMultiChoiceClickListener categoryDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(
					DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					// If the user checked the item, add it to the selected items
					selectedCategories.add(categories[which]);
				} else if (selectedCategories.contains(categories[which])) {
					// Else, if the item is already in the array, remove it 
					selectedCategories.remove(categories[which]);
				}
				onChangeSelectedCategories();
			}
		};
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Categories");
		builder.setMultiChoiceItems(categories, checkedCategories, categoryDialogListener);
		builder.setPositiveButton("SELECT",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
		});
			
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Each name gets a comma and space after it, the last one included: [Art, Music] gives "Art,
	 * Music, ". The query string trims only the final space, so the category parameter ends with a
	 * comma.
	 */
	protected void onChangeSelectedCategories(){
		
		StringBuilder stringBuilder = new StringBuilder();
		
		for (CharSequence cat : selectedCategories){
			stringBuilder.append(cat+", ");
		}
		if (stringBuilder.toString().trim().equals(""))
			selectCategoryButton.setText("-- Select Sub Category --");
		else
			selectCategoryButton.setText(stringBuilder.toString());
	}
	
	/**
	 * Fetches the main categories into two parallel arrays indexed by row: names are returned and
	 * ids are stored in ckeys. It uses ultilities, which onCreate creates before calling this, and
	 * returns null on any error.
	 */
	private String[] getMainCategories(){

		String[] maincategories = null;
		String urlstring = "";
		JSONArray json_dataArray = null;	
		JSONArray json_columnArray = null;
		
		try{			 
			String params = "wsdl&method=getEventsCategories";
  	    	urlstring = "http://www.eventsite.example:80/cfc/android.cfc";
  	    	JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring, params); 
  	    	json_dataArray = (JSONArray)j.get("DATA");
  	    	json_columnArray = (JSONArray)j.get("COLUMNS");
  	    	
  	    	HashMap<String, String> columns = new HashMap<String, String>();
  	    	  	    	
  	    	for(int i=0;i<json_columnArray.length();i++){
	        	    String v = ""+i;
	        		String n = "" + json_columnArray.getString(i);
	        		columns.put(n, v);
	        	}
  	    	
  	    	Log.i("Return Categories", ""+json_dataArray);
	
	   	  	maincategories = new String[json_dataArray.length()];
	   	  	ckeys = new Integer[json_dataArray.length()];
	   	  	
	   	    for (int i = 0; i < json_dataArray.length(); i++) {
	            	// Column 0 is taken as the id and the name is found through the column map; a
	            	// non-numeric id makes parseInt throw, and the whole list is dropped.
	            	String 		CID  = json_dataArray.getJSONArray(i).getString(0);
	            	String  	CName  = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));

	            	ckeys[i] = Integer.parseInt(CID);
	   	        	maincategories[i] = ""+CName;
	   	    }
	   	    
	   	  
		} catch (Exception e) {
		  e.printStackTrace();
		  return null;
		}
		
		return maincategories;
	}
	
	/**
	 * Same request shape as getMainCategories with the category id appended; only names are kept,
	 * and any error returns null, which onItemSelected replaces with an empty array.
	 */
	private CharSequence[] getSubCategories(int cid){

		String params;
	    String[] subcategories = null;
		String urlstring = "";
		JSONArray json_dataArray = null;	
		JSONArray json_columnArray = null;
		
		try{			 					
			params = "wsdl&method=getEventsSubCategories&CategoryID="+cid;
			
	    	urlstring = "http://www.eventsite.example:80/cfc/android.cfc";
  	    	JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring, params); 
  	    	json_dataArray = (JSONArray)j.get("DATA");
  	    	json_columnArray = (JSONArray)j.get("COLUMNS");
  	    	
  	    	HashMap<String, String> columns = new HashMap<String, String>();
  	    	  	    	
  	    	for(int i=0;i<json_columnArray.length();i++){
	        	    String v = ""+i;
	        		String n = "" + json_columnArray.getString(i);
	        		columns.put(n, v);
	        	}
  	    	
  	    	Log.i("Return Categories", ""+json_dataArray);
	
	   	  	subcategories   = new String[json_dataArray.length()];
	   	    for (int i = 0; i < json_dataArray.length(); i++) {
	            	String 		CSID  = json_dataArray.getJSONArray(i).getString(0);
	            	String  	CSName  = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));

	   	        	subcategories[i] = ""+CSName;
	   	    }
	   	    
	   	  
		} catch (Exception e) {
		  e.printStackTrace();
		  return null;
		}
		
		return subcategories;
	}
}
