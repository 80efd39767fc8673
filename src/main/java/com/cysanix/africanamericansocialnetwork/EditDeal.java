/*
 * Loads one deal from a web service by the id in the launching intent, fills an edit form with it,
 * lets the user change fields, dates, sub-categories and a photo, and posts the update back.
 * onCreate fetches the main categories (filling ckeys as a side effect) and the deal, then binds
 * spinners whose selection callbacks set istate, icountry and imaincategory and reload the
 * sub-categories. The photo result sets fileuploaded plus isMyGallery or the camera path, and
 * sendEditDeals reads these to choose a plain post task or a file post task. Both tasks pass the
 * server reply to getProcessReturn on the UI thread, which opens DealManage and finishes when the
 * reply is numeric. The camera target path is saved in shared preferences on pause and read back
 * on resume.
 */
package com.cysanix.africanamericansocialnetwork;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
 * The activity is its own OnItemSelectedListener, so one callback serves the state, country and
 * main category spinners, told apart by view id.
 */
public class EditDeal extends Activity implements OnItemSelectedListener {
	/**
	 * Request code passed to startActivityForResult by openImageIntent.
	 */
	private static final int PICK_IMAGE = 1;
	ImageView imgView;
	Button upload;
	public Button selectCategoryButton;
	Button bsendnext1,bsendnext2,bsendnext3;
	Button bsendprevious1,bsendprevious2,bsendprevious3;
	Button bsendaddbusiness;
	ViewFlipper flip;
	Bitmap bitmap;
	EditText businessName,businessAddress,city,zip,description,keywords,phone,email;
	EditText website,terms,price,btnStartDate,btnEndDate,btnEndTime,btnStartTime;
	TextView itxtmessage,lblDateAndTime,iphotoattachment;
	MediaPlayer openapp,bellbutton,savesound,rewardsound;
	EditText inote;
	ImageView businessPicture;
	public String[] maincategories;
    /**
     * Category ids parallel to maincategories: ckeys[i] is the id of the name at spinner position
     * i, because both arrays are filled in the same loop in getMainCategories.
     */
    public Integer[] ckeys;
	/**
	 * Sub-category names for the current main category, replaced on each main category selection;
	 * starts empty so the dialog can open before any load.
	 */
	public CharSequence[] categories = new CharSequence[0];
	/**
	 * Sub-categories ticked in the dialog; rebuilt from the button text each time the dialog opens
	 * and rendered back into the button text on every change.
	 */
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();

	Spinner spinnercountry,spinnerstate,spinnermaincategory;
	/**
	 * Static, so the last server reply written by either post task outlives this instance.
	 */
	public static String completeresult;
	String submitNote,submitSpinner;
	int cid;
	int id;
	String cname;
	String qryparams;
	String ibusinessName;
	String ibusinessAddress,icity,izip,idescription,ikeywords,iphone,iemail,iwebsite,iterms,iprice;
	String istate,icountry,imaincategory,ioccurrence;
	Spinner spinner;
	MyUtilities ultilities;
	String[] countries,states;
	String mPhoneNumber;
	SharedPreferences preferences;
	public static String logindatafile="mySharedLoginDataFile";
	String UserID,PUserID,iage,selPos,myaccess,ibtnStartTime,ibtnEndTime,ibtnStartDate,ibtnEndDate;
	/**
	 * Set by onActivityResult and read by sendEditDeals to choose between the plain post and the
	 * file post, then cleared after each send.
	 */
	Boolean fileuploaded=false,isMyGallery=false,isMyCamera=false;
	String tabname;
    String galleryfilepath;
    List<Map> idata;
    Spinner age,occurrence;
	public String sd_ImageMainDirectory;
	File sdImageMainDirectory;
    private Uri outputFileUri;
    Uri selectedImageUri;
    DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
    /**
     * Zero until the main category spinner has reported its first selection; that first report
     * only sets it to 1, so the sub-category dialog opens on user changes alone.
     */
    int LastMainSpinnerSelectedPosition = 0;
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // The action bar home button is set up in onCreate; pressing it just closes this screen.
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

		setContentView(R.layout.editdeals);
	    getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("Edit Deal");
	
		ultilities=new MyUtilities();
		
		states=ultilities.getStates();
		countries=ultilities.getCountries();       
	    // Must run before the main category adapter is built, and it also fills ckeys, which
	    // onItemSelected indexes by spinner position.
	    maincategories = getMainCategories();
	    // A failed fetch returns null; an empty array keeps the ArrayAdapter below from receiving
	    // null.
	    if(maincategories==null) maincategories = new String[0];
	   
