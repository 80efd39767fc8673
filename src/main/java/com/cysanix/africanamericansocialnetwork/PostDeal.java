/*
 * Shows a form for posting a deal and sends it to a web service, with an optional photo. States
 * and countries come from MyUtilities, and main categories come from a JSON service call. The
 * spinner callbacks set istate, icountry and imaincategory. Choosing a main category loads its
 * subcategories into a multi-choice dialog, and the picked names are stored as the category
 * button's text. The submit handler reads the trimmed fields, builds an encoded query string,
 * checks the fields in a fixed order, and hands off to sendAddBusiness. sendAddBusiness starts
 * postHTML, or postfileHTML when a camera or gallery image was picked. Both tasks end in
 * getProcessReturn, which opens DealManage when the reply is numeric.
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

/**
 * The activity is also the item-selected listener for its three spinners; onItemSelected tells
 * them apart by view id.
 */
public class PostDeal extends Activity implements AdapterView.OnItemSelectedListener {
	
	Button upload;
	/**
	 * Request code for the image chooser; onActivityResult accepts any non-negative code, so this
	 * value is not compared there.
	 */
	private static final int PICK_IMAGE = 1;
	Uri selectedImageUri;
	MyUtilities ultilities;
	String mPhoneNumber;
    TextView itxtmessage,iphotoattachment,lblDateAndTime;
    String UserID;
	String PUserID;
	MediaPlayer savesound,bellbutton,rewardsound,openapp;
	SharedPreferences preferences;
	ViewFlipper flip;
	String myaccess;
	/**
	 * Name of the shared preferences file holding the login data, the saved website and the camera
	 * file path.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	String qryparams, idescription,icity, izip, iphone,iemail,iwebsite,iprice,istate,ibusinessName,ibusinessAddress,
	imaincategory,ikeywords,iterms,iage,ioccurrence,icountry,ibtnStartDate,ibtnEndDate,ibtnStartTime,ibtnEndTime,icallerid,icode;
	EditText businessName,businessAddress,description, city,zip,phone,email,website,keywords,terms,price,btnStartDate,btnEndDate,btnStartTime,btnEndTime;
	Spinner occurrence,spinner,spinnerstate,spinnercountry,spinnermaincategory,age;
	Button bsendaddbusiness,bsendprevious1,bsendnext1,bsendprevious2,bsendnext2,bsendprevious3,bsendnext3;
	String selPos;
	String[] countries;
	private Uri outputFileUri;
	Context context;
    public String[] maincategories;
    public String sd_ImageMainDirectory;
    
	Bitmap bitmap;
	ImageView imgView;
	EditText inote;
	String submitSpinner;
	/**
	 * Raw server reply from the last post; both tasks write it on the background thread and again
	 * on the UI thread.
	 */
	public static String completeresult;
    String galleryfilepath;
	/**
	 * fileuploaded becomes true on any successful image result and picks the file-upload task; the
	 * camera and gallery flags pick which path is sent; all three are reset after a send.
	 */
	Boolean fileuploaded=false,isMyGallery=false;
	Boolean isMyCamera = false;
	/**
	 * Subcategory names for the current main category; empty until the main spinner reports a
	 * selection.
	 */
	public CharSequence[] categories = new CharSequence[0];
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
	public Button selectCategoryButton;
	String[] states;
    /**
     * ckeys runs parallel to maincategories: ckeys[i] is the numeric ID of maincategories[i],
     * filled by getMainCategories.
     */
    public Integer[] ckeys;
	String submitNote;
	/**
	 * Stays 0 until the first main-category callback, which the spinner fires on its own after
	 * layout; that first call only flips the flag, so the dialog is not shown as the screen opens.
	 */
	int LastMainSpinnerSelectedPosition = 0;

