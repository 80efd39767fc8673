/*
 * Shows one chat room: it loads the room's messages from a web service, fetches them again every
 * five seconds, and sends typed messages back. onCreateView reads the logged-in user ID and room
 * ID, wires the send button, sets up ads, then starts one fetch and the polling timer; onPause
 * stops the timer and onResume restarts it. Fetches run in MyAsyncTask, which parses a column/row
 * JSON reply into Message objects and moves the paging cursor lastID; its onPostExecute swaps in a
 * new adapter only when the newest ID grows. Sends run in SendChatDataAsyncTask, whose reply
 * re-enables the button and clears the input.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.MessagesListAdapter;
import com.cysanix.africanamericansocialnetwork.other.Message;
import com.cysanix.africanamericansocialnetwork.other.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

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

public class ChatRoomFragment extends Fragment {
	public static String logindatafile = "mySharedLoginDataFile";
	private static final String AD_UNIT_ID = ""+Globals.AdmobBanner_Code;
    private static final String TAG = MessageFragment.class.getSimpleName();
	
	private Utils utils;
 
    // Chat messages list adapter
    private MessagesListAdapter adapter;
    private List<Message> listMessages;
    private ListView listViewMessages;
    /**
     * Upper-case hex digits, indexed by a 4-bit value in bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    
    // Client name
    private String name = null;
 
    // JSON flags to identify the kind of JSON response
    private static final String TAG_SELF = "self", TAG_NEW = "new",TAG_MESSAGE = "message", TAG_EXIT = "exit";
 
    private EditText inputMsg;
    private  Button btnSend;
    String barTitle;
    String iroomID;
    String iReceiver;
    String ireceiverID;
    String iReceiverPhoto;
    List<Map> data;
    List<Message> jdata;
    String myaccess;
    String inetwork;
    String ios;
    int isenderID;
    String User_ID;
    /**
     * Null whenever polling is stopped; the null checks in onCreateView and onResume rely on that
     * so a second timer is not started.
     */
    Timer chat_timer;
    /**
     * Paging cursor sent as the lastID request parameter; it stays "0" until a reply holds 30 or
     * more rows.
     */
    String lastID;
    /**
     * ID of the last message that triggered a vibration and toast, so the same newest message
     * alerts only once across polls.
     */
    String alertID;
    Context cntx;
    /**
     * Highest message ID shown so far; it is 0 until the first non-empty fetch, which also keeps
     * that first load from alerting. It is written in MyAsyncTask.onPostExecute and read in
     * getChatMessages on the background thread.
     */
    int last_message_ID;
	SwipeRefreshLayout swipeLayout;
    private AdView admobView;
    SharedPreferences preferences;
    MenuItem menu_chat_icon;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	     setHasOptionsMenu(true);
	   
		 final View rootView = inflater.inflate(R.layout.chat_activity_main, container, false);
		 
		 preferences =  this.getActivity().getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
		 User_ID=preferences.getString("User_ID", "");
		 // The fragment must be created with an arguments bundle; without one getArguments()
		 // returns null and this line throws.
		 barTitle = getArguments().getString("ActionBarTitle");
		 iroomID = getArguments().getString("RoomID");
		 Log.i("ROOOOOMMID:", ""+iroomID);
		 last_message_ID=0;
		 lastID="0";
		 alertID="";
		 // User_ID must be a numeric string; the empty default would make parseInt throw here.
		 isenderID=Integer.parseInt(User_ID);
		 new Globals();
		 inetwork = Globals.current_network;
		 new Globals();
		 ios = Globals.current_os;;

		btnSend = (Button) rootView.findViewById(R.id.btnSend);
        inputMsg = (EditText) rootView.findViewById(R.id.inputMsg);
        listViewMessages = (ListView) rootView.findViewById(R.id.list_view_messages);
 
        utils = new Utils(getActivity());
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The reply is handled in SendChatDataAsyncTask.onPostExecute, which hides the
            	// keyboard and clears the input.
            	btnSend.setEnabled(false);
            	// The button stays disabled until the send task's onPostExecute runs, so a second
            	// tap cannot start another send of the same text.
            	sendChatData(isenderID,ireceiverID,iroomID,inputMsg.getText().toString().trim(),inetwork,ios);
            }
        });
        
        inputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
           	 // Losing focus to another view hides the soft keyboard.
           	 if(hasFocus == false){
           		 hideKeyboard(v);
           		 }
            }
       });
        
        listMessages = new ArrayList<Message>();
        // Banner ads are added only on phone-sized screens; isTablet counts large and extra-large
        // layouts as tablets.
        if(!isTablet(this.getActivity())){
        admobView = new AdView(getActivity());
			admobView.setAdSize(AdSize.BANNER);
			admobView.setAdUnitId(AD_UNIT_ID);
			LinearLayout R_layout = (LinearLayout)rootView.findViewById(R.id.bannerAdmob);
			R_layout.addView(admobView);
			
			AdRequest adRequest;
			if(Globals.AdmobBannerTestMode){
			 adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("E309C7AEA752DED1717242FD03544F58")
				.build();	
			}else{
		    adRequest = new AdRequest.Builder().build();	
			}
			
			 // Start loading the ad in the background.
		    String removetheads =preferences.getString("RemoveAds", "");
			// Only a stored RemoveAds value of exactly "true", ignoring surrounding spaces, skips
			// loading; any other value, including the empty default, loads the banner.
			if(!removetheads.trim().equals("true")){
			    admobView.loadAd(adRequest);
			}
        }
		
		// Without a connection the no-internet screen is opened and the first fetch is skipped,
		// but the polling timer below still starts.
		if(!new MyUtilities().isNetworkAvailable(this.getActivity())){
		     Intent no_internet=new Intent(getActivity(),Nointernet.class);
		     this.startActivity(no_internet);
		}else{
				
			  runQuery(isenderID,ireceiverID,iroomID,inetwork,ios);
			    
		    }
		 // The timer's first tick fires at once, so on a connected start the room is fetched twice
		 // in quick succession.
		 if(chat_timer == null){runQueryTimer();}
		 
		 String removetheads =preferences.getString("RemoveAds", "");
			if(!removetheads.trim().equals("true")){
				 // The same RemoveAds check gates the interstitial, which is shown from
				 // requestCompleted as soon as its fetch finishes.
				 final MMInterstitial interstitial = new MMInterstitial(getActivity());
				 MMRequest request = new MMRequest();
			 
			      request.setEthnicity("BLACK");
				  request.setPolitics("REPUBLICAN");
				  request.setPolitics("DEMOCRATIC");
				  
				  
				 interstitial.setMMRequest(request);
				 new Globals();
			     interstitial.setApid(""+Globals.MMBannerInterstitial_Code);
			     interstitial.setListener(new RequestListener.RequestListenerImpl() {
			     @Override
			      public void requestCompleted(MMAd MMAdApple) {
			          interstitial.display();
			     }
			});
			interstitial.fetch();	
			}
		 return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  super.onCreateOptionsMenu(menu, inflater);
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()){
	    // Search shows a toast and then falls into the action_add case, so both return true as
	    // handled.
	    case R.id.search:
	    	  Toast.makeText(getActivity(), "SearcAdd",Toast.LENGTH_SHORT).show();
	      case R.id.action_add:
				return true;
			// The cast requires the host activity to be MainActivity; any other host throws
			// ClassCastException.
			case R.id.action_chat_room:
				((MainActivity)getActivity()).callChatRoomSelection();
				return true;
			case android.R.id.home:
			  
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	} 
	@Override
	  public void onPause()
	  {
	      super.onPause();
	      // Cancelling and nulling the timer stops polling while the fragment is paused and lets
	      // onResume see that it must start a new one.
	      chat_timer.cancel();
	      chat_timer = null;
	  }
    @Override
	public void onResume()
	{
	      super.onResume();
		{
			// Reapplies the room title from the arguments each time the fragment resumes.
			getActivity().getActionBar().setTitle(barTitle);
	      }
	      if(chat_timer == null){runQueryTimer();}
	}
    
    /**
     * Starts the send in the background and returns at once with an empty string; the server reply
     * only reaches SendChatDataAsyncTask.onPostExecute.
     */
    public String sendChatData(int _isenderID,String _ireceiverID ,String _iroomID,String _itext,String _inetwork,String _ios){
	 	String j="";
 	  try {
               new SendChatDataAsyncTask().execute(""+_isenderID,""+_ireceiverID,""+_iroomID,""+_itext.trim(),""+_inetwork,""+_ios);

		} catch (Exception e) {
			e.getStackTrace();
			e.getMessage();
	
		}
		return j;
	  } 
    /**
     * Starts one MyAsyncTask fetch; called once from onCreateView and on every timer tick, each
     * call running a separate task.
     */
    public void runQuery(int _isenderID,String _ireceiverID ,String _iroomID,String _inetwork,String _ios){
	 	  
	 	  try {
	            new MyAsyncTask().execute(""+_isenderID,""+_ireceiverID,""+_iroomID,""+_inetwork,""+_ios);

			} catch (Exception e) {
				e.getStackTrace();
				e.getMessage();
		
			}
		} 

    // Polls the chat messages every 5 seconds on the UI thread
    public void runQueryTimer(){
        
	        // With delay 0 and period 5000 ms the first tick runs immediately; the TimerTask runs
	        // on the timer's own thread, which is why the query is posted to the UI thread, where
	        // AsyncTask.execute must be called.
	        chat_timer = new Timer();
	        chat_timer.scheduleAtFixedRate(new TimerTask() {
	          public void run() {
	                 
	              getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	 Log.i("GetChatMessages","RUN");
	                	 runQuery(isenderID,ireceiverID,iroomID,inetwork,ios);
	                	 
	                }
	              });
	          }
	        }, 0, 5000);
    
	}
    /**
     * Plays the device's default notification sound; any failure to look it up or play it is only
     * printed.
     */
    public void playReceivedBeep(){
    	try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
            r.play();
         } catch (Exception e) {
            e.printStackTrace();
         }
    }
    /**
     * Same sound as playReceivedBeep, with a log line first.
     */
    public void playSendBeep(){
    	Log.i("PLAY","SEND PLAYED");
    	try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
            r.play();
         } catch (Exception e) {
            e.printStackTrace();
         }
    }
    /**
     * Posts one message to the addChatMessageGeneral method; params are sender, receiver, room,
     * text, network and OS, in that order.
     */
    public  class SendChatDataAsyncTask extends AsyncTask<String, Integer, String> {
    	  private ProgressDialog dialog;

    	  @Override
    	  protected String doInBackground(String... params) {
    	       	String j = "";

    	    		 new Globals();
    	             String urlstring = Globals.webservice_url + "mobile.cfc";
    	    			
    	    			// Only the text is URI-encoded because it is free user input; the IDs,
    	    			// network and OS are inserted as they are. Example: text "hi there" is
    	    			// sent as Text=hi%20there.
    	    			String iparams = "wsdl&method=addChatMessageGeneral&SenderID=" + params[0]  + "&ReceiverID=" + params[1]  + "&RoomID=" + params[2]  + "&Text=" + Uri.encode(params[3].trim())  + "&Network=" + params[4]  + "&OS=" + params[5];
    	    			
    	    			// On a protocol or I/O failure j stays empty, which onPostExecute reports
    	    			// as "Message could not be sent".
    	    			try {
								j = new MyUtilities().getUrlHttpData(urlstring,iparams);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
    	    			
    	    				Log.i("MMMMMMMMMM:"," JJJJJ"+ j     );
    	    			
    	    			return j.toString();
    	    			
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
    		  
    		  // The fragment may be detached by the time the reply arrives; without an activity
    		  // the views and Toast cannot be used.
    		  if (getActivity() == null) {
    			  return;
    		  }
    		  // Re-enabled before the result check so the user can retry after a failure.
    		  btnSend.setEnabled(true);
    		  if(r_result.length() == 0){
    			  Toast.makeText(getActivity(), "Message could not be sent", Toast.LENGTH_SHORT).show();
    			  return;
    		  }
    		  // Only a reply that parses to a positive number hides the keyboard. A non-numeric
    		  // reply is swallowed, and the input is cleared.
    		  try{
    			  // Example: "57" hides the keyboard, while "0" or "-1" leaves it shown.
    			  if(Integer.parseInt(r_result)>0){
    				  hideKeyboard(inputMsg);
    			  }
    		  }catch(NumberFormatException nfe){
    			  String e = nfe.getMessage();
    			  StackTraceElement[] se = nfe.getStackTrace();
    		  }
    		  inputMsg.setText("");
    		  
    	  }
    	 
    	}
    /**
     * Shows msg as a long toast; posted to the UI thread because getChatMessages calls it from the
     * background fetch thread.
     */
    public void DisplayMessage(String msg)
    {	
    	final String f_msg = msg;
    
    	getActivity().runOnUiThread(new Runnable() {

    		public void run() {

    		 Toast toast = Toast.makeText(getActivity(), ""+f_msg, Toast.LENGTH_LONG);
    		 
             toast.show(); 
    		}

    		});
    
    }
    public void refreshfrag(){
    }
    /**
     * Turns each byte into two upper-case hex digits, high nibble first; masking with 0xFF keeps
     * negative bytes in 0..255. Example: {0x0A, (byte)0xFF} gives "0AFF"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Fetches the room's messages off the UI thread and applies them to the list on completion;
     * params are sender, receiver, room, network and OS.
     */
    public class MyAsyncTask extends AsyncTask<String,Integer,List<Message>> {
        private ProgressDialog dialog;

	    
     /**
      * Returns null when the request fails or the reply cannot be parsed, an empty list when DATA
      * has no rows, and otherwise one Message per row in reply order. As side effects it moves
      * lastID and may alert for a new incoming message.
      */
     public List<Message> getChatMessages(String iisenderID,String iireceiverID,String iiroomID,String iinetwork,String iios) {
  	   
  	   JSONObject j = null;

  	    // lastID is read at call time, so it holds the cursor left by the previous fetch.
  	    String params = "wsdl&method=getChatMessagesGeneral&SenderID=" + iisenderID  +"&RoomID=" + iiroomID + "&ReceiverID=" + iireceiverID + "&Network=" + iinetwork + "&OS=" + iios+  "&lastID=" + lastID;
  	    
  	    new Globals();
 	   String urlstring = Globals.webservice_url + "mobile.cfc";
 	   	try{
 	   	
			j = new MyUtilities().getJsonHttpData(urlstring,params);
	

 	   	} catch (ClientProtocolException e1) {
			e1.printStackTrace();
 	   	} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception ea) {
		
		   ea.printStackTrace();
        	
        } 
    
 	   try {
  		   if (j == null) {
  		      return null;
  		   } else {
  		   
  			   // The reply must hold parallel COLUMNS (names) and DATA (rows of values) arrays; a
  			   // missing key throws JSONException and the method returns null.
  			   JSONArray json_dataArray = (JSONArray) j.get("DATA");
  		  	   JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
  			     
  			   String value;
  			   String name;
  			   // Maps each column name to its index in the data rows
  			   HashMap<String, String> columns = new HashMap<String, String>();
  			   // Example: COLUMNS ["ID","SENDER_ID","TEXT"] gives SENDER_ID→"1" and TEXT→"2", so a
  			   // row's text is row.getString(2). A column absent from the reply maps to null, and
  			   // parseInt(null) throws NumberFormatException, dropping the whole batch.
  			   for (int i = 0; i < json_columnArray.length(); i++) {
  	               value   = ""+i;
  	               name = ""+json_columnArray.getString(i);
  	               columns.put(name,value); 
  			   }
  			   
  			   List<Message> result = new ArrayList<Message>();
  			   
  			   boolean _isSelf;
  			if(json_dataArray.length()<=0){
				Log.i("Return CCCOUUUNT"," "+json_dataArray.length());
		   }else{
			   Log.i("Return PackCount:",""+" "+json_dataArray.length());
			   
		   }
  			   for (int i = 0; i < json_dataArray.length(); i++) {
  			
  				 _isSelf = false;
               	 // A row counts as self when its sender ID equals the stored User_ID, compared as
               	 // text.
               	 String iSenderID = ""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDER_ID")));
               	 Bitmap bitmap = null;
               	if(iSenderID.equals(""+User_ID)){
               	 _isSelf = true;}
  				   // Column 0 serves as the message ID here and again for nowID and lastID.
  				   Message m = new Message (""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TEXT"))),
  		        	_isSelf,
  		        	""+json_dataArray.getJSONArray(i).getString(0),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDER_ID"))),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVER_ID"))),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISNEWMESSAGE"))),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVERNAME"))),
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))),
  		        	bitmap,
  		        	""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));  
  				   result.add(m);
  				   
  				   // Alerting and the cursor update happen once per batch, on the last row only.
  				   if (i == (json_dataArray.length()-1)) {
  					   
  					String nowID = ""+json_dataArray.getJSONArray(i).getString(0);
  					// Alert once for the newest message addressed to this user
	  				if(last_message_ID > 0 && Integer.parseInt(nowID) > last_message_ID && json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVER_ID"))).equals(""+User_ID) && !(alertID.equals(""+nowID))  ){
	  					
				   		 Vibrator vibrator =(Vibrator) getActivity().getSystemService(MainActivity.VIBRATOR_SERVICE );
				   		 vibrator.vibrate( 100 );
				   	  	 DisplayMessage(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME")))+": "+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TEXT")))); 
				   	  alertID = ""+json_dataArray.getJSONArray(i).getString(0);
	  					}
				
  				   // Next request starts from the ID 30 rows before the end
  				   if((json_dataArray.length())<30){
  					 lastID="0";
  					   
  				   }else{
  					   lastID = ""+json_dataArray.getJSONArray((json_dataArray.length()-30)).getString(0);
  					   
  				   }
    				}   

  			  }
  			   
  			     return result;
                 
  		   }	
  		   } catch (JSONException | NumberFormatException e) {
             e.printStackTrace();
             return null;
          } 
 	
 	
     }
		  
        @Override
        protected void onPreExecute() {
            super.onPreExecute();;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
		@Override
		protected List<Message> doInBackground(String... params) {
       
	        List<Message> result = null;
            
            // jdata, whenever it holds messages, is returned in place of a network fetch.
            if(jdata != null && jdata.size() > 0){
            	result = jdata;
	    		
	    	}else {

			result = getChatMessages(params[0],params[1],params[2],params[3],params[4]);
			}
 	     
			return result;
		}
		
		 @Override
        protected void onPostExecute(List<Message> result) {
		    	   Log.i("last_message_ID",""+last_message_ID);
		    // A null or empty result leaves the current list untouched.
		    if(result!=null && !result.isEmpty()){
			   
		    try{
			    // A non-numeric ID ends the update for this poll without changing the list.
			    int newMessageID =Integer.parseInt(result.get(result.size()-1).getId());
			   
				// Example: last_message_ID 120 and newest fetched ID 125 → the list is rebuilt
				// from this batch and last_message_ID becomes 125; a poll whose newest ID is still
				// 125 changes nothing.
				if(newMessageID > last_message_ID ){
						
						 // The adapter is replaced, not appended to, so the list shows exactly
						 // this batch.
						 adapter = new MessagesListAdapter(getActivity(), result,"1");
						listViewMessages.setAdapter(adapter);
						
						 last_message_ID = Integer.parseInt(result.get(result.size()-1).getId());

				   }
		   	   	    }	
		    catch(Exception e){
		    		String message = e.getMessage();
		    		StackTraceElement[] se = e.getStackTrace();
		    		
		    }
		    		
			}
			}
	}	
    /**
     * Uses the given view's window token, so any view in the fragment's window can be passed.
     */
    public void hideKeyboard(View view) {
    	
    	InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    public boolean isValidEmail(String email) {

    	Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

            Matcher matcher = pattern.matcher(email);
            return matcher.matches();

    }
    /**
     * Counts large and extra-large screens as tablets, 4 being the extra-large size value; normal
     * and small screens are not.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
	
}
