/*
 * Lets a signed-in user write a post for a community wall, attach one photo from the camera or
 * gallery, or an image URL handed back with a video link, and send it all to a web service.
 * onCreate reads the user from the login preferences and the community and postback extras, then
 * wires the buttons. The camera button runs openImageIntent, and its chooser result lands in
 * onActivityResult, which decodes the picked image into b_photoBtn1 and the preview. Submit checks
 * the title, then SendHttpRequestTask posts the form fields and any held bitmaps as multipart
 * parts on a background thread. After a non-null response the screen vibrates and closes; a failed
 * send shows an alert instead.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostCommunityWall extends Activity {
	
	/**
	 * File URI given to each camera app as EXTRA_OUTPUT. It is rebuilt by openImageIntent for
	 * every pick and is lost with the other fields if the activity is recreated.
	 */
	private Uri outputFileUri;

	EditText title;	
	Button btn_submit;
	ImageButton btn_youtube;
	ImageButton photoBtn1;  
	ImageButton photoBtn2;  
	ImageButton photoBtn3;  
	
	String postback_image;
	String postback_youtube_link;
	String postback_youtubeid;
	String User_ID;
	
	/**
	 * File paths of the attached images, set in onActivityResult and written to preferences as
	 * image1 to image3 on submit; a null link is stored as an empty string.
	 */
	String photoBtn1Link;  
	String photoBtn2Link;  
	String photoBtn3Link;  
	
	public String sd_ImageMainDirectory;
	String galleryfilepath;

	ImageView showImageView; 
	
	Uri selectedImageUri;

	/**
	 * Request code for the chooser. onActivityResult does not compare against it and accepts any
	 * non-negative code.
	 */
	private static final int PICK_IMAGE = 1;
	Boolean fileuploaded = false;
	Boolean isMyGallery = false;
	Boolean isMyCamera = false;
	/**
	 * Which attachment slot the current pick is for. The camera button sets isPhoto1 and clears
	 * the other two before opening the chooser; onActivityResult and its cancel path read these
	 * flags to pick the slot.
	 */
	Boolean isPhoto1 = false;
	Boolean isPhoto2 = false;
	Boolean isPhoto3 = false;
	File sdImageMainDirectory;
	
	/**
	 * Bitmaps that SendHttpRequestTask uploads as userfile, userfile2 and userfile3 when non-null.
	 * b_photoBtn1 is filled either by a camera or gallery pick or by ImageDownloader from the
	 * postback image.
	 */
	Bitmap b_photoBtn1;
	Bitmap b_photoBtn2;
	Bitmap b_photoBtn3;
	Bitmap bitmap;
	
	/**
	 * Login preferences: read for User_ID, Phone, GID and locale, and written with the image paths
	 * and the camera file path.
	 */
	SharedPreferences preferences;                                              
					public static String logindatafile = "mySharedLoginDataFile";
	String myaccess;
	String Community_ID;
	
	public static String completeresult;
	ImageView selected_image_view;
	
	String postback_title;
	
	TextView txt_media_preview;
	/**
	 * Form values sent as youtube and video. They start as "0" and empty, become "1" and the
	 * postback link when the screen opens with postback_image, and go back to "0" and empty after
	 * a new photo is picked for slot 1.
	 */
	String youtube = "0";
	String video = "";
	/**
	 * The action bar home icon, enabled in onCreate, closes the screen; other items get the
	 * default handling.
	 */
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

	    /**
	     * The user ID and the extras are read before the views are wired, and the postback block
	     * at the end needs title and showImageView to be found already. CommunityID from the
	     * launching Intent is sent with each post and passed to the YouTube screen as ReturnID.
	     */
	    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.post_community_wall); 
	    preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
	    User_ID = preferences.getString("User_ID", "");
	    ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        
        // enabling action bar app icon and behaving it as toggle button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.icon_72);
        actionBar.setTitle("Post Community Wall");
        
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FF6633"));                     
        actionBar.setBackgroundDrawable(colorDrawable);    
	    
	    // The postback_ extras are acted on only when postback_image is non-null, at the end of
	    // this method.
	    Intent getvars = getIntent();
        postback_title = getvars.getStringExtra("postback_title");
        postback_image = getvars.getStringExtra("postback_image");
        postback_youtube_link = getvars.getStringExtra("postback_youtube_link");
        postback_youtubeid = getvars.getStringExtra("postback_youtubeid");
        Community_ID = getvars.getStringExtra("CommunityID"); 

	    Log.i("PAGE:", " Post Community Wall ");
	     
	   	title = (EditText) findViewById(R.id.txt_title);
	   	
    	showImageView = (ImageView) findViewById(R.id.showImageView);
    	
    	txt_media_preview = (TextView) findViewById(R.id.txt_media_preview);
    	
		// Closes the soft keyboard when the title field loses focus.
		title.setOnFocusChangeListener(new OnFocusChangeListener(){
		    public void onFocusChange(View v, boolean hasFocus){
		        if(!hasFocus){
		            hideKeyboard(v);
		        }
		    }
		});
		 
		 
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new OnClickListener() {  
    	 public void onClick(View view) {  

    		 // A post needs more than three characters after trimming: "abc" brings up the alert,
    		 // "abcd" goes on.
    		 if ( title.getText().toString().trim().length()>3 ) {
    		 
    		 		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				// Vibrate for 500 milliseconds
    				v.vibrate(500);
    			
    		
				    	// The three image paths are stored before the upload starts. A slot with
				    	// no link is written as an empty string, so a value left from an earlier
				    	// post is overwritten.
				    	SharedPreferences.Editor editor = preferences.edit();
				    	
				    	if ( photoBtn1Link!=null ) {
				    		editor.putString("image1", "" + photoBtn1Link.toString().trim() );
				    	}
				    	else {
				    		editor.putString("image1", "" );
						}
				    	if ( photoBtn2Link!=null ) {
				    		editor.putString("image2", "" + photoBtn2Link.toString().trim() );
				    	}
				    	else {
				    		editor.putString("image2", "" );
						}
				    	if ( photoBtn3Link!=null ) {
				    		editor.putString("image3", "" + photoBtn3Link.toString().trim() );
				    	}
				    	else {
				    		editor.putString("image3", "" );
						}
				    	editor.commit();
				        
			    		new Globals();
				        // The service URL is Globals.webservice_url followed by this page name. In
				        // the form string below, Phone and GID have only & and spaces escaped as
				        // %26 and %20, which Uri.decode in doInBackground turns back before each
				        // field is sent.
				        String webappname = "post_communitywall_request.cfm";
				        String mycfmurl = Globals.webservice_url + webappname;
				        
				        // Uri.encode on the text keeps a "&" or "=" typed by the user from
				        // breaking the split into form fields in doInBackground. The youtube value
				        // is "1" after a video postback, else "0".
				        String myparams = "UserID=" + preferences.getString("User_ID", "").trim() + "&CommunityID="+ Community_ID + "&phone=" + preferences.getString("Phone", "").trim().replaceAll("&","%26").trim().replaceAll(" ", "%20").trim() + "&SocialID=" + preferences.getString("GID", "").trim().replaceAll("&","%26").trim().replaceAll(" ", "%20").trim() + "&text=" + Uri.encode(title.getText().toString().trim()) + "&video=" + Uri.encode(video) + "&youtube="+youtube+"&locale=" + Uri.encode(preferences.getString("locale", "us").trim()) + "&os=Android&network=CysaNix";

				        // POST YOUR MESSAGE TO WALL
				        Log.i("PAGE:", " Post TO Community Wall " + mycfmurl + "?" + myparams );
				         
				           // Create object for SendHttpRequestTask.
				           SendHttpRequestTask task = new SendHttpRequestTask(new AsyncCallback() {
				               @Override
				               public String run(String response) {
				            	   return response;
				               }
				           });
				           // Execute task  
				           task.execute(mycfmurl,myparams);
				      
    		 
    			}
    			else {
    				showAlert("You must enter a title, caption or description!");
				}
				     
            }   
        });    
		
		// Selects slot 1 and opens the camera-or-gallery chooser; the result arrives in
		// onActivityResult.
		photoBtn1 = (ImageButton) findViewById(R.id.btn_camera); 
		photoBtn1.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) {  
				isPhoto1 = true;
				isPhoto2 = false;
				isPhoto3 = false;
				openImageIntent();	
			}
		}); 
		// Starts YoutubeVideoQuery with the current title text, this class name as PostBackService
		// and the community as ReturnID.
		btn_youtube = (ImageButton) findViewById(R.id.btn_youtube); 
		btn_youtube.setOnClickListener(new OnClickListener() {  
			public void onClick(View v) {  
				   startActivity(new Intent(getApplicationContext(), YoutubeVideoQuery.class).putExtra("Title","" + title.getText().toString()).putExtra("PostBackService","PostCommunityWall").putExtra("ReturnID","" +Community_ID));
				
			}
		});  	
		
		// With a postback_image extra, the image at that URL is downloaded into the preview and,
		// through ImageDownloader.onPostExecute, into b_photoBtn1, so it is uploaded as userfile.
		// The form switches to youtube "1" with the postback link as video, and the title field is
		// refilled.
		if ( postback_image!=null && !postback_image.equals(null) ) { 
			Log.i("REREEEE"," " + postback_title);
			Log.i("REREEEE"," " + postback_image);
			Log.i("REREEEE"," " + postback_youtube_link);
			Log.i("REREEEE"," " + postback_youtubeid);
			
			new ImageDownloader(showImageView).execute(postback_image.trim());
			youtube = "1";
			video = postback_youtube_link;
			title.setText(""+postback_title);
		}
		 
	  }
	  /**
	   * Called by SendHttpRequestTask after a non-null response: a half-second vibration, then the
	   * screen closes.
	   */
	  public void finishrequest(String data) {
		        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate for 500 milliseconds
				v.vibrate(500);
				finish();
		   }
		
		/**
		 * Shows a cancelable dialog with the given message and one OK button that dismisses it,
		 * then vibrates for 100 ms. Used for the short-title check and for a failed send.
		 */
		public void showAlert(String m) {
        	
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
 
				// set dialog message
				alertDialogBuilder
						.setMessage("" + m)
						.setCancelable(true)
						.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										
										dialog.cancel();
									}
								});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
				
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate for 100 milliseconds
				v.vibrate(100);
 
       
		}
  
	  /**
	   * Hides the soft keyboard using the window token of the given view, so the view must be
	   * attached to a window.
	   */
	  public void hideKeyboard(View view)
	  {
	      InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	  }
	  public boolean isValidEmail(String email) {
		    Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		    Matcher matcher = pattern.matcher(email);
		    return matcher.matches();
		}
	  
	  /**
	   * Builds the capture file, saves its path, and offers the gallery and every camera app in
	   * one chooser.
	   */
	  private void openImageIntent() {

		    // Determine Uri of camera image to save.
		        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		        // The name is "i" plus HHmmss plus ".jpg", so 14:05:09 gives i140509.jpg; two
		        // picks in the same second reuse the same name.
		        String fname = "i" + timeStamp + ".jpg";
		       
		        // getExternalStoragePublicDirectory exists from Android 2.2, so older releases
		        // build the Pictures folder under external storage by hand and create it.
		        if(froyoOrNewer()) {
		            sdImageMainDirectory = new File(android.os.Environment.getExternalStoragePublicDirectory(
		                    android.os.Environment.DIRECTORY_PICTURES), fname);
		        } else {
		           File root = new File(android.os.Environment.getExternalStorageDirectory()
		                    + File.separator + "Pictures" + File.separator);
		            root.mkdirs();
		            
		            sdImageMainDirectory = new File(root, fname);
		        }

		    outputFileUri = Uri.fromFile(sdImageMainDirectory);
		    // The full path is saved so onActivityResult can rebuild the capture URI if the
		    // activity is recreated while the camera runs.
		    preferences.edit().putString("sd_ImageMainDirectory", sdImageMainDirectory.getAbsolutePath()).commit();

		    // Camera.
		    final List<Intent> cameraIntents = new ArrayList<Intent>();
		    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		    captureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    final PackageManager packageManager = getPackageManager();
		    // One camera Intent is made per activity that handles ACTION_IMAGE_CAPTURE, each
		    // pinned to that component and told to write into outputFileUri.
		    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		    for(ResolveInfo res : listCam) {
		        final String packageName = res.activityInfo.packageName;
		        final Intent intentcam = new Intent(captureIntent);
		        intentcam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
		        intentcam.setPackage(packageName);
		        intentcam.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		    startActivityForResult(chooserIntent, PICK_IMAGE);
		}

	  /**
	   * Decides by the prefix of the release string: "1.x", "2.0" and "2.1" give false, anything
	   * else true, such as "2.2" or "10", which starts with "1" but not "1.".
	   */
	  public static boolean froyoOrNewer(){

		    if (Build.VERSION.RELEASE.startsWith("1.")) {
		        return false;
		    } else if (Build.VERSION.RELEASE.startsWith("2.0")) {
		        return false;
		    } else if (Build.VERSION.RELEASE.startsWith("2.1")) {
		        return false;
		    } else {
		        return true;
		    }
		}
	  /**
	   * Parses with the default locale's NumberFormat, which stops at the first character it
	   * cannot use; the string is numeric only if parsing reached its end. "12a" stops at index 2
	   * of 3 and gives false. An empty string gives true, because its length 0 equals the unmoved
	   * index 0.
	   */
	  public static boolean isNumeric(String str)  
      {  
      NumberFormat formatter = NumberFormat.getInstance();  
      ParsePosition pos = new ParsePosition(0);  
      formatter.parse(str, pos);  
      return str.length() == pos.getIndex();  
      }
	  
	  /**
	   * Returns 1 unless the image is larger than the request in either dimension. For a landscape
	   * image the ratio comes from the height, otherwise from the width. For example, 3000 by 2000
	   * against 640 gives round(2000/640) = round(3.125) = 3, and 1536 by 2048 gives
	   * round(1536/640) = round(2.4) = 2.
	   */
	  public static int calculateInSampleSize(
		        BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    if (height > reqHeight || width > reqWidth) {
		    	
		    	if ( width>height ) {
		    	      // Calculate ratios of height and width to requested height and width
		    	   final int heightRatio = Math.round((float) height / (float) reqHeight);
			       inSampleSize = heightRatio;
		    	}
		    	else {
		    		final int widthRatio = Math.round((float) width / (float) reqWidth);
		    		inSampleSize = widthRatio;
				}
		    }

		    return inSampleSize;
		}
	  /**
	   * Takes a filesystem path. The first pass with inJustDecodeBounds only fills outWidth and
	   * outHeight for calculateInSampleSize, and the second pass decodes the pixels at that sample
	   * size. A file that cannot be decoded yields null.
	   */
	  public static Bitmap decodeSampledBitmapFromUri(String filepath,	int reqWidth, int reqHeight) {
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
	 * Turns a gallery content URI into a file path, by API level. Below 11 it queries the DATA
	 * column, or uses uri.getPath() if the query gives no cursor. From 11 to 18 it reads the same
	 * column through a CursorLoader and returns null if there is no cursor. From 19 on it asks
	 * MyUtilities.getPath.
	 */
	public String getPath(Uri uri) {
		   String path;
		   if (Build.VERSION.SDK_INT < 11) /* < API 11*/
	           {
			   	   Log.i("BUILD","SDK < API11");
				   Cursor cursor = getContentResolver().query(uri, null, null, null, null);            
		    	   if (cursor == null) {
		    		   path = uri.getPath();
		    	   }
		    	   else {
		    		    cursor.moveToFirst();
			            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			            path = cursor.getString(idx);
			            cursor.close();
			       }
		    	   
	           }
		   else if (Build.VERSION.SDK_INT < 19) /* >= API 11 && API < 19 */
		   {
			   Log.i("BUILD","SDK >= 11 && SDK < 19");
			   String[] proj = { MediaStore.Images.Media.DATA };
		       CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
		       Cursor cursor = cursorLoader.loadInBackground();
		       if ( cursor!=null ) {
				       int column_index = 
				    		   cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				       cursor.moveToFirst();
				       path = cursor.getString(column_index); 
				       cursor.close();
		       }
		       else {
		    	   path = null;
			   }
		   }
		   else /* >= 19 (Android 4.4) */
		   {
			   Log.i("BUILD","(Android 4.4)");
               MyUtilities file = new MyUtilities();
               path = file.getPath(getApplicationContext(), uri);
		   }
		    
		    return path;
		}
	 /**
	  * Asks the media scanner to index the file at selectedImageUri so gallery apps can list it;
	  * onActivityResult sends the same broadcast inline for camera shots.
	  */
	 public void galleryAddPic() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(selectedImageUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	/**
	 * On success it decides camera versus gallery, decodes the image downsampled toward 640 px for
	 * upload and preview, and records a path as the slot's link. On cancel or failure it clears
	 * the slot the flags point to.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    sdImageMainDirectory = sdImageMainDirectory;
		    if (resultCode == Activity.RESULT_OK) {

		        
		        // Every non-negative request code is accepted, PICK_IMAGE included.
		        if(requestCode >= 0) {
		        	
		        	fileuploaded = true;
		        	
		        	// Picking a photo for slot 1 drops any YouTube postback values, so the post
		        	// goes out as a plain photo.
		        	if ( isPhoto1==true ) {
		        		isPhoto1 = true;
		        		isPhoto2 = false; 
		        		isPhoto3 = false; 
		        		
		        		youtube = "0";
	        			video = "";
		        	}
		        	if ( isPhoto2==true ) {
		        		isPhoto2 = true;
		        		isPhoto1 = false; 
		        		isPhoto3 = false; 
		        	}
		        	if ( isPhoto3==true ) {
		        		isPhoto3 = true;
		        		isPhoto1 = false; 
		        		isPhoto2 = false; 
		        	}

				    final boolean isCamera;
				    // With EXTRA_OUTPUT set, camera apps commonly return no Intent, so null data
				    // is treated as a capture. A non-null Intent counts as a capture if its action
				    // is ACTION_IMAGE_CAPTURE, or if it has no action and no data URI. Any other
				    // result is treated as a gallery pick.
				    if(data == null) {
				        isCamera = true;
				    } else {
				        final String action = data.getAction();
				        if(action == null) {
				            isCamera = data.getData() == null;
				        } else {
				            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				        }
				    }
				    
		            
		            if(isCamera==true) {
		            	isMyCamera = true;
		            	selectedImageUri = outputFileUri;
		            	
		            	// Activity was recreated: restore the capture file from preferences
		            	if ( sdImageMainDirectory == null ) {
                        	sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory", ""));
                        	selectedImageUri = Uri.fromFile(sdImageMainDirectory);
                        }
		            	
		            	// The scan broadcast lets gallery apps see the new camera file.
		            	if ( selectedImageUri != null ) {
		            	   Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			               mediaScanIntent.setData(selectedImageUri);
			               this.sendBroadcast(mediaScanIntent);
		            	}
	                  
	                   if ( selectedImageUri != null ) {
		                   if ( ("" + selectedImageUri).toLowerCase().contains("mnt") ) {
				                bitmap  = null;
		                   }
		                   // Slot 1 keeps one decode for upload in b_photoBtn1 and shows a second
		                   // decode, center-cropped by extractThumbnail to 640 by 640, in the
		                   // preview.
		                   if ( isPhoto1==true ) {
			                	b_photoBtn1 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
			                	showImageView.setImageBitmap(null);
			                	Bitmap thumb = ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640), 640, 640);
				                showImageView.setImageBitmap(thumb);
		                }
		                	else if ( isPhoto2==true ) {
		                		photoBtn2.setImageBitmap(null);
		                		photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));
		                		b_photoBtn2 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
			                }
		                	else if ( isPhoto3==true ) {
		                		photoBtn3.setImageBitmap(null);
		                		photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));
		                		b_photoBtn3 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
		                	}
	                   }
	            
		            
			                // The link is the file path of the capture URI, later written to
			                // preferences on submit.
			                if ( isPhoto1==true ) {
							    photoBtn1Link = selectedImageUri.getPath();
			                }
			                
			                if ( isPhoto2==true ) {
							    photoBtn2Link = selectedImageUri.getPath();
			                }
			                if ( isPhoto3==true ) {
							    photoBtn3Link = selectedImageUri.getPath();
			                }
		            }
		            else {
		            	// For a gallery pick the content URI is resolved to a file path by
		            	// getPath(Uri) before decoding.
		            	isMyGallery = true;
		            	selectedImageUri = data == null ? null : data.getData();
		            	
		                if ( selectedImageUri != null ) {
		                	
		                    	 if ( isPhoto1==true ) {
									    
		                    		b_photoBtn1 = decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
		                    		
		                    		showImageView.setImageBitmap(null);
		                    		Bitmap thumb = ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640), 640, 640);
			                		showImageView.setImageBitmap(thumb);

									    
							    }
		                    	 else if ( isPhoto2==true ) {
		                    		photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));
                                     b_photoBtn2 = decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
							    }
		                    	 else if ( isPhoto3==true ) {
		                    		photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));
                                     b_photoBtn3 = decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
							    }
		                    	
		                    }
		                	
		        			
			                // Here the link is getPath() of the URI itself, not the file path
			                // resolved by getPath(Uri).
			                if ( isPhoto1==true ) {
							    photoBtn1Link = selectedImageUri.getPath();
			                }
			                if ( isPhoto2==true ) {
							    photoBtn2Link = selectedImageUri.getPath();
			                }
			                if ( isPhoto3==true ) {
							    photoBtn3Link = selectedImageUri.getPath();
			                }
		            }
	            }
	            
	            
		        
		    } else {
		        // Result was cancelled or failed
		    	sdImageMainDirectory = null;
		    	// For slot 1 the flags, preview, link and upload bitmap are cleared and the camera
		    	// icon is restored, so a cancelled pick also removes an image attached earlier, a
		    	// postback image included.
		    	if ( isPhoto1==true ) {
			    	isPhoto1 = false;
			    	isPhoto2 = false;
			    	isPhoto3 = false;
      				photoBtn1.setImageBitmap(null);
      				showImageView.setImageBitmap(null);
      				photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
      				photoBtn1Link = null;
                    b_photoBtn1 = null;
		    	}
		    	if ( isPhoto2==true ) {
      				isPhoto2 = false;
      				isPhoto3 = false;
      				photoBtn2.setImageBitmap(null);
      				photoBtn3.setImageBitmap(null);
      				photoBtn3.setVisibility(View.GONE);
      				photoBtn2Link = null;
                    b_photoBtn2 = null;
		    	}
		    	if ( isPhoto3==true ) {
      				isPhoto3 = false;
      				photoBtn3.setImageBitmap(null);
      				photoBtn3Link = null;
                    b_photoBtn3 = null;
		    	}

		    }

		}
	
	/**
	 * Fetches a bitmap from a URL on a background thread, then on the UI thread puts it into the
	 * given ImageView and into b_photoBtn1 so it is uploaded. Any failure is logged and yields
	 * null, which clears both.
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
		        // The stream is closed in finally whether or not decoding succeeds.
		        InputStream in = new java.net.URL(url).openStream();
		        try {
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
			  b_photoBtn1 = result;
		      bmImage.setImageBitmap(result);
		  }
		}
	
	/**
	 * Sends the screen's form string and bitmaps as one multipart request; execute takes the URL
	 * and the &-joined form string. The progress dialog is created with the task, shown before the
	 * work starts and dismissed in onPostExecute.
	 */
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		  
		  AsyncCallback callback;
		  public String getvalue;
	      public ProgressDialog Dialog = new ProgressDialog(PostCommunityWall.this);
          public SendHttpRequestTask (AsyncCallback callback) {
              this.callback = callback;
          }
		  @Override
          protected void onPreExecute() {
              super.onPreExecute();
              
            //SETTING OPDIALOG MESSAGE
              Dialog.setMessage("Processing..");
              // SHOWING THE DIALOG
              runOnUiThread(new Runnable() {
                  public void run() {
                	  Dialog.show();
                  }
              });
              
          }
		  
		  @Override
		  protected String doInBackground(String... params) {
		      String url = params[0];
		       
		      try {
		    	  
		    	  Log.i("SSSSSSSSSSSSSSSSS", "Starting upload");
		    	  
		    	  HttpClient client_community = new HttpClient(url);
		    	  client_community.connectForMultipart();
		    	  { // take all values of the params
		    		  //Split the parameters of the value.
		    		  String[] posts = params[1].split("&");
		    		  Log.i("THEEEEE Split:", " " + posts);
		    		  Log.i("params:", " " + params[1]);
		    		  for(int i =0; i < posts.length;i++) // for all the parts of the value
		    		  {
		    			  Log.i("posts[i]:", " " + posts[i]);
		    			  String[] kv=posts[i].split("=",-1); // split again.
		    			  // Empty values are sent as they are. Others are URL-decoded, which
		    			  // undoes the Uri.encode and the %26 and %20 escaping from the submit
		    			  // handler.
		    			  if(TextUtils.isEmpty(kv[1])){
		    				  client_community.addFormPart(kv[0], kv[1]);
		    				  Log.i("Community crazy", " " + kv[0] + ",");
		    			  }else{
		    			      client_community.addFormPart(kv[0], Uri.decode(kv[1]));
		    			      Log.i("Community crazy00", " " + kv[0] + "," + kv[1]);
		    			  }
		    		  }
		    	  }
		    	  // Each held bitmap is re-encoded as JPEG at quality 100 and attached under its
		    	  // own field and file name; null slots are left out.
		    	  if(b_photoBtn1!=null){	    
		    	      ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
		    	      b_photoBtn1.compress(CompressFormat.JPEG, 100, photoStream);
		    	      client_community.addFilePart("userfile" , "userfile.jpg",photoStream.toByteArray());
		    	  }
		    	  if(b_photoBtn2!=null){	    
		    	      ByteArrayOutputStream photoStream2 = new ByteArrayOutputStream();
		    	      b_photoBtn2.compress(CompressFormat.JPEG, 100, photoStream2);
		    	      client_community.addFilePart("userfile2" , "userfile2.jpg",photoStream2.toByteArray());
		    	  }
		    	  if(b_photoBtn3!=null){	    
		    	      ByteArrayOutputStream photoStream3 = new ByteArrayOutputStream();
		    	      b_photoBtn3.compress(CompressFormat.JPEG, 100, photoStream3);
		    	      client_community.addFilePart("userfile3" , "userfile3.jpg",photoStream3.toByteArray());
		    	  }  
		    	  // The response body is trimmed and returned. Any Throwable during the upload is
		    	  // printed and turns into a null result, which onPostExecute reports with an
		    	  // alert.
		    	  client_community.finishMultipart();
		    	  String data = client_community.getResponse();
		    	  Log.i("REREEEE Community"," " + data);    
		      	  String thefile = "" + data.trim();
		      	  
		      	return thefile;
	                
		 
		      } catch (Throwable t) {
		           t.printStackTrace();
		      }
		     
		      return null;
		  }
		  
		  @Override
          protected void onPostExecute(String result) {
              super.onPostExecute(result);
              
              // DISMISS THE PROGRESS DIALOG
      		if (Dialog.isShowing()) {
      			Dialog.dismiss();
      			}
      			// A null result from a caught error shows an alert and keeps the screen open.
      			// Otherwise this vibrates and closes the screen. The callback's return value is not used.
      			if (result == null) {
      				showAlert("Your post could not be sent. Please try again.");
      				return;
      			}
      			callback.run(result);
				finishrequest(result);
		      }
		 
		}
}