		Intent getvars=getIntent();
		// The launching intent must carry "id" as a decimal string; Integer.parseInt throws on a
		// missing or non-numeric value.
		id=Integer.parseInt(getvars.getStringExtra("id"));
		tabname=getvars.getStringExtra("tabname");
		idata=getListingDetailsData(id);
		// A failed or empty fetch leaves nothing to edit, so the screen closes at once; the return
		// stops the rest of setup from reading idata.get(0).
		if(idata==null || idata.isEmpty()){
			finish();
			return;
		}
		
		TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Pre-fills the phone field, but the value is overwritten below by the stored phone; it is
		// still sent as callerid.
		mPhoneNumber = tMgr.getLine1Number();
		
		savesound=MediaPlayer.create(this, R.raw.blubup);
		bellbutton=MediaPlayer.create(this, R.raw.bellbutton);
		rewardsound=MediaPlayer.create(this, R.raw.rewardsound);

		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		UserID=preferences.getString("User_ID", "");
		PUserID=preferences.getString("PUser_ID", "");
		
		itxtmessage=(TextView)findViewById(R.id.tMessage);
		iphotoattachment=(TextView)findViewById(R.id.photoattachment);
		businessName=(EditText) findViewById(R.id.businessName);
		businessAddress=(EditText) findViewById(R.id.businessAddress);
		businessPicture=(ImageView) findViewById(R.id.businessPicture);

		imgView = (ImageView) findViewById(R.id.ImageView);

		city=(EditText) findViewById(R.id.city);
		zip=(EditText) findViewById(R.id.zip);
		description=(EditText) findViewById(R.id.description);
		keywords=(EditText) findViewById(R.id.keywords);
		phone=(EditText) findViewById(R.id.phone);
		phone.setText(mPhoneNumber);
		email=(EditText) findViewById(R.id.email);
		website=(EditText) findViewById(R.id.website);
		terms=(EditText) findViewById(R.id.terms);
		price=(EditText) findViewById(R.id.price);
		btnStartDate=(EditText) findViewById(R.id.btnStartDate);
		btnEndDate=(EditText) findViewById(R.id.btnEndDate);
	
		try {
			// The server value in the "MMM, dd yyyy H:mm:ss" form is reparsed and shown as
			// "MM/dd/yyyy"; the formatter fields are initialised when the activity is constructed,
			// so they exist here even though they are declared below.
			btnStartDate.setText(dateformater.format(dateparser.parse(""+idata.get(0).get("StartDate"))));
			btnEndDate.setText(dateformater.format(dateparser.parse(""+idata.get(0).get("EndDate"))));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			btnStartDate.setText("");
			btnEndDate.setText("");
			e.getStackTrace();
		}
		terms.setText(""+idata.get(0).get("Terms"));
		price.setText(""+idata.get(0).get("Price"));
		businessName.setText(""+idata.get(0).get("Name"));
		businessAddress.setText(""+idata.get(0).get("Address"));
		city.setText(""+idata.get(0).get("City"));
		zip.setText(""+idata.get(0).get("Zip"));
		description.setText(""+idata.get(0).get("Description"));
		keywords.setText(""+idata.get(0).get("Keywords"));
		phone.setText(""+idata.get(0).get("Phone"));
		email.setText(""+idata.get(0).get("Email"));
		website.setText(""+idata.get(0).get("Website"));
		
