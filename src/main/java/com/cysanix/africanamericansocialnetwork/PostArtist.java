/*
 * Collects a music release and posts it to a web service as one multipart request. The release
 * holds a title, description, keywords, release year, genre, release type, a list of songs and up
 * to three photos. onCreate wires the form, loads the genre list into a spinner together with the
 * parallel id array ckeys, and sets up a song list stored in three parallel lists that the add
 * dialog and long-press removal keep aligned. The camera button opens a chooser of camera and
 * gallery sources, and onActivityResult decodes the chosen image into a thumbnail and an upload
 * bitmap kept in fields. Submit validates the form, stores the image paths in preferences and
 * builds a percent-encoded query string. SendHttpRequestTask splits that string back into form
 * parts, adds the photos as JPEG file parts and finishes the activity once a response arrives.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.CursorLoader;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostArtist extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener{
	private static final int PICK_IMAGE = 1;
	SharedPreferences preferences;

	ImageView selected_image_view;
	ImageView showImageView;
	Uri selectedImageUri;
	EditText title;
	EditText description;
	EditText txt_keywords; 
	String imaincategory;
	String irelease_type;
	EditText txt_release_year;
	String galleryfilepath;
	String PostModule;
	public String sd_ImageMainDirectory;
	Button btn_submit;
	ImageButton btn_youtube;
	/**
	 * Name of the private preferences file. It is read for User_ID, GID and locale, and the image
	 * paths and the camera file path are written to it.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	File sdImageMainDirectory;
	String User_ID;
	/**
	 * File URI handed to every camera app as EXTRA_OUTPUT; a camera result in onActivityResult is
	 * read back from this URI.
	 */
	private Uri outputFileUri;
	TextView txt_media_preview;
	public static String completeresult;
String postback_title;
String postback_image;
String postback_youtubeid;
String postback_youtube_link;
	ImageButton photoBtn1;
	/**
	 * Path of the image chosen for slot 1. At submit it is stored under the preference "image1",
	 * and null is stored as "".
	 */
	String photoBtn1Link;
	
	ImageButton photoBtn2;
	String photoBtn2Link;
	
	ImageButton photoBtn3;
	String photoBtn3Link;

	/**
	 * Bitmaps decoded at a 640 px target for upload. In doInBackground a null bitmap means that
	 * slot sends no file part.
	 */
	Bitmap b_photoBtn1;
	Bitmap b_photoBtn2;
	Bitmap b_photoBtn3;

	Boolean fileuploaded=false;
	Boolean isMyGallery=false;
	Boolean isMyCamera=false;
	/**
	 * Tell onActivityResult which photo slot the pending picker result belongs to. They are set
	 * before openImageIntent runs.
	 */
	Boolean isPhoto1=false;
	Boolean isPhoto2=false;
	Boolean isPhoto3=false;

String myaccess;
TextView txt_limit;
	Bitmap bitmap;

    /**
     * Numeric genre id taken from ckeys for the selected spinner position, as a string. The
     * placeholder entry has id "0", which submit rejects.
     */
    String categoryID;

    String youtube;
    String video;
	  Spinner spinner_release_type;
	    Spinner spinnermaincategory;
		Spinner select_main_category;	
		/**
		 * Returns true without inflating anything, so the options menu has no items.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }


		/**
		 * The home arrow enabled in onCreate finishes the activity; every other item goes to the
		 * superclass.
		 */
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean ret = true;
	        switch (item.getItemId()) {

	            case android.R.id.home:
	                finish();
	                break;

	            default:
	                ret = super.onOptionsItemSelected(item);
	                break;
	        }
	        return ret;
	    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_addartist);

        // When no network is reported, only Nointernet is started and none of the views below get
        // listeners.
        if(!new MyUtilities().isNetworkAvailable(PostArtist.this)){
			startActivity(new Intent(PostArtist.this, Nointernet.class));
		}else{
		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		// User_ID must be read here, before getMyGenres, which sends it as the UserID parameter.
		User_ID=preferences.getString("User_ID", "");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_music));
		getActionBar().setTitle("Add Music");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));


        title = (EditText) findViewById(R.id.txt_title);
		description = (EditText) findViewById(R.id.txt_description);
		txt_keywords = (EditText) findViewById(R.id.txt_keywords);

		txt_release_year = (EditText) findViewById(R.id.txt_release_year);


        // Each of the four text fields hides the soft keyboard when it loses focus.
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus){
		            hideKeyboard(v);
		        }
		    }
		});
        description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus){
		            hideKeyboard(v);
		        }
		    }
		});
        txt_keywords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus){
		            hideKeyboard(v);
		        }
		    }
		});
        txt_release_year.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus){
		            hideKeyboard(v);
		        }
		    }
		});


