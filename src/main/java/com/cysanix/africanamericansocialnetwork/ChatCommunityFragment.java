/*
 * Shows a community chat room. It reads the logged-in user from preferences and the community from
 * the fragment arguments, loads recent messages from a web service, polls for new ones every five
 * seconds while visible, and posts typed messages back. A Timer posts each poll to the UI thread,
 * where runQuery starts MyAsyncTask. Its getChatMessages turns the service's column/row JSON into
 * Message objects and updates the paging cursor lastID and the alert marker alertID. Its
 * onPostExecute swaps in a new adapter only when the newest id grew past last_message_ID. Sends go
 * through SendChatDataAsyncTask, and banner and interstitial ads load unless the RemoveAds
 * preference is "true".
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

public class ChatCommunityFragment extends Fragment {

	// LogCat tag
	private static final String TAG = MessageFragment.class.getSimpleName();
	MenuItem menu_chat_icon;
	// Chat messages list adapter
	private MessagesListAdapter adapter;
	private List<Message> listMessages;
	private ListView listViewMessages;
	SwipeRefreshLayout swipeLayout;

	private Utils utils;

	// Client name
	private String name = null;
	private EditText inputMsg;
	private Button btnSend;

	SharedPreferences preferences;
	public static String logindatafile = "mySharedLoginDataFile";
	String User_ID;
	String myaccess;
	/**
	 * Id of the newest message shown. It stays 0 until the first non-empty load, gates adapter
	 * rebuilds in MyAsyncTask.onPostExecute, and keeps the first load of a room from raising
	 * alerts.
	 */
	int last_message_ID;

	// JSON flags to identify the kind of JSON response
	private static final String TAG_SELF = "self", TAG_NEW = "new",
			TAG_MESSAGE = "message", TAG_EXIT = "exit";

	private static final String AD_UNIT_ID = "" + Globals.AdmobBanner_Code;
	private AdView admobView;
	String ireceiverID;
	String icommunityID;
	String inetwork;
	String ios;
	/**
	 * Id of the last message that triggered a vibration and toast, so that a given message id
	 * alerts only once even though later polls return it again.
	 */
	String alertID;

	/**
	 * Cursor sent as lastID on each poll: "0" while the last reply had fewer than 30 rows,
	 * otherwise the id of the 30th row from the end.
	 */
	String lastID;
	int isenderID;

	String barTitle;

	List<Map> data;
	/**
	 * When non-empty, MyAsyncTask returns this list instead of calling the service.
	 */
	List<Message> jdata;

	String iReceiver;
	String iReceiverPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.chat_activity_main,
				container, false);

		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		User_ID = preferences.getString("User_ID", "");
		// The caller must supply the ActionBarTitle and CommunityID arguments; the title is
		// reapplied in every onResume.
		barTitle = getArguments().getString("ActionBarTitle");
		icommunityID = getArguments().getString("CommunityID");
		Log.i("ROOOOOMMID:", "" + icommunityID);
		last_message_ID = 0;
	
		lastID = "0";
		alertID = "";

		// User_ID must be stored as an integer string; the empty default would make parseInt throw
		// here.
		isenderID = Integer.parseInt(User_ID);
		Globals c = new Globals();
		inetwork = c.current_network;

		c = new Globals();
		ios = c.current_os;

		btnSend = (Button) rootView.findViewById(R.id.btnSend);
		inputMsg = (EditText) rootView.findViewById(R.id.inputMsg);
		listViewMessages = (ListView) rootView
				.findViewById(R.id.list_view_messages);

		utils = new Utils(getActivity());

		// Click event on Send Button
		btnSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Sending message to the web service. The reply is handled in
				// SendChatDataAsyncTask.onPostExecute, which hides the keyboard and clears the input.
				btnSend.setEnabled(false);
				sendChatData(isenderID, ireceiverID,
						icommunityID, inputMsg.getText().toString().trim(),
						inetwork, ios);
			}
		});
		inputMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		listMessages = new ArrayList<Message>();

		// Banner ads are added only when isTablet returns false.
		if (!isTablet(getActivity())) {

			// Adding Admob
			admobView = new AdView(getActivity());
			admobView.setAdSize(AdSize.BANNER);
			admobView.setAdUnitId(AD_UNIT_ID);

			LinearLayout R_layout = (LinearLayout) rootView
					.findViewById(R.id.bannerAdmob);

			R_layout.addView(admobView);

			// Initiate a generic request to load it with an ad
			AdRequest adRequest;
			if (Globals.AdmobBannerTestMode) {
				adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("E309C7AEA752DED1717242FD03544F58")
						.build();

			} else {
				adRequest = new AdRequest.Builder().build();
			}

			// Ads are skipped when RemoveAds holds "true", ignoring surrounding spaces; the AdView
			// is still added to the layout either way.
			if (!preferences.getString("RemoveAds", "").trim().equals("true")) {
				admobView.loadAd(adRequest);
			}
		}

		// Check the connection before loading the messages
		MyUtilities mydetection = new MyUtilities();
		// Without a connection the first load is skipped and Nointernet is opened, but the poll
		// timer below still starts.
		if (mydetection.isNetworkAvailable(getActivity())) {
			runQuery(isenderID, ireceiverID, icommunityID, inetwork, ios);
		} else {
			Intent i_net = new Intent(getActivity(), Nointernet.class);
			startActivity(i_net);
		}
		
		// onResume also starts the timer when it is null; this check and that one keep the first
		// showing from scheduling two timers.
		if (chat_timer==null)
		{
		runQueryTimer();
		} 

		

		if (!preferences.getString("RemoveAds", "").trim().equals("true")) {
			final MMInterstitial interstitial = new MMInterstitial(getActivity());
			MMRequest request = new MMRequest();
			request.setEthnicity("BLACK");
			request.setPolitics("REPUBLICAN");
			request.setPolitics("DEMOCRATIC");
			interstitial.setMMRequest(request);
			interstitial.setApid("" + Globals.MMBannerInterstitial_Code);
			
			// The interstitial is displayed as soon as its fetch completes.
			interstitial.setListener(new RequestListener.RequestListenerImpl() {
				@Override
				public void requestCompleted(MMAd mmAd) {
					
						interstitial.display();
					
				}
			});
			// perform the fetch to cache the ad objects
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
		switch (item.getItemId()) {
		// Shows a toast and, lacking a break, runs into action_add's break, so the method returns
		// true.
		case R.id.search:
			Toast.makeText(getActivity(), "SearcAdd", Toast.LENGTH_SHORT)
					.show();
		case R.id.action_add:

			break;

		case android.R.id.home:
			break;

		// Requires the hosting activity to be MainActivity, or the cast throws.
		case R.id.action_chat_room:
			((MainActivity) getActivity()).callChatRoomSelection();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	Timer chat_timer;

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling and nulling the timer stops polling while hidden and lets onResume create a
		// fresh one, since a cancelled Timer cannot be scheduled again.
		chat_timer.cancel();
		chat_timer = null;
	}

	Context cntx;

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(barTitle);
		if (chat_timer==null)
		{
		runQueryTimer();
		}

	}

	/**
	 * Each call creates a new task, because an AsyncTask instance can be executed only once.
	 */
	public String sendChatData(int _isenderID, String _ireceiverID,
			String _icommunityID, String _itext, String _inetwork, String _ios) {

		SendChatDataAsyncTask iSend = new SendChatDataAsyncTask();
		String j = "";
		try {

			// The send runs in the background and its reply is handled in onPostExecute, so this
			// returns "".
			iSend.execute("" + _isenderID, "" + _ireceiverID,
					"" + _icommunityID, "" + _itext.trim(), "" + _inetwork,
					"" + _ios);

		} catch (Exception e) {
			e.getStackTrace();
			e.getMessage();
		}
		return j;

	}

	/**
	 * As with sending, each query uses a new task instance; every value is turned into text with
	 * "" + before it is passed on.
	 */
	public void runQuery(int isenderID, String ireceiverID,
			String icommunityID, String inetwork, String ios) {
		try {

			MyAsyncTask getChatMessages = new MyAsyncTask();
			getChatMessages.execute("" + isenderID, "" + ireceiverID,
					"" + icommunityID, "" + inetwork, "" + ios);
		} catch (Exception e) {
			e.getStackTrace();
			e.getMessage();
		}

	}

	// Polls for new messages every 5 seconds
	public void runQueryTimer() {
		// Fires at once (delay 0) and then every 5000 ms. TimerTask runs on the timer's own
		// thread, so the query is posted to the UI thread, where AsyncTask.execute must be called.
		chat_timer = new Timer();
		chat_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("GetChatMessages", "RUN");
						runQuery(isenderID, ireceiverID, icommunityID,
								inetwork, ios);
					}
				});
			}
		}, 0, 5000);
	}

	// ~~~BEEP ON NEW CELL PHONE MESSAGE~~~~~~~~~~~~
	public void playReceivedBeep() {

		try {
			// Plays the device's default notification sound; any exception is printed and
			// otherwise ignored.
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
	 * Plays the same sound as playReceivedBeep and adds a log line.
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

	// ~~~BYTES TO HEX~~~~~~~~~~~~
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte gives two uppercase hex digits, high nibble first. For example, byte -81 masks to
	 * 175, giving hexArray[10]='A' and hexArray[15]='F', so "AF". An empty array yields "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	// Sends a chat message to the web service
	public class SendChatDataAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ProgressDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			String j = "";

			Globals c = new Globals();
			String urlstring = c.webservice_url + "mobile.cfc";
			// Only the message text is URI-encoded; the other five values go into the query as
			// given, in the order sender, receiver, community, text, network, OS.
			String iparams = "wsdl&method=addChatMessageCommunity&SenderID="
					+ params[0] + "&ReceiverID=" + params[1] + "&CommunityID="
					+ params[2] + "&Text=" + Uri.encode(params[3].trim())
					+ "&Network=" + params[4] + "&OS=" + params[5];
			// Connecting to url

			try {
				// On a protocol or IO error j stays "", which onPostExecute reports as a failed
				// send.
				j = new MyUtilities().getUrlHttpData(urlstring, iparams);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.i("MMMMMMMMMM:", " JJJJJ" + j);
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
			// The fragment may have been detached while the request ran; without an activity there
			// is nothing to update.
			if (getActivity() == null) {
				return;
			}
			btnSend.setEnabled(true);
			// An empty reply means the request failed, so the input keeps its text for another
			// try.
			if (r_result.length() == 0) {
				Toast.makeText(getActivity(), "Message could not be sent",
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// A non-numeric reply throws here and is swallowed, so the keyboard
				// stays open. The input is cleared either way.
				if (Integer.parseInt(r_result) > 0) {
					hideKeyboard(inputMsg);
				}
			} catch (NumberFormatException nfe) {
				nfe.getMessage();
				nfe.getStackTrace();
			}

			inputMsg.setText("");
		}
	}

	public void DisplayMessage(final String msg) {
		// getChatMessages calls this from the background thread, so the toast is posted to the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), "" + msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public class MyAsyncTask extends
			AsyncTask<String, Integer, List<Message>> {
		private ProgressDialog dialog;

		@Override
		protected List<Message> doInBackground(String... params) {

			// Otherwise rows come from getChatMessages, which returns null when the request or the
			// parse fails.
			if (jdata != null && jdata.size() > 0) {

				return jdata;
			} else {
				return getChatMessages(params[0], params[1], params[2],
						params[3], params[4]);
			}
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			Log.i("last_message_ID", "" + last_message_ID);

			// A null or empty result leaves the current list untouched.
			if (result != null && !result.isEmpty()) {
				try {

					// Ids come from each row's first column. A non-numeric id throws and is
					// swallowed, leaving the list as it was. Example: with last_message_ID 120, a
					// newest id of 125 rebuilds the list and stores 125, while a newest id of 120
					// does nothing.
					String r = result.get(result.size() - 1).getId();

					// Only rebuild the list when a newer message arrived
					if (Integer.parseInt(r) > last_message_ID) {
						

						// A fresh adapter over the whole result replaces the old one, so the reply
						// is shown as the complete list.
						adapter = new MessagesListAdapter(getActivity(),
								result, "1");
						listViewMessages.setAdapter(adapter);

						last_message_ID = Integer.parseInt(result.get(result
								.size() - 1).getId());

					}

				} catch (Exception e) {
					e.getMessage();
					e.getStackTrace();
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

		public List<Message> getChatMessages(String iisenderID,
				String iireceiverID, String iicommunityID, String iinetwork,
				String iios) {

			JSONObject j = null;
			// lastID is read here on the background thread and updated further down, so each poll
			// asks with the cursor set by the previous reply.
			String params = "wsdl&method=getChatMessagesCommunity&SenderID="
					+ iisenderID + "&CommunityID=" + iicommunityID
					+ "&ReceiverID=" + iireceiverID + "&Network=" + iinetwork
					+ "&OS=" + iios + "&lastID=" + lastID;

			Globals c = new Globals();
			String urlstring = c.webservice_url + "mobile.cfc";
			Log.i("GEtCommunity:", urlstring + "?" + params);

			try {

				try {

					j = new MyUtilities().getJsonHttpData(urlstring, params);

				}

				catch (ClientProtocolException e1) {
					e1.printStackTrace();

				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception ea) {
					ea.printStackTrace();

				}

				// Any request failure leaves j null and yields null, which onPostExecute ignores.
				if (j == null) {

					return null;
				} else {

					// The reply holds COLUMNS, a list of names, and DATA, rows of values in that
					// column order; a missing key or a wrong type throws JSONException and the
					// method returns null.
					JSONArray json_dataArray = (JSONArray) j.get("DATA");
					JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");

					// Map each column name to its index in the data rows
					HashMap<String, String> columns = new HashMap<String, String>();
					// For example, COLUMNS [ID, SENDER_ID, TEXT] maps SENDER_ID to "1", so a row's
					// sender is row.getString(1). A column absent from COLUMNS makes columns.get
					// return null and parseInt throw, which ends the whole parse with null.
					for (int i = 0; i < json_columnArray.length(); i++) {
						String value = "" + i;
						String name = "" + json_columnArray.getString(i);
						columns.put(name, value);
					}

					List<Message> jMessages = new ArrayList<Message>();

					if (json_dataArray.length() <= 0) {
						Log.i("Return CCCOUUUNT", " " + json_dataArray.length());
					} else {
						Log.i("Return PackCount:", " "
								+ json_dataArray.length());
					}

					// Add the messages to the array.
					for (int i = 0; i < json_dataArray.length(); i++) {

						// Identify whether the message is sent by self or
						// other person.
						boolean iself;
						// A message counts as the user's own when its SENDER_ID text equals the
						// stored User_ID string exactly.
						if (json_dataArray.getJSONArray(i)
								.getString(
										Integer.parseInt(columns
												.get("SENDER_ID")))
								.equals("" + User_ID)) {
							iself = true;
						} else {
							iself = false;
						}

						Bitmap decodedByte = null;

						// The message id is read from column 0 directly, not through the column
						// map. SENDERNAME fills two arguments, and no photo bitmap is decoded
						// here.
						Message m = new Message(
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("SENDERNAME"))),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns.get("TEXT"))),
								iself,
								json_dataArray.getJSONArray(i).getString(0),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("SENDER_ID"))),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("RECEIVER_ID"))),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("ISNEWMESSAGE"))),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("SENDERNAME"))),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("RECEIVERNAME"))),
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("DATEADDED"))),
								decodedByte,
								json_dataArray.getJSONArray(i).getString(
										Integer.parseInt(columns
												.get("SENDERPHOTO"))));

						jMessages.add(m);

						// Cursor and alert handling use only the last row, which is taken to be
						// the newest.
						if (i == json_dataArray.length() - 1) {
							String nowID = ""
									+ json_dataArray.getJSONArray(i).getString(
											0);

							// Alert once for a new message addressed to this user
							if (last_message_ID > 0 && Integer.parseInt(nowID) > last_message_ID) {
								// Only a message whose RECEIVER_ID is this user raises an alert,
								// and alertID keeps any given message id from alerting twice.
								if (json_dataArray
										.getJSONArray(i)
										.getString(
												Integer.parseInt(columns
														.get("RECEIVER_ID")))
										.equals("" + User_ID)) {
									if (!alertID.equals("" + nowID)) {

										Vibrator v = (Vibrator) getActivity()
												.getSystemService(
														Context.VIBRATOR_SERVICE);
										// Vibrates for 100 ms. Both this and the toast need
										// getActivity() to be non-null while the parse runs.
										v.vibrate(100);

										DisplayMessage(json_dataArray
												.getJSONArray(i)
												.getString(
														Integer.parseInt(columns
																.get("SENDERNAME")))
												+ ": "
												+ json_dataArray
														.getJSONArray(i)
														.getString(
																Integer.parseInt(columns
																		.get("TEXT"))));

										alertID = ""
												+ json_dataArray
														.getJSONArray(i)
														.getString(0);
									}
								}
							}

							// Example: with 45 rows, lastID becomes the id in row 15, the 30th
							// from the end; with 29 rows it resets to "0".
							if (json_dataArray.length() < 30) {
								lastID = "0";
							} else {
								
								lastID = ""
										+ json_dataArray.getJSONArray(
												json_dataArray.length() - 30)
												.getString(0);
							}

						}
					}

					return jMessages;

				}

			} catch (JSONException | NumberFormatException e) {
				// Bad JSON, or a non-numeric id or column index, ends the parse; null is returned
				// and the shown list stays as it was.
				e.printStackTrace();
				return null;
			}

		}
	}

	public void refreshfrag() {

	}

	// close the virtual keyboard
	public void hideKeyboard(View view) {
		// Uses the given view's window token, so the view must be attached; a flags value of 0
		// requests no special behaviour.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// email checker

	public boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public boolean isTablet(Context context) {
		// Masks the screen-layout size bits and returns true when they equal 4 or
		// SCREENLAYOUT_SIZE_LARGE; a true result keeps banner ads off the screen.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
}