    /**
     * Holds the camera's output image file, not a directory; onPause saves it and onResume
     * restores it.
     */
    File sdImageMainDirectory;
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The action bar home arrow closes this screen; other items go to the default handling.
	    boolean result = true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
      setContentView(R.layout.adddeals);
		    getActionBar().setHomeButtonEnabled(true);
		    getActionBar().setDisplayHomeAsUpEnabled(true);
		    getActionBar().setIcon(R.drawable.icon_72);
		    getActionBar().setTitle("Deal");
		    getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
	      context=this;
		  ultilities = new MyUtilities();
		  states = ultilities.getStates();
		  countries = ultilities.getCountries();
		  // getMainCategories returns null on any failure, so an empty array is put in its place
		  // and the adapter always gets a list.
		  maincategories = getMainCategories(); 
		  if (maincategories == null) maincategories = new String[0];
	        // get phone number
	        TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	        mPhoneNumber = tMgr.getLine1Number();
        savesound = MediaPlayer.create(PostDeal.this, R.raw.blubup);
        bellbutton = MediaPlayer.create(PostDeal.this, R.raw.bellbutton);
        rewardsound = MediaPlayer.create(PostDeal.this, R.raw.rewardsound);
        
        // Mode 0 is MODE_PRIVATE; the same file is read again in onPause, onResume and the submit
        // handler.
        preferences = PostDeal.this.getSharedPreferences(logindatafile, 0);
		UserID=preferences.getString("User_ID", "");
		PUserID=preferences.getString("PUser_ID", "");

		itxtmessage = (TextView) findViewById(R.id.tMessage);
		iphotoattachment = (TextView) findViewById(R.id.photoattachment);
		businessName = (EditText) findViewById(R.id.businessName);
		businessAddress = (EditText) findViewById(R.id.businessAddress);
	    city = (EditText) findViewById(R.id.city);
	    zip = (EditText) findViewById(R.id.zip);
	    description = (EditText) findViewById(R.id.description);
	    keywords = (EditText) findViewById(R.id.keywords);
	    phone = (EditText) findViewById(R.id.phone);
	    phone.setText(mPhoneNumber);
	    email = (EditText) findViewById(R.id.email);
	    website = (EditText) findViewById(R.id.website);
	    //get data from users record
	    city.setText(preferences.getString("city", ""));
	    zip.setText(preferences.getString("zip", ""));
	    email.setText(preferences.getString("login", ""));
	    website.setText(preferences.getString("website", ""));
        