spinner_release_type = (Spinner)findViewById(R.id.spinner_release_type);
// irelease_type keeps the label text of the chosen release type and is sent as ReleaseType. A
// Spinner reports its initial selection once laid out, so the field gets a value without any user
// action.
spinner_release_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos,long id) {
       // Here you get the currently selected item by its position
       irelease_type = adapterView.getItemAtPosition(pos).toString();

		             Log.i("irelease_type", ""+irelease_type);

    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {/*No selection*/}
});



	

         
           // getMyGenres also fills the ckeys field as a side effect, so ckeys[i] is the id for
           // adapter position i.
           this.maincategories =  getMyGenres();

			ArrayAdapter<String> adaptermaincategories = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, maincategories);
            adaptermaincategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnermaincategory = (Spinner)findViewById(R.id.select_main_category);
            spinnermaincategory.setAdapter(adaptermaincategories);
            // The placeholder is the last entry, so it is selected at start. With three genres
            // both arrays have four entries, the selection is index 3 and its key is 0.
            spinnermaincategory.setSelection(ckeys.length -1);
            
            spinnermaincategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos,long id) {
                   // Here you get the currently selected item by its position
              

                                      imaincategory = adapterView.getItemAtPosition(pos).toString();
                                      // The label and the id are both taken from the same
                                      // position, keeping Category and Genre_ID consistent in the
                                      // request.
                                      categoryID = ""+ckeys[pos];
                              

                                         Log.i("GGGGGGGGimaincategoryGG", ""+imaincategory);
                                                     Log.i("categoryID", ""+categoryID);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {/*No selection*/}
            });


        // SONG


    	datasource_song = new ArrayList<String>();
    	// The three lists are parallel: index i of each holds the name, link and duration of one
    	// song.
    	datasource_song_link = new ArrayList<String>();
    	datasource_song_duration = new ArrayList<String>();

    	// The adapter holds the name list only, and getView reads the link and duration lists of
    	// this activity at the same position.
    	adapter = new MySongListAdapter(PostArtist.this, datasource_song);

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);

		// The add button builds a new dialog each time. Its OK and Cancel buttons call this
		// activity's onClick(View).
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setting up dialog box
				dialog = new Dialog(PostArtist.this);

				// The dialog field is overwritten on each click, so onClick reads the edit boxes
				// of the most recently opened dialog.
				dialog.setContentView(R.layout.dialog_layout_song);

				// setting dialog button listeners
				dialog.findViewById(R.id.button_cancel).setOnClickListener(PostArtist.this);
				dialog.findViewById(R.id.button_ok).setOnClickListener(PostArtist.this);

				dialog.show();
			}
		});
        
        
        
    	if(!new MyUtilities().isNetworkAvailable(PostArtist.this)){
			startActivity(new Intent(PostArtist.this, Nointernet.class));
			finish();
		}

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

 	// Title, release year and description must each be longer than 3 characters after trimming. At
 	// least one song is needed and the genre id must not be the placeholder "0". For example a
 	// year of "2014" passes and "199" does not.
 	if (
		(title.getText().toString().trim().length() > 3)
		&& (datasource_song.size()>0)
		    && !categoryID.toString().equalsIgnoreCase("0")
		     && (txt_release_year.getText().toString().trim().length() > 3)
    		     && (description.getText().toString().trim().length() > 3)
        
		) {
	 
 	
				
                Vibrator mVibrator;
                mVibrator = (Vibrator) getSystemService(PostArtist.VIBRATOR_SERVICE);
                 // A 500 ms vibration confirms that the form passed validation.
                 mVibrator.vibrate(500);


				 
                  // The image paths are committed synchronously, with "" for an empty slot, before
                  // the request is built.
                  SharedPreferences.Editor editor5 = preferences.edit();
                  
                  if(photoBtn1Link!=null){
                    editor5.putString("image1", ""+photoBtn1Link.toString().trim());
                  }else{
                    editor5.putString("image1", "");
                  }
                  
                  if(photoBtn2Link!=null){
                    editor5.putString("image2", ""+photoBtn2Link.toString().trim());
                  }else{
                    editor5.putString("image2", "");
                  }
                  
                  if(photoBtn3Link!=null){
                    editor5.putString("image3", ""+photoBtn3Link.toString().trim());
                  }else{
                    editor5.putString("image3", "");
                  }
                  
           editor5.commit();


				
							new Globals();


                           String iurl = Globals.webservice_url_ipwet+"android_music.cfm";
							// The callback returns the response unchanged. onPostExecute calls it
							// before its own null check, so it also receives null.
							SendHttpRequestTask t = new SendHttpRequestTask(new AsyncCallback() {
								@Override
								public String run(String data) {
                                     return data;
								}
							});

    
    String SongName="";
    String SongNameLink="";
    String SongNameDuration="";
    // Songs are numbered from 1. Two songs give "&SongName1=..&SongName2=..", matching Link and
    // Duration pairs, and SongCount=2. Uri.encode escapes "&" and "=" in each value, so
    // doInBackground's split keeps every pair whole.
    for(int i = 0; i < datasource_song.size(); i++) {
    	
        SongName = SongName+"&SongName"+(i+1)+"="+Uri.encode(datasource_song.get(i));
        SongNameLink = SongNameLink+"&SongNameLink"+(i+1)+"="+Uri.encode(datasource_song_link.get(i));
        SongNameDuration = SongNameDuration+"&Duration"+(i+1)+"="+Uri.encode(datasource_song_duration.get(i));

    }

               // SocialID only has "&" and spaces replaced with %26 and %20, while every other
               // value goes through Uri.encode. doInBackground decodes all of them with
               // Uri.decode.
               String qryparams="User_ID="+preferences.getString("User_ID", "" ).trim()
               +"&SocialID="+preferences.getString("GID", "" ).trim().replaceAll("&","%26").trim().replaceAll(" ", "%20").trim()
               
               +"&Category="+Uri.encode(imaincategory.toString().trim())
               +"&Genre_ID="+categoryID
               
               +"&Name="+Uri.encode(title.getText().toString().trim())
              	+"&ReleaseYear="+Uri.encode(txt_release_year.getText().toString().trim())
              	+"&Description="+Uri.encode(description.getText().toString().trim())
              	+"&Keywords="+Uri.encode(txt_keywords.getText().toString().trim())
              	    
                +SongName
                +SongNameLink
                +SongNameDuration
                  +"&SongCount=" + datasource_song.size()
                  +"&ReleaseType=" + Uri.encode(irelease_type)

              	+"&locale="+Uri.encode(preferences.getString("locale", "us").trim())

                +"&Status=1"
                +"&os=Android"
                +"&network=CysaNix"
                
             ;


 	// The URL becomes params[0] and the query string params[1] of doInBackground.
 	t.execute(iurl, qryparams);

	 }else{

    // Each failing check below overwrites alerttext and calls requestFocus, so only the last
    // failing check is reported. The genre check comes last and wins, then title, description,
    // year and song. With an empty title and no songs, the message reads "You must enter a
    // title!".
    String alerttext="";



 	if(datasource_song.size()<1){

    alerttext = "You must add a song!";

	 }
 	
 
 	
          if(txt_release_year.getText().toString().trim().length() <= 3){

    alerttext = "You must enter a release year!";
                txt_release_year.requestFocus();

	 }
          if(description.getText().toString().trim().length() <= 3){

    alerttext = "You must enter a description!";
                description.requestFocus();

	 }
          
    if(title.getText().toString().trim().length() <= 3){

        alerttext = "You must enter a title!";
                title.requestFocus();

	 }
    if(categoryID.toString().equalsIgnoreCase("0")){

        alerttext = "You must enter select a genre!";
                spinnermaincategory.requestFocus();

	 }




			
					showAlert(""+alerttext);
		
		}

		
			}
		});

		// Clicking this button marks slot 1 as the target and clears the other two flags, so
		// onActivityResult fills slot 1.
		photoBtn1 = (ImageButton) findViewById(R.id.btn_camera);

		photoBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPhoto1=true;
				isPhoto2=false;
				isPhoto3=false;
				openImageIntent();
			
			}
		});
		} 
    }

    /**
     * Handles the OK and Cancel buttons of the song dialog built in onCreate.
     */
    public void onClick(View v) {

		switch(v.getId()) {
			case R.id.button_ok:
				String text = ((EditText) dialog.findViewById(R.id.edit_box)).getText().toString();
				String text_link = ((EditText) dialog.findViewById(R.id.edit_box_link)).getText().toString();
				String text_duration = ((EditText) dialog.findViewById(R.id.edit_box_duration)).getText().toString();

				// A song is added only when both name and link are non-empty, while the duration
				// may be empty. Otherwise the dialog stays open. Appending to all three lists
				// together keeps their indexes aligned.
				if(text != null && text.compareTo("") != 0 && 
					text_link != null && text_link.compareTo("") != 0) {
					datasource_song.add(text);
					datasource_song_link.add(text_link);
					datasource_song_duration.add(text_duration);
					dialog.dismiss();
					adapter.notifyDataSetChanged();
				}
				break;

			case R.id.button_cancel:
				dialog.dismiss();
				break;
		}
	}

	/**
	 * Removes the same index from all three lists to keep them aligned. Returning true consumes
	 * the long press.
	 */
	public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
		datasource_song.remove(position);
		datasource_song_link.remove(position);
		datasource_song_duration.remove(position);
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Latest song dialog, read and dismissed by onClick(View).
	 */
	private Dialog dialog;
		private MySongListAdapter adapter;
		private ArrayList<String> datasource_song;
		private ArrayList<String> datasource_song_link;
		private ArrayList<String> datasource_song_duration;
    

    /**
     * Called after an upload that got a response. It vibrates for 500 ms and closes the screen.
     */
    public void finishrequest(String data){
     Vibrator mVibrator;
                mVibrator = (Vibrator) getSystemService(PostArtist.VIBRATOR_SERVICE);
                 mVibrator.vibrate(500);
                finish();
    }

    /**
     * Shows a cancelable message with an OK button and vibrates 100 ms. It is used for validation
     * errors and a failed upload.
     */
    public void showAlert(String m){

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PostArtist.this);
      alertDialogBuilder.setMessage(""+m);
      alertDialogBuilder.setCancelable(true);
      alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
	          dialog.cancel();
            }
          });
      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();

      Vibrator mVibrator;
                mVibrator = (Vibrator) getSystemService(PostArtist.VIBRATOR_SERVICE);
                 mVibrator.vibrate(100);


    }








    /**
     * Uploads the form: params[0] is the URL and params[1] the "&"-joined query string built at
     * submit.
     */
    private class SendHttpRequestTask extends AsyncTask<String, Void, String> {

/**
 * Progress dialog shown in onPreExecute and dismissed in onPostExecute.
 */
public  ProgressDialog Dialog = new ProgressDialog(PostArtist.this);
	AsyncCallback callback;
		public String getvalue;
		public SendHttpRequestTask(AsyncCallback callback) {
			this.callback = callback;
		}
		protected void onPreExecute() {


			super.onPreExecute();
    Dialog.setMessage("Processing..");

    // onPreExecute already runs on the UI thread, so runOnUiThread runs the show at once.
    runOnUiThread(new Runnable() {
        public void run() {
                Dialog.show();
        }

    });

		}
		/**
		 * Calls the client in this order: connectForMultipart, form parts, file parts,
		 * finishMultipart, getResponse. Any Throwable along the way leaves output null.
		 */
		protected String doInBackground(String... params) {
		  String output = null;

			String url = params[0];

			try {
				Log.i("SSSSSSSSSSSSSSSSS","Starting upload");
			      HttpClient client = new HttpClient(url);
			      client.connectForMultipart();

			      String s = params[1];
            // The query string starts with "User_ID=" and every later pair starts with "&", so the
            // first element is the User_ID pair.
            String posts[] =  s.split("&");
      Log.i("THEEEEE Split:", " "+posts);
      Log.i("params:", " "+params[1]);
      for (int i = 0, max = posts.length; i < max; i++) {
              Log.i("posts[i]:", " "+posts[i]);

           // The limit of -1 keeps a trailing empty value, so a pair such as "Keywords=" still
           // yields kv[1] as "" instead of a one-element array. Values reach here percent-encoded
           // by Uri.encode, so an "&" or "=" typed by the user does not split a pair; each value
           // is decoded as it is added as a form part.
           String kv[] = posts[i].split("=",-1);
            // Both branches add the same decoded form part; they differ only in what is logged.
            if (TextUtils.isEmpty(kv[1])) {
          client.addFormPart(kv[0], Uri.decode(kv[1]));
          Log.i("crazy", " "+kv[0]+",");
            }else{
          client.addFormPart(kv[0], Uri.decode(kv[1]));
          Log.i("crazy00", " "+kv[0]+","+kv[1]);
            }
      }
      
      // Each non-null bitmap is compressed in memory to JPEG at quality 100 and sent as userfile,
      // userfile2 or userfile3.
      if (b_photoBtn1 != null){
			     ByteArrayOutputStream stream = new ByteArrayOutputStream();
			     b_photoBtn1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			      client.addFilePart("userfile", "userfile.jpg", stream.toByteArray());
      }
      
      if (b_photoBtn2 != null){
			     ByteArrayOutputStream stream = new ByteArrayOutputStream();
			     b_photoBtn2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			      client.addFilePart("userfile2", "userfile2.jpg", stream.toByteArray());
      }
      if (b_photoBtn3 != null){
			     ByteArrayOutputStream stream = new ByteArrayOutputStream();
			     b_photoBtn3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			      client.addFilePart("userfile3", "userfile3.jpg", stream.toByteArray());
      }

			    	  
			      client.finishMultipart();

			      String data = client.getResponse();
			      Log.i("REREEEE", " "+data);
			      // A null response throws here and ends in the catch, so the task returns null.
			      output= ""+data.trim();

			} catch (Throwable t) {
			      t.printStackTrace();
			}

			return output;
		}
		/**
		 * Runs on the UI thread. The activity is finished when a result arrives; after a failed
		 * upload it stays open and shows a message.
		 */
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
    if (Dialog.isShowing()) {
      Dialog.dismiss();
    }
			// The callback runs before the null check, so it is called on failure too.
			callback.run(result);
			if (result == null) {
				showAlert("Could not upload the music. Please try again.");
				return;
			}
      finishrequest(result); 

     Log.i("logREEEREE xe2:", ""+result);

		}
	}




