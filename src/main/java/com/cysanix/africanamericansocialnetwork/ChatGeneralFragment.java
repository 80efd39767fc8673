/*
 * Runs a general chat room as a polling screen. On creation it reads the logged-in user ID from
 * shared preferences, wires the send button, may load banner and interstitial ads, and starts a
 * timer that launches MyAsyncTask on the UI thread every five seconds. MyAsyncTask fetches rows
 * from the web service and turns the COLUMNS/DATA JSON into Message objects. It toasts and
 * vibrates for a new incoming message, and swaps the list adapter only when the newest ID passes
 * last_message_ID. Sending goes through SendChatDataAsyncTask, which re-enables the button and
 * clears the input on return. The timer is cancelled in onPause and recreated in onResume, while
 * last_message_ID, lastID and alertID carry state from one poll to the next.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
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

public class ChatGeneralFragment extends Fragment {
    String User_ID;
    /**
     * Name of the preferences file that holds User_ID and the RemoveAds flag read in onCreateView.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    SharedPreferences preferences;




    String inetwork;
    String ios;
    String barTitle;

    SwipeRefreshLayout swipeLayout;

    /**
     * Null means no polling is running; onPause resets it to null so the null checks in
     * onCreateView and onResume start exactly one new timer.
     */
    Timer chat_timer;
    private List<Message> listMessages;
    private Utils utils;

    private String name = null;

    private ListView listViewMessages;
    private Button btnSend;
    private EditText inputMsg;

    private MessagesListAdapter adapter;
    /**
     * ID of the newest row currently shown; it stays 0 until the first batch is displayed, which
     * also keeps the alert in getChatMessages from firing on that first load.
     */
    int last_message_ID;
    /**
     * Sent to the server as the lastID parameter of each poll; getChatMessages recomputes it after
     * every non-empty batch.
     */
    String lastID;
    /**
     * ID of the last row that produced a toast and vibration, so the same row seen again on a
     * later poll does not alert twice.
     */
    String alertID;
    Context cntx;

    String iReceiver, iReceiverPhoto;
    int isenderID;
    String ireceiverID;
    String iroomID;

    private AdView admobView;
    private static final String AD_UNIT_ID = "" + new Globals().AdmobBanner_Code;
    private static final String TAG = MessageFragment.class.getSimpleName();


    List<Map> data;
    List<Message> jdata;

    private static final String TAG_NEW="new";
    private static final String TAG_SELF="self";
    private static final String TAG_MESSAGE="message";
    private static final String TAG_EXIT="exit";


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        setHasOptionsMenu(true);


        View rootView = inflater.inflate(R.layout.chat_activity_main, container, false);
        preferences = getActivity().getSharedPreferences(logindatafile, 0);
        User_ID = preferences.getString("User_ID", "");

        barTitle = getArguments().getString("ActionBarTitle");

        last_message_ID = 0;
        lastID = "0";
        alertID = "";


        // Throws NumberFormatException when no numeric User_ID is stored (the default is ""), so
        // login must have saved one before this fragment is created.
        isenderID = Integer.parseInt(User_ID);
        inetwork = new Globals().current_network;
        ios = new Globals().current_os;


        btnSend =(Button) rootView.findViewById(R.id.btnSend);
        inputMsg = (EditText) rootView.findViewById(R.id.inputMsg);
        listViewMessages = (ListView) rootView.findViewById(R.id.list_view_messages);




        utils = new Utils(getActivity());



        // The button stays disabled until SendChatDataAsyncTask.onPostExecute turns it back on, so
        // a second click cannot start another send while one is pending.
        btnSend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

               // The reply is handled in SendChatDataAsyncTask.onPostExecute, which hides the
               // keyboard and clears the input.
               btnSend.setEnabled(false);
               sendChatData(isenderID,ireceiverID,iroomID,inputMsg.getText().toString().trim(),inetwork,ios);
            }
        });


        inputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard whenever the message box loses focus.
                if(hasFocus==false) {
                    hideKeyboard(v);
                }
            }
        });




        listMessages = new ArrayList<Message>();


        // ************** Banner Ad

        if (!isTablet(getActivity()))
        {
            // The banner is built only when isTablet reports neither a large nor an xlarge screen.
            admobView = new AdView(getActivity());
            admobView.setAdSize(AdSize.BANNER);
            admobView.setAdUnitId(AD_UNIT_ID);
            LinearLayout R_layout = (LinearLayout)rootView.findViewById(R.id.bannerAdmob);
            R_layout.addView(admobView);
            AdRequest adRequest;


            // In test mode the emulator and one fixed device are registered as test devices.
            if (Globals.AdmobBannerTestMode) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("E309C7AEA752DED1717242FD03544F58")
                        .build();
            }
            else {
                adRequest = new AdRequest.Builder().build();
            }

            // A trimmed RemoveAds value of "true" skips loading, but the empty banner view has
            // already been added to the layout.
            if (!preferences.getString("RemoveAds", "").trim().equals("true"))
            {
                admobView.loadAd(adRequest);

            }

        }



        // When offline, the Nointernet screen is opened and the first query is skipped; the timer
        // below is still started.
        if (!new MyUtilities().isNetworkAvailable(getActivity()))
        {

            Intent myIntent = new Intent(getActivity(), Nointernet.class);
            startActivity(myIntent);

        } else {

            runQuery(isenderID, ireceiverID, iroomID, inetwork, ios);
    }

        // The timer's first run has a delay of 0, so when online this fires a second query right
        // after the one above.
        if(chat_timer==null ) { runQueryTimer(); }

        // ************** MillennialMedia Interstitial

        if (!preferences.getString("RemoveAds", "").trim().equals("true"))
        {

            // The listener shows the interstitial as soon as the fetch completes, so it appears
            // without any further user action.
            final MMInterstitial interstitial = new MMInterstitial(getActivity());
            final MMRequest request = new MMRequest();
            request.setEthnicity("BLACK");
            request.setPolitics("REPUBLICAN");
            request.setPolitics("DEMOCRATIC");
            interstitial.setMMRequest(request);
            interstitial.setApid("" + new Globals().MMBannerInterstitial_Code);
            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                @Override
                public void requestCompleted(MMAd mmAd) {
                    // display an interstititial when the ad is received.
                    interstitial.display();
                }
            });

            // Fetch an ad having the specified characteristics defined by the MMRequest
            interstitial.fetch();
        }

        return rootView;


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat_rooms, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     
        // The search case has no return, so after its toast it continues into the action_add case
        // and returns true.
        switch (item.getItemId()) {
         
            case android.R.id.home:
                return true;
         
            case R.id.search:
                Toast.makeText(getActivity(), "SearcAdd", Toast.LENGTH_SHORT).show();
            case R.id.action_add:
                return true;

            case R.id.action_chat_room:
                ((MainActivity) getActivity()).callChatRoomSelection();
                return true;
          default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPause() {

        super.onPause();

          // A cancelled java.util.Timer cannot take new tasks, so the field is cleared and
          // onResume builds a fresh one.
          chat_timer.cancel();
          chat_timer=null;

    }


    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the ActionBarTitle argument read in onCreateView and is reapplied
        // on every resume.
        getActivity().getActionBar().setTitle(barTitle);
        if(chat_timer==null ) { runQueryTimer(); }

    }


    /**
     * String concatenation turns a null receiver or room ID into the text "null" in the request.
     */
    public String sendChatData(int _isenderID,String _ireceiverID,String _iroomID,String _itext,String _inetwork,String _ios)  {
        String j="";

        try {
            // The send runs in the background and its reply is handled in onPostExecute, so this
            // returns "".
            new SendChatDataAsyncTask().execute("" + _isenderID,"" + _ireceiverID,"" + _iroomID,"" + _itext.trim(),"" + _inetwork,"" + _ios);

        } catch (Exception e) {
            e.getStackTrace();
            e.getMessage();
        }
        return j;
    }



    /**
     * Each call starts a new MyAsyncTask; calls must come from the UI thread, which is why the
     * timer posts through runOnUiThread.
     */
    public void runQuery(int isenderID,String ireceiverID,String iroomID,String inetwork,String ios) {
        try {

            new MyAsyncTask().execute("" + isenderID,"" + ireceiverID,"" + iroomID, "" + inetwork , "" + ios);

        } catch (Exception e) {
            e.getStackTrace();
            e.getMessage();
        }
    }




    //Timer to run the query

    public void runQueryTimer()
    {
       // refresh the chat messages every 5 seconds

       chat_timer = new Timer();
       // TimerTask runs on the timer's own thread, so each tick hops to the UI thread before
       // touching the task and views.
       chat_timer.scheduleAtFixedRate(new TimerTask() {
           @Override
           public void run() {

                ((Activity) getActivity()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Log.i("GetChatMessages", "RUN");
                        runQuery(isenderID,ireceiverID,iroomID,inetwork,ios);

                       }
                });
                   }
               }, 0, 5000);


   }


    /**
     * Plays the default notification sound; any failure, such as no ringtone being available, is
     * only printed.
     */
    public void playReceivedBeep() {
        try {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(),
                    notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the same default notification sound as playReceivedBeep, with a log entry first.
     */
    public void playSendBeep() {
        Log.i("PLAY","SEND PLAYED");
        try {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(),
                    notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Utilities to convert an Array of Bytes to a HEX string
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Two hex digits per byte, high nibble first; for example the bytes 0x1F and (byte)0xA0 give
     * "1FA0".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF maps a negative byte into 0..255: (byte)0xA0 is -96, which becomes
            // 160, giving the digits A and 0.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    public class MyAsyncTask extends AsyncTask<String, Integer, List<Message>> {
        private ProgressDialog dialog;




        @Override
        protected List<Message> doInBackground(String... params) {
             // If jdata already holds rows, they are reused and no request is made.
             if (jdata !=null && jdata.size() > 0)
             {
                 return jdata;
             }else {

                 return getChatMessages(params[0], params[1], params[2],params[3],params[4]);
             }
        }




        @Override
        protected void onPostExecute(final List<Message> result) {

            Log.i("last_message_ID",""+last_message_ID);
            // A null result means the fetch or parse failed, and an empty one means no rows; in
            // both cases the list is left as it is.
            if(result != null  && !result.isEmpty()) {

                try {

                    // Example: with last_message_ID 120, a batch ending in ID 125 rebuilds the
                    // list and stores 125, while a batch ending in 120 changes nothing.
                    if (Integer.parseInt(result.get(result.size() - 1).getId()) > last_message_ID) {
                        // The adapter is rebuilt from the whole batch rather than appended to, so
                        // the list shows exactly the rows of the latest poll.
                        adapter = new MessagesListAdapter(getActivity(), result,"1");
                        listViewMessages.setAdapter(adapter);
                        last_message_ID = Integer.parseInt(result.get(result.size() - 1).getId());
                    }
                }catch(Exception e){
                    e.getMessage();e.getStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        /**
         * Runs on the background thread and reads and updates the fragment's lastID and alertID.
         */
        public List<Message> getChatMessages(String iisenderID, String iireceiverID, String iiroomID,String iinetwork,String iios) {

            JSONObject j = null;

            String params = "wsdl&method=getChatMessagesGeneral&SenderID=" + iisenderID + "&RoomID=" + iiroomID + "&ReceiverID=" + iireceiverID + "&Network="+iinetwork+"&OS="+iios+"&lastID=" + lastID;
            String urlstring = new Globals().webservice_url + "mobile.cfc";

            try {
                try {
                    j = new MyUtilities().getJsonHttpData(urlstring,params);
                }catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                catch (Exception ea){
                    ea.printStackTrace();
                }

                // The response is null here when any of the HTTP exceptions above was caught.
                if(j==null) {return null;}

                // The response is column-oriented: COLUMNS lists field names and each DATA entry
                // is a row array in the same order.
                JSONArray json_dataArray =(JSONArray) j.get("DATA");
                JSONArray json_columnArray =(JSONArray) j.get("COLUMNS");


                HashMap<String, String> columns;
                columns = new HashMap<String, String>();

                // column name -> column index
                for (int i = 0; i < json_columnArray.length(); i++)
                {   columns.put("" + json_columnArray.getString(i), "" + i );   }

                List<Message> pack = new ArrayList<Message>();

                if (json_dataArray.length() <= 0) { Log.i("Return CCCOUUUNT"," " + json_dataArray.length()); } else {Log.i("Return PackCount:"," " + json_dataArray.length()); }
                for (int i = 0; i < json_dataArray.length(); i++)
                {

                        boolean _isSelf = false;

                        // A row counts as the user's own message when its SENDER_ID equals the
                        // stored User_ID as a string.
                        if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDER_ID"))).equals("" + User_ID)) {
                           _isSelf = true;
                        }

                        Bitmap bitmap = null;
                        // Row column 0 is used as the message ID, SENDERNAME is passed twice, and
                        // the bitmap is always null, leaving only the SENDERPHOTO value as the
                        // photo source.
                        Message m = new Message(
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))),
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TEXT"))),
                                _isSelf,
                                json_dataArray.getJSONArray(i).getString(0),

                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDER_ID"))),
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVER_ID"))),
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISNEWMESSAGE"))),
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))),
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVERNAME"))),
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))),
                                bitmap,
                                json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO")))
                        );

                    pack.add(m);



                        // On the last message: alert on a new incoming message and update lastID
                    if (i == json_dataArray.length() - 1)
                    {
                        // Column 0 holds the message ID here as well; the alert test below
                        // compares it numerically with last_message_ID.
                        String nowID ="" + json_dataArray.getJSONArray(i).getString(0);

                        // Alerts only on the last row of a batch, only if it is addressed to this
                        // user and was not already alerted (alertID). It is skipped until the first
                        // batch is shown, and for rows not newer than those shown.
                        if (last_message_ID > 0 && Integer.parseInt(nowID) > last_message_ID && (json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("RECEIVER_ID"))).equals("" + User_ID) && !alertID.equals("" + nowID)) ) {


                            // Vibrates for 100 ms; the toast goes through DisplayMessage because
                            // this code is on the background thread.
                            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                            DisplayMessage(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERNAME"))) + ": " + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TEXT"))));

                            alertID = "" + json_dataArray.getJSONArray(i).getString(0);
                        }

                        // Example: a 45-row batch sets lastID to the ID at index 15 (45 - 30), a
                        // 30-row batch to the ID at index 0, and any batch under 30 rows resets it
                        // to "0".
                        if (json_dataArray.length() < 30) {lastID="0";} else {  lastID = "" + json_dataArray.getJSONArray(json_dataArray.length() - 30).getString(0); }

                    }
                }
                return pack;


            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
        }
    }






    /**
     * Posts the toast to the UI thread so it can be called from getChatMessages on the background
     * thread.
     */
    public void DisplayMessage( final String msg) {

        ((Activity) getActivity()).runOnUiThread(new Runnable() {

            public void run(){
                Toast.makeText(getActivity(), "" + msg , Toast.LENGTH_LONG).show(); } });

    }

    public void refreshfrag() {

    }


    /**
     * Parameters arrive in the order sender, receiver, room, text, network, OS, as passed by
     * sendChatData.
     */
    public class SendChatDataAsyncTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog;


        @Override
        protected String doInBackground(String... params) {

            String j="";

                    String urlstring = new Globals().webservice_url + "mobile.cfc";
                    // Only the text is URI-encoded, so spaces or & in it cannot break the query
                    // string; the other values are inserted as they are.
                    String iparams = "wsdl&method=addChatMessageGeneral&SenderID=" + params[0] + "&ReceiverID=" + params[1] + "&RoomID=" + params[2] + "&Text=" + Uri.encode(params[3].trim()) + "&Network=" + params[4] + "&OS=" + params[5];

                    try {
                        // If either exception is caught, j stays "", and onPostExecute reports
                        // that the message could not be sent.
                        j = new MyUtilities().getUrlHttpData(urlstring,iparams);
                    }catch (ClientProtocolException e1) {
                              e1.printStackTrace();
                    } catch (IOException e1) {
                                             e1.printStackTrace();
                     }
           Log.i("MMMMMMMMMM:"," JJJJJ"+j);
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
        protected void onPostExecute(final String r_result) {

            // If the fragment has been detached, it returns before touching any views, and the
            // button is not re-enabled.
            if (getActivity() == null) {
                return;
            }
            btnSend.setEnabled(true);
            // On an empty reply the typed text is kept, so the user can press send again.
            if(r_result.length() == 0) {
                Toast.makeText(getActivity(), "Message could not be sent", Toast.LENGTH_SHORT).show();
                return;
            }
            // A reply that parses to a positive number hides the keyboard; a non-numeric one is
            // caught, and the input is cleared in both cases.
            try {
                if (Integer.parseInt(r_result) > 0) {
                    hideKeyboard(inputMsg);
                }
            }
            catch(NumberFormatException nfe){
                nfe.getMessage();
                nfe.getStackTrace();
            }
            inputMsg.setText("");

        }

    }


    public void hideKeyboard(View view)
    {
        // The keyboard is closed for the window that holds the given view, so any view in the
        // fragment will do.
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public boolean isTablet(Context context) {
        // 4 is the value of the xlarge size class; the screen counts as a tablet when the masked
        // size is xlarge or large.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

}
