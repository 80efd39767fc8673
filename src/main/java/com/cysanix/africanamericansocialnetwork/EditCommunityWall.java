/*
 * Lets a signed-in user change the title of an existing community wall post and send the change to
 * the web service, with up to three photos attached. onCreate loads the profile values from shared
 * preferences, checks the network, prefills the title from getListingDetailsData, and wires the
 * submit button. Submit writes the photo links back to preferences and builds an ampersand-joined
 * query string, which SendHttpRequestTask splits into multipart form fields before calling
 * finishrequest to close the screen. Photos arrive through openImageIntent and onActivityResult,
 * which decode each pick into a button thumbnail and a 640-pixel bitmap held in the b_photoBtnN
 * fields that the upload task reads. The static geocode helpers read city and postal code from a
 * Google Geocoding JSON reply.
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by onCreate, the upload task and onActivityResult; the
 * isPhotoN flags choose which of three slots a returned image fills.
 */
public class EditCommunityWall extends Activity {
	
	/**
	 * Name of the preferences file for profile values, read in onCreate; openImageIntent also
	 * saves the pending camera file path in it.
	 */
	public static String logindatafile ="mySharedLoginDataFile";
	
	String PostModule;
	String barTitle;
	Button btn_submit;
	
	/**
	 * Used both as the IDs value in the lookup request and as the EditID form field on submit; if
	 * the extra is absent, concatenation turns the null into the text "null".
	 */
	String EditID;
	
	public String[] maincategories;
	public Integer[] ckeys;
	EditText title, city, zip, description;

	EditText price;
	Spinner spinnercountry,spinnermaincategory,spinnerstate;
	ImageButton photoBtn1,photoBtn2,photoBtn3;
	
	/**
	 * Paths of the chosen photos, set by onActivityResult and copied into the image1 to image3
	 * preferences on submit, as "" when still null.
	 */
	String photoBtn1Link,photoBtn2Link,photoBtn3Link;
	
	public Button selectCategoryButton;

	public CharSequence[] categories = new CharSequence[0];
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
	
	SharedPreferences preferences;
	String User_ID;
	
	String imaincategory;
	String galleryfilepath;
	
	String myCity;
	String myZip;
	String myLat;
	String myLng;
	
	/**
	 * Request code for the image chooser; onActivityResult accepts any non-negative request code,
	 * so this value is not compared there.
	 */
	private static final int PICK_IMAGE = 1;
    /**
     * Camera target built in openImageIntent and passed as EXTRA_OUTPUT; onActivityResult reads
     * the camera photo from here.
     */
    private Uri outputFileUri;
    public String sd_ImageMainDirectory;
    File sdImageMainDirectory;
    Uri selectedImageUri;
	
	ImageView selected_image_view;
	
	String youtube;
	String video;
	Boolean fileuploaded = false;
    
	Boolean isMyGallery = false;
	Boolean isMyCamera = false;   
	
	/**
	 * Slot selectors for onActivityResult; after a successful result at most one stays true, with
	 * slot 1 taking precedence over 2 and 2 over 3.
	 */
	Boolean isPhoto1 = false;
	Boolean isPhoto2 = false;
	Boolean isPhoto3 = false;
	
	ImageView showImageView;
	
	ImageButton btn_youtube;	
	
	TextView txt_limit;
	TextView txt_media_preview;
	
	String myaccess;
	
	List<Map> idata;
	public static String completeresult;
	
	/**
	 * Upload-size bitmaps, at most one per slot; SendHttpRequestTask attaches only the non-null
	 * ones.
	 */
	Bitmap b_photoBtn1,b_photoBtn2,b_photoBtn3;
	
