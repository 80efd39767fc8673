/*
 * Loads one existing listing from a web service, fills an edit form with it, and sends the edited
 * fields plus up to three photos back as a multipart request. The PostModule extra
 * ("ItemsForSell", "ItemsWanted", "ServicesOffered" or "ServicesNeeded") picks which endpoints
 * getListingDetailsData, getMainCategories and the submit handler use. onCreate checks the
 * network, fetches the listing and the category list, then wires the form; each photo button marks
 * a slot with the isPhoto flags and opens a camera/gallery chooser whose answer arrives in
 * onActivityResult, which decodes the image into that slot's bitmap. On submit the fields are
 * validated, encoded into a query string and handed to SendHttpRequestTask, which reads the slot
 * bitmaps and closes the screen through finishrequest once a response arrives.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditItemsAndServices extends Activity{
	EditText price,description,title,city,zip;
	/**
	 * EditID is the ID of the listing being edited and goes into both the fetch and the edit
	 * request; PostModule selects which of the four endpoint sets is used.
	 */
	String EditID,PostModule;
	Button btn_submit;
	public static String completeresult;
	String myCity,myZip,myLat,myLng;
	private static final int PICK_IMAGE = 1;
	SharedPreferences preferences;
	String barTitle;
	/**
	 * The file the camera is asked to write into; its absolute path is also saved in preferences
	 * so onActivityResult can rebuild it if this field is null.
	 */
	File sdImageMainDirectory;
	public String sd_ImageMainDirectory;
    private Uri outputFileUri;
    Uri selectedImageUri;
	/**
	 * Upload-sized bitmaps for the three photo slots, read by SendHttpRequestTask; a null slot
	 * means no file part is sent for it.
	 */
	Bitmap b_photoBtn1,b_photoBtn2,b_photoBtn3;
	TextView txt_media_preview,txt_limit;
	/**
	 * Paths of the images picked for each slot, written to preferences as image1..image3 on
	 * submit, with "" stored for a null slot.
	 */
	String photoBtn1Link,photoBtn2Link,photoBtn3Link;
	ImageButton photoBtn1,photoBtn2,photoBtn3;
	Bitmap bitmap;
	Spinner spinnercountry, spinnerstate,spinnermaincategory;
	/**
	 * Category IDs in the same order as maincategories; the final entry is 0 and pairs with the
	 * "Choose category" placeholder.
	 */
	public Integer[] ckeys;
	public Button selectCategoryButton;
	public CharSequence[] categories=new CharSequence[0];    
	public ArrayList<CharSequence> selectedCategories=new ArrayList<CharSequence>();
	/**
	 * String form of the ckeys entry for the selected spinner position; the value "0" blocks
	 * submission.
	 */
	String categoryID;
	Boolean fileuploaded=false;
	String galleryfilepath;
	String postback_title,postback_image,postback_youtube_link,postback_youtubeid;
	ImageView selected_image_view;
	Boolean isMyGallery=false,isMyCamera=false;
    /**
     * Which slot the pending chooser result belongs to; each photo button sets exactly one of
     * these before opening the chooser.
     */
    Boolean isPhoto1=false,isPhoto2=false,isPhoto3=false;
    ImageButton btn_youtube;
    ImageView showImageView;
    String youtube,video;
    String User_ID;
    /**
     * Rows returned by getListingDetailsData; only the first row is used to prefill the form.
     */
    List<Map> idata;
    String myaccess;
    public String[] maincategories;
    /**
     * Name of the private shared-preferences file that holds the login, phone and location values
     * read below.
     */
    public static String logindatafile="mySharedLoginDataFile";
    String imaincategory;
	/**
	 * Parses with the default-locale NumberFormat from position 0 and is true only if the whole
	 * string was consumed: "12.5" ends at index 4 of length 4, so true; "12a" stops at 2, so
	 * false. An empty string also yields true, since a failed parse leaves the index at 0.
	 */
	public static boolean isNumeric(final String str) {

	    NumberFormat formatter = NumberFormat.getInstance();
	    ParsePosition pos = new ParsePosition(0);
	    formatter.parse(str, pos);
	    return str.length() == pos.getIndex();
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow finishes the screen without sending anything.
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
        	this.finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }		
	/**
	 * Any early return below (no network, no listing row, no categories) finishes the screen
	 * before the spinner, submit and photo listeners are attached.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_items_services);	
		Intent getvars=getIntent();
		EditID=getvars.getStringExtra("EditID");
		barTitle=getvars.getStringExtra("barTitle");
		PostModule=getvars.getStringExtra("PostModule");
		// Every preference read here defaults to "" when the key is missing.
		preferences= this.getSharedPreferences(logindatafile, MODE_PRIVATE);  
		User_ID=preferences.getString("User_ID", "");
		myCity=preferences.getString("City", "");
		myZip=preferences.getString("Zip", "");
		myLat=preferences.getString("Latitude", "");
		myLng=preferences.getString("Longitude", "");	 
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setIcon(R.drawable.icon_72);
        // String concatenation turns a missing barTitle extra into the text "null".
        this.getActionBar().setTitle(""+barTitle);
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(0xffff6633));
        postback_title=getvars.getStringExtra("postback_title");
        postback_image=getvars.getStringExtra("postback_image");
        postback_youtube_link=getvars.getStringExtra("postback_youtube_link");
        postback_youtubeid=getvars.getStringExtra("postback_youtubeid");
        txt_limit=(TextView)findViewById(R.id.txt_limit);
        price=(EditText) findViewById(R.id.txt_price);
        description=(EditText) findViewById(R.id.txt_description);
        city=(EditText) findViewById(R.id.txt_city);
        zip=(EditText) findViewById(R.id.txt_zip);
		title=(EditText) findViewById(R.id.txt_title);
		// Each of the five text fields hides the soft keyboard when it loses focus.
		title.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            hideKeyboard(v);
		        }
		    }
		});	
		price.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            hideKeyboard(v);
		        }
		    }
		});
		description.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            hideKeyboard(v);
		        }
		    }
		});	
		city.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            hideKeyboard(v);
		        }
		    }
		});	
		zip.setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            hideKeyboard(v);
		        }
		    }
		});
		// The length filter caps the description at 500 characters; the watcher keeps the counter
		// in step, so 120 typed characters show "Limit 380/500".
		int maxLength = 500;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		description.setFilters(FilterArray);
		description.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            	txt_limit.setText("Limit "+(500-description.getText().length())+"/500");
            }
        });
		MyUtilities mu=new MyUtilities();
		// When offline the Nointernet screen is opened and no web call is attempted.
		if(!mu.isNetworkAvailable(this)){
			Intent i=new Intent(this,Nointernet.class);
			startActivity(i);
			this.finish();
			return;
		}
		// Get some data with web service
		idata=getListingDetailsData(""+EditID);
		if(idata==null || idata.isEmpty()){
			this.finish();
			return;
		}
		// Concatenating with "" turns a missing map value into the text "null" rather than
		// throwing.
		price.setText(""+idata.get(0).get("Price"));
		title.setText(""+idata.get(0).get("Title"));
		description.setText(""+idata.get(0).get("Description"));
		city.setText(""+idata.get(0).get("City"));
		zip.setText(""+idata.get(0).get("Zip"));
		
		// getMainCategories also fills ckeys, which the spinner listener below indexes by
		// position.
		maincategories=getMainCategories();
		if(maincategories==null){
			this.finish();
			return;
		}
        ArrayAdapter<String>adaptermaincategories = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, maincategories);
        adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnermaincategory=(Spinner)findViewById(R.id.select_main_category);
        spinnermaincategory.setAdapter(adaptermaincategories);
        // The listing's category is matched by its display name in the adapter, not by its
        // CategoryID.
        spinnermaincategory.setSelection(adaptermaincategories.getPosition(""+idata.get(0).get("Category")));
		spinnermaincategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// imaincategory and categoryID are set only in this callback; the name is sent as
				// Category and the ID as CategoryID on submit.
				imaincategory=parent.getItemAtPosition(position).toString();
				// Positions line up with ckeys, so with two categories returned, positions 0 and 1
				// give their IDs and position 2, the placeholder, gives "0".
				categoryID=""+ckeys[position];
				Log.i("GGGGGGGGimaincategoryGG",""+imaincategory);
				Log.i("categoryID",""+categoryID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
        	
        });
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				// Accepts a title of at least 3 trimmed characters, a description of at least 5, a zip
				// of at least 5, a non-empty price, and a category other than the placeholder.
				if(title.getText().toString().trim().length()>2 && description.getText().toString().trim().length()>4 && zip.getText().toString().trim().length()>4 && price.getText().toString().trim().length()>0 && !categoryID.equals("0")){
					// A long vibration confirms a valid form, and the slot paths are saved to
					// preferences before the request starts.
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			        vibrator.vibrate(500);
			        SharedPreferences.Editor editor=preferences.edit();
			        if(photoBtn1Link!=null){
						 editor.putString("image1", ""+photoBtn1Link.toString().trim());
					}else{
						editor.putString("image1", "");
					}
					if(photoBtn2Link!=null){
						 editor.putString("image2", ""+photoBtn2Link.toString().trim());
					}else{
						editor.putString("image2", "");
					}
					if(photoBtn3Link!=null){
						editor.putString("image3", ""+photoBtn3Link.toString().trim());
					}else{
						editor.putString("image3", "");
					}
					editor.commit();
					// iurl stays "" when PostModule matches none of the four module names.
					String iurl="";
					if(PostModule.equals("ItemsForSell")){
						Globals gl=new Globals();
						iurl=gl.webservice_url+"edit_item_for_sell_request.cfm"; 
					}
					if(PostModule.equals("ItemsWanted")){
						Globals gl=new Globals();
						iurl=gl.webservice_url+"edit_item_wanted_request.cfm";
					}
					if(PostModule.equals("ServicesOffered")){
						Globals gl=new Globals();
						iurl=gl.webservice_url+"edit_service_for_sell_request.cfm";
					}
					if(PostModule.equals("ServicesNeeded")){
						Globals gl=new Globals();
						iurl=gl.webservice_url+"edit_service_wanted_request.cfm";
					}
					// Switch your URL here for the service you need
					SendHttpRequestTask t = new SendHttpRequestTask(new AsyncCallback() {
							public String run(String result) { return result; } });
					// Additional parameters for the web service request
					String qryparams = 
						    "UserID="+preferences.getString("User_ID", "").trim()+
						     "&phone="+preferences.getString("Phone", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim()+
						     "&SocialID="+preferences.getString("GID", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim()+ 
						     "&price="+Uri.encode(price.getText().toString().trim())+
						     "&title="+Uri.encode(title.getText().toString().trim())+
						     "&text="+Uri.encode(description.getText().toString().trim())+
						     "&Category="+Uri.encode(imaincategory.toString().trim())+
						     "&CategoryID="+categoryID+
						     "&city="+Uri.encode(city.getText().toString().trim())+
						     "&zip="+Uri.encode(zip.getText().toString().trim())+
						     "&locale="+Uri.encode(preferences.getString("locale", "us").trim())+
						     "&os=Android&network=CysaNix&Action=Edit&EditID="+EditID;
				    
					// Entry 1 is the web service URL, entry 2 is the query parameters
					String params[] = {iurl, qryparams};
					// User-typed values were passed through Uri.encode and phone and SocialID had
					// "&" and spaces escaped, so doInBackground can split on "&" and "=" safely;
					// for example a title "A&B" travels as "A%26B" and is decoded back to "A&B".
					t.execute(params);		
					return;
				}else{
					// Each failing check overwrites alerttext, so only the last failing rule is
					// shown: an empty title together with a short zip shows "Enter a valid zip
					// code!", and a missing category outranks everything.
					String alerttext="";
					if(title.getText().toString().trim().length()<3){alerttext="You must enter a title!";
					}
					if(description.getText().toString().trim().length()<5){alerttext="You must enter a description!";
					}
					if(price.getText().toString().trim().length()<1){alerttext="Enter a price or zero if free!";
					}
					if(zip.getText().toString().trim().length()<5){alerttext="Enter a valid zip code!";
					}
					if(categoryID.equals("0")){alerttext="Choose a category!";
					}				
					showAlert(""+alerttext);
					return;
				}
			}
		});
		// Each photo button marks only its own slot before opening the chooser, so
		// onActivityResult knows where the picked image goes.
		photoBtn1 = (ImageButton)findViewById(R.id.btn_camera);
		photoBtn1.setOnClickListener (new OnClickListener() {
			public void onClick(View v) {
				isPhoto1=true;
                isPhoto2=false;
                isPhoto3=false;
	        		openImageIntent();
			}
		});	
		photoBtn2 = (ImageButton)findViewById(R.id.btn_camera2);
		photoBtn2.setOnClickListener (new OnClickListener() {
			public void onClick(View v) {
				isPhoto1=false;
				isPhoto2=true;
				isPhoto3=false;
				openImageIntent();
			}
		});
		photoBtn3 = (ImageButton)findViewById(R.id.btn_camera3);
		photoBtn3.setOnClickListener (new OnClickListener() {
			public void onClick(View v) {
				isPhoto1=false;
				isPhoto2=false;
				isPhoto3=true;
				openImageIntent();
			}
		});
		btn_youtube = (ImageButton)findViewById(R.id.btn_youtube);
		btn_youtube.setOnClickListener (new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),YoutubeVideoQuery.class).putExtra("Title",""+title.getText().toString()));
			}
		});	
		// The YouTube button gets a listener but is hidden straight away.
		btn_youtube.setVisibility(View.GONE);
		// When postback extras carry an image URL, it is downloaded in the background;
		// ImageDownloader stores it in the first slot's bitmap even if the target view is null,
		// and the form title is replaced by postback_title.
		if(postback_image!=null && !postback_image.equals(null)){
			Log.i("REREEEE"," "+postback_title);
			Log.i("REREEEE"," "+postback_image);
			Log.i("REREEEE"," "+postback_youtube_link);
			Log.i("REREEEE"," "+postback_youtubeid);
			new ImageDownloader(showImageView).execute(postback_image.trim());
			// These markers are reset to "0" and "" in onActivityResult when slot 1 later receives
			// a new photo.
			youtube="1";
			video=postback_youtubeid;
			title.setText(""+postback_title);
		}
	}
	@Override
	public void onResume() {
		// The action bar title is set again on resume from the barTitle extra.
		super.onResume();
		this.getActionBar().setTitle(""+barTitle);
	}	
	/**
	 * Called by SendHttpRequestTask with a non-null response; the data itself is ignored and the
	 * screen simply closes after a vibration.
	 */
	public void finishrequest(String data)
	{
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        this.finish();
	}	
	/**
	 * Shows a cancelable message dialog with a single OK button and a short vibration.
	 */
	public void showAlert(String m)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(""+m);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {				
				dialog.cancel();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show(); 
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
	}
	
	/*Hide the keyboard*/
	public void hideKeyboard(View view) {
	    InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	 /*Validate the email address format*/
	public boolean isValidEmail(String email) {
	    Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	    Matcher matcher = pattern.matcher(email);
	    return matcher.matches();
	}
    /**
     * Builds a file name from the time of day, so 14:05:09 gives "i140509.jpg", and stores its
     * full path in preferences so the result handler can recover it.
     */
    private void openImageIntent() {
    	// Determine Uri of camera image
    	 Calendar c = Calendar.getInstance(); 
         SimpleDateFormat df = new SimpleDateFormat("HHmmss");
         String formattedDate = df.format(c.getTime());
         String fname="i"+formattedDate+".jpg";
     	// Releases before 2.2 lack getExternalStoragePublicDirectory, so the Pictures folder is
     	// built under external storage and created with mkdirs.
     	if(froyoOrNewer()){
            sdImageMainDirectory=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fname);
        }else{
            File root = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+ File.separator);
            root.mkdirs();
            sdImageMainDirectory = new File(root,fname);
        }
    	
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        preferences.edit().putString("sd_ImageMainDirectory", sdImageMainDirectory.getAbsolutePath()).commit();

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(android.provider.MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final PackageManager packageManager = getPackageManager();
        // One explicit intent is made per installed camera activity, each told to write its
        // capture to outputFileUri.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intentcam = new Intent(captureIntent);
            intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intentcam.setPackage(packageName);
            intentcam.putExtra(android.provider.MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
        startActivityForResult(chooserIntent, 1);
    }	
    public static boolean froyoOrNewer(){
    	// Compares the release string only by prefix: "1.6", "2.0.1" and "2.1" give false, while
    	// "2.2" or "4.4" give true.
    	if(android.os.Build.VERSION.RELEASE.startsWith("1.") || android.os.Build.VERSION.RELEASE.startsWith("2.0") || android.os.Build.VERSION.RELEASE.startsWith("2.1")){
    		return false;
    	}
    	return true;
	}
    /**
     * Only shrinks when either side exceeds the target; for a 3264x2448 landscape image and
     * 640x640, the height is used: 2448/640 = 3.825, rounded to 4. Images within bounds keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
    	int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			if (options.outWidth > options.outHeight) {
				inSampleSize = Math.round(options.outHeight/ (float) reqHeight);
			} else {
				inSampleSize = Math.round(options.outWidth / (float) reqWidth);
			}
		}
		return inSampleSize;
    }
    /**
     * The first decode reads only the dimensions, which feed calculateInSampleSize; the second
     * decode loads pixels at that reduced scale and yields null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth,int reqHeight){
    	Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filepath,options);
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;
	    bm=BitmapFactory.decodeFile(filepath,options);
		return bm;
    }
	/**
	 * Reads the DATA column of the first row of the media store entry. It falls back to the URI's
	 * own path when the resolver returns no cursor, no row or no DATA value.
	 */
	public String getPath(Uri uri) {
		// try to retrieve the image path from the media store first
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// The cursor is closed before either return path, and a missing cursor falls straight
		// through to the URI path.
		if( cursor != null ){
			String filePath=null;
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// getColumnIndex gives -1 when the provider has no DATA column, so the check keeps
			// getString from being called with a bad index.
			if(cursor.moveToFirst() && column_index>=0){
				filePath=cursor.getString(column_index);
			}
			cursor.close();
			if(filePath!=null){
				return filePath;
			}
		}
		// this is our fallback here
		return uri.getPath();
	}
	 /**
	  * Broadcasts a media scan request for selectedImageUri so the captured file appears in the
	  * gallery.
	  */
	 public void galleryAddPic() {
		 Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        mediaScanIntent.setData(selectedImageUri);
	        this.sendBroadcast(mediaScanIntent);
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK decodes an image; every other result code falls into the clearing branch
    	// at the end.
    	if (resultCode == Activity.RESULT_OK) {
    		sdImageMainDirectory=sdImageMainDirectory;
    		// The request code is not compared against 1; any non-negative code is handled.
    		if (requestCode >= 0) {
                fileuploaded=true;
                // Setting slot 1 clears the YouTube markers, so a fresh photo replaces a postback
                // video choice.
                if (isPhoto1)
                {
                	isPhoto1=true;
                    isPhoto2=false;
                    isPhoto3=false;
                    video="";
                    youtube="0";
                }
                if (isPhoto2)
                {
                	isPhoto2=true;
                	isPhoto1=false;
                	// A successful slot 2 pick reveals the third photo button; the cancel branch
                	// hides it again.
                	photoBtn3.setVisibility(View.VISIBLE);
                	isPhoto3=false;
                }
                if (isPhoto3)
                {
                	isPhoto3=true;
                	isPhoto2=false;
                	isPhoto1=false;
                	
                }
                 // Check if camera was used to take picture or is it picture from gallery
                boolean isCamera;
                // A null intent is taken to mean the camera was used, since the capture was
                // written to EXTRA_OUTPUT. A content pick returns an intent whose action is null
                // and whose data is the picked URI.
                if(data == null) { isCamera = true; } //it will true if camera was used to take photo
                else {
                    final String action = data.getAction();
                    if(action == null) { isCamera = data.getData() == null; }
                    else { isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);} //Will determine if photo was taken from gallery or camera
                }
                // The camera path reads the image from the file the capture was written to rather
                // than from the returned intent.
                if(isCamera) {
                	//When the camera is used to capture
                	isMyCamera=true;
                	selectedImageUri=outputFileUri;
                	// When the field was lost, such as after the activity was recreated, the file
                	// is rebuilt from the path saved in openImageIntent.
                	if (sdImageMainDirectory==null) {
                		sdImageMainDirectory=new File(preferences.getString("sd_ImageMainDirectory",""));
                		selectedImageUri=Uri.fromFile(sdImageMainDirectory);
                		
				if (isPhoto1) {} else if (isPhoto2) {} else if (isPhoto3) {}
                	}
                	
                   if (selectedImageUri != null){
    	            	    // Both branches send the same media scan broadcast for the captured
    	            	    // file.
    	            	    if (froyoOrNewer()){
    	            	    		galleryAddPic();
    	         	        }else{	   
    	         	        		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	         	        		mediaScanIntent.setData(selectedImageUri);
    	         	        		this.sendBroadcast(mediaScanIntent);
    	         	        }
                   }	           	     
        	        String selectedfile=""+selectedImageUri;
        	        if(selectedImageUri!=null){
	        	        	// Both branches decode from the file URI's own path: a 100x100 sample
	        	        	// for the button thumbnail and a 640x640 sample kept for upload.
	        	        	if((""+selectedImageUri).toLowerCase().contains("mnt")){
		        	        	bitmap=null;
		    	        		if(isPhoto1){
		        	        		photoBtn1.setImageBitmap(null);
		        	        		photoBtn1.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		    	        			b_photoBtn1=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 640, 640);

		    	        		}else if(isPhoto2){
		        	        		photoBtn2.setImageBitmap(null);
		        	        		photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		        	        		b_photoBtn2=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 640, 640);
		    	        		}else if(isPhoto3){
		        	        		photoBtn3.setImageBitmap(null);
		        	        		photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		        	        		b_photoBtn3=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 640, 640);
		    	        		}
	        	        	}else{
	        	        		String uriText = ""+selectedImageUri;
		    	                	if(isPhoto1){
		        	        		photoBtn1.setImageBitmap(null);
		        	        		photoBtn1.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		        	        		b_photoBtn1=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 640, 640);
		        	        		
		    	                	}else if(isPhoto2){
		    	                		photoBtn2.setImageBitmap(null);
		    	                		photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		        	        			b_photoBtn2=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 640, 640);
		        	        		
		    	                	}else if(isPhoto3){
		    	                		photoBtn3.setImageBitmap(null);
		    	                		photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 100, 100));
		        	        			b_photoBtn3=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(), 640, 640);
		        	        		
		    	                	}
	        	        	}
        	        }    	        
	        	        
	        	        // The slot's link records the captured file's path for the preferences
	        	        // written on submit.
	        	        if (isPhoto1)
	                    {
	        	        photoBtn1Link=(selectedImageUri.getPath());
	                    }
	                    if (isPhoto2)
	                    {
	                    	photoBtn2Link=(selectedImageUri.getPath());
	                    }
	                    if (isPhoto3)
	                    {
	            			photoBtn3Link=(selectedImageUri.getPath());
	                    }
                }
               else { // When an image is selected from the gallery
            	    // Gallery picks return a content URI, which getPath resolves to a file path
            	    // before decoding; slots 2 and 3 skip clearing the old image first.
            	    isMyGallery=true;
	                selectedImageUri = data == null ? null : data.getData();
	                if (selectedImageUri != null){
	            		if(isPhoto1){
	                		photoBtn1.setImageBitmap(null);
		            		photoBtn1.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 100, 100));
		            		b_photoBtn1=decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 640, 640);
	            		}else if(isPhoto2){
	                		photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 100, 100));
	                		b_photoBtn2=decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 640, 640);
	            		}else if(isPhoto3){
	                		photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 100, 100));
	                		b_photoBtn3=decodeSampledBitmapFromUri(""+getPath(selectedImageUri), 640, 640);
	            		}
	                }   
	                
	                // The stored link is the URI's own path, not the path resolved through the
	                // media store.
	                if (isPhoto1)
                    {
	                	photoBtn1Link=(selectedImageUri.getPath());
                    }
                    if (isPhoto2)
                    {
                    	photoBtn2Link=(selectedImageUri.getPath());
                    }
                    if (isPhoto3)
                    {
            			photoBtn3Link=(selectedImageUri.getPath());
                    }
                    
          }
    		}
        }else{
        	// A cancel clears the pending camera file and resets the slot that opened the chooser;
        	// clearing slot 2 also clears and hides slot 3, since slot 3 is only shown after slot
        	// 2 succeeds. Slot 1 clears all flags, so the later checks are skipped.
        	sdImageMainDirectory=null;
        	
    		if (isPhoto1)
            {
    				isPhoto1=false;
    				isPhoto2=false;
    				isPhoto3=false;
    				photoBtn1.setImageBitmap(null);
              		photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
    				photoBtn1Link=null;
    				b_photoBtn1=null;
            }
    		if (isPhoto2)
            {
    				isPhoto2=false;
    				isPhoto3=false;
    				photoBtn2.setImageBitmap(null);
    				photoBtn3.setImageBitmap(null);
            		photoBtn3.setVisibility(View.GONE);
    				photoBtn3Link=null;
    				b_photoBtn3=null;
    				photoBtn2Link=null;
    				b_photoBtn2=null;
            }
    		if (isPhoto3)
            {
    				isPhoto3=false;
    				photoBtn3.setImageBitmap(null);
    				photoBtn3Link=null;
    				b_photoBtn3=null;
            }
        }
    }
    /**
     * The response carries COLUMNS (names) and DATA (rows); names are mapped to their index
     * strings so NAME can be looked up, while the ID is read from column 0. For COLUMNS
     * ["ID","NAME"] and rows [[4,"Books"],[9,"Cars"]], the result is {"Books","Cars","Choose
     * category"} with ckeys {4,9,0}.
     */
    private String[] getMainCategories() {
	    String params = "";
		String urlstring="";
		// Items and services use different category methods; an unmatched PostModule leaves both
		// the URL and params as "".
		if(PostModule.equals("ItemsForSell") || PostModule.equals("ItemsWanted")){
			Globals gl=new Globals();
			urlstring=gl.webservice_url+"mobile.cfc";
			params = "wsdl&method=getItemCategories";
		}
		if(PostModule.equals("ServicesNeeded") || PostModule.equals("ServicesOffered")){
			Globals gl=new Globals();
			urlstring=gl.webservice_url+"mobile.cfc";
			params = "wsdl&method=getServiceCategories";
		}
	    JSONObject j;
	    String[] ss = null;
		try {
			j = new MyUtilities().getJsonHttpDataWithTask(urlstring,params);
			JSONArray json_dataArray = (JSONArray)j.get("DATA");
		    JSONArray json_columnArray = (JSONArray)j.get("COLUMNS");
		   @SuppressWarnings({ "unchecked", "rawtypes" })
		   HashMap<String, String> columns = new HashMap();
		   for(int i=0;i<json_columnArray.length();i++){
				String value=""+i, name=""+json_columnArray.getString(i);
				columns.put(name, value);
			} 
			Log.i("Return Categories",""+json_dataArray);
			// One extra slot is reserved at the end for the placeholder entry.
			ss = new String[json_dataArray.length()+1];
			ckeys=new Integer[json_dataArray.length()+1];
			for (int i = 0; i < json_dataArray.length(); i++) {
				String CID = json_dataArray.getJSONArray(i).getString(0);
				String CName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
				ckeys[i]= Integer.parseInt(CID);
				ss[i]=""+CName;
			}
			ss[json_dataArray.length()]="Choose category";
			ckeys[json_dataArray.length()]=0;
		} catch (JSONException e) {
			// A JSON error returns null, which onCreate treats as fatal and finishes the screen.
			ss=null;
			e.printStackTrace();
		}
	    return ss;
	}
	/**
	 * Both lookups send "lat,lng", so 40.7 and -74.0 become "latlng=40.7,-74.0"; a missing
	 * locality gives "".
	 */
	public static String getLocationCityName(final double latitude, final double longitude){
	    JSONObject result = getLocationFormGoogle(latitude + "," + longitude);
	    String cityName = getCityAddress(result);
	    return cityName == null ? "" : cityName.trim();
	}	
	public static String getLocationZipName(final double latitude, final double longitude){
	    JSONObject result = getLocationFormGoogle(latitude + "," + longitude);
	    String zipName = getZipAddress(result);
	    return zipName == null ? "" : zipName.trim();
	}	
	protected static JSONObject getLocationFormGoogle(final String placesName) 
	{
		// The coordinate pair is passed as the latlng query parameter to the geocode JSON
		// endpoint.
		String params = "latlng="+placesName;
		String urlstring="https://maps.googleapis.com/maps/api/geocode/json";
		return new MyUtilities().getJsonHttpDataWithTask(urlstring,params);
	}
	protected static String getCityAddress(final JSONObject result) 
	{
	    // Looks only at the first result and returns the long_name of the first address component
	    // whose types include "locality"; null when none matches or the JSON is malformed.
	    if (result.has("results")) 
	    {
	        try 
	        {
	            JSONArray array = result.getJSONArray("results");
	 
	            if (array.length() > 0) 
	            {
	                JSONObject place = array.getJSONObject(0);
	                JSONArray components = place.getJSONArray("address_components");
	                for(int i=0; i< components.length(); i++)
	                {
	                    JSONObject component = components.getJSONObject(i);
	                    JSONArray types = component.getJSONArray("types");
	              
	                    for(int j=0; j< types.length(); j++)
	                    {
	                        if(types.getString(j).equals("locality"))
	                        {
	                            return component.getString("long_name");
	                        }
	                    }
	                }
	            }
	        } catch (JSONException ex) {
	                ex.printStackTrace();
	        }
	    }    
	    return null;
	}	
	protected static String getZipAddress(final JSONObject result) 
	{
	    // Same walk as getCityAddress, but it stops at the first component typed "postal_code".
	    if (result.has("results")) 
	    {
	        try 
	        {
	            JSONArray array = result.getJSONArray("results");
	 
	            if (array.length() > 0) 
	            {
	            	JSONObject place = array.getJSONObject(0);
	                JSONArray components = place.getJSONArray("address_components");
	                for(int i=0; i< components.length(); i++)
	                {
	                    JSONObject component = components.getJSONObject(i);
	                    JSONArray types = component.getJSONArray("types");
	              
	                    for(int j=0; j< types.length(); j++)
	                    {
	                        if(types.getString(j).equals("postal_code"))
	                        {
	                            return component.getString("long_name");
	                        }
	                    }
	                }
	            }
	        } catch (JSONException ex) {
	                ex.printStackTrace();
	        }
	    }
	    return null;
	}
	/**
	 * Each module asks its own service method for the listing with this ID and the logged-in
	 * user's ID; every row becomes a map keyed by the form's field names.
	 */
	public List<Map> getListingDetailsData(String id) {
		String params = "";
		String urlstring="";
		if(PostModule.equals("ItemsForSell")){
			params = "wsdl&method=getItemsForSell&ID="+id+"&UserID="+User_ID;	
			Globals gl=new Globals();
			urlstring=gl.webservice_url+"mobile.cfc";
		}
		if(PostModule.equals("ItemsWanted")){
			params = "wsdl&method=getItemsWanted&ID="+id+"&UserID="+User_ID;	
			Globals gl=new Globals();
			urlstring=gl.webservice_url+"mobile.cfc";
		}
		if(PostModule.equals("ServicesOffered")){
			params = "wsdl&method=getServicesForSell&ID="+id+"&UserID="+User_ID;	
			Globals gl=new Globals();
			urlstring=gl.webservice_url+"mobile.cfc";
		}
		if(PostModule.equals("ServicesNeeded")){
			params = "wsdl&method=getServicesWanted&ID="+id+"&UserID="+User_ID;	
			Globals gl=new Globals();
			urlstring=gl.webservice_url+"mobile.cfc";
		}
	    JSONObject j;
	    List<Map> list;
		try {
			j = new MyUtilities().getJsonHttpDataWithTask(urlstring,params);
			JSONArray json_dataArray = (JSONArray)j.get("DATA");
		    JSONArray json_columnArray = (JSONArray)j.get("COLUMNS");
		   @SuppressWarnings({ "unchecked", "rawtypes" })
		   HashMap<String, String> columns = new HashMap();
		   for(int i=0;i<json_columnArray.length();i++){
				String value=""+i, name=""+json_columnArray.getString(i);
				columns.put(name, value);
			} 
			Log.i("Return SubCategories",""+json_dataArray);
			list = new ArrayList<Map>();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String, String> map = new HashMap();
			// A fresh map is made per row, so each list entry holds its own values; the map
			// created before the loop is discarded.
			for (int i = 0; i < json_dataArray.length(); i++) {
				map = new HashMap<String, String>();
				map.put("ID", json_dataArray.getJSONArray(i).getString(0));
				map.put("Price", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE"))));
				map.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TITLE"))));
				map.put("Description", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				map.put("Category", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY"))));
				// CategoryID is captured with each row, though onCreate selects the spinner entry
				// by the Category name.
				map.put("CategoryID", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CATEGORY_ID"))));
				map.put("City", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))));
				map.put("Zip", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
				list.add(map);
			}
		} catch (JSONException e) {
			list=null;
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Downloads one image on a background thread and, on the UI thread, stores it as the first
	 * slot's upload bitmap and shows it in the given view when that view exists.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    public ImageDownloader(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	 
	    protected Bitmap doInBackground(String... urls) {
	        String url = urls[0];
	        Bitmap mIcon = null;
	        try {
	            InputStream in = new java.net.URL(url).openStream();
	            try {
	                // Any failure to open or decode is logged and leaves the result null.
	                mIcon = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	        }
	        return mIcon;
	    }
	 
	    protected void onPostExecute(Bitmap result) {
	    	// The downloaded image is sent as "userfile" on submit unless a new slot 1 photo
	    	// replaces it.
	    	b_photoBtn1=result;
	    	if (bmImage != null) {
	    		bmImage.setImageBitmap(result);
	    	}
	    }
	}

	// Handles request to the web service with form parameters
	private class SendHttpRequestTask extends AsyncTask<String, Void, String>{
	    /**
	     * The progress dialog is bound to the activity when the task object is created.
	     */
	    public ProgressDialog Dialog = new ProgressDialog(EditItemsAndServices.this);
		AsyncCallback callback; 
	    public SendHttpRequestTask(final AsyncCallback callback)
	    { this.callback = callback; }
	    public String getvalue; 
	    /**
	     * The dialog shows before the request starts and is dismissed in onPostExecute.
	     */
	    protected void onPreExecute() {       
	        super.onPreExecute();
	            Dialog.setMessage("Processing..");
	            EditItemsAndServices.this.runOnUiThread (new Runnable() { 
	            	public void run() { Dialog.show(); } });
	    }
	    // First parameter in the 2-entry string array is the web service URL
	    // Second parameter is the query string. (e.g. name=value&name=value...)
	    // It assumes the string is formatted exactly as such. 
	    @Override
	    protected String doInBackground(String... params)
	    {
	    	String result = null;
	        try {
	        	String url = params[0];
	        	String postData = params[1];
                Log.i("SSSSSSSSSSSSSSSSS", "Starting upload");
	        	HttpClient client = new HttpClient(url);
	        	client.connectForMultipart();

	            // Splitting on "&" relies on the values having been encoded when the query string
	            // was built.
	            String posts[] = params[1].split("&");
                Log.i("THEEEEE Split:", " " + posts);
                Log.i("params:", " " + params[1]);
	            for(String post : posts){
                    Log.i("posts[i]:", " " + post);
                    // The -1 limit keeps a trailing empty string, so "zip=" yields two entries and
                    // kv[1] exists. Values are decoded from the query string before they are sent.
                    String kv[] = post.split("=", -1);
                    // Empty values are sent as they are; others are decoded first, so
                    // "title=A%20B" adds the part title with value "A B".
                    if (TextUtils.isEmpty(kv[1])) {
                    	client.addFormPart(kv[0], kv[1]);
	            		Log.i("crazy", " " + kv[0] + ",");
                    	continue;
                    } else {
                    	client.addFormPart(kv[0], Uri.decode(kv[1]));
	            		Log.i("crazy00", " " + kv[0] + "," + kv[1]);
                    }
                }

            	// Each non-null slot is compressed to JPEG at quality 100 and added as userfile,
            	// userfile2 or userfile3; slots with no bitmap add no part.
            	if(b_photoBtn1 != null){
            		ByteArrayOutputStream stream = new ByteArrayOutputStream();
            		b_photoBtn1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        	        // Because userfile is the file upload field label
            		client.addFilePart("userfile", "userfile.jpg", stream.toByteArray());
            	}
            	if(b_photoBtn2 != null){
            		ByteArrayOutputStream stream = new ByteArrayOutputStream();
            		b_photoBtn2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            		client.addFilePart("userfile2", "userfile2.jpg", stream.toByteArray());
            	}
            	if(b_photoBtn3 != null){
            		ByteArrayOutputStream stream = new ByteArrayOutputStream();
            		b_photoBtn3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            		client.addFilePart("userfile3", "userfile3.jpg", stream.toByteArray());
            	}
	        	// The multipart body is finished before the response is read.
	        	client.finishMultipart();
				String data=client.getResponse();
                Log.i("REREEEE", " " + data);
				// The response is trimmed; any Throwable above leaves result null, which
				// onPostExecute reports as a failed save.
				result=""+data.trim();
	        	return result;
            }catch ( Throwable t ) { t.printStackTrace(); } 
	        return result;
	    }
		@Override
	    protected void onPostExecute(String result)
	    {
	        super.onPostExecute(result);
	        if (Dialog.isShowing())
	        Dialog.dismiss();
			callback.run(result);
			if (result == null) {
				showAlert("Your changes could not be saved. Please try again.");
				return;
			}
			finishrequest(result);
			Log.i("logREEEREEREE post exe2:", ""+result);
	    } 
	}

}