		// Pictures holds a comma-separated list; only the first entry is downloaded, once into
		// each of the two image views.
		if(!(idata.get(0).get("Pictures")+"").trim().equals("")){
			new DownloadImageTask(businessPicture).execute((idata.get(0).get("Pictures")+"").split(",")[0]);
			
			new DownloadImageTask(imgView).execute((idata.get(0).get("Pictures")+"").split(",")[0]);

		}

		ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
		adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
		adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maincategories);
		adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerstate=(Spinner)findViewById(R.id.spinnerstate);
		spinnerstate.setAdapter(adapterstate);
		// setSelection uses the adapter position of the stored value, so the server text must
		// match a list entry exactly to be preselected.
		spinnerstate.setSelection(adapterstate.getPosition(""+idata.get(0).get("State")));

		spinnercountry=(Spinner)findViewById(R.id.spinnercountry);
		spinnercountry.setAdapter(adaptercountry);
		spinnercountry.setSelection(adaptercountry.getPosition(""+idata.get(0).get("Country")));

		spinnermaincategory=(Spinner)findViewById(R.id.select_main_category);
		spinnermaincategory.setAdapter(adaptermaincategories);
		spinnermaincategory.setSelection(adaptermaincategories.getPosition(""+idata.get(0).get("MainCategory")));

		// Listeners are attached after the initial selections are set; the spinner still reports
		// its current selection once laid out, which is how istate, icountry and imaincategory get
		// their first values.
		spinnerstate.setOnItemSelectedListener(this);
		spinnercountry.setOnItemSelectedListener(this);
		spinnermaincategory.setOnItemSelectedListener(this);

		bsendaddbusiness=(Button)findViewById(R.id.bsendaddbusiness);
		
		imgView = (ImageView) findViewById(R.id.ImageView);
		upload  = (Button) findViewById(R.id.uploadButton);
		
		upload.setOnClickListener(new OnClickListener() {
		 
		 public void onClick(View v) {
		 openImageIntent();
		 }
		}); 

		selectCategoryButton = (Button)findViewById(R.id.select_category);
		// The stored category text is put straight on the button; showSelectCategoryDialog later
		// splits it on commas to restore the ticks.
		selectCategoryButton.setText(""+idata.get(0).get("Category"));
		selectCategoryButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			  switch (v.getId()) {
			  case R.id.select_category:
			   // Opens the dialog with the sub-categories of the current main category, which stay
			   // empty until that spinner has reported a selection.
			   showSelectCategoryDialog(categories);
			   break;

			  default:
			   break;
			  }
			  
			 }
			}) ;
		
		bsendaddbusiness.setText("Update Deal");
		bsendaddbusiness.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			ibusinessName=businessName.getText().toString().trim();
			ibusinessAddress=businessAddress.getText().toString().trim();
			icity=city.getText().toString().trim();
			izip=zip.getText().toString().trim();

			idescription=description.getText().toString().trim();
			ikeywords=keywords.getText().toString().trim();
			iphone=phone.getText().toString().trim();
			iemail=email.getText().toString().trim();

			iwebsite=website.getText().toString().trim();
			iterms=terms.getText().toString().trim();
			iprice=price.getText().toString().trim();
		
			ibtnStartDate=btnStartDate.getText().toString().trim();
			ibtnEndDate=btnEndDate.getText().toString().trim();
			
        	// The query string is built before validation from the trimmed fields; state, country,
        	// dates and times are appended without Uri.encode, and an empty website is sent as the
        	// literal text null. Action=edit with editID tells the server to update the deal
        	// loaded in onCreate.
        	qryparams="Name="+Uri.encode(ibusinessName.trim())+
	                  "&Address="+Uri.encode(ibusinessAddress.trim())+
	                  "&city="+Uri.encode(icity.trim())+
	                  "&zip="+Uri.encode(izip.trim())+
	                  "&state="+istate+
	                  "&country="+icountry+
	                  "&maincategory="+Uri.encode(imaincategory.trim())+
	                  "&category="+Uri.encode(selectCategoryButton.getText().toString().trim())+
	                  "&description="+Uri.encode(idescription.trim())+
	                  "&keywords="+Uri.encode(ikeywords.trim())+
	                  "&phone="+Uri.encode(iphone.trim())+
	                  "&email="+Uri.encode(iemail.trim())+
	                  "&website="+(iwebsite.trim().equals("") ? "null" : Uri.encode(iwebsite.trim()))+
	                  "&terms="+Uri.encode(iterms.trim())+
	                  "&price="+Uri.encode(iprice.trim())+
	                  "&age="+iage+
	                  "&occurrence="+ioccurrence+
	                  "&StartDate="+ibtnStartDate+
	                  "&EndDate="+ibtnEndDate+
	                  "&StartTime="+ibtnStartTime+
	                  "&EndTime="+ibtnEndTime+
	                  "&locale="+Uri.encode(preferences.getString("locale", "us").trim())+
	                  "&callerid="+Uri.encode(mPhoneNumber)+
	                  "&User_ID="+UserID+
	                  "&Action=edit&editID="+id;

	        // Checks run in order and only the first failing field is reported, with a bell sound
	        // and focus moved to that field where there is one; the category check sets a message
	        // without the bell.
	        if(ibusinessName.equals("")){
	        	bellbutton.start();	        	
				itxtmessage.setText("You must enter the deal!");
				businessName.requestFocus();
	        }else if(ibusinessAddress.equals("")){
	        	bellbutton.start();	        	
	        	itxtmessage.setText("You must enter your address (kept private)!");
	        	businessAddress.requestFocus();
	        }else if(icity.equals("")){
	        	bellbutton.start();	        	
	        	itxtmessage.setText("You must enter a city!");
	        	city.requestFocus();
	        }else if(izip.equals("")){
	        	bellbutton.start();	        	
	        	itxtmessage.setText("You must enter a zip!");
	        	zip.requestFocus();
	        }else if(istate.equals("") || istate.equalsIgnoreCase("--- Select State ---")){
	        	bellbutton.start();	        	
	        	itxtmessage.setText("You must select a state!");
	        }else if(icountry.equals("") || icountry.equalsIgnoreCase("--- Select Country ---")){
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
	        }else if(iprice.equals("") || !new MyUtilities().validateFloat(iprice)){
	        	bellbutton.start();	        	
	        	itxtmessage.setText("You must enter valid price. Enter 0.00 if free!");
	        	price.requestFocus();
       
	        }else{
	        	// Only reached when every check passes; sendEditDeals starts the post
	        	// asynchronously and clears the photo state.
	        	sendEditDeals(qryparams);
		                }
            }
        });
		
		btnStartDate.setOnClickListener(new View.OnClickListener() {
			
		   @Override
		    public void onClick(View v) {

			    // Both date pickers open at the date in the shared myCalendar, so the second
			    // picker starts from whatever date was picked last.
			    new DatePickerDialog(v.getContext(), dateSetListener,
		                myCalendar.get(Calendar.YEAR), myCalendar
		                        .get(Calendar.MONTH), myCalendar
		                        .get(Calendar.DAY_OF_MONTH)).show();
			    
			    // Set after show() returns; the date listener runs only when the user confirms, by
			    // which time this marks which field to fill.
			    dfieldclicked = "btnStartDate";

		    }
		});	
		
		btnEndDate.setOnClickListener(new View.OnClickListener() {
			
		   @Override
		    public void onClick(View v) {

			    new DatePickerDialog(v.getContext(), dateSetListener,
		                myCalendar.get(Calendar.YEAR), myCalendar
		                        .get(Calendar.MONTH), myCalendar
		                        .get(Calendar.DAY_OF_MONTH)).show();
			
			    dfieldclicked = "btnEndDate";
			    
		    }
		});	
	}
	
	SimpleDateFormat dateformater = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
    SimpleDateFormat dateparser = new SimpleDateFormat("MMM, dd yyyy H:mm:ss", Locale.US);

	String dfieldclicked;
	Calendar myCalendar = Calendar.getInstance();
	

	/**
	 * Copies the picked day into the shared calendar, keeping its time fields, and lets
	 * updateLabel write it to the field named by dfieldclicked.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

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
	 * dfieldclicked must already be set by one of the date field click handlers; it is null until
	 * one is clicked.
	 */
	private void updateLabel() {
		if(dfieldclicked.equals("btnStartDate")){
			btnStartDate.setText(dateformater.format(myCalendar.getTime()));
		}
		if(dfieldclicked.equals("btnEndDate")){
			btnEndDate.setText(dateformater.format(myCalendar.getTime()));
		}

	}


    /**
     * Stores the hour and minute in the shared calendar and then, like the date listener, writes
     * only the date part to the marked date field.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener =new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);
            updateLabel();
			
		}
	};
	
    
    
    SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");


	private void openImageIntent() {
		  // The capture file is named from the current time, for example i142530.jpg at 14:25:30,
		  // so captures taken in the same second share one name.
		  String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());;
	       String fname="i"+ timeStamp +".jpg";
	    // Determine Uri of camera image to  save.
	    if (froyoOrNewer()){
	    	sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fname);
		   }else {
	        File root =
	            new File(Environment.getExternalStorageDirectory()
	            	+ File.separator + "Pictures" + File.separator);
	        root.mkdirs();
	        sdImageMainDirectory = new File(root, fname);
		   }
	 
	    // Every camera intent below receives this Uri as EXTRA_OUTPUT, so a camera result is read
	    // from this file, not from the returned intent.
	    outputFileUri = Uri.fromFile(sdImageMainDirectory);
	 
	    // Camera.
	    final List<Intent> cameraIntents = new ArrayList<Intent>();
	    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    captureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    final PackageManager packageManager = getPackageManager();
	    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
	    // Builds one explicit capture intent per installed camera app so each appears as its own
	    // entry beside the gallery choices.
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
	    // The picked image comes back through onActivityResult with request code PICK_IMAGE.
	    startActivityForResult(chooserIntent, PICK_IMAGE);
	}
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    final boolean isCamera;
    sdImageMainDirectory=sdImageMainDirectory;

    // Any non-OK result, such as a cancelled chooser, only drops the camera target path and leaves
    // the flags as they were.
    if (resultCode == RESULT_OK) {
        if (requestCode >= 0) {
        	
        	fileuploaded=true;
            // A camera app saving to EXTRA_OUTPUT may return no intent or one without data, so
            // null data, a null action with no Uri, or the capture action all count as a camera
            // result.
            if(data == null){
                isCamera = true;
            }else{
                final String action = data.getAction();
                if(action == null){
                    isCamera = data.getData() == null;
                }else{
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            if(isCamera){
               isMyCamera=true;
               selectedImageUri = outputFileUri;
               
               // When the activity was recreated while the camera ran, this field is empty here,
               // so the path saved by onPause is read back from preferences.
               if(sdImageMainDirectory==null){
                sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
                selectedImageUri = Uri.fromFile(sdImageMainDirectory);
                imgView.setImageURI(Uri.parse(""+sdImageMainDirectory));

               }
            	
              if(selectedImageUri!=null){
                // Asks the media scanner to index the new photo so it shows up in the gallery.
                galleryAddPic();
              }

               String s=""+selectedImageUri;

                if(selectedImageUri!=null){
                	if((""+selectedImageUri).toLowerCase().contains("mnt")){
                	
                	bitmap=null;imgView.setImageBitmap(null);
                    
                    iphotoattachment.setText("Photo has been attached!");
                    imgView.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));

                	}else{
                    	String p=""+selectedImageUri;
                		imgView.setImageURI(Uri.parse(p.replace("file://", "")));
                    }
                }
               
               }
            else {
                isMyGallery=true;
                // A gallery pick returns a content Uri, which getPath turns into a file path
                // before decoding.
                selectedImageUri = data == null ? null : data.getData();
	            
	            if(selectedImageUri!=null){
                imgView.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 100, 100));
	            }             
            }          
        }
    } else {
        
    	sdImageMainDirectory = null;
    	
    }
    
}

@SuppressLint("NewApi") 
public String getPath(Uri uri) {
    // Picks a lookup by API level: below 11 it queries the content resolver for the DATA column,
    // falling back to the Uri path when the query returns no cursor.
    if (Build.VERSION.SDK_INT < 11){
        Log.i("BUILD", "SDK < API11");
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int column_index = 0;
        String result = "";
        
        if (cursor == null){
            result = uri.getPath();
        }else {
            cursor.moveToFirst();
            column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }
    else if (Build.VERSION.SDK_INT < 19){
        Log.i("BUILD", "SDK >= 11 && SDK < 19");
        String[] proj = { MediaStore.Images.Media.DATA };
        // loadInBackground runs the query on the calling thread here; with no cursor the result
        // stays null.
        CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = 0;
        String result = null;
        if (cursor != null){
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
            
        }
        return result;
    }
    else {
        Log.i("BUILD", "(Android 4.4)");
        // From API 19 on, path resolution is done by MyUtilities.getPath.
        return new MyUtilities().getPath(getApplicationContext(), uri);
  
    }	     

}

/**
 * Broadcasts a scan request for selectedImageUri, so it must be set before calling.
 */
