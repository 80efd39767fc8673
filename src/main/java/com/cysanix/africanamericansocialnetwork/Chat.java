/*
 * Shows a two-person chat screen that polls a web service for the conversation and posts new
 * messages to it. onCreate reads the logged-in user from shared preferences and the partner from
 * intent extras, then starts a Timer whose task runs every 5 seconds and starts a MyAsyncTask on
 * the UI thread. That task fetches rows, turns them into Message objects in getChatMessages, and
 * swaps in a new list adapter only when the newest ID beats last_message_ID. Sending goes through
 * SendChatDataAsyncTask, which disables the send button until the server replies. onPause cancels
 * the timer and nulls it so that onResume can start a fresh one.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.MessagesListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.helper.ImageCircular;
import com.cysanix.africanamericansocialnetwork.other.Message;
import com.cysanix.africanamericansocialnetwork.other.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends Activity {
	
    private MessagesListAdapter adapter;
    private List<Message> listMessages;
    private ListView listViewMessages;
    
    private  EditText inputMsg;
    
    private Button btnSend;
 
    int User_ID;
    
    /**
     * Conversation partner's numeric ID, name and photo URL, taken from the launching intent;
     * isenderID is set to the logged-in user's ID.
     */
    int ireceiverID;
	String iReceiver;
	String iReceiverPhoto;
    String inetwork;
    String ios;
    int isenderID;
	
	/**
	 * When this list holds at least one message, MyAsyncTask returns it as is instead of calling
	 * the web service.
	 */
	List<Message> jdata;
	
	List<Map> data;
    
    private static final String TAG_SELF = "self", TAG_NEW = "new";
    
    private static final String TAG = MessageFragment.class.getSimpleName();
 
    // Client name
    private String name = null;
 
    // JSON Node names
    private static final String TAG_EXIT = "exit";
    private static final String TAG_MESSAGE = "message";
    
    private Utils utils;
    
    Context cntx;
    
    //////Tracking
    private static final String AD_UNIT_ID = ""+Globals.AdmobBanner_Code;
    
  	// Google Analytics Track
 	private Tracker mTracker;
 	private AdView admobView;
  	//////END TRACKING
  	
	SharedPreferences preferences;
	/**
	 * Name of the shared preferences file that holds the login data (User_ID) and the RemoveAds
	 * flag read by this screen.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	
	//onCreateOptionsMenu
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		
		if (new MainActivity().isTablet(this)){
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	//onOptionsItemSelected
	
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning true marks the item as handled; unknown items fall through to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		    break;
	    case R.id.action_chat_view_profile:
			  // Each extra is built with string concatenation, so a null name or photo is passed
			  // as the text "null" rather than as null.
			  startActivity(new Intent(this, Profile.class).putExtra("ReceiverID", ""+ireceiverID).putExtra("Receiver", ""+iReceiver).putExtra("ReceiverPhoto",""+iReceiverPhoto));
	    	  break;
            	                
	    default:
	      return super.onOptionsItemSelected(item);
	    }
	
		return true;
	}	
	
	/**
	 * ID of the newest message currently shown, 0 until the first non-empty poll; it gates both
	 * redrawing the list and new-message alerts.
	 */
	int last_message_ID;
	/**
	 * Sent as the lastID parameter on every poll; getChatMessages resets it after each parsed
	 * response.
	 */
	String lastID;
	
	/**
	 * ID of the last message that raised a vibration and toast, so the same newest row does not
	 * alert again on later polls.
	 */
	String alertID;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_main);

    	// Obtain the shared Tracker instance.
    	AppController application = (AppController) getApplication();
    	mTracker = application.getDefaultTracker();
    	
    	cntx = this;
    	
    	getActionBar().setHomeButtonEnabled(true);		
   	    getActionBar().setDisplayHomeAsUpEnabled(true);    	    
		getActionBar().setIcon(R.drawable.icon_72);
			
    	getActionBar().setTitle("Chat Messages");
    	getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
		
		// Mode 0 opens the file as private to the app; User_ID is stored as a string and defaults
		// to "0" when no one is logged in.
		preferences = getSharedPreferences(logindatafile, 0);
		//If Logged in	        
    	User_ID = Integer.parseInt(preferences.getString("User_ID", "0"));  
    	
    	 
        Intent getvars = getIntent();
          
        // ReceiverID must be a numeric string; a missing or non-numeric extra makes parseInt throw
        // and onCreate fails.
        ireceiverID= Integer.parseInt(getvars.getStringExtra("ReceiverID")); 
        iReceiver= getvars.getStringExtra("Receiver");
        iReceiverPhoto= getvars.getStringExtra("ReceiverPhoto");
        
        getActionBar().setTitle(""+iReceiver);
        
        // Kept so that onResume can restore the partner's name as the action bar title.
        barTitle = ""+iReceiver;
    	
    	last_message_ID = 0;
        lastID = "0";
        alertID = "";
        
        isenderID = User_ID;
        
        new Globals();
        inetwork = Globals.current_network;
        new Globals();
        ios = Globals.current_os;
 

        btnSend = (Button) findViewById(R.id.btnSend);
        inputMsg = (EditText) findViewById(R.id.inputMsg);
        listViewMessages = (ListView) findViewById(R.id.list_view_messages);
 
        utils = new Utils(getApplicationContext());
 
        // Getting the person name from previous screen
        name = getIntent().getStringExtra("name");
 
        btnSend.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
            	               
		        //Add Chat MESSAGE
		    	// The reply is handled in SendChatDataAsyncTask.onPostExecute, which hides the
		    	// keyboard and clears the input.
		    	btnSend.setEnabled(false);
		    	// The text is trimmed before sending; the button stays disabled until
		    	// SendChatDataAsyncTask.onPostExecute runs.
		    	sendChatData(isenderID, ireceiverID, inputMsg.getText().toString().trim(), inetwork, ios);
            }
        });
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.rootlayout); // root layout of the xml

        // hide the keyboard once moved to another field
        inputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                	hideKeyboard(v);
                }
            }
        });
 
        // A banner ad is added only on screens that are neither large nor extra-large.
        listMessages = new ArrayList<Message>();
        
    	//AdMob Banner Advert
  		if (!isTablet(this)){  		
	  		//Admob
	  		admobView = new AdView(this);
	  		admobView.setAdSize(AdSize.BANNER);
	  		admobView.setAdUnitId(AD_UNIT_ID);
	  		
	  		LinearLayout R_layout = (LinearLayout) findViewById(R.id.bannerAdmob);
	  			  
	  		R_layout.addView(admobView);
	  	    
	  		AdRequest adRequest;
	  		
	  		// In test mode the request is limited to the emulator and one registered test device.
	  		if (Globals.AdmobBannerTestMode){
	  			adRequest = new AdRequest.Builder()	  			     
	  			    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)		
	  			    .addTestDevice("E309C7AEA752DED1717242FD03544F58")
	  			    .build();
	  		}else{
	  			adRequest = new AdRequest.Builder()
	  			    .build();
	  		}	  
	  		
	  		String RemoveAds = preferences.getString("RemoveAds", "");
	  		
	  		// The ad is loaded unless the stored RemoveAds value, trimmed, is exactly "true"; the
	  		// view is still added either way.
	  		if (!RemoveAds.trim().equals("true")){	    	
	  			admobView.loadAd(adRequest);
	  		}	  		
	  	
	  	}
  		
    	//CHECK NETWORK
    	//Call GetMessages from service
    	if (!new MyUtilities().isNetworkAvailable(this)){
    		// With no network only the no-internet screen is opened; the first query and the photo
    		// download are skipped, but the polling timer below still starts.
    		startActivity(new Intent(this, Nointernet.class));			
    	}else{	 
    		    		
    		runQuery(isenderID, ireceiverID, inetwork, ios);
    	
            
            //Thumbnail stuff
            //if user has a ProfilePhoto set it as the action bar icon
    		if (!iReceiverPhoto.trim().equals("")){
        		// The photo is fetched on a background thread and set as the icon on the UI thread.
        		new Thread(new Runnable() {
        			public void run() {
        				// Network access cannot run on the UI thread, so the 120x120 bitmap is
        				// fetched here and only the icon change is posted back.
        				final Bitmap myIcon = new MyUtilities().getBitmapFromUrl(iReceiverPhoto.trim(),"120","120");
        				runOnUiThread(new Runnable() {
        					public void run() {
        						ImageCircular drawImg = new ImageCircular(myIcon);
        						getActionBar().setIcon(drawImg);
        					}
        				});
        			}
        		}).start();
            }
            	           
        }
    	
    	//Call GetMessages every x seconds
    	
    	if (chat_timer == null){
    		runQueryTimer();
    	}
		
 
    }   
                    
         
    String barTitle;
    
    Timer chat_timer;
    
    public void onPause() {
    	super.onPause();    	
    	
    	
        // Cancelling stops further polls while the screen is hidden; setting it to null lets
        // onResume start a new Timer, since a cancelled Timer cannot be reused.
        chat_timer.cancel();
        
        chat_timer = null;
        
    }
        
    public void onResume() {
		super.onResume();
		
	   	getActionBar().setTitle(barTitle);
		
    	//First Time
    	if (chat_timer == null){
    		runQueryTimer();
    	}    	
		
		Log.i("TAG", "Track screen NoInternet: ");

		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.
		mTracker.setScreenName("Chat");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());		
    }
    
    
    /**
     * The parameter order here (sender, receiver, text, network, OS) is the order in which
     * SendChatDataAsyncTask.doInBackground reads params[0] to params[4].
     */
    public String sendChatData(int _isenderID, int _ireceiverID, String _itext, String _inetwork, String _ios) {
        String result =""; 
        
        try {
        	// The send runs in the background and its reply is handled in onPostExecute, so this
        	// returns "".
        	new SendChatDataAsyncTask().execute(""+_isenderID, ""+_ireceiverID, ""+_itext.trim(), ""+_inetwork, ""+_ios);
		} catch (Exception e) {
			e.getStackTrace();
			e.getMessage();
		}
        
        return result;
    }
    
    public class SendChatDataAsyncTask extends AsyncTask<String, Integer, String> {
    	
        private ProgressDialog dialog;    		
                
        @Override
        protected String doInBackground(String... params) {
        	
    		String result ="";
    		
            //send the message
            try {
            	new Globals();
				// Only the message text is URI-encoded; the IDs, network and OS values are
				// appended to the query as they are.
				String urlstring = Globals.webservice_url
						+ "mobile.cfc";
						
				String iparams = "wsdl&method=addChatMessage&SenderID=" + params[0] + "&ReceiverID="+params[1] + "&Text="
						+ Uri.encode(params[2].trim()) + "&Network="+params[3] + "&OS="+params[4];	
								
			  	// On a protocol or I/O failure the result stays empty, which onPostExecute treats
			  	// as a failed send.
			  	result = new MyUtilities().getUrlHttpData(urlstring, iparams);	  			  	
  			  			  	
			} catch (ClientProtocolException e) {	
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            
                        
        	Log.i("MMMMMMMMMM:", " JJJJJ" +result );          
   
            return result.toString(); 
        
        }
 

        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
        }
 
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
 
        }
 
        @Override
        protected void onPostExecute(String r_result) {
            
        	// Re-enabled before the reply is checked, so the user can retry whatever the outcome.
        	btnSend.setEnabled(true);
        	// The keyboard is hidden only when the server returns a positive ID. Any non-empty
        	// reply clears the input; an empty one (a failed send) keeps the text.
        	if (r_result.length() > 0) {
        		try {
        			if (Integer.parseInt(r_result) > 0){
        				hideKeyboard(inputMsg);
        			}
        		} catch (NumberFormatException nfe) {
        			// A non-numeric reply is ignored here, but because it is non-empty the input
        			// is still cleared below.
        			nfe.getMessage();
        			nfe.getStackTrace();
        		}
        		inputMsg.setText("");
            }
 
        }
 
    }
    
    
    /**
     * AsyncTask.execute must be called from the UI thread, which is why the timer posts this call
     * through runOnUiThread.
     */
    public void runQuery(int isenderID, int ireceiverID, String inetwork, String ios) {
    	try {
    		new MyAsyncTask().execute("" + isenderID, "" + ireceiverID, "" + inetwork, "" + ios);	
    	} catch (Exception e) {    		
    		e.getStackTrace();
			e.getMessage();
    	}    	
    }
    
    public void runQueryTimer() {
    	chat_timer = new Timer();
    	
        // Delay 0 means the first poll runs at once, then every 5000 ms at a fixed rate, on the
        // timer's own thread.
        chat_timer.scheduleAtFixedRate(new TimerTask() {          
            @Override
            public void run() {
            runOnUiThread(new Runnable() {
                @Override 
                public void run() {
                	Log.i("GetChatMessages", "RUN");
                	runQuery(isenderID, ireceiverID, inetwork, ios);
                }
	            });
            }
        }, 0, 5000);
    }        
    
    
    
    public void playReceivedBeep() {
		try {			    	
			
			// Plays the device's default notification sound; any failure, such as no ringtone
			// being available, is only printed.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
					
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void playSendBeep() {
    	Log.i("PLAY", "SEND PLAYED");
		try {			    	
			
			// Uses the same default notification sound as playReceivedBeep, so sent and received
			// cues sound alike.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
					
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    
    /**
     * Each byte becomes two uppercase hex digits, high nibble first; for example, byte -1 masks to
     * 255 and gives "FF", and 0x0A gives "0A".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so the shift below yields a
            // valid index from 0 to 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
        
	public class MyAsyncTask extends AsyncTask<String, Integer, List<Message>> {

		private ProgressDialog dialog;

		protected List<Message> doInBackground(String... params) {
			// Get JSON
			List<Message> r_data;

			// The fetch runs off the UI thread; a null return from getChatMessages means an error
			// and leaves the list as it is.
			if (jdata == null || jdata.size() <= 0) {
				r_data = getChatMessages(params[0], params[1], params[2], params[3]);
			} else {
				r_data = jdata;
			}

			return r_data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<Message> result) {

			Log.i("last_message_ID", "" + last_message_ID);

			if (result == null || result.isEmpty()) {
				// Error
			} else {
				try {			
					
					// The list is rebuilt only when the last row's ID is higher than the one
					// shown; for example, with last_message_ID at 120, a poll ending at 125 sets a
					// new adapter and stores 125, while a poll ending at 120 changes nothing.
					if (Integer.parseInt(result.get(result.size() - 1).getId()) > last_message_ID) { //New message
						adapter = new MessagesListAdapter(cntx, result);
						listViewMessages.setAdapter(adapter);					
				
						last_message_ID = Integer.parseInt(result.get(result.size() - 1).getId());
					}
									
				} catch (Exception e) {
					e.getMessage();
					e.getStackTrace();
				}
			}
		}

		public List<Message> getChatMessages(String iisenderID, String iireceiverID, String iinetwork, String iios) { 

			JSONObject j = null;

			// Build the request parameters
			String params = "wsdl&method=getChatMessages&SenderID="+iisenderID+"&ReceiverID="+iireceiverID+"&Network="+iinetwork+"&OS="+iios+"&lastID="+lastID;

			new Globals();
			String urlstring = Globals.webservice_url + "mobile.cfc";

			try {
				try {
					// Any failure while fetching leaves j null, which makes this method return
					// null.
					j = new MyUtilities().getJsonHttpData(urlstring, params);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Parse JSON Data
				if (j == null) {
					return null;
				} else {
					List<Message> list = null;

					// Get Data Section
					JSONArray json_dataArray = (JSONArray) j.get("DATA");

					// Get Colunm Names and positions
					JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
					// Maps each column name to its position as a string; for example, COLUMNS
					// ["ID","SENDER_ID"] gives SENDER_ID to "1", which the row lookups below parse
					// back into an index.
					HashMap<String, String> columns = new HashMap<String, String>();

					for (int i = 0; i < json_columnArray.length(); i++) {
						String value = "" + i;
						String name = "" + json_columnArray.getString(i);

						columns.put(name, value);
					}

					// Get Data
					list = new ArrayList<Message>();

					if (json_dataArray.length() <= 0) {
						Log.i("Return CCCOUUUNT", " " + json_dataArray.length());
					} else {
						Log.i("Return PackCount:", " " + json_dataArray.length());
					}

					Message m;

					for (int i = 0; i < json_dataArray.length(); i++) {
						
						boolean _isSelf;
						
						// A message counts as the user's own when its SENDER_ID matches the
						// logged-in User_ID compared as text.
						if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDER_ID"))).equals("" + User_ID)){
							_isSelf = true;
						}else{
							_isSelf = false;
						}

						Bitmap bitmap = null;

						// The message ID is always read from position 0 of the row, not through
						// the column map. A column name missing from COLUMNS makes columns.get
						// return null, so parseInt throws a NumberFormatException and the whole
						// poll returns null.
						m = new Message(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))), json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TEXT"))),
								_isSelf, json_dataArray.getJSONArray(i).getString(0), json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDER_ID"))), json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVER_ID"))),
								json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISNEWMESSAGE"))), json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))), json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVERNAME"))),
								json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))), bitmap, json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));

						list.add(m);

						String nowID;

						// Alerts and the lastID update look only at the last row, which the code
						// treats as the newest.
						if (i == json_dataArray.length() - 1) {
							nowID = "" + json_dataArray.getJSONArray(i).getString(0);

							// Alerts only after the first poll has shown messages, when the newest
							// row is newer than those shown, was received by this user, and has not
							// already been alerted.
							if (last_message_ID > 0 && Integer.parseInt(nowID) > last_message_ID && json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVER_ID"))).equals("" + User_ID) && !alertID.equals("" + nowID)) {

								//Alert Vibrate
								Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								// Vibrates for 100 ms. DisplayMessage is used because this code
								// runs on the background thread and a toast must be shown on the
								// UI thread.
								vibrator.vibrate(100);
								DisplayMessage(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))) + ": " + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TEXT"))));

								alertID = ""+json_dataArray.getJSONArray(i).getString(0);
							}
							
							// With fewer than 30 rows lastID goes back to "0"; otherwise it
							// becomes the ID of the row 30 from the end, for example the row at
							// index 15 of 45, and is sent with the next poll.
							if (json_dataArray.length() < 30){
								lastID = "0";
							}
							else{
								lastID = "" + json_dataArray.getJSONArray(json_dataArray.length() - 30).getString(0);
							}
						}

					}

					return list;
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}

			return null;

		}

	}
	
	public void DisplayMessage(final String msg){
		// Safe to call from any thread, because the toast is created on the UI thread.
		runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Chat.this, ""+msg, Toast.LENGTH_LONG).show();
            }
        });
	}
	
	public void hideKeyboard(View view){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token of the given view decides which window's soft keyboard is hidden; the
        // flag 0 passes no extra options.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	//EMAIL VALIDATOR
	public boolean isValidEmail(String email) { //CHECK EMAIL FORMAT
	       Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	       Matcher matcher = pattern.matcher(email);
	       return matcher.matches();
	}
	
	public boolean isTablet(Context context) { //CHECK LARGE OR XLARGE SCREEN
	    // The size bits of screenLayout are masked out and compared with 4 and with
	    // SCREENLAYOUT_SIZE_LARGE; either match counts as a tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
}