	String postback_youtube_link;
	String postback_image;
	String postback_title;
	String postback_youtubeid;
	String categoryID;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_trade_social_wall);
        
        // getStringExtra returns null for a missing extra, so barTitle and PostModule may be null
        // here.
        Intent getvars = getIntent();
        EditID = getvars.getStringExtra("EditID");
        barTitle = getvars.getStringExtra("barTitle");
        PostModule = getvars.getStringExtra("PostModule");        
        
        // Mode 0 is MODE_PRIVATE; each value defaults to "" when it was never stored.
        preferences = getSharedPreferences(logindatafile, 0);
        User_ID = preferences.getString("User_ID", "");
        myCity = preferences.getString("City", "");
        myZip = preferences.getString("Zip", "");
        
        
        myLat = preferences.getString("Latitude", "");
        myLng = preferences.getString("Longitude", "");
                
   
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle(""+barTitle);
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
        
        
		title = (EditText) findViewById(R.id.txt_title);
		// Hides the soft keyboard as soon as the title field loses focus.
		title.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	        public void onFocusChange(View v, boolean hasFocus){
	            if(!hasFocus){
	            	hideKeyboard( v );
	            }
	        }
	    });
		
		
        // Without a connection the no-internet screen opens and this activity returns early, so
        // neither the lookup nor the submit listener is set up.
        if (!new MyUtilities().isNetworkAvailable(this)) {
            startActivity(new Intent(this, Nointernet.class));
            finish();
            return;
        }
        
        // When a row comes back for EditID, the first row's Title fills the field.
        idata = getListingDetailsData(""+EditID);
        
        // getListingDetailsData returns null on a JSON error and an empty list when no row
        // matched; either way the title stays blank.
        if (idata != null && !idata.isEmpty()) {
        	title.setText(""+idata.get(0).get("Title"));
        }
        
		
        
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String alerttext="";
				// The trimmed title must be longer than three characters: "abc" is rejected with
				// an alert, "abcd" goes on to the upload.
				if( (title.getText().toString().trim().length() > 3) ){
					
					Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v2.vibrate(500);
					
					// Each slot is written, as "" when empty, so values left over from an earlier
					// edit are overwritten; commit writes before the request starts.
					SharedPreferences.Editor editor5 = preferences.edit();
					if(photoBtn1Link != null){
						editor5.putString("image1" , ""+photoBtn1Link.toString().trim() );
					}else{
						editor5.putString("image1" ,"" );
					}
					if(photoBtn2Link != null){
						editor5.putString("image2" , ""+photoBtn2Link.toString().trim() );
					}else{
						editor5.putString("image2" ,"" );
					}
					if(photoBtn3Link != null){
						editor5.putString("image3" , ""+photoBtn3Link.toString().trim() );
					}else{
						editor5.putString("image3" ,"" );
					}
					editor5.commit();
					
					Globals f3 = new Globals();
					final String iurl3 = f3.webservice_url+"edit_community_wall_request.cfm";
			        // The callback hands the result back unchanged; onPostExecute calls it before
			        // its own null check.
			        SendHttpRequestTask t3 = new SendHttpRequestTask(new AsyncCallback() {
	                    @Override
	                    public String run(String result) {
	                        return result;
	                    }
			        });
			        
					// doInBackground later splits this on '&' and then '=', so values must not
					// carry a raw '&'; Phone and SocialID get '&' and spaces escaped by hand,
					// title and locale go through Uri.encode, and locale falls back to "us".
					String qryparams = 
							"UserID="+preferences.getString("User_ID", "").trim() +
							"&phone="+preferences.getString("Phone", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim() +
							"&SocialID="+preferences.getString("GID", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim() +
							"&title="+ Uri.encode(title.getText().toString().trim()) +
							"&locale="+Uri.encode(preferences.getString("locale", "us").trim()) + 
							"&os=Android"+
							"&network=CysaNix"+
							"&Action=Edit"+
							"&EditID="+EditID;
							
					// Order matters: doInBackground reads the URL from index 0 and the query
					// string from index 1.
					String[] params = {iurl3, qryparams};
					
					t3.execute(params);
	        		
				}else{
					alerttext = "";
					
					if( title.getText().toString().trim().length() <= 3){
						alerttext = "You must enter a title!";
					}
					showAlert(""+alerttext);
				}
			}           	
        });
    }
    
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().setTitle(""+barTitle);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
        	finish();
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
	/**
	 * Runs one submit: shows a progress dialog, sends the query fields and photos as a multipart
	 * request off the UI thread, and returns the trimmed reply, or null after any failure.
	 */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
        AsyncCallback callback; 
        /**
         * Built when the task is constructed, which happens on the UI thread inside the submit
         * click handler.
         */
        public ProgressDialog Dialog = new ProgressDialog(EditCommunityWall.this);
        public String getvalue;

        public SendHttpRequestTask(AsyncCallback callback) {
            this.callback = callback;
        }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            Dialog.setMessage("Processing..");
    		// onPreExecute already runs on the UI thread, where runOnUiThread runs the action at
    		// once.
    		EditCommunityWall.this.runOnUiThread(new Runnable() {
    			public void run() {
    				Dialog.show();
    			}
    		});            
            
    		
    		
        }
        
        @Override
        protected String doInBackground(String... params) {
        	String resp = null;
        	try {
        		String url = params[0]; // url of the api
        		String qryparams = params[1];
        		
        		Log.i("SSSSSSSSSSSSSSSSS", "Starting upload");
        		
				// The calls keep this order: connect for multipart, add form parts, add file
				// parts, finish the multipart body, then read the response.
				HttpClient client = new HttpClient(url);
				client.connectForMultipart();
				
				// For "UserID=7&title=A%20B" this gives ["UserID=7", "title=A%20B"].
				String posts[] = params[1].split("&");
				Log.i("THEEEEE Split:", " "+posts);
				Log.i("params:", " "+params[1]);
				
				int i =0;
				for(i = 0; i < posts.length; ++i){
					Log.i("posts[i]:", " "+posts[i]);
					// The limit of -1 keeps a trailing empty value, so "phone=" yields ["phone",
					// ""] and kv[1] exists; a plain split would give one element.
					String []kv = posts[i].split("=",-1);
					
					// Empty values pass through as is; the rest are Uri.decode'd, which undoes
					// both Uri.encode and the manual %26 and %20 escapes, so "A%20B" is sent as "A
					// B".
					if (TextUtils.isEmpty(kv[1])){
						client.addFormPart( kv[0], kv[1]);
						Log.i("crazy", " "+kv[0]+",");
					}else{
						client.addFormPart( kv[0], Uri.decode(kv[1]));
						Log.i("crazy00", " "+kv[0]+","+kv[1]);
					}

				}
				ByteArrayOutputStream photoBtn1Bos;
				ByteArrayOutputStream photoBtn2Bos;
				ByteArrayOutputStream photoBtn3Bos;
				
				// Each non-null bitmap is compressed to JPEG at quality 100 in memory and sent as
				// userfile, userfile2 or userfile3; empty slots add no part.
				if(b_photoBtn1 != null){
					
					photoBtn1Bos = new ByteArrayOutputStream();
					b_photoBtn1.compress(Bitmap.CompressFormat.JPEG, 100, photoBtn1Bos); 
					client.addFilePart("userfile", "userfile.jpg", photoBtn1Bos.toByteArray());			    	
				}
				
				if(b_photoBtn2 != null){
				
					photoBtn2Bos = new ByteArrayOutputStream();
					b_photoBtn2.compress(Bitmap.CompressFormat.JPEG, 100, photoBtn2Bos); 
					client.addFilePart("userfile2", "userfile2.jpg", photoBtn2Bos.toByteArray());
				}
				
				if(b_photoBtn3 != null){
				
					photoBtn3Bos = new ByteArrayOutputStream();
					b_photoBtn3.compress(Bitmap.CompressFormat.JPEG, 100, photoBtn3Bos); 
					client.addFilePart("userfile3", "userfile3.jpg", photoBtn3Bos.toByteArray());
							
				}
				
				
				client.finishMultipart();
				String data = client.getResponse();
				Log.i("REREEEE", " "+data);
				// A null reply throws at trim and is caught below, leaving resp null.
				resp = "" + data.trim();
        		

			} catch (Throwable t) {
				t.printStackTrace();
			}
			return resp;
        }
        
        @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Dismissed only when still showing.
                if(Dialog.isShowing())
        			Dialog.dismiss();
                
                // The callback sees null results too, since it runs before the null check.
                callback.run(result);
                if (result == null) {
                	showAlert("Your changes could not be saved. Please try again.");
                	return;
                }
        		// Runs whenever a response arrived, so the screen closes after each answered submit.
        		finishrequest(result);
        		
        		Log.i("logREEEREEREE post exe2:", ""+result);
        		
        }
 
	}    
	    
    /**
     * Ignores the reply text: any non-null answer vibrates for 500 ms and closes the screen.
     */
    public void finishrequest( String data ){
    	
		Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v2.vibrate(500);
    	finish();
    }
    
    /**
     * Shows a cancelable dialog whose single OK button just cancels it, then vibrates for 100 ms.
     */
    public void showAlert( String m ){
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setMessage("" + m)
				.setCancelable(true)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// if this button is clicked, close
								// the dialog
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

		// Vibrate for 100 milliseconds
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(100);
    }
    
	
	
	
	/**
	 * Uses the window token of the given view, so any view in this window works.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
    public boolean isValidEmail(String email) {
        String eregex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(eregex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
	
	/**
	 * Builds the camera target file, saves its path, and opens one chooser offering the gallery
	 * picker plus every camera app.
	 */
	private void openImageIntent() {
		
	    // Determine Uri of camera image to save.
		String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		// The name comes from the time of day, e.g. 14:05:09 gives "i140509.jpg".
		String fname = "i" + timeStamp + ".jpg";
		
        // Releases that pass froyoOrNewer use the public Pictures directory; older ones build a
        // Pictures folder under external storage and create it.
        if (froyoOrNewer()){
        	sdImageMainDirectory  = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fname );
        }else{
        	File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator);
            root.mkdirs();
            sdImageMainDirectory  = new File( root, fname );
        }
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Saved so onActivityResult can rebuild the camera file path when sdImageMainDirectory is
        // null on return.
        preferences.edit().putString("sd_ImageMainDirectory", sdImageMainDirectory.getAbsolutePath()).commit();

	    // One explicit capture intent per camera activity found, each told to write to
	    // outputFileUri.
	    final List<Intent> cameraIntents = new ArrayList<Intent>();
	    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    captureIntent.putExtra("android.intent.extra.screenOrientation", 1);
	    final PackageManager packageManager = getPackageManager();
	    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

	    for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
	        final Intent intentcam = new Intent(captureIntent);
	        intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        intentcam.setPackage(packageName);
	        intentcam.putExtra("android.intent.extra.screenOrientation", 1);
	        intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	        cameraIntents.add(intentcam);
		
	    }		
		
		Intent gallIntent = new Intent();
        gallIntent.setType("image/*");
        gallIntent.setAction(Intent.ACTION_GET_CONTENT);	    
	    
	    // The gallery GET_CONTENT intent is the chooser's main target; the camera intents join it
	    // as EXTRA_INITIAL_INTENTS, so both sources appear in one list.
	    final Intent chooserIntent = Intent.createChooser(gallIntent, "Select Source");
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
		startActivityForResult(chooserIntent, PICK_IMAGE);
	}
	
    /**
     * Prefix test on the release string: "2.2" and "10" pass, while "1.6", "2.0.1" and "2.1" fail.
     */
    public static boolean froyoOrNewer() {
		return !Build.VERSION.RELEASE.startsWith("1.") &&
			   !Build.VERSION.RELEASE.startsWith("2.0") &&
			   !Build.VERSION.RELEASE.startsWith("2.1");
    }	
	
    
	/**
	 * True only when the default-locale parser consumes the whole string: "12a" stops at index 2
	 * and fails, while "" leaves the index at 0, equal to its length, and passes.
	 */
	public static boolean isNumeric(String str){
	  NumberFormat formatter = NumberFormat.getInstance();
	  ParsePosition pos = new ParsePosition(0);
	  formatter.parse(str, pos);
	  return str.length() == pos.getIndex();
	}	
	
	
	/**
	 * Uses the ratio of the smaller side: a 3000x2000 image with 640x640 requested gives
	 * round(2000/640) = round(3.125) = 3; when neither side exceeds the request the result is 1.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	    	if (width > height) {
	            // Calculate ratios of height and width to requested height and width
	    		inSampleSize = Math.round((float)height / (float)reqHeight);

	    	}else {
	            // Calculate ratios of height and width to requested height and width
	    		inSampleSize = Math.round((float)width / (float)reqWidth);
	    	}
	    }
	    return inSampleSize;
	}	
	
	
	public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The bounds-only pass fills outWidth and outHeight without allocating pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filepath, options);
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // Returns null when the file cannot be decoded.
	    return BitmapFactory.decodeFile(filepath, options);
	    }	
	
    /**
     * A null cursor, an empty cursor or a missing DATA column falls back to the URI's own path.
     * Otherwise the DATA column of the first row is returned.
     */
    public String getPath(Uri uri) {
        // A null projection returns every column, so DATA can be looked up by name below.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null){
        	return uri.getPath();
        }else {
            String r_result = null;
            if (cursor.moveToFirst()) {
            	int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            	if (idx >= 0) {
            		r_result = cursor.getString(idx);
            	}
            }
            // Closed before returning on every non-null cursor path.
            cursor.close();
            return r_result != null ? r_result : uri.getPath();
        }
    }	
	
	
	/**
	 * Asks the media scanner to index selectedImageUri so the file appears in the gallery;
	 * onActivityResult sends the same broadcast inline.
	 */
	public void galleryAddPic() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(selectedImageUri);
	    sendBroadcast(mediaScanIntent);
	}	
	
	Bitmap bitmap;
	
	
	
	
	
	/**
	 * On success, resolves which slot is active, tells a camera result from a gallery pick,
	 * decodes the image at 100 pixels for the slot's button and at 640 for the upload bitmap, and
	 * stores its path in the slot's link; on cancel or failure it clears the active slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		sdImageMainDirectory = sdImageMainDirectory;
		if(resultCode == RESULT_OK){
			if(requestCode >= 0){
				
				
				
				fileuploaded = true;
				
				// With isPhoto1 and isPhoto2 both true, this block clears isPhoto2, so the next
				// two blocks do nothing and slot 1 wins.
				if(isPhoto1){
					isPhoto1 = true;
					isPhoto2 = false;
					isPhoto3 = false;
					// Picking slot 1 also sets youtube to "0" and clears video.
					youtube = "0";
					video = "";
				}
				if(isPhoto2){
					isPhoto2 = true;
					isPhoto1 = false;
					isPhoto3 = false;
					
				}
				if(isPhoto3){
					isPhoto3 = true;
					isPhoto1 = false;
					isPhoto2 = false;
					
				}	
				
				boolean isCamera;
	            // A camera app given EXTRA_OUTPUT writes to outputFileUri and may return no data,
	            // so null data counts as a camera result. Otherwise the ACTION_IMAGE_CAPTURE action,
	            // or no action and no data URI, marks a camera result; the rest is a gallery pick.
	            if(data == null){
	            	isCamera = true;
	            }else{
	                final String action = data.getAction();
	                    if(action == null){
	                	isCamera = data.getData() == null;
	                    }else{
	                        isCamera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	                    }
	                }				
				
			    // The camera wrote to outputFileUri; when the file field is null, the path saved
			    // by openImageIntent is read back instead.
			    if (isCamera) {
			        isMyCamera = true;
			        selectedImageUri = outputFileUri;
					if(sdImageMainDirectory == null){
						sdImageMainDirectory = new File( preferences.getString("sd_ImageMainDirectory", "") );
						selectedImageUri = Uri.fromFile(sdImageMainDirectory);
						
						if (isPhoto1){
							
						}else if (isPhoto2){

						}else if (isPhoto3){
							
						}
					}
					
					if( selectedImageUri != null){
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					    mediaScanIntent.setData(selectedImageUri);
					    sendBroadcast(mediaScanIntent);
					}  
					
					String selectedUriText = "" + selectedImageUri;
                    if(selectedImageUri != null){
                        // The case-insensitive "mnt" test on the URI text picks between the two
                        // branches below; both decode the file path at 100 and 640 pixels into the
                        // active slot.
                        if( ("" + selectedImageUri).toLowerCase().contains("mnt")){

                        	bitmap = null;
                            if (isPhoto1){
                            	photoBtn1.setImageBitmap(null);
                            	photoBtn1.setImageBitmap(
                        				decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100 , 100)
                        				);
                            	b_photoBtn1 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }else if (isPhoto2){
                            	photoBtn2.setImageBitmap(null);
                            	photoBtn2.setImageBitmap(
            	        				decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100 , 100)
            	        				);
                            	b_photoBtn2 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }else if (isPhoto3){
                            	photoBtn3.setImageBitmap(null);
                            	photoBtn3.setImageBitmap(
                            			decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100 , 100)
                            			);
                            	b_photoBtn3 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }
                        }else{

                            selectedUriText = "" + selectedImageUri;
                            if (isPhoto1){
                            	photoBtn1.setImageBitmap(null);
                            	photoBtn1.setImageBitmap(
                    					decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100 , 100)                        				
                        				);
                            	b_photoBtn1 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }else if (isPhoto2){
                            	photoBtn2.setImageBitmap(null);
                            	photoBtn2.setImageBitmap(
                    					decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100 , 100)                        				
                        				);
                            	b_photoBtn2 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }else if (isPhoto3){
                            	photoBtn3.setImageBitmap(null);
                            	photoBtn3.setImageBitmap(
                    					decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 100 , 100)                        				
                        				);
                            	b_photoBtn3 = decodeSampledBitmapFromUri("" + selectedImageUri.getPath(), 640, 640);
                            }

                           
 
                        }
                    }
                    // For a camera result this is the file path of the captured photo.
                    if (isPhoto1){
                    	photoBtn1Link = selectedImageUri.getPath();

                    }                         
                    if (isPhoto2){
                    	photoBtn2Link = selectedImageUri.getPath();

                    }        
                    if (isPhoto3){
                    	photoBtn3Link = selectedImageUri.getPath();
                    }     
                    
			    }else {
                    isMyGallery = true;
			        // A gallery result with no data URI returns without touching any slot.
			        selectedImageUri = data == null ? null : data.getData();
			        if (selectedImageUri == null) return;
			        if( selectedImageUri != null){
			        	if (isPhoto1){
                        	photoBtn1.setImageBitmap(null);
                        	// getPath turns a content URI into a file path through the DATA
                        	// column, since decodeSampledBitmapFromUri needs a file path.
                        	photoBtn1.setImageBitmap(
                					decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 100 , 100)                        				
                    				);
			        		b_photoBtn1 = decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640);
                        }else if (isPhoto2){
                        	photoBtn2.setImageBitmap(decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 100 , 100));
                        	b_photoBtn2 = decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640);

                        }else if (isPhoto3){
                        	photoBtn3.setImageBitmap(decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 100 , 100));
                        	b_photoBtn3 = decodeSampledBitmapFromUri("" + getPath(selectedImageUri), 640, 640);
                        }
			        
			        	
			        	
			        }
                    if (isPhoto1){
                    	photoBtn1Link = selectedImageUri.getPath();

                    }                         
                    if (isPhoto2){
                    	photoBtn2Link = selectedImageUri.getPath();

                    }        
                    if (isPhoto3){
                    	photoBtn3Link = selectedImageUri.getPath();

                    }            
			        	
                    
			        
			    }

			}
		} else {
			
        	// A cancelled or failed pick clears the pending camera file and empties the active
        	// slot.
        	sdImageMainDirectory = null;
        	
			if (isPhoto1){
				isPhoto1 = false;
				isPhoto2 = false;
				isPhoto3 = false;
            	photoBtn1.setImageBitmap(null);
            	// Slot 1 gets its camera icon back after being cleared.
            	photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
            	photoBtn1Link = null;
            	b_photoBtn1 = null;
            }
			if (isPhoto2){
				isPhoto2 = false;
				isPhoto3 = false;
            	photoBtn2.setImageBitmap(null);
            	// Clearing slot 2 also clears and hides slot 3, and resets isPhoto3 so the slot 3
            	// block is skipped.
            	photoBtn3.setImageBitmap(null); photoBtn3.setVisibility(View.GONE);
            	photoBtn2Link = null;
            	b_photoBtn2 = null;
            }
			if (isPhoto3){
				isPhoto3 = false;
            	photoBtn3.setImageBitmap(null);
            	photoBtn3Link = null;
            	b_photoBtn3 = null;
            }
        	
        }
	}	

	

	
	/**
	 * Passes the coordinates joined by a comma, e.g. 40.7 and -74.0 give "40.7,-74.0"; returns the
	 * trimmed locality, or "" when none is found.
	 */
	public static String getLocationCityName( double lat, double lon){
	JSONObject result = getLocationFormGoogle(lat + "," + lon);
	String city = getCityAddress(result);
	return city == null ? "" : city.trim();
	}

	/**
	 * Same request as the city lookup; returns the trimmed postal code, or "".
	 */
	public static String getLocationZipName( double lat, double lon){
	JSONObject result = getLocationFormGoogle(lat + "," + lon);
	String zip = getZipAddress(result);
	return zip == null ? "" : zip.trim();
	}
	
	
    /**
     * Sends the coordinates to the Google Geocoding JSON endpoint as the latlng parameter, through
     * MyUtilities.
     */
    protected static JSONObject getLocationFormGoogle(String placesName) {
		String urlstring =  "https://maps.googleapis.com/maps/api/geocode/json";
		String params = "latlng="+placesName;
		return new MyUtilities().getJsonHttpDataWithTask(urlstring, params);
    }
    
    /**
     * Reads only the first result and scans its address_components in order, returning the
     * long_name of the first one typed "locality"; it returns null when there are no results or no
     * match, or after a JSON error.
     */
    protected static String getCityAddress(JSONObject result) {

        if (result.has("results")) {
            try {
                JSONArray array = result.getJSONArray("results");

                if (array.length() > 0) {
                    JSONObject place = array.getJSONObject(0);
                    JSONArray components = place.getJSONArray("address_components");
                    for (int i=0; i < components.length() ; i++) {
                        JSONObject component = components.getJSONObject(i);
                        JSONArray types = component.getJSONArray("types");
                        for (int j=0; j < types.length(); j++) {
                            if (types.getString(j).equals("locality")) {
                                return component.getString("long_name");
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }
    
    /**
     * Same scan as getCityAddress, matching the "postal_code" type instead.
     */
    protected static String getZipAddress(JSONObject result) {

        if (result.has("results")) {
            try {
                JSONArray array = result.getJSONArray("results");

                if (array.length() > 0) {
                    JSONObject place = array.getJSONObject(0);
                    JSONArray components = place.getJSONArray("address_components");
                    for (int i=0; i < components.length() ; i++) {
                        JSONObject component = components.getJSONObject(i);
                        JSONArray types = component.getJSONArray("types");
                        for (int j=0; j < types.length(); j++) {
                            if (types.getString(j).equals("postal_code")) {
                                return component.getString("long_name");
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }
    
	/**
	 * Fetches the user's wall messages for the given ID from mobile.cfc; the reply holds a COLUMNS
	 * array of names and a DATA array of rows, which become maps with an ID and a Title, or null
	 * after a JSON error.
	 */
	public List<Map> getListingDetailsData( String id ){

		
		List<Map> list;
		String method = "getMyCommunityWallMessages";
		String params = "wsdl&method="+method+"&IDs="+id+"&UserID="+User_ID;
		
		Globals f2 = new Globals();
		String urlstring = f2.webservice_url+"mobile.cfc";
		
		JSONObject j;
		try {
			j = new MyUtilities().getJsonHttpDataWithTask(urlstring, params);
			
			JSONArray json_dataArray = (JSONArray) j.get("DATA");	
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");	

            // Maps each column name to its index as text: COLUMNS ["ID","DESCRIPTION"] gives
            // DESCRIPTION to "1".
            HashMap<String, String> columns = new HashMap<String, String>();
            for (int i = 0; i < json_columnArray.length(); i++) {

                String value = "" + (int) i;
                String name = "" + json_columnArray.getString(i);
                columns.put(name, value);


            }
            
            Log.i("Return SubCategories", ""+json_dataArray);

            list = new ArrayList<Map>();
            Map map = new HashMap();

            for (int i = 0; i < json_dataArray.length(); i++) {
            	map = new HashMap();
            	
            	// ID comes from column 0 whatever its name; Title comes from the DESCRIPTION
            	// column, so row ["5","Hi"] becomes {ID: "5", Title: "Hi"}.
            	map.put("ID", json_dataArray.getJSONArray(i).getString(0));
            	map.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
            	list.add(map);
            }

		
		return list;
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Downloads one image from a URL off the UI thread and closes the stream in every case; the
	 * result, null after a failure, becomes slot 1's upload bitmap and is shown in the given view.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap>
	{
	    ImageView bmImage;

	    public ImageDownloader(ImageView bmImage)
	    {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls)
	    {
	        String url = urls[0];
	        Bitmap mIcon = null;
	        
	        InputStream in = null;
	        try  {
	            in = new URL(url).openStream();
	            mIcon = BitmapFactory.decodeStream(in);
	        }catch (Exception e) {
	            Log.e("Error", e.getMessage());
	        }finally {
	            if (in != null) {
	                try { in.close(); } catch (Exception ignored) { }
	            }
	        }
	        return mIcon;

	    }

	    protected void onPostExecute(Bitmap result)
	    {
	        // Storing it in b_photoBtn1 means a later submit sends it as userfile.
	        b_photoBtn1 = result;
	        bmImage.setImageBitmap(result);
	    }
	}
}