public void galleryAddPic() {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    mediaScanIntent.setData(selectedImageUri);
    this.sendBroadcast(mediaScanIntent);
}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// One listener serves all three spinners; the parent's id decides which field is updated.
		switch (parent.getId()) {
		case R.id.select_main_category:
				imaincategory = parent.getItemAtPosition(pos).toString();
		        // pos indexes ckeys because the main category adapter was built from the array
		        // filled alongside ckeys.
		        categories = getSubCategories(ckeys[pos]);
		        if(categories==null) categories = new CharSequence[0];
		
			if(LastMainSpinnerSelectedPosition==0){
				LastMainSpinnerSelectedPosition=1;				
			}else{
				showSelectCategoryDialog(categories);
			}
			break;
		
		case R.id.spinnerstate:
				istate = parent.getItemAtPosition(pos).toString();
			break;
			
		case R.id.spinnercountry:
				icountry = parent.getItemAtPosition(pos).toString();
			break;
			
		}
		
		// Any selection clears the status message left by a failed validation.
		itxtmessage.setText("");
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Runs when a spinner loses its selection, and drops the picked image and its preview.
		selectedImageUri=null;
		imgView.setImageURI(null);
		
	}

	private String sendEditDeals(String params){
		String s = "Deals data Sent!";
		String urlstring = "https://www.listings-service.example/cfc/android_deals.cfm";
		  // A half-second vibration confirms the send.
		  Vibrator z = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		  z.vibrate(500);
		  itxtmessage.setText("Sending data... ");
			Log.i("sendEditDeals Error", "params: "+params);

			// Without a new photo only the fields are posted; with one, a file path is passed
			// first to the file post task, taken from the gallery Uri or from the camera target
			// file.
			if(!fileuploaded){
				postHTML taskp1=new postHTML();
             	try {
         	taskp1.execute(urlstring,params);
         } catch (Exception e) {
         	 s = e.getMessage();
			e.printStackTrace();
         }
			}else{
             try {
            	 if(isMyGallery){
             		postfileHTML taskp2=new postfileHTML();
                 	taskp2.execute(getPath(selectedImageUri),urlstring,params);
            	 }else{
                 		postfileHTML taskp2=new postfileHTML();
                     	taskp2.execute(""+sdImageMainDirectory,urlstring,params);	 
            	 }

 			} catch (android.net.ParseException e) {
	         	 s = e.getMessage();
 				Log.i("sendEditDeals Error", "Eror isMyGallery");
 			}
 			catch (Exception e){
	         	 s = e.getMessage();
 				Log.i("sendEditDeals Error", "Eror isMyGallery 3"+e.getMessage());
				itxtmessage.setText("Process failed!");
 			}
			}
        // The image state is cleared right after the task starts; the task already holds its path
        // and parameters, so the send is not affected.
        imgView.setImageURI(null);
        iphotoattachment.setText("");
        imgView.setImageBitmap(null);
        fileuploaded=false;       
        isMyCamera=false;
		isMyGallery=false;
		
		
		// Returns the status text or an exception message; the click handler does not use it.
		return s;

	                }

	