	    // Drop down state layout
        ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
        adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
	    // Drop down country layout
        ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
	    // Drop down main categories layout
        ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maincategories);
        adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinnerstate = (Spinner) findViewById(R.id.spinnerstate);
        spinnerstate.setAdapter(adapterstate);
        // Preselects the last entry of the state and country lists; setSelection fires
        // onItemSelected, which sets istate and icountry before any submit.
        spinnerstate.setSelection(states.length-1);
        
        spinnercountry = (Spinner) findViewById(R.id.spinnercountry);
        spinnercountry.setAdapter(adaptercountry);
        spinnercountry.setSelection(countries.length-1);
        
        spinnermaincategory = (Spinner) findViewById(R.id.select_main_category);
        // No selection is set here, so position 0 is selected at layout; that triggers
        // onItemSelected, which loads subcategories for ckeys[0].
        spinnermaincategory.setAdapter(adaptermaincategories);

        // Spinner click listener
        spinnerstate.setOnItemSelectedListener(this);  
        spinnercountry.setOnItemSelectedListener(this);  
        spinnermaincategory.setOnItemSelectedListener(this);   
        
        
        bsendaddbusiness = (Button) findViewById(R.id.bsendaddbusiness);
	    terms = (EditText) findViewById(R.id.terms);
	    price = (EditText) findViewById(R.id.price);
	    btnStartDate = (EditText) findViewById(R.id.btnStartDate);
	    btnEndDate = (EditText) findViewById(R.id.btnEndDate);
	    // Field initializers run before onCreate, so dateformater and myCalendar are ready even
	    // though they are declared further down; both dates start as today, e.g. "03/07/2024".
	    btnStartDate.setText((dateformater.format(myCalendar.getTime())));
	    btnEndDate.setText(dateformater.format(myCalendar.getTime()));
     
	    imgView = (ImageView) findViewById(R.id.ImageView);
	    upload = (Button) findViewById(R.id.uploadButton);
		upload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 openImageIntent();
			}
		  });
		
	    selectCategoryButton = (Button) findViewById(R.id.select_category);
	    selectCategoryButton.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
			    switch(v.getId()) {
			    case R.id.select_category:
			     showSelectCategoryDialog(categories);
			     break;
			    } 
			   }
			  });
		
		bsendaddbusiness.setOnClickListener(new View.OnClickListener() {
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
					iterms = terms.getText().toString().trim();
					iprice = price.getText().toString().trim();
					ibtnStartDate = btnStartDate.getText().toString().trim();
					ibtnEndDate  = btnEndDate.getText().toString().trim();
				
					// Built before validation, so it carries whatever values the fields and
					// spinners hold now. An empty website is sent as the literal text null. The
					// category value is the button's comma-joined text. The dates are appended
					// without encoding.
					qryparams = "Name=" +  Uri.encode(ibusinessName.trim())
							  + "&Address=" + Uri.encode(ibusinessAddress.trim())
							  + "&city=" + Uri.encode(icity.trim())
							  + "&zip=" + Uri.encode(izip.trim())
							  + "&state=" + Uri.encode(istate) 
							  + "&country=" + Uri.encode(icountry)
							  + "&maincategory=" + Uri.encode(imaincategory.trim())
							  + "&category=" + Uri.encode(selectCategoryButton.getText().toString().trim())
							  + "&description=" + Uri.encode(idescription.trim())
							  + "&keywords=" + Uri.encode(ikeywords.trim())
							  + "&phone=" + Uri.encode(iphone.trim())
							  + "&email=" + Uri.encode(iemail.trim())
							  + "&website=" + (iwebsite.trim().equals("") ? "null" : Uri.encode(iwebsite.trim()))
							  + "&terms=" + Uri.encode(iterms.trim())
							  + "&price=" + Uri.encode(iprice.trim())
							  + "&age=" + iage
							  + "&occurrence=" +  ioccurrence
							  + "&StartDate=" + ibtnStartDate
							  + "&EndDate=" + ibtnEndDate
							  + "&StartTime=" + ibtnStartTime
							  + "&EndTime=" + ibtnEndTime
							  + "&locale=" + Uri.encode(preferences.getString("locale", "us").trim())
							  + "&callerid=" +  Uri.encode(mPhoneNumber)
							  + "&User_ID=" + UserID ;
					  
					// Checks stop at the first empty or placeholder value; that field gets the
					// message and, for text fields, the focus. Only the category check skips the
					// bell sound.
					if (ibusinessName.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter the deal!");
						businessName.requestFocus();
					}else if (ibusinessAddress.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter your address (kept private)!");
						businessAddress.requestFocus();
					}else if (icity.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter a city!");
					    city.requestFocus();
					}else if (izip.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter a zip!");
					    zip.requestFocus();
					}else if (istate.equals("") || istate.equalsIgnoreCase("--- Select State ---")) {
						bellbutton.start();
						itxtmessage.setText("You must select a state!");	
					}else if (icountry.equals("") || icountry.equalsIgnoreCase("--- Select Country ---")) {
						bellbutton.start();
						itxtmessage.setText("You must select a country!");	
					}else if (selectCategoryButton.getText().toString().trim().equals("-- Select Sub Category --")) {
						itxtmessage.setText("You must select one or more categories!");	
					}else if (idescription.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter a description!");
					    description.requestFocus();
					}else if (ikeywords.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter your search keywords!");
					    keywords.requestFocus();
					}else if (iphone.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter your contact phone!");
					    phone.requestFocus();
					}else if (iemail.equals("")) {
						bellbutton.start();
						itxtmessage.setText("You must enter your contact email!");
					    email.requestFocus();
					}else if ( iprice.equals("")==false && new MyUtilities().validateFloat(iprice))  {
						
						// lets save the website
						  SharedPreferences.Editor editor = preferences.edit();
						  // Saved under "website" so onCreate prefills the field next time.
						  editor.putString("website", "" + iwebsite); 
						  editor.commit();
					    	sendAddBusiness(qryparams);
					}else{
							bellbutton.start();
							itxtmessage.setText("You must enter valid price. Enter 0.00 if free!");
						    price.requestFocus();
					}
			   }
			});
		
	    btnStartDate.setOnClickListener(new View.OnClickListener() {

	        public void onClick(final View v) {
	        	// process to get the date.
	    	    new DatePickerDialog(v.getContext(), dateSetListener,  myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),  myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	    	    // show() does not block, so this assignment lands before the user picks a date; it
	    	    // tells updateLabel which field to fill.
	    	    dfieldclicked = "btnStartDate";
	        }
	    });

	    btnEndDate.setOnClickListener(new View.OnClickListener() {

	        public void onClick(final View v) {
	        	// process to get the date.
	    	    new DatePickerDialog(v.getContext(), dateSetListener,  myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),  myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	    	    // Both pickers share myCalendar, so the end-date picker opens on whatever date was
	    	    // last chosen.
	    	    dfieldclicked = "btnEndDate";
	        }
	    });


		
	}/* end onCreate */

