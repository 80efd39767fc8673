/*
 * Lets a signed-in user compose a social wall post and upload it as one multipart request. A post
 * has a caption of at least four characters, plus an optional photo taken with the camera or
 * picked from the gallery, or a YouTube link handed back through launch extras. The user ID,
 * phone, GID and locale come from the shared login preferences file, and the camera target path is
 * also saved there so a camera result can still be found if the activity's fields are lost.
 * onActivityResult decodes the picked image into downscaled bitmaps kept in fields, and
 * SendHttpRequestTask later compresses those bitmaps and attaches them as file parts. Any non-null
 * response closes the screen, while a failed request leaves it open with an alert so the post can
 * be resent.
 */
package com.cysanix.africanamericansocialnetwork;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostSocialWall extends Activity {

	/**
	 * Name of the SharedPreferences file read for User_ID, Phone, GID and locale, and written with
	 * the image1..image3 paths and the camera target path by this screen.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	public static String completeresult;

	Bitmap bitmap;
	Button btn_submit;
	EditText title;
	ImageView selected_image_view;

	ImageButton photoBtn1;
	ImageButton photoBtn2;
	ImageButton photoBtn3;
	ImageButton btn_youtube;
	TextView txt_media_preview;
	Bitmap b_photoBtn1, b_photoBtn2, b_photoBtn3;
	private Uri outputFileUri;
	String galleryfilepath;
	String myaccess;
	String photoBtn1Link;
	String photoBtn2Link;
	String photoBtn3Link;
	SharedPreferences preferences;
	Uri selectedImageUri;
	/**
	 * Request code passed to startActivityForResult for the camera/gallery chooser.
	 */
	private static final int PICK_IMAGE = 1;

	Boolean fileuploaded = false;
	Boolean isMyGallery = false;
	Boolean isMyCamera = false;
	/**
	 * The isPhoto flags mark which photo slot the pending chooser result belongs to; the first
	 * button sets isPhoto1 and clears the other two before opening the chooser.
	 */
	Boolean isPhoto1 = false;
	Boolean isPhoto2 = false;
	Boolean isPhoto3 = false;
	File sdImageMainDirectory;
	public String sd_ImageMainDirectory;
	ImageView showImageView;
	String User_ID;
	
	/**
	 * Sent as the youtube form field: "1" once a postback image and link arrived in onCreate, "0"
	 * otherwise; video holds that link and both are reset when a first-slot photo is chosen.
	 */
	String youtube = "0";
	String video = "";
	
	String postback_title;
	String postback_image; 
	String postback_youtube_link;
	String postback_youtubeid;
	

	/**
	 * The action bar home (up) arrow closes the screen; other items go to the default handling.
	 */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_social_wall);

		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);

		User_ID = preferences.getString("User_ID", "");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("Post Social Wall");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
		
		
		Intent getvars = getIntent();

		// These postback extras are only used further down when postback_image is present; they
		// prefill the caption, the preview image and the video link.
		postback_title = getvars.getStringExtra("postback_title");
		postback_image = getvars.getStringExtra("postback_image");
		postback_youtube_link = getvars.getStringExtra("postback_youtube_link");
		postback_youtubeid = getvars.getStringExtra("postback_youtubeid");

		title = (EditText) findViewById(R.id.txt_title);

		showImageView = (ImageView) findViewById(R.id.showImageView);

		txt_media_preview = (TextView) findViewById(R.id.txt_media_preview);

		// Hides the soft keyboard whenever the caption field loses focus.
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		// submit the wall post
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			// The trimmed caption must be at least four characters long: "abc" is rejected with an
			// alert, "abcd" starts the upload.
			public void onClick(View v) {
				// check if field is filled out
				if (title.getText().toString().trim().length() <= 3) {
					showAlert("You must enter a title, caption or description!");
				} else { 
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(500);

					SharedPreferences.Editor editor = preferences.edit();
					// Each photo path is stored under image1..image3, with an empty string for an
					// unused slot, and commit writes them synchronously before the request starts.
					if (photoBtn1Link != null)
						editor.putString("image1", ""
								+ photoBtn1Link.toString().trim());
					else
						editor.putString("image1", "");

					if (photoBtn2Link != null)
						editor.putString("image2", ""
								+ photoBtn2Link.toString().trim());
					else
						editor.putString("image2", "");

					if (photoBtn3Link != null)
						editor.putString("image3", ""
								+ photoBtn3Link.toString().trim());
					else
						editor.putString("image3", "");

					editor.commit();

					Globals globals = new Globals();
					String url = globals.webservice_url
							+ "post_socialwall_request.cfm";

					SendHttpRequestTask task = new SendHttpRequestTask(
							new AsyncCallback() {
								// Hands the response back unchanged. The screen closes in
								// finishrequest once a response arrives.
								public String run(String response) {
									return response;
								}
							});

					// Builds an &-separated key=value string that doInBackground splits back into
					// form parts. Uri.encode escapes & and = in the caption, video link and locale
					// so they survive that split and are restored by Uri.decode. For example, the
					// caption "Tom & Jerry" travels as Tom%20%26%20Jerry. The tail adds two fixed
					// pairs, os and network.
					String qryparams = "UserID="
							+ preferences.getString("User_ID", "").trim()
							+ "&phone="
							+ preferences
									.getString("Phone", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim()
							+ "&SocialID="
							+ preferences
									.getString("GID", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim()
							+ "&text="
							+ Uri.encode(title.getText().toString()
									.trim())
							+ "&video="
							+ Uri.encode(video)
							+ "&youtube="
							+ youtube
							+ "&locale="
							+ Uri.encode(preferences.getString("locale", "us").trim())
							+ "&os="
							+ "Android&network=CysaNix";

					// The task reads the URL as params[0] and the query string as params[1].
					String[] params = new String[] { url, qryparams };
					task.execute(params);

				}

			}
		});

		photoBtn1 = (ImageButton) findViewById(R.id.btn_camera);

		photoBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPhoto1 = true;
				isPhoto2 = false;
				isPhoto3 = false;
				openImageIntent();
			}

		});

		btn_youtube = (ImageButton) findViewById(R.id.btn_youtube);

		btn_youtube.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// Opens the YouTube search screen with the current caption and names this screen
				// under PostBackService.
				startActivity(new Intent(getApplicationContext(),
						YoutubeVideoQuery.class)
				.putExtra("Title", ""
						+ title.getText().toString())
						.putExtra("PostBackService", "PostSocialWall"));

			}

		});
		
		// Runs only when a postback image URL arrived. The image is fetched in the background into
		// the preview and into the first upload bitmap, youtube becomes "1", video takes the link
		// and the caption is restored.
		if(postback_image != null && !postback_image.equals(null)){
			Log.i("REREEEE"," "+postback_title);
			Log.i("REREEEE"," "+postback_image);
			Log.i("REREEEE"," "+postback_youtube_link);
			Log.i("REREEEE"," "+postback_youtubeid);
			
			new ImageDownloader(showImageView).execute(postback_image.trim());
			youtube = "1";
			video = postback_youtube_link;
			title.setText(""+postback_title);
		} 

	}

	// method to finish and return to prior screen after this activity is done.
	public void finishrequest(String result) {

		// Reached from onPostExecute only when the result is non-null; the 500 ms vibration comes
		// just before the screen closes.
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(500);

		finish();

	}

	/**
	 * Shows a cancelable dialog whose single OK button only dismisses it, then vibrates for 100
	 * ms.
	 */
	public void showAlert(String m) {
		// code for alert display
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder.setMessage("" + m);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	// ---- camera/photo ---- //

	private void openImageIntent() {
		// Determine Uri of camera image to save.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The name holds the date and time of day. For example, 2014-03-02 14:05:09 gives
		// "i20140302140509.jpg".
		String fname = "i" + timeStamp + ".jpg";
		// Android 2.2 and later use the public Pictures directory; older releases build the same
		// Pictures path under external storage and create it first.
		if (froyoOrNewer()) {
			sdImageMainDirectory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					fname);
		} else {
			final File root = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Pictures" + File.separator);
			root.mkdirs();
			sdImageMainDirectory = new File(root, fname);
		}
		// The path is saved because onActivityResult rebuilds the target file from this preference
		// when sdImageMainDirectory is null.
		outputFileUri = Uri.fromFile(sdImageMainDirectory);
		preferences.edit().putString("sd_ImageMainDirectory",
				sdImageMainDirectory.getAbsolutePath()).commit();

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		 captureIntent.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final PackageManager packageManager = getPackageManager();
		// One explicit capture intent is built per camera activity found, each told through
		// EXTRA_OUTPUT to write into outputFileUri. This is why the photo is read from that file
		// rather than from the returned Intent.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intentcam = new Intent(captureIntent);
			intentcam.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intentcam.setPackage(packageName);
			intentcam.putExtra("android.intent.extra.screenOrientation",
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			intentcam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intentcam);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		// The chooser offers the gallery picker plus each camera intent, and the choice comes back
		// to onActivityResult under PICK_IMAGE.
		startActivityForResult(chooserIntent, PICK_IMAGE);
	}

	@SuppressLint("NewApi")
	public static boolean froyoOrNewer() {
		// Compares the release string by prefix: "1.6", "2.0.1" and "2.1" give false, while "2.2",
		// "4.4" and "10" give true.
		return !(Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE
				.startsWith("2.0")) && !Build.VERSION.RELEASE.startsWith("2.1");
	}

	public static boolean isNumeric(String str) {
		// True when the locale's number parser consumes the whole string: "12.5" in a US locale
		// gives true, "12a" stops at index 2 and gives false. An empty string gives true, since 0
		// equals the unmoved index.
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(str, pos);
		return str.length() == pos.getIndex();
	}

	// decode photo

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Scales by the shorter side so that side ends near the requested size. Example: 3264x2448
		// with 640x640 uses the height, and round(2448/640) = 4 gives about 816x612. A 500x400
		// image stays at 1. A round to 0 (e.g. 800x300) is treated by BitmapFactory like 1.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	// Load local file with specific size
	public static Bitmap decodeSampledBitmapFromUri(String filepath,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filepath, options);
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public String getPath(Uri uri) {

		String selectedImagePath;

		// Resolves a content URI to a file path with one of three strategies chosen by API level;
		// only the oldest branch falls back to uri.getPath() when the query returns no cursor.
		if (Build.VERSION.SDK_INT < 11) {
			Log.i("BUILD", "SDK < API11");
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor == null)
				selectedImagePath = uri.getPath();
			else {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				selectedImagePath = cursor.getString(idx);
				cursor.close();
			}
		} else if (Build.VERSION.SDK_INT < 19) {
			Log.i("BUILD", "SDK >= 11 && SDK < 19");
			String[] proj = { MediaStore.Images.Media.DATA };
			selectedImagePath = null;
			CursorLoader loader = new CursorLoader(this, uri, proj, null,
					null, null);
			// loadInBackground runs the query on the calling thread here; a null cursor leaves the
			// path null.
			Cursor cursor = loader.loadInBackground();
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				selectedImagePath = cursor.getString(column_index);
				cursor.close();
			}

		} else {
			Log.i("BUILD", "(Android 4.4)");
			MyUtilities util = new MyUtilities();
			// From Android 4.4 on, resolution is delegated entirely to MyUtilities.getPath.
			selectedImagePath = util.getPath(getApplicationContext(), uri);
		}

		return selectedImagePath;

	}

	/**
	 * Broadcasts a media scan for selectedImageUri so the captured photo is indexed by the media
	 * store.
	 */
	public void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(selectedImageUri);
		this.sendBroadcast(mediaScanIntent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed pick clears the pending slot's preview, bitmap and link; slot one
		// also restores the camera icon on its button.
		if (resultCode != RESULT_OK) {

			sdImageMainDirectory = null;

			if (isPhoto1) {
				isPhoto1 = false;
				isPhoto2 = false;
				isPhoto3 = false;
				photoBtn1.setImageBitmap(null);
				showImageView.setImageBitmap(null);
				photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
				photoBtn1Link = null;
				b_photoBtn1 = null;

			}
			if (isPhoto2) {
				isPhoto2 = false;
				isPhoto3 = false;
				photoBtn2.setImageBitmap(null);
				photoBtn3.setImageBitmap(null);
				photoBtn3.setVisibility(View.GONE);
				photoBtn2Link = null;
				b_photoBtn2 = null;

			}
			if (isPhoto3) {
				isPhoto3 = false;
				photoBtn3.setImageBitmap(null);
				photoBtn3Link = null;
				b_photoBtn3 = null;

			}
			return;
		}

		// Negative request codes are ignored.
		if (requestCode < 0)
			return;

		fileuploaded = true;
		if (isPhoto1) {
			isPhoto1 = true;
			isPhoto2 = false;
			isPhoto3 = false;
			// Choosing a photo for slot one replaces any postback video: youtube returns to "0"
			// and video is emptied.
			youtube = "0";
			video = "";
		} 
		if (isPhoto2) {
			isPhoto2 = true;
			isPhoto1 = false;
			isPhoto3 = false;
		} 
		if (isPhoto3) {
			isPhoto3 = true;
			isPhoto1 = false;
			isPhoto2 = false;
		} 
		// A null result Intent is treated as a camera capture, since the camera writes to the
		// EXTRA_OUTPUT file and may return no Intent. An Intent without an action is treated as a
		// gallery pick when it holds a URI.
		boolean isCamera = (data == null) ? true : (data.getAction() == null) ? data.getData() == null :
    data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
		if (isCamera) {
			isMyCamera = true;
			/** USER CHOSE THE CAMERA **/
			selectedImageUri = outputFileUri;
			
			// sdImageMainDirectory is null after a failed earlier result or if the fields were
			// reset while the camera ran; the path saved in openImageIntent rebuilds both the file
			// and the URI.
			if (sdImageMainDirectory == null) {
				sdImageMainDirectory = new File(preferences.getString(
						"sd_ImageMainDirectory", ""));
				selectedImageUri = Uri.fromFile(sdImageMainDirectory);

				if (isPhoto1) {

				} else if (isPhoto2) {

				} else if (isPhoto3) {

				}

			}

			// The captured file is scanned into the media store before it is decoded.
			if (selectedImageUri != null) {
				galleryAddPic();
			}

			String selectedImageText = "" + selectedImageUri;
			
			if (selectedImageUri != null) {
				// Paths containing mnt and all others are decoded the same way: 640 px bitmaps for
				// upload and 100 px previews for slots two and three.
				if (("" + selectedImageUri).toLowerCase().contains("mnt")) {
					bitmap = null;
					if(isPhoto1){
						b_photoBtn1 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640); 
						showImageView.setImageBitmap(null);
						// Slot one's preview is the decoded image center-cropped to a 640x640
						// square, so an 816x612 decode is scaled and its sides trimmed.
						showImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640),640,640));
						
					}else if(isPhoto2){
						photoBtn2.setImageBitmap(null);
						photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));
						b_photoBtn2 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
					} else if(isPhoto3){
						photoBtn3.setImageBitmap(null);
						photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));
						b_photoBtn3 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
					} 
				} else{
					String level = "" + selectedImageUri;

					if (isPhoto1) {
						b_photoBtn1 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
						showImageView.setImageBitmap(null);
						showImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640),640,640));
					}else if(isPhoto2){
						photoBtn2.setImageBitmap(null);
						photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));
						b_photoBtn2 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
					} else if(isPhoto3){
						photoBtn3.setImageBitmap(null);
						photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));
						b_photoBtn3 = decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
					} 

				}
			}

			// The upload path for the active slot is the capture file's path, later saved as
			// image1..image3 on submit.
			if (isPhoto1) {
				photoBtn1Link = selectedImageUri.getPath();
			}

			if (isPhoto2) {
				photoBtn2Link = selectedImageUri.getPath();
			}
			if (isPhoto3) {
				photoBtn3Link = selectedImageUri.getPath();
			}

		} else {
			/** USER CHOSE THE GALLERY **/
			isMyGallery = true;
			// A gallery result's URI comes from the returned Intent and may be a content URI.
			selectedImageUri = (data == null) ? null : data.getData();
			if (selectedImageUri != null) {
				// update the preview image in the layout
				if (isPhoto1) {
					// getPath turns the content URI into a file path so BitmapFactory can decode
					// it from disk.
					b_photoBtn1 = decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
					showImageView.setImageBitmap(null);
					showImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640),640,640));
				} else if(isPhoto2){
					photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));
					b_photoBtn2 = decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
				} else if(isPhoto3){
					photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));
					b_photoBtn3 = decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
				} 
			}

			// Unlike the decode above, the stored link is the URI's own path rather than the
			// resolved file path.
			if (isPhoto1) {
				photoBtn1Link = selectedImageUri.getPath();
			}

			if (isPhoto2) {
				photoBtn2Link = selectedImageUri.getPath();
			}
			if (isPhoto3) {
				photoBtn3Link = selectedImageUri.getPath();
			}

		}

	}

	// -- end photo gallery and selection

	
	private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
	        
	    	/**
	    	 * Progress dialog shown in onPreExecute and dismissed in onPostExecute before the
	    	 * callback runs.
	    	 */
	    	public ProgressDialog Dialog = new ProgressDialog(PostSocialWall.this);
	    	AsyncCallback callback;
	       
	      public SendHttpRequestTask(AsyncCallback cb) {
	            this.callback = cb;
	        }
	    		
	    	@Override
	        protected void onPreExecute() {
	    		super.onPreExecute();
	    		Dialog.setMessage("Processing..");
	    		// onPreExecute already runs on the UI thread, so this shows the dialog from there
	    		// as well.
	    		runOnUiThread(new Runnable() {
	                public void run() {
	                	Dialog.show();
	                
	                }
	              });
	    	}
	    	
	    	public String getvalue;
	    	
	        @Override
	        protected String doInBackground(String... params) {
	        	
		        String url = params[0];  
				String queryParams = params[1];  
				
				String resultData = null;
		    	
		    	try {
	                
		    		Log.i("SSSSSSSSSSSSSSSSS", "Starting upload");
		            
		    		HttpClient h = new HttpClient(url);
		    		h.connectForMultipart();
		    		
					// each key=value pair of the query string becomes a form part
					String[] posts =  params[1].split("&");
					Log.i("THEEEEE Split:"," "+posts);
					Log.i("params:"," "+params[1]);
					
					int max=posts.length;
					for (int i = 0; i < max; i++) {
						
						Log.i("posts[i]:"," "+posts[i]);
						// The -1 limit keeps a trailing empty value, so "video=" splits into
						// "video" and "" and kv[1] exists.
						String[] kv = posts[i].split("=", -1);
				        
				        
						// Empty values are sent as is; others are percent-decoded back to the text
						// encoded when the query string was built.
						if(TextUtils.isEmpty(kv[1])){
							h.addFormPart(kv[0], kv[1]);
							Log.i("crazy"," "+kv[0]+",");
						
						} else { 
				        	h.addFormPart(kv[0], Uri.decode(kv[1]));
				        	Log.i("crazy00"," "+kv[0]+","+kv[1]);
						
					    }
					}
		    	     
		    	    // Each non-null slot bitmap is compressed to JPEG at quality 100 and attached
		    	    // as userfile, userfile2 or userfile3; these fields are read here on the
		    	    // background thread.
		    	    if(b_photoBtn1 != null) {
	                
	                	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                	b_photoBtn1.compress(CompressFormat.JPEG, 100, bos);
	                	h.addFilePart("userfile", "userfile.jpg", bos.toByteArray());

	                }
		    	    
		    	    if(b_photoBtn2 != null) {
		                
	                	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                	b_photoBtn2.compress(CompressFormat.JPEG, 100, bos);
	                	h.addFilePart("userfile2", "userfile2.jpg", bos.toByteArray());
 
	                }
		    	    
		    	    if(b_photoBtn3 != null) {
		                
	                	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                	b_photoBtn3.compress(CompressFormat.JPEG, 100, bos);
	                	h.addFilePart("userfile3", "userfile3.jpg", bos.toByteArray());

	                }

		    		// The multipart body must be closed with finishMultipart before getResponse
		    		// reads the server reply.
		    		h.finishMultipart();
		        	
					resultData = h.getResponse();
					
					Log.i("REREEEE", " "+resultData);
					
					resultData = ""+resultData.trim();
					
		    	} catch (Throwable e) {
		    		e.printStackTrace();
		    		// Any Throwable, including the NullPointerException from trimming a null
		    		// response, makes the result null, which onPostExecute treats as failure.
		    		resultData = null;
		    	}
	            return resultData;
	        }
	     
	        // onPostExecute closes the dialog and finishes the activity once a response arrives.
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	           
	        	if (Dialog.isShowing()){
					Dialog.dismiss();
				}
	        	
	            callback.run(result);
	            // The activity stays open when result is null, so the post can be sent again.
	            if (result == null) {
	            	showAlert("Your post could not be sent. Please try again.");
	            	return;
	            }
	            finishrequest(result);
	            
				Log.i("logREEEREEREE post exe2:", ""+result);
	          
	        }
	    }

	//--------------------------
    // end Send Http Service
    //--------------------------
    
    
  //- - - AsyncTask - - - - // 
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	
	    ImageView bmImage;
	    public ImageDownloader(ImageView bmImage) { 
	        this.bmImage = bmImage;
	    }

	    /**
	     * Downloads and decodes the image at urls[0]; on any exception it logs the message and
	     * returns null.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            try {
	                mIcon11 = BitmapFactory.decodeStream(in);
	            } finally {
	                in.close();
	            }
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // Storing the result in b_photoBtn1 makes the postback image part of the upload as
	        // userfile; a failed download leaves that slot null.
	        b_photoBtn1 = result;
	        bmImage.setImageBitmap(result);
	    }
	}
	//------ end AsyncTask - - - //
	   
    
}
