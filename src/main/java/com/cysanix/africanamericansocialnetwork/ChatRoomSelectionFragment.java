/*
 * Fetches the user's chat rooms from a web service, lists them, and passes a tapped room's ID and
 * title to the host activity. onCreateView sets up the action bar, reads the stored User_ID from
 * shared preferences, and either opens the no-network screen or starts MyAsyncTask. That task
 * shows a spinner, calls getListingsData on a worker thread, and binds the returned rows to the
 * list in onPostExecute. getListingsData turns the service's COLUMNS/DATA JSON into one map per
 * row. onDestroy cancels the task and closes its dialog.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomSelectionFragment extends Fragment implements TextToSpeech.OnInitListener, AdapterView.OnItemClickListener {

	/**
	 * Name of the shared-preferences file that holds the logged-in User_ID.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	ListView mListView;
	SharedPreferences preferences;
	TextView textSubcategory;
	View rootView;
	Context cntx;
	ListView listView;
	Integer[] subids;
	int adRowNumber;
	MyUtilities ultilities;
	int rowPostion;
	public TextToSpeech tts;
	MediaPlayer load_in, searchingsound;
	RelativeLayout home_bg;
	String myGPS;
	String keyterm = null;
	ArrayAdapter<String> adapter;
	String[] subnames;
	String barTitle;
	String User_ID;
	List<Map> autodata;
	List<Map> data;
	List<Map> jdata;
	/**
	 * Kept so onDestroy can cancel a load that is still running and close its dialog.
	 */
	MyAsyncTask loadTask;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goback();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true); 
		rootView = inflater.inflate(R.layout.fragment_chat_room_list, container, false);
		// Change ActionBar Title
		barTitle = "Chat Rooms";
		getActivity().getActionBar().setTitle(barTitle);
		getActivity().getActionBar().setIcon(R.drawable.icon_72);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		// The fragment must be created with an arguments Bundle, or getArguments returns null and
		// this line throws.
		barTitle = this.getArguments().getString("ActionBarTitle");
		cntx = getActivity();
		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		// Falls back to an empty string when no user is stored; the value is sent in the query
		// unchanged.
		User_ID = preferences.getString("User_ID", "");
		textSubcategory = (TextView) rootView.findViewById(R.id.textSubcategory);
		textSubcategory.setText("Rooms");
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		// Check Network Connection
		if (!new MyUtilities().isNetworkAvailable(getActivity())) {
			Intent nointernet = new Intent(getActivity(), Nointernet.class);
			startActivity(nointernet);
		} else {
			// The host must be a MainActivity; the row click handler relies on the same cast.
			loadTask = new MyAsyncTask((MainActivity) cntx);
			loadTask.execute("");
		}
		return rootView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask never reaches onPostExecute, so its dialog is dismissed here, or
		// it would stay attached to a window that is going away.
		if (loadTask != null) {
			loadTask.cancel(true);
			if (loadTask.dialog.isShowing()) {
				loadTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onInit(int status) {
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

	}
	
	// ========================= PROCESS AJAX ==============================
	public List<Map> getListingsData() {
		JSONObject jsonobjectResult;
		JSONArray json_dataArray = null;
		// The query carries the user ID and an empty keyword, so every room visible to this user
		// is requested.
		String params = "wsdl&method=getChatRooms&UserID="+User_ID+"&keyword=";
		Globals currentG = new Globals();
		String urlstring = currentG.webservice_url+"mobile.cfc";
		Log.i("Return url", urlstring + "?" + params);
		// The result stays null when the request fails or JSON parsing fails, and it becomes an
		// empty list when DATA has no rows.
		List<Map> data = null;
		try {
			ultilities = new MyUtilities();
			jsonobjectResult = null;
			try {
				jsonobjectResult = ultilities.getJsonHttpData(urlstring, params);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Request failed, nothing to show
			if (jsonobjectResult == null) {
				return null;
			}
			// The response is expected to hold COLUMNS, an array of column names, and DATA, an
			// array of row arrays ordered the same way.
			json_dataArray = (JSONArray) jsonobjectResult.get("DATA");
			JSONArray json_columnArray = (JSONArray) jsonobjectResult.get("COLUMNS");
			// Set column array
			HashMap<String, String> columnHash = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String number = (i + "");
				String columnName = (json_columnArray.getString(i) + "");
				columnHash.put(columnName, number);
			}
			data = new ArrayList<Map>();
			Map<String, String> datum = new HashMap<String, String>();
			if (json_dataArray.length() > 0) {
			}
			for (int i = 0; i < json_dataArray.length(); i++) {
				Map datum1 = new HashMap();
				// ID is always read from index 0, whatever the column names are.
				datum1.put("ID", json_dataArray.getJSONArray(i).getString(0));
				// Default icon
				datum1.put("Icon", R.drawable.clear10);
				// If NAME is absent, columnHash.get returns null and Integer.parseInt throws
				// NumberFormatException, which the outer catch turns into a null result.
				datum1.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columnHash.get("NAME"))));
				datum1.put("Address", "");
				datum1.put("Description", "");
				datum1.put("Miles", "");
				try {
					datum1.put("Pictures", null);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					e.getMessage();
				}
				data.add(datum1);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Truncates to count characters and always appends " ...". Left("Hello",3) gives "Hel ...",
	 * and Left("Hi",3) gives "Hi ...".
	 */
	public static String Left(String str, int count) {
		return str.length() < count ? str + " ..." : str.substring(0, count) + " ...";
	}

	// ========================= Process Bitmap ==============================
	static Bitmap downloadAvatar(String ImageURL) {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(ImageURL);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("AvatarDownloader", "Error " + statusCode + " while retrieving bitmap from " + ImageURL);
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
				final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				final Bitmap avatar = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
				return avatar;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				entity.consumeContent();
			}
		} catch (Exception e) {
			// Could provide a more explicit error message for IOException or
			// IllegalStateException
			getRequest.abort();
			Log.w("AvatarDownloader", "Error while retrieving bitmap from " + ImageURL);
		} finally {
			// Closes the client on every path, including the early returns.
			if (client != null) {
				client.close();
			}
		}
		return null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Runs the same back handling as the action bar's Up button when the fragment leaves its
		// activity.
		goback();
	}

	public void goback() {
		// Logs only when keyterm is non-null and non-empty.
		if (keyterm != null) {
			if (keyterm.length() > 0) {
 				Log.i("PREDDD", "BACK PRESSED");
			}
		}
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Built from cntx when the task is constructed, so the task must be created after
		 * onCreateView has set cntx.
		 */
		public ProgressDialog Dialog = new ProgressDialog(cntx);

		public DownloadImageTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setMessage("Processing..");
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Dialog.setMessage("Processing..");
					Dialog.show();
				}
			});
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			if (!urldisplay.equals(null)) {
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			Dialog.dismiss();
		}
	}

	public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>> {
		private ProgressDialog dialog;

		// constructor
		public MyAsyncTask(MainActivity activity) {
			// Built from the activity passed in and shown in onPreExecute on the UI thread, before
			// the background call starts.
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Loading...");
		}

		@Override
		protected List<Map> doInBackground(String... arg0) {
			// Runs on a worker thread and uses the User_ID that onCreateView stored.
			return getListingsData();
		}

		@Override
		protected void onPostExecute(final List<Map> result) {
			// The fragment may already be detached when results arrive. A null result leaves the
			// list as it was, but the dialog below is still dismissed.
			if (result != null && getActivity() != null) {
				// Pictures is bound to listingIcon and Title to listingTitle for each row map.
				SimpleAdapter adapter = new SimpleAdapterExtended(getActivity(), result, R.layout.chat_room_items, new String[] {
				"Pictures", "Title" }, new int[] { R.id.listingIcon, R.id.listingTitle });
				mListView.setAdapter(adapter);
				mListView.setTextFilterEnabled(true);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Map<String, String> datum2 = new HashMap();
						// Returns the row map built in getListingsData. Concatenating with ""
						// turns a missing key into the string "null" rather than throwing.
						datum2 = (Map<String, String>) parent.getItemAtPosition(position);
						((MainActivity)getActivity()).callChatRoomFragment("" + datum2.get("ID"), "" + datum2.get("Title"));


					}
				});
			}
			// Reached on success and on failure, so the spinner never outlives a completed load.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