/*
	* ==========================================================
	* Photo Functions
	*==========================================================*/

	public void hideKeyboard (View view) {
    	// Hides the soft keyboard for the window that holds the given view, with no flags.
    	InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	//hide the soft keyboard
    	inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}




	public boolean isValidEmail(String target) {
		Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+" +
			"(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
		);

		Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(target);
		return matcher.matches();
	}




	private void openImageIntent() {
		 // The file name comes from the time of day. At 14:05:09 it is "i140509.jpg", and two
		 // launches within the same second reuse a name.
		 String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		 String fname="i"+timeStamp+".jpg";

		// Newer releases use the public Pictures directory; older ones build the path by hand and
		// create the directory first.
		if (froyoOrNewer()) {
		sdImageMainDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fname);
		} else {
		final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator);
		root.mkdirs();
		sdImageMainDirectory = new File(root, fname);
		} 

		// Camera.
		outputFileUri = Uri.fromFile(sdImageMainDirectory);
		// The full path is committed to preferences so onActivityResult can rebuild the file when
		// sdImageMainDirectory is null on return.
		preferences.edit().putString("sd_ImageMainDirectory", sdImageMainDirectory.getAbsolutePath()).commit();

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra("android.intent.extra.screenOrientation", 1);
		final PackageManager packageManager = getPackageManager();
		// One explicit intent is built per activity that answers ACTION_IMAGE_CAPTURE, each with
		// EXTRA_OUTPUT so the camera writes the image into the prepared file.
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

		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] { }));

		    // The request code is 1, but onActivityResult accepts any code of 0 or more.
		    startActivityForResult(chooserIntent, 1);
	}


	/**
	 * Returns false only for release strings starting with "1.", "2.0" or "2.1". "2.2" gives true,
	 * and so does "10", since it does not start with "1.".
	 */
	public static boolean froyoOrNewer() {
		return !(Build.VERSION.RELEASE.startsWith("1.")
		|| Build.VERSION.RELEASE.startsWith("2.0") || Build.VERSION.RELEASE
		.startsWith("2.1"));
	}

  public static boolean isNumeric(String str)
  {
    NumberFormat formatter = NumberFormat.getInstance();
    ParsePosition pos = new ParsePosition(0);
    formatter.parse(str, pos);
    return str.length() == pos.getIndex();
  }

  /**
   * Scales by the ratio of the smaller side when either side exceeds its target. A 3000x2000 image
   * at 640x640 gives round(2000/640) = 3, and at 100x100 it gives 20. A 700x300 image at 640 gives
   * round(300/640) = 0, which the decoder treats as 1.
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
   * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight.
   * The second decodes the pixels using the computed inSampleSize. decodeFile returns null when
   * the file can't be decoded.
   */
  public static Bitmap decodeSampledBitmapFromUri(String filepath, int reqWidth, int reqHeight) {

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
 * Resolves a content URI to a file path by SDK level. Below 11 it queries the resolver directly
 * and reads the DATA column, falling back to uri.getPath() when the cursor is null. From 11 to 18
 * it runs a CursorLoader synchronously on the calling thread and returns null if no cursor comes
 * back. From 19 on it delegates to MyUtilities.getPath.
 */
public String getPath(Uri uri) {
    String path = null;
    if (Build.VERSION.SDK_INT < 11){
        Log.i("BUILD", "SDK < API11");
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
    }else if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19){
        Log.i("BUILD", "SDK >= 11 && SDK < 19");
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }
    }else if (Build.VERSION.SDK_INT >= 19){
        Log.i("BUILD", "(Android 4.4)");
        path = MyUtilities.getPath(getApplicationContext(), uri);   
    }
    return path;
}

    public void galleryAddPic() {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(selectedImageUri); 
        sendBroadcast(mediaScanIntent);
    }


	/**
	 * With RESULT_OK, the result is decoded into the flagged photo slot. Any other result code
	 * clears that slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdImageMainDirectory=sdImageMainDirectory;


		if (resultCode == RESULT_OK) {
			if (requestCode >=0 ) {
		fileuploaded=true;
  // Slot 1 also resets youtube to "0" and video to "".
  if (isPhoto1){
	isPhoto1=true;
	isPhoto2=false;
	isPhoto3=false;
	youtube="0";
	video="";
}
if (isPhoto2){
	isPhoto2=true;
	isPhoto1=false;
	isPhoto3=false;
}
if (isPhoto3){
	isPhoto3=true;
	isPhoto1=false;
	isPhoto2=false;
}

			
				// A null Intent, one with neither action nor data, or one whose action is
				// ACTION_IMAGE_CAPTURE, is treated as a camera result. Anything else is treated
				// as a gallery pick read through data.getData().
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
				
				// Action for the camera.
				if (isCamera) {
			  isMyCamera=true;
					// For a camera result the image is the file passed as EXTRA_OUTPUT, not
					// anything carried in the Intent.
					selectedImageUri = outputFileUri;
                    
           
                    if(sdImageMainDirectory==null){
			
             // Rebuilds the file from the path committed in openImageIntent.
             sdImageMainDirectory = new File(preferences.getString("sd_ImageMainDirectory",""));
             selectedImageUri = Uri.fromFile(sdImageMainDirectory);
             

        if(isPhoto1){
        }else if(isPhoto2){
            
        }else if(isPhoto3){
            
        }
        
                    }
                    
    if(selectedImageUri!=null){
          // Asks the media scanner to index the new file so it shows up in the gallery.
          Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(selectedImageUri); 
        sendBroadcast(mediaScanIntent);
    }


				  String uriText=""+selectedImageUri;
				if (selectedImageUri != null){
				 // Both branches decode from selectedImageUri.getPath(), the file path of a file
				 // URI. Each slot gets a 100 px thumbnail on its button and a separately decoded
				 // 640 px bitmap kept for upload.
				 if(((""+selectedImageUri).toLowerCase()).contains("mnt")){

  bitmap=null;
      if(isPhoto1){
 photoBtn1.setImageBitmap(null);
 							
		                     photoBtn1.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));

b_photoBtn1=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
     }else if (isPhoto2){
 							
 photoBtn2.setImageBitmap(null);
 							
		                  photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));

b_photoBtn2=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
     }else if (isPhoto3){
 							
 photoBtn3.setImageBitmap(null);
 							
		                  photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));

b_photoBtn3=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
     }

				 }else{
String uriText2= ""+selectedImageUri;



      if(isPhoto1){
 photoBtn1.setImageBitmap(null);
 							
		                     photoBtn1.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));

b_photoBtn1=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
     }else if (isPhoto2){
 							
 photoBtn2.setImageBitmap(null);
 							
		                  photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));

b_photoBtn2=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
     }else if (isPhoto3){
 							
 photoBtn3.setImageBitmap(null);
 							
		                  photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),100,100));

b_photoBtn3=decodeSampledBitmapFromUri(""+selectedImageUri.getPath(),640,640);
     }


				 }
       }

        // The stored link is the path part of the file URI, later written to preferences at
        // submit.
        if(isPhoto1){
         photoBtn1Link=selectedImageUri.getPath();
     }
     if (isPhoto2){
         photoBtn2Link=selectedImageUri.getPath();
     }
     if (isPhoto3){
         photoBtn3Link=selectedImageUri.getPath();
     }


				} else {
			    // For a gallery pick, getPath turns the content URI into a file path for decoding.
			    // The stored link is the URI's own path component, not that resolved path.
			    isMyGallery=true;
				  selectedImageUri = data == null ? null : data.getData();

					if (selectedImageUri != null){
							
 							
   if(isPhoto1){
 photoBtn1.setImageBitmap(null);
 							
		                     photoBtn1.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));

b_photoBtn1=decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);
     }else if (isPhoto2){
 							
 photoBtn2.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));

b_photoBtn2=decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);

     }else if (isPhoto3){
 							
 photoBtn3.setImageBitmap(decodeSampledBitmapFromUri(""+getPath(selectedImageUri),100,100));

b_photoBtn3=decodeSampledBitmapFromUri(""+getPath(selectedImageUri),640,640);

     }

					}

					if(isPhoto1){
					 photoBtn1Link=selectedImageUri.getPath();
					}
					if (isPhoto2){
					 photoBtn2Link=selectedImageUri.getPath();
					}
					if (isPhoto3){
					 photoBtn3Link=selectedImageUri.getPath();
					}
				}

			}
			} else {
				// User cancel
				 sdImageMainDirectory = null;

				// Cancelling slot 1 restores the camera icon and drops its link and bitmap, so the
				// upload then sends no userfile part.
				if(isPhoto1){
				isPhoto1=false;
				isPhoto2=false;
				isPhoto3=false;
				 photoBtn1.setImageBitmap(null);
			photoBtn1.setImageResource(R.drawable.ic_tab_camera_selected);
    
				photoBtn1Link=null;
  b_photoBtn1 = null;
				}
				if (isPhoto2){
				isPhoto2=false;
				isPhoto3=false;
				 photoBtn2.setImageBitmap(null);

				 photoBtn3.setImageBitmap(null);
				 photoBtn3.setVisibility(View.GONE);

				 photoBtn2Link=null;
  b_photoBtn2 = null;
				}
				if (isPhoto3){
				isPhoto3=false;
				 photoBtn3.setImageBitmap(null);
				 photoBtn3Link=null;
  b_photoBtn3 = null;
				}
			}

	
}
    /**
     * maincategories[i] is the label of genre i and ckeys[i] its numeric id. Both arrays are built
     * together in getMyGenres.
     */
    public String[] maincategories;
	public CharSequence[] categories = new CharSequence[] {};
	public ArrayList<CharSequence> selectedCategories = new ArrayList<CharSequence>();
	public Button selectCategoryButton;
	public Integer[] ckeys;

     /**
      * Fetches the genres synchronously through MyUtilities.getJsonHttpDataWithTask. The response
      * carries COLUMNS, a list of column names, and DATA, a list of rows. A name-to-index map
      * locates the NAME column, while the id is always read from column 0.
      */
     private String[] getMyGenres(){
         
      	Globals myGlobals = new Globals();
        String urlstring=myGlobals.webservice_url+"mobile.cfc";
      
    
        String param_method="GetMyGenres";
           String param_UserID=User_ID;
             
    String params="wsdl"
                +("&method="+param_method) 
                +("&UserID="+param_UserID)
            ;
      
            String[] mmaincategories = null;
            try{
      	      JSONObject json = new MyUtilities().getJsonHttpDataWithTask(urlstring, params);
                
              JSONArray json_dataArray = (JSONArray) json.get("DATA");
              JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");
              HashMap<String, String> columns = new HashMap<String, String>();
                for (int cc = 0; cc < json_columnArray.length(); cc++) {
                    final String value = ""+cc;
                    final String name = ""+json_columnArray.getString(cc);
                    columns.put(name,value);
                }
				Log.i("Return Categories", ""+json_dataArray);

                    //------------------- filling arrays -------------------------
                  mmaincategories = new String[json_dataArray.length()+1];
                  ckeys = new Integer[json_dataArray.length()+1];

                for (int i = 0; i < json_dataArray.length(); i++) {
				String CID =   json_dataArray.getJSONArray(i).getString(0);
                // A missing NAME column or a non-numeric id throws NumberFormatException, which
                // the catch below also handles.
                String CName =   json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));

				ckeys[i] = Integer.parseInt(CID);
				mmaincategories[i] = ""+CName;
                }

				mmaincategories[json_dataArray.length()] ="--- Choose a Genre ---";
				ckeys[json_dataArray.length()] = 0;

            }catch (Exception e) {
  		e.printStackTrace();
    		// After any failure only the placeholder remains. The spinner then offers index 0 with
    		// id "0", so submit keeps showing the genre message.
    		mmaincategories = new String[] {"--- Choose a Genre ---"};
    		ckeys = new Integer[] {0};
            }
            
	return mmaincategories;  
    }


    /**
     * Count and items come from the name list. getView reads the link and duration lists of the
     * activity at the same position, relying on onClick and onItemLongClick changing all three
     * lists together.
     */
    private class MySongListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Activity activity;
		private ArrayList<String> datasource_song;

		public MySongListAdapter(Activity activity, ArrayList<String> datasource_song) {
			this.activity = activity;
			this.datasource_song = datasource_song;
		}

		@Override
		public int getCount() {
			return datasource_song.size();
		}

		@Override
		public Object getItem(int position) {
			return datasource_song.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			}
			// A recycled row view is reused as it is. A new one is inflated only when none is
			// passed in, with no parent.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.custom_listview_song, null);
			}

			TextView song_name = (TextView) convertView.findViewById(R.id.song_name);
			TextView song_link = (TextView) convertView.findViewById(R.id.song_link);
			TextView song_duration = (TextView) convertView.findViewById(R.id.song_duration);

			song_name.setText(datasource_song.get(position));
			song_link.setText(datasource_song_link.get(position));
			song_duration.setText(datasource_song_duration.get(position));

			return convertView;
		}
	}

}