String dfieldclicked;
DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
SimpleDateFormat timeformater = new SimpleDateFormat("hh:mm a");
SimpleDateFormat dateformater = new SimpleDateFormat("MM/dd/yyyy");
Calendar myCalendar = Calendar.getInstance();

/**
 * Writes the picked date into the shared calendar, then lets updateLabel copy it into the field
 * that opened the picker.
 */
DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        updateLabel();
    }

};

/**
 * Sets hour and minute on the same shared calendar and refreshes the last-picked date field
 * through updateLabel.
 */
TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        myCalendar.set(Calendar.MINUTE, minute);

        updateLabel();
    }

};

/**
 * Only the field named by dfieldclicked changes; dateformater shows date only, so any time on the
 * calendar does not appear.
 */
private void updateLabel() {
 if(dfieldclicked.equals("btnStartDate"))
	btnStartDate.setText(dateformater.format(myCalendar.getTime()));
    if(dfieldclicked.equals("btnEndDate"))
	btnEndDate.setText(dateformater.format(myCalendar.getTime()));
    
}


/**
 * A reply of digits alone counts as the new deal's ID. For example, "1532" opens DealManage on the
 * Deals tab with id "1532" and closes this screen. A reply such as "Error" shows "Error. Process
 * failed!". A null reply, from a failed request, shows "Process failed!".
 */
public void getProcessReturn(String result) {
	if (result != null) {
		if (isNumeric(result.trim())) {
				itxtmessage.setText("Process complete!");
				ultilities.showDialog(this, "MESSAGE", "Process complete!");
				// open next activity
				Intent i = new Intent(PostDeal.this,DealManage.class);
				i.putExtra("tabname", "Deals");
				i.putExtra("id", result.trim().toString());
				startActivity(i);
				finish();
		 }else{
				itxtmessage.setText(result + ". Process failed!");
		 }
     }else{
		itxtmessage.setText("Process failed!");
     }
}

/**
 * Upload task with a file: values[0] is the image path, values[1] the URL, values[2] the query
 * string. On finish it runs the callback, dismisses the progress dialog, then reports the reply.
 */
public class postfileHTML extends AsyncTask<String, Integer, String>{      
    /**
     * Built when the task object is created, which sendAddBusiness does on the UI thread with the
     * activity context.
     */
    public ProgressDialog Dialog = new ProgressDialog(context);
	public String getvalue;        
	AsyncCallback callback;
        public postfileHTML(AsyncCallback callback) {
            this.callback = callback;
        }
        @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        Dialog.setMessage("Processing..");
	        // onPreExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
	        // once.
	        PostDeal.this.runOnUiThread(new Runnable() {

        @Override
        public void run() {
                Dialog.show();
            }
        });
	    }        
	    @Override
	    protected String doInBackground(String... values) {
	    	String result = null; 
	    	try {
	    		// Any exception is only printed, so result stays null and getProcessReturn reports
	    		// a failure.
	    		result = ultilities.do_file_http_postdata(new File(values[0]), values[1], values[2]);
                PostDeal.completeresult = result;
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	         
	    	return result;
	    }	          
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
            callback.run(result);
	    	Dialog.dismiss();        
	        getProcessReturn(result);
 	        PostDeal.completeresult = result;
	    }
}
/**
 * Same flow as postfileHTML without a file: values[0] is the URL and values[1] the query string;
 * there is no callback.
 */