/**
 * Joins the lines without their separators, so "a\nb" becomes "ab", and closes the stream in every
 * case.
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

	/**
	 * Decides by the release string: "1.6", "2.0" and "2.1" give false, "2.2" and later give true.
	 */
	public static boolean froyoOrNewer(){

        return !Build.VERSION.RELEASE.startsWith("1.") &&
        		!Build.VERSION.RELEASE.startsWith("2.0") &&
        		!Build.VERSION.RELEASE.startsWith("2.1");      
	}
	
	public static int getAPILevel() {
	    return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Parses with the default locale format and is true only when parsing consumed the whole
	 * string: "42" ends at index 2 of 2 and passes, "42a" ends at index 2 of 3 and fails; an empty
	 * string also passes, so callers check for empty first.
	 */
	public static boolean isNumeric(String str) {
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(str, pos);
		return str.length() == pos.getIndex();
	}	
	
	/**
	 * The ratio uses the smaller side: for a 1600 by 1200 image and a 100 by 100 request, width is
	 * larger, so inSampleSize is round(1200/100) = 12; an image no larger than the request keeps
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		return inSampleSize;
	}
	
	/**
	 * The first pass reads only the image bounds, the second decodes at the computed sample size;
	 * the decoder rounds 12 down to 8, so the 1600 by 1200 example loads at about 200 by 150.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath,options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filepath,options);
	}
	
	@Override
	protected void onStart() {
		// A new player is created on every start and released in onStop, and it plays only when
		// the "sounds" preference is exactly "true".
		openapp=MediaPlayer.create(this, R.raw.openapp);
		if(preferences.getString("sounds", "").equals("true")){
			openapp.start();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		openapp.release();
		openapp=null;

		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Each player is released once and nulled, so a repeat call skips it.
		if(savesound!=null){
			savesound.release();
			savesound=null;
		}
		if(bellbutton!=null){
			bellbutton.release();
			bellbutton=null;
		}
		if(rewardsound!=null){
			rewardsound.release();
			rewardsound=null;
		}
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		
		SharedPreferences.Editor editor = preferences.edit();
        // Saves the camera target path so onActivityResult can recover it if the activity is
        // recreated while the camera app is in front; a null field is stored as the text null.
        editor.putString("sd_ImageMainDirectory", ""+sdImageMainDirectory);
        editor.commit();
			
        super.onPause();
        }
	
	
	@Override
    protected void onResume() {
		// Rebuilds the target file from the saved path, so the field is not null after a resume.
		sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
       
		super.onResume();
		}


	/**
	 * Posts the fields together with a file: params are the file path, the URL and the query
	 * string, in that order.
	 */
	private class postfileHTML extends AsyncTask<String,Integer,String> {
		private ProgressDialog Dialog = new ProgressDialog(EditDeal.this);
		public String getvalue;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage("Processing..");
			Dialog.show();

			}
		
		@Override
		protected String doInBackground(String... params) {
			MyUtilities utils=new MyUtilities();
        	String s;
			try {
				// Any failure becomes a null result, which getProcessReturn reports as failed.
				s=utils.do_file_http_postdata(new File(params[0]),params[1],params[2]);
				completeresult= s;
			} catch (Exception e) {
				s=null;
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			 // Runs on the UI thread, so the dialog can be dismissed and the reply handled here.
			 Dialog.dismiss();
			 completeresult=result;
	         getProcessReturn(result);
			 }
		
	}
	
	/**
	 * Posts the query string alone: params are the URL, then the query string.
	 */
	private class postHTML extends AsyncTask<String,Integer,String> {
		private ProgressDialog Dialog = new ProgressDialog(EditDeal.this);
		public String getvalue;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage("Processing..");
			Dialog.show();

			}
		
		@Override
		protected String doInBackground(String... params) {
			MyUtilities utils=new MyUtilities();
        	String s;
			try {
				s=utils.do_http_postdata(params[0],params[1]);
				completeresult= s;
			} catch (Exception e) {
				s=null;
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			 Dialog.dismiss();
			 completeresult=result;
	         getProcessReturn(result);
			 }
		
	}

    /**
     * Fetches the deal and maps each returned row to named fields; the reply has COLUMNS with
     * column names and DATA with rows of values.
     */
    public List<Map> getListingDetailsData(int id){  
    	List<Map> data;
         
          String params = "wsdl&method=getDeal&DealsID="+id;
 		try {
 		    String urlstring = "http://www.listings-service.example:80/cfc/android.cfc";

 			ultilities=new MyUtilities();
			JSONObject j=ultilities.getJsonHttpDataWithTask(urlstring, params);
			JSONArray json_dataArray = (JSONArray) j.get("DATA");
			JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
			
		     // Maps each column name to its index as text, for example COLUMNS ["ID","NAME"] gives
		     // NAME -> "1", so rows are read by name whatever order the server uses.
		     HashMap<String, String> columns = new HashMap<String, String>();
		        for(int i = 0; i<json_columnArray.length(); i++){
		        	String value=""+i;
		        	String name=""+json_columnArray.getString(i);
		        	columns.put(name,value);
		        }
			
			Log.i("Return SubCategories",""+json_dataArray);

			data=new ArrayList<Map>();
			
             Map m=new HashMap();
             
			    for (int i = 0; i < json_dataArray.length(); i++) {
			             Map map = new HashMap();
             // Column 0 is taken as the row id without a lookup.
             map.put("ID", json_dataArray.getJSONArray(i).getString(0));
             map.put("Icon", R.drawable.clear10);
             // If a named column is absent, Integer.parseInt receives null and throws, the catch
             // returns null for the whole fetch, and onCreate then closes the screen.
             map.put("Name", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
             map.put("Address", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))));
             map.put("Address2", "");
             map.put("City", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
             map.put("State", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))));
             map.put("Zip", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
             map.put("Description", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
             map.put("Keywords", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
             map.put("Phone", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHONE"))));
             map.put("Email", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EMAIL"))));
             map.put("Website", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
             map.put("Hours", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("HOURS"))));
             map.put("Pictures", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PICTURES"))));
             map.put("MainCategory", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MAINCATEGORY"))));
             map.put("Category", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
             map.put("Price", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
             map.put("Terms", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TERMS"))));
             map.put("StartDate", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STARTDATE"))));
             map.put("EndDate", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ENDDATE"))));
             map.put("Country", ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COUNTRY"))));

             data.add(map);
			    }
			
 		} catch (Exception e) {
 			// Any network or JSON error gives null, not an empty list.
 			data=null;
 			e.printStackTrace();
 		}
 		
 		return data;
         
     }
	
		public void getProcessReturn(String r){
			// A null reply means the post task failed or threw.
			if(r == null){
				itxtmessage.setText("Process failed!");
			}
			if(r != null){
			// Only a non-empty numeric reply counts as success, for example "42", which becomes
			// the id passed to DealManage; any other text such as "Error" is shown as "Error.
			// Process failed!".
			if(!r.trim().equals("") && isNumeric(r.trim()))
                {
					itxtmessage.setText("Process complete!");
					
					ultilities.showDialog(EditDeal.this, "MESSAGE", "Process complete!");
					
					Intent i=new Intent(EditDeal.this,DealManage.class);
		            // The management screen is opened without history, and this screen finishes
		            // after the confirmation vibration.
		            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				    i.putExtra("tabname", "Deals");
				    i.putExtra("id", r.trim().toString());
				    startActivity(i);
					
	        		Vibrator z = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					z.vibrate(500);

				 	finish();
                }
			else{
				itxtmessage.setText(r+". Process failed!");
			       }  
			}
		}
		
    /**
     * Joins the ticked names with a trailing separator, so Food and Travel give "Food, Travel, ";
     * with none ticked the placeholder that validation rejects is shown.
     */
    protected void onChangeSelectedCategories() {
    	  // update text box
    	  StringBuilder stringBuilder = new StringBuilder();
    	  for (CharSequence cat : selectedCategories) {
    		  stringBuilder.append(cat + ", ");
    	  }
    	  if(stringBuilder.toString().trim().equals("")){
              selectCategoryButton.setText("-- Select Sub Category --");
    	  }else{
    	  selectCategoryButton.setText(stringBuilder.toString());
    	  }

    	 }
    
    /**
     * The parameter hides the field of the same name; the dialog and its click listener both index
     * this array.
     */
    protected void showSelectCategoryDialog(CharSequence[] categories) {
        // boolean array for initial selected items
        final boolean[] checkedCategories = new boolean[categories.length];
        int count = categories.length;
        
        // Selections are rebuilt from the button text, keeping only names present in the given
        // list and skipping duplicates, so ticks from a different main category are dropped.
        selectedCategories.clear();
        for (String current : selectCategoryButton.getText().toString().split(",")) {
            for (CharSequence cat : categories) {
                if (cat.toString().equals(current.trim()) && !selectedCategories.contains(cat)) {
                    selectedCategories.add(cat);
                }
            }
        }
        // Rewrites the button text at once, so names that no longer match disappear even if the
        // dialog is then dismissed.
        onChangeSelectedCategories();
        
        for (int i = 0; i < count; i++) {
        	checkedCategories[i] = selectedCategories.contains(categories[i]);
        }
        
        // Each tick or untick updates the list and the button text right away; the dialog works on
        // live state, not on a copy.
        DialogInterface.OnMultiChoiceClickListener categoryDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
        public void onClick(DialogInterface dialog, int which,
        		boolean isChecked) {
                if (isChecked) {
                		selectedCategories.add(categories[which]);
                } else {
                	selectedCategories.remove(categories[which]);
                }
                onChangeSelectedCategories();
            }
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Categories");
        builder.setMultiChoiceItems(categories, checkedCategories,
        		categoryDialogListener);
        // The button only closes the dialog; the choices have already been applied by the tick
        // listener.
        builder.setPositiveButton("SELECT",
           new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,
                 int which) {
              }
           });
        AlertDialog dialog = builder.create();
        dialog.show();
     }
    
    /**
     * Returns the main category names and, as a side effect, replaces ckeys with their ids in the
     * same order; on failure it returns null.
     */
    private String[] getMainCategories(){
        String[] data;
        
        try {
        	String params = "wsdl&method=getDealsCategories";
		    String urlstring = "http://www.listings-service.example:80/cfc/android.cfc";
		    JSONObject j=ultilities.getJsonHttpDataWithTask(urlstring, params);
		
		    JSONArray json_dataArray = (JSONArray) j.get("DATA");
		    JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
		
		    HashMap<String, String> columns = new HashMap<String, String>();
		    for(int i = 0; i<json_columnArray.length(); i++){
		        	String value=""+i;
		        	String name=""+json_columnArray.getString(i);
		        	columns.put(name,value);
		    }
		
			Log.i("Return Categories",""+json_dataArray);
			
			data=new String[json_dataArray.length()];
			ckeys=new Integer[json_dataArray.length()];
			
			    for (int i = 0; i < json_dataArray.length(); i++) {
             String CID	=json_dataArray.getJSONArray(i).getString(0);
 			String CName=json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));

 			// Column 0 holds the category id, which must parse as an integer or the whole fetch
 			// fails.
 			ckeys[i]=Integer.parseInt(CID);
 			data[i]=""+CName;
			
    	}
			
		} catch (Exception e) {
			data=null;
			e.printStackTrace();
		}
		
		return data;
		
    }
    
    /**
     * Returns the sub-category names of one main category in server order, or null on any failure.
     */
    private CharSequence[] getSubCategories(int cid){
        CharSequence[] data;
        
        String params = "wsdl&method=getDealsSubCategories&CategoryID="+cid;
		try {
		    String urlstring = "http://www.listings-service.example:80/cfc/android.cfc";
		    JSONObject j=ultilities.getJsonHttpDataWithTask(urlstring, params);
		
		    JSONArray json_dataArray = (JSONArray) j.get("DATA");
		    JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
		
		    HashMap<String, String> columns = new HashMap<String, String>();
		    for(int i = 0; i<json_columnArray.length(); i++){
		        	String value=""+i;
		        	String name=""+json_columnArray.getString(i);
		        	columns.put(name,value);
		    }
		
			Log.i("Return Categories",""+json_dataArray);
			
			data=new CharSequence[json_dataArray.length()];
			
			    for (int i = 0; i < json_dataArray.length(); i++) {
             String SCID=json_dataArray.getJSONArray(i).getString(0);
 			String CSName=json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));

 			
 			data[i]=""+CSName;
			
    	}
			
		} catch (Exception e) {
			data=null;
			e.printStackTrace();
		}
		
		return data;
		
    }
    
    /**
     * Downloads an image by URL off the UI thread and puts it into the view given to the
     * constructor.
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
                in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // On any download or decode error the result stays null, and onPostExecute then
                // clears the view.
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
	    
}