public class postHTML extends AsyncTask<String, Integer, String>{      
   	public ProgressDialog Dialog = new ProgressDialog(context);
	public String getvalue;        
        @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        Dialog.setMessage("Processing..");
	        PostDeal.this.runOnUiThread(new Runnable() {

        @Override
        public void run() {
                Dialog.show();
            }
        });
	    }        
	    @Override
	    protected String doInBackground(String... values) {
	    	String result = null; 
	    	try {
	    		result = ultilities.do_http_postdata(values[0], values[1]);
                PostDeal.completeresult = result;
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	         
	    	 return result;
	    }	          
	    @Override
	    protected void onPostExecute(String result) {
           	Dialog.dismiss();        
	        getProcessReturn(result);
	        PostDeal.completeresult = result;
	    }
}
	
  private void openImageIntent() {
	// Determine Uri of camera image to  save.
	  String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
	  String fname="i"+timeStamp+ ".jpg";  
   
	    // On newer releases the public Pictures folder comes from the platform API; older ones
	    // build the path by hand and create the folder first.
	    if (froyoOrNewer()) { 
	        sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(
	        		Environment.DIRECTORY_PICTURES), fname);
	    } else {
	    	File root = new File(Environment.getExternalStorageDirectory()
	        + File.separator + "Pictures" + File.separator);
		    root.mkdirs();
	        sdImageMainDirectory = new File(root, fname);

	    }

    // Kept in a field so onActivityResult can find the file the camera wrote.
    outputFileUri = Uri.fromFile(sdImageMainDirectory);

    // Camera.
    final List<Intent> cameraIntents = new ArrayList<Intent>();
    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

	captureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // One explicit intent per installed camera app, each told to write the full image to
    // outputFileUri; the chooser then lists these beside the gallery picker.
    final List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
	 for(ResolveInfo res : listCam) {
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
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

    startActivityForResult(chooserIntent, PICK_IMAGE);
  }
	   
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {   
	    	if (requestCode >= 0){
	    		fileuploaded = true;
	    	 	boolean isCamera;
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
		        	isMyCamera = true;
		        	selectedImageUri  = outputFileUri;
                    // If the activity was recreated while the camera ran, its fields are reset and
                    // onActivityResult runs before onResume. The path saved by onPause then stands
                    // in for the lost file.
                    if (sdImageMainDirectory == null) {
                        sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
	                    selectedImageUri  = Uri.fromFile(sdImageMainDirectory);
                        imgView.setImageURI(Uri.parse(sdImageMainDirectory+""));
                    }
		        	
	                if(selectedImageUri != null){
				        // Asks the media scanner to index the new photo so other apps see it.
				        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				        mediaScanIntent.setData(selectedImageUri);
				        sendBroadcast(mediaScanIntent);
	                }
		            String s = selectedImageUri+"";

	            	if(selectedImageUri != null){
                        if ((selectedImageUri+"").toLowerCase().contains("mnt")){
                            bitmap = null;
                            imgView.setImageBitmap(bitmap);
                            iphotoattachment.setText("Photo has been attached!");
                            imgView.setImageBitmap(decodeSampledBitmapFromUri(selectedImageUri.getPath()+"", 100, 100));
                        }else{
                            String p = selectedImageUri+"";
                            imgView.setImageURI(Uri.parse(p.replace("file://", "")));
                        }
	            	}

	         } else { 
			        isMyGallery = true;
			        // A gallery pick returns a content Uri; getPath turns it into a file path for
			        // decoding and later upload.
			        selectedImageUri  = data != null ? data.getData() : null;
                    if(selectedImageUri != null){
                        imgView.setImageBitmap(decodeSampledBitmapFromUri(getPath(selectedImageUri)+"", 100, 100));
                    }
		        }//end else

	    	}
    }else{
    	// A cancelled or failed result drops the camera file, so onPause saves no real path.
    	sdImageMainDirectory = null;
    }
  }
  
    /**
     * Resolves a content Uri to a file path by API level. Below 11 it queries the resolver and
     * falls back to the Uri's own path if there is no cursor. From 11 to 18 it runs a CursorLoader
     * synchronously on this thread. From 19 up it asks MyUtilities. The result may be null.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader loader;
        Cursor cursor;
        int column_index;
        String path = null;
        if (getAPILevel() < 11) {
            Log.i("BUILD", "SDK < API11");
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                path = uri.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
            }
        } else if (getAPILevel() < 19) {
            Log.i("BUILD", "SDK >= 11 && SDK < 19");
            loader = new CursorLoader(this, uri, projection, null, null, null);
            cursor = loader.loadInBackground();
            // Get column index
            if (cursor != null) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            }
        } else {
            // SDK >= 19 (Android 4.4)
            Log.i("BUILD", "(Android 4.4)");
            path = new MyUtilities().getPath(getApplicationContext(), uri);
        } 
        return path;
    }

    
  /**
   * Broadcasts a media-scan request for the selected image Uri.
   */
  public void galleryAddPic() {
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(selectedImageUri);
      this.sendBroadcast(mediaScanIntent);
  }
	
	@Override
	public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
		// On selecting a spinner item
		switch(a.getId()) {
        case R.id.spinnerstate:
		// Stores the chosen text; the submit check rejects the "--- Select State ---" placeholder.
		istate = a.getItemAtPosition(position).toString();
		 break;
        case R.id.spinnercountry:
		icountry = a.getItemAtPosition(position).toString();
		 break;
        case R.id.select_main_category:
		imaincategory = a.getItemAtPosition(position).toString();
		// position indexes maincategories and ckeys alike, so ckeys[position] is the ID sent to
		// the subcategory lookup.
		categories = getSubCategories(ckeys[position]);
		if (categories == null) categories = new CharSequence[0];
		if(LastMainSpinnerSelectedPosition == 0){
			LastMainSpinnerSelectedPosition = 1;
		}else{
			showSelectCategoryDialog(categories);
		}
		 break;
     }
     // Clears any earlier validation message after any spinner change.
     itxtmessage.setText("");
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Clears the selected image Uri and the preview.
		selectedImageUri = null;
		imgView.setImageURI(null);
	}
	
	  /**
	   * Vibrates for 500 ms, then starts one of the two upload tasks. The returned text only
	   * reflects exceptions thrown while starting a task. The server's reply arrives later through
	   * getProcessReturn.
	   */
	  private String sendAddBusiness(String params) {
		  String resp = "Deals data Sent!";
		  String urlstring = "https://www.dealsite.example/cfc/" + "android_deals" + ".cfm";
		  ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(500);
		  itxtmessage.setText("Sending data... ");
          Log.i("sendAddBusiness Error", "params: "+ params);
	      if(!fileuploaded){
		    postHTML taskp1 = new postHTML();
		      try {
		    	  taskp1.execute(urlstring, params);
		      } catch (Exception e) {
		    	resp = e.getMessage();
		    	e.printStackTrace();
		      }
	      }else{
	          try {
	        	  if(isMyGallery){
                     postfileHTML taskp2 = new postfileHTML(new AsyncCallback() {
                         public String run(String result) {
                             return result;
                         }
                     });
                      // For a gallery image the content Uri is resolved to a file path on the UI
                      // thread before the task starts.
                      taskp2.execute(getPath(selectedImageUri), urlstring, params);
	        	  }else{
                      postfileHTML taskp2 = new postfileHTML(new AsyncCallback() {
                          public String run(String result) {
                              return result;
                          }
                      });
                      taskp2.execute(sdImageMainDirectory+"", urlstring, params);
	        	  }

		      }catch (ParseException e) {
		    	  resp = e.getMessage();
                  Log.i("sendAddBusiness Error", "Eror isMyGallery"); 
			  }
			  catch (Exception e) {
		    	  resp = e.getMessage();
                  Log.i("sendAddBusiness Error", "Eror isMyGallery 3" + e.getMessage());   
                  itxtmessage.setText("Process failed!");
			  }

	      }
	        // The task already holds its path and parameters as strings, so clearing the preview
	        // and flags right away does not change what is sent.
	        imgView.setImageURI(null);
	        iphotoattachment.setText("");
            imgView.setImageBitmap(null);
	        fileuploaded = false;
	        isMyCamera = false;
	        isMyGallery = false;
	    	return resp;
	    }
	  
	/**
	 * Joins the picked names with a trailing separator. For example, Food and Spa give "Food, Spa,
	 * ". An empty list puts back the placeholder, which the submit check rejects.
	 */
	protected void onChangeSelectedCategories() {
		StringBuilder stringBuilder = new StringBuilder();
		for (CharSequence cat : selectedCategories)
			stringBuilder.append(cat + ", ");
		if(stringBuilder.toString().trim().equals("")){
			selectCategoryButton.setText("-- Select Sub Category --");
		}else{
			selectCategoryButton.setText(stringBuilder.toString());
		}
	}

	/**
	 * Rebuilds selectedCategories from the button text. "Food, Spa, " splits into Food, Spa and
	 * blank; each trimmed piece is kept only if it is in the current list. So after a
	 * main-category change, names not offered there are dropped.
	 */
	protected void showSelectCategoryDialog(CharSequence[] categories) {
		boolean[] checkedCategories = new boolean[categories.length];
		int count = categories.length;
		selectedCategories.clear();
		for (String current : selectCategoryButton.getText().toString().split(","))
			for (CharSequence cat : categories)
				if (cat.toString().equals(current.trim()) && !selectedCategories.contains(cat))
					selectedCategories.add(cat);
		onChangeSelectedCategories();
		//loop and set checkboxes
		for(int i = 0; i < count; i++)
			checkedCategories[i] = selectedCategories.contains(categories[i]);

		// Updates the list and the button text as each box is ticked, so no confirm step is
		// needed; the parameter categories, not the field, supplies the names.
		DialogInterface.OnMultiChoiceClickListener categoryDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					// If the user checked the item, add it to the selected items
					selectedCategories.add(categories[which]);
				} else {
					// If the item was already in the selected items, remove it
					selectedCategories.remove(categories[which]);
				}
				// update the button text.
				onChangeSelectedCategories();																		
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Categories");
		builder.setMultiChoiceItems(categories, checkedCategories, categoryDialogListener);
		// The SELECT button has an empty handler; pressing it closes the dialog, and the choices
		// already took effect.
		builder.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				 
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}   
	  
	/**
	 * Reads the stream line by line and joins the lines with no separator. The stream is closed in
	 * the finally block even after a read error.
	 */
	private String convertStreamToString(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while((line = reader.readLine()) !=null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Checks the release string by prefix: "2.2" or later gives true, while "1.6", "2.0" or
	 * "2.1-update1" give false.
	 */
	public static boolean froyoOrNewer(){

		  if (!Build.VERSION.RELEASE.startsWith("1.") && !Build.VERSION.RELEASE.startsWith("2.0") && !Build.VERSION.RELEASE.startsWith("2.1") ){
		     return true;
		  }
		  return false;
		}

		public static int getAPILevel(){
		    return Build.VERSION.SDK_INT;
		}

     /**
      * Uses the current locale's number parser, which stops at the first character it cannot use.
      * "123" is consumed to index 3, so it is numeric. "12a" stops at index 2, so it is not. An
      * empty string is never numeric.
      */
     public static boolean isNumeric(String str)
     {
         NumberFormat formatter = NumberFormat.getInstance();
         ParsePosition pos = new ParsePosition(0);
         formatter.parse(str, pos);
         return str.length() > 0 && str.length() == pos.getIndex();
     }

     /**
      * Divides the smaller dimension by its requested size and rounds. For example, 3000x2000 with
      * 100x100 requested gives round(2000/100)=20, so the result is about 150x100. An image
      * already within the request keeps 1.
      */
     public static int calculateInSampleSize(
        BitmapFactory.Options options, int reqWidth, int reqHeight) {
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
     * The first pass reads only the size, without pixels, to pick the sample factor; the second
     * decodes at that factor. An unreadable path makes decodeFile return null.
     */
    public static Bitmap decodeSampledBitmapFromUri(String filepath,
            int reqWidth, int reqHeight) {
    	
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

	@Override
	protected void onStart() {
		// A fresh player is made on each start and released in onStop; it plays only when the
		// "sounds" preference is the text "true".
		openapp = MediaPlayer.create(PostDeal.this, R.raw.openapp);
			if(preferences.getString("sounds","").equals("true")){openapp.start();}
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
		// Releases the three players created in onCreate; each is checked because
		// MediaPlayer.create can return null.
		if (savesound != null) savesound.release();
		if (bellbutton != null) bellbutton.release();
		if (rewardsound != null) rewardsound.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		  // Saves the camera target file so it survives recreation during capture; a null field is
		  // stored as the text "null".
		  SharedPreferences dataFile = PostDeal.this.getSharedPreferences(logindatafile, 0);
		  SharedPreferences.Editor editor = dataFile.edit();
		  editor.putString("sd_ImageMainDirectory", "" + sdImageMainDirectory); 
		  editor.commit();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
        // Reloads the saved path on every resume; with nothing saved this becomes File("").
        sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
        super.onResume();
	}

	/**
	 * The reply holds COLUMNS, a list of names, and DATA, a list of rows. Column names are mapped
	 * to their indexes, so NAME is found by name while the ID is taken from column 0. For example,
	 * COLUMNS ["ID","NAME"] with row [7,"Food"] gives ckeys 7 and "Food". Any error returns null.
	 */
	private String[] getMainCategories() {

		JSONArray json_dataArray;
		JSONArray json_columnArray;
		HashMap<String, String> columns = new HashMap<String, String>();
		String[] categories;

		try {

			// get the data
			String params = "wsdl&method=getDealsCategories";
			String urlstring = "http://www.dealsite.example:80/cfc/" + "android" + ".cfc";
		    JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring, params);
			json_dataArray = (JSONArray) j.get("DATA");
			json_columnArray = (JSONArray) j.get("COLUMNS");

			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String name = "" + json_columnArray.getString(i);
				columns.put(name, value);
			}

			Log.i("Return Categories", "" + json_dataArray);

			categories = new String[json_dataArray.length()];
			ckeys = new Integer[json_dataArray.length()];
			for (int i = 0; i < json_dataArray.length(); i++) {
				String CID = json_dataArray.getJSONArray(i).getString(0);
				String CName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
				
				ckeys[i]=Integer.parseInt(CID);
				categories[i]=""+CName;

			}

		}catch (Exception e) {
			e.printStackTrace();
			categories = null;
		}
		
		return categories;
	}

	/**
	 * Same reply format as getMainCategories, asked for one CategoryID; only the names are
	 * returned, and any error gives null.
	 */
	private CharSequence[] getSubCategories(int cid) {

		JSONArray json_dataArray;
		JSONArray json_columnArray;
		HashMap<String, String> columns = new HashMap<String, String>();
		String[] categories;

		try {

			// get the data
			String params = "wsdl&method=getDealsSubCategories&CategoryID=" + cid;
			String urlstring = "http://www.dealsite.example:80/cfc/" + "android" + ".cfc";
		    JSONObject j = ultilities.getJsonHttpDataWithTask(urlstring, params);
			json_dataArray = (JSONArray) j.get("DATA");
			json_columnArray = (JSONArray) j.get("COLUMNS");

			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String name = "" + json_columnArray.getString(i);
				columns.put(name, value);
			}

			Log.i("Return Categories", "" + json_dataArray);

			categories = new String[json_dataArray.length()];
			for (int i = 0; i < json_dataArray.length(); i++) {
				String CSID = json_dataArray.getJSONArray(i).getString(0);
				String CSName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
				
				categories[i]=""+CSName;

			}

		}catch (Exception e) {
			e.printStackTrace();
			categories = null;
		}
		
		return categories;
	}
	
}//end activity
