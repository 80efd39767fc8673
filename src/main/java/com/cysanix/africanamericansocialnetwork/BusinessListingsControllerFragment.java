/*
 * Shows one category's listings for one of four tabs (Businesses, Deals, Events or Activities),
 * with a spoken voice search. onCreateView reads the fragment arguments, picks a GPS string from
 * shared preferences, wires a floating button that speaks a prompt and then opens speech
 * recognition, and starts MyAsyncTask when a network is available. MyAsyncTask runs
 * getListingsData on a worker thread. That method builds a query string from the tab and the
 * optional keyterm, reads a JSON reply of COLUMNS and DATA, and turns each row into a Map with a
 * 48x48 thumbnail; the rows are then bound to the ListView. A recognized phrase comes back through
 * onActivityResult, is spoken back with sounds, and is handed to MainActivity as a voice search,
 * while row taps send the row's ID to MainActivity's details screen.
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
import android.speech.RecognizerIntent;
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
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

/**
 * The interface callbacks implemented here have empty bodies; row taps are handled by the
 * anonymous listener that MyAsyncTask.onPostExecute installs on mListView.
 */
@SuppressWarnings("unused")
public class BusinessListingsControllerFragment extends Fragment implements TextToSpeech.OnInitListener, AdapterView.OnItemClickListener  {
	int rowPostion;
	View rootView;
	ArrayAdapter<String> adapter;
	String[] subnames;
	Integer[] subids;
	/**
	 * Filled from the fragment arguments in onCreateView; cid and csubid go into the query string,
	 * while cname and csubname only appear in the breadcrumb text.
	 */
	String cid, csubid, cname, csubname;
	Context cntx;
	List<Map> data;
	List<Map> autodata;
	/**
	 * tabname selects the server method and the columns getListingsData reads; keyterm stays null
	 * when the argument is absent, which leaves the keyterm and callback parameters out of the
	 * query.
	 */
	String tabname, keyterm = null;
	int adRowNumber;
	ListView mListView;
	TextView textSubcategory;
	SharedPreferences preferences;
	/**
	 * Name of the shared preferences file that holds the stored GPS value.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	RelativeLayout home_bg;
	List<Map> jdata;
	ListView listView;
	String barTitle;
	MediaPlayer searchingsound;
	MediaPlayer load_in;
	MyUtilities ultilities;
	/**
	 * Created in onCreateView, after any earlier instance is shut down, and stopped and shut down
	 * in onDestroy.
	 */
	public TextToSpeech tts;
	/**
	 * Coordinate string sent as the gps query parameter.
	 */
	String myGPS;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returning true marks the item as consumed; search and unknown ids go to the superclass.
		switch (item.getItemId())
		{
		case android.R.id.home:
                   // goback only writes a log line, and only when a non-empty key term was passed
                   // in.
                   goback();
                  return true;
			
		case R.id.action_add:
			// Logged-in users only get an information alert; anyone else is sent to the Login
			// activity.
			if((new MyUtilities()).isLoggedIn(getActivity()))
			((MainActivity)getActivity()).showAlert("You can only manage your business via the mobile app. \n\nTo add your business to this mobile directory, visit our website at www.tradedirectory.example.\n\nContact (555) 010 0199 for details.");
			else startActivity(new Intent(getActivity(),com.cysanix.africanamericansocialnetwork.Login.class));
			return true;
			
			
		case R.id.search:
			return super.onOptionsItemSelected(item);
			
			
		case R.id.action_manage:
			Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();
			// The toast shows before the login check; BusinessManage always receives tabname
			// "Businesses", whatever tab is shown.
			if((new MyUtilities()).isLoggedIn(getActivity()))startActivity(new Intent(getActivity(), com.cysanix.africanamericansocialnetwork.BusinessManage.class).putExtra("tabname", "Businesses"));
			else startActivity(new Intent(getActivity(),com.cysanix.africanamericansocialnetwork.Login.class));

			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.custom_items, menu);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.fragment_business_subcategories, container, false);
		barTitle="Businesses";
		getActivity().getActionBar().setTitle(barTitle); 
		getActivity().getActionBar().setIcon(R.drawable.icon_72);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces barTitle after the action bar title has already been set, so the argument value
        // stays only in the field.
        barTitle=getArguments().getString("ActionBarTitle");
        cntx=getActivity();
        adRowNumber=3;
        rowPostion = 0;
        // Shuts down an engine left from an earlier view of the same fragment instance before
        // creating a new one with this fragment as its init listener.
        if (tts != null) tts.shutdown();
        tts = new TextToSpeech(getActivity(), this);
        cid = getArguments().getString("cid");
        csubid = getArguments().getString("csubid");
        cname = getArguments().getString("cname");
        tabname = getArguments().getString("tabname"); 
        keyterm =  getArguments().getString("keyterm");
        csubname = getArguments().getString("csubname");
        textSubcategory = (TextView)rootView.findViewById(R.id.textSubcategory);
		// Breadcrumb, e.g. tab Deals, cname Food and csubname Pizza give "DEALS >  FOOD >  Pizza";
		// a null tabname or cname throws here.
		textSubcategory.setText(tabname.toUpperCase() + " >  "+ cname.toUpperCase() + " >  "+csubname);

        mListView = (ListView)rootView.findViewById(android.R.id.list);
        preferences = getActivity().getSharedPreferences(logindatafile, getActivity().MODE_PRIVATE);
        // The stored value is used only if it contains a dot; a missing, empty or dotless value
        // falls back to the fixed default string.
        if(preferences.getString("GPS", "34.1012181,-118.325739").contains(".")) myGPS = preferences.getString("GPS", "34.1012181,-118.325739"); else myGPS = "34.1012181,-118.325739";
        FloatingActionButton fab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        // Links the button to the list's scrolling so it can show or hide as the list moves.
        fab.attachToListView(mListView);
        fab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
		        // QUEUE_FLUSH drops any speech still queued, so the prompt plays at once.
		        tts.speak("Speak your search key term!", TextToSpeech.QUEUE_FLUSH,null);
				
		        // give the prompt time to finish before the recognizer opens
		        Thread timer = new Thread() {
		            public void run() {
		                try {
		                    sleep(2000);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                } finally {
						   // Placed in finally so the recognizer opens even if the sleep is
						   // interrupted; request code 1001 is the one onActivityResult handles.
						   Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						   intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						   intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
						   startActivityForResult(intent, 1001);	
		                }
		            }
		        };

		        timer.start(); 
			}
        	
        });
        

		
 			// With no network the Nointernet activity is shown and no load starts.
 			if(!(new MyUtilities()).isNetworkAvailable(getActivity()))
				startActivity(new Intent(getActivity(), com.cysanix.africanamericansocialnetwork.Nointernet.class));
 			else  {
 				try 
 				{
 					// The cast requires the host activity to be MainActivity; doInBackground
 					// ignores the empty string argument, and any exception here is swallowed.
 					new MyAsyncTask((MainActivity) cntx).execute("");
 				}
 				catch (NullPointerException e) {e.getStackTrace();}
 				catch (Exception e) {e.getStackTrace();} 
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
        super.onDestroy();
        // Releases the speech engine created in onCreateView.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		searchingsound = null;
		load_in = null;
	}
	

	
	
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		public ProgressDialog Dialog = new ProgressDialog(cntx);
	
		public DownloadImageTask() {
		}

		protected void onPreExecute() {
		    super.onPreExecute();
			Dialog.setMessage("Processing..");
			getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Dialog.setMessage("Processing..");
		        	    Dialog.show(); 
		        }});
			
		}	
		
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			if(!urldisplay.equals(null))
			try {
				mIcon11 = downloadAvatar(urldisplay);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			Dialog.dismiss();
		}

		
	}	
	
	/**
	 * Loads listings with a spinner: onPreExecute shows the dialog, doInBackground calls
	 * getListingsData off the UI thread, and onPostExecute binds the rows and closes the dialog.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>> {
	    private ProgressDialog dialog;

	    /**
	     * Takes MainActivity because the progress dialog needs an activity context to show.
	     */
	    public MyAsyncTask(MainActivity context) {
	        dialog = new ProgressDialog(context);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setMessage("Loading...");
	    }

	    @Override
	    protected List<Map> doInBackground(String... params) {
	        // Reads the cid and csubid fields at run time; tabname, keyterm and myGPS must already
	        // be set by onCreateView.
	        return getListingsData(cid,csubid);
	    }

	    @Override
        protected void onPostExecute(List<Map> result) {
	        // A null result (a failed request or parse) or an empty list leaves the list view
	        // unchanged; only the dialog is closed.
	        if (result != null && !result.isEmpty()) {
			    
				// Binds map keys to views by position, e.g. Miles to listingMiles; Pictures holds
				// a Bitmap, null for a failed download, or no entry when the PICTURES column is
				// missing.
				SimpleAdapter sa = new SimpleAdapterExtended(
						getActivity(),
						result,R.layout.businessesitems,

						new String[] {"Pictures", "Title", "Address", "Description" , "Miles" },
						new    int[] {R.id.listingIcon, R.id.listingTitle, R.id.listingAddress, R.id.listingDescription, R.id.listingMiles }
						);
					
	    		mListView.setAdapter(sa);
				mListView.setTextFilterEnabled(true);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    	@Override
					public void onItemClick(AdapterView<?> list, View v, int position, long l) {
			    	   Map<String, String> m =new HashMap<String, String>();
			           // The item is the row Map built in getListingsData; its ID entry came from
			           // column 0 of that row.
			           m= (Map<String, String>)list.getItemAtPosition(position);
			           ((MainActivity)getActivity()).callBusinessDetailsFragment(""+m.get("ID"));
			           
			          
			    	}}); 
	    		
	        }

	        // Closed whether or not any rows arrived.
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
	
	/**
	 * Runs on the worker thread and returns one Map per DATA row, or null when the request, the
	 * JSON parsing or any column lookup throws.
	 */
	public List<Map> getListingsData(String cid, String csubid) {
		JSONObject json = null;
		String params = null;

		String urlstring = "http://api.tradedirectory.example:80/cfc/android.cfc"; 
		
		// Only one of the four tab branches fills params; for any other tabname, params stays
		// null.
		if(tabname.equals("Businesses"))
		{ 
			if(keyterm==null)
			params = "wsdl&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS ;
			else {
			// Spaces become commas before URL encoding, e.g. "soul food" becomes
			// keyterm=soul%2Cfood, and a key term also adds callback=1.
			params = "wsdl&method=getBusinesses&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS + "&keyterm=" + encode(keyterm.replace(' ', ',')) +"&callback=1" ;
				}
		}

		if(tabname.equals("Deals"))
		{ 
			
       		if(keyterm==null)
				params = "wsdl&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS.trim() ;
			else {
			params = "wsdl&method=getDeals&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS.trim()   + "&keyterm=" + encode(keyterm.replace(' ', ',')) +"&callback=1" ;
				}
		}
		
		if(tabname.equals("Events"))
		{ 
			if(keyterm==null)
			params = "wsdl&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS.trim() ;
			else {
			params = "wsdl&method=getEvents&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS.trim()   + "&keyterm=" + encode(keyterm.replace(' ', ',')) +"&callback=1" ;

		}
		}
		
		if(tabname.equals("Activities"))
		{ 
			if(keyterm==null)
			params = "wsdl&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS.trim() ;
			else {
			params = "wsdl&method=getActivities&CategoryID=" + cid + "&SubCategoryID=" +csubid + "&gps="+myGPS.trim() + "&keyterm=" + encode(keyterm.replace(' ', ',')) +"&callback=1" ;
			
			}
		}

		
		Log.i("Return url", ""+urlstring+"?"+params);
		
		try {
			
			ultilities = new MyUtilities();
			try {
				// Failures are only printed and leave json null, so the next block throws
				// NullPointerException; the outer handler catches it and the method returns null.
				json = ultilities.getJsonHttpData(urlstring,params);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				// DATA holds each row as an array of values in the same order as the names in
				// COLUMNS.
				JSONArray json_dataArray=(JSONArray) json.get("DATA");
				JSONArray json_columnArray=(JSONArray) json.get("COLUMNS");
				// column name -> column index in each DATA row
				HashMap<String,String> columns=new HashMap<String,String>();
				// Indexes are stored as strings and parsed back with Integer.parseInt; a missing
				// column turns into "null", which throws NumberFormatException.
				for(int i=0;i<json_columnArray.length();i++){
		            columns.put(""+json_columnArray.getString(i),""+i);
		        }
				
				List<Map> data = new ArrayList<Map>();   
			
                Map datum = new HashMap();   
			
	// An empty DATA array returns an empty list, which onPostExecute treats like a failure and
	// binds nothing.
	if(json_dataArray.length()>0) {
	for(int i=0;i<json_dataArray.length();i++){
		
		// A fresh map for each row, so rows never share entries.
		datum = new HashMap();  
		if(tabname.equals("Businesses"))
		{
		// Column 0 is taken as the ID without a COLUMNS lookup.
		datum.put("ID", json_dataArray.getJSONArray(i).getString(0).toString());
		datum.put("Icon", R.drawable.clear10);
		datum.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("BUSINESSNAME"))));
		// Puts ADDRESS on the first line and "CITY, STATE ZIP" on the second.
		datum.put("Address", (json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("ADDRESS")))+"\n"+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("CITY")))+", "+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("STATE")))+" "+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("ZIP")))));
		// Left cuts descriptions longer than 80 characters to 80 characters plus " ...".
		datum.put("Description", Left(json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("DESCRIPTION"))),80));
		// e.g. a MILES value of 2.4 is shown as "2.4 Miles".
		datum.put("Miles", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("MILES"))) +" Miles");
		try{
			// Only the first comma-separated picture URL is fetched, one blocking HTTP request per
			// row on this thread; a failed download stores null.
			Bitmap bitmap = downloadAvatar(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("PICTURES"))).split(",")[0].trim());
			datum.put("Pictures", bitmap);

		}
		catch (NumberFormatException e)  {
			e.printStackTrace();
			String msg = e.getMessage();
		} 
	}
		// Deals, Events and Activities read NAME instead of BUSINESSNAME and use ADDRESS alone,
		// with no city line.
		if(tabname.equals("Deals"))
		{
			datum.put("ID", json_dataArray.getJSONArray(i).getString(0));
			datum.put("Icon", R.drawable.clear10);
			datum.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("NAME"))));
			datum.put("Address", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("ADDRESS"))));
			datum.put("Description", Left(json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("DESCRIPTION"))),80 ));
			datum.put("Miles", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("MILES"))) +" Miles");
			try{
			Bitmap bitmap = downloadAvatar(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("PICTURES"))).split(",")[0].trim());
			datum.put("Pictures", bitmap);

		}
		catch (NumberFormatException e)  {
			e.printStackTrace();
			String msg = e.getMessage();
		}
		}
		if(tabname.equals("Events"))
		{
			datum.put("ID", json_dataArray.getJSONArray(i).getString(0));
			datum.put("Icon", R.drawable.clear10);
			datum.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("NAME"))));
			datum.put("Address", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("ADDRESS"))));
			datum.put("Description", Left(json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("DESCRIPTION"))),80 ));
			datum.put("Miles", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("MILES"))) +" Miles");
			try{
				Bitmap bitmap = downloadAvatar(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("PICTURES"))).split(",")[0].trim());
				datum.put("Pictures", bitmap);

			}
			catch (NumberFormatException e)  {
				e.printStackTrace();
				String msg = e.getMessage();
			}
		}
		if(tabname.equals("Activities"))
		{
			datum.put("ID", json_dataArray.getJSONArray(i).getString(0));
			datum.put("Icon", R.drawable.clear10);
			datum.put("Title", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("NAME"))));
			datum.put("Address", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("ADDRESS"))));
			datum.put("Description", Left(json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("DESCRIPTION"))),80 ));
			datum.put("Miles", json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("MILES"))) +" Miles");
			try{
				Bitmap bitmap = downloadAvatar(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(""+columns.get("PICTURES"))).split(",")[0].trim());
				datum.put("Pictures", bitmap);

			}
			catch (NumberFormatException e)  {
				e.printStackTrace();
				String msg = e.getMessage();
			}
		}
		// The row is added even when tabname matches no branch, in which case the map is empty.
		data.add(datum);
				}
	
	}
		return data;
	
	}	catch (JSONException e) {
		e.printStackTrace();
	} 
		} catch (NullPointerException e) {
			e.printStackTrace();
		}  catch (Exception  e) {
			
			e.printStackTrace();
			
		}
		// Reached after any exception above has been printed.
		return null;
	}

	/**
	 * URL-encodes as UTF-8; Java guarantees UTF-8 support, so the fallback that returns the raw
	 * value does not occur.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onInit(int status) {
		
	}

	
@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 1001 is handled, which is the speech recognizer started by the floating
		// button.
		switch (requestCode) {
		case 1001:
            if (resultCode == getActivity().RESULT_OK) { 
                // The recognizer's candidate phrases; the first one is used as the search term.
                ArrayList<String> text = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                Toast.makeText(getActivity(), "Get: " + text.get(0),Toast.LENGTH_SHORT).show();
                tts.speak("Searching for key term: " +text.get(0), TextToSpeech.QUEUE_FLUSH,null);
  		        // A timed sequence on a worker thread: wait 3 s for the spoken echo, play the
  		        // searching sound for 1 s, release it and start the load sound, wait 0.8 s, then
  		        // open the results.
  		        Thread timer = new Thread() {
		            public void run() {
		                MediaPlayer sound = null;
		                try {
		                    sleep(3000);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                } finally {
		                    // getActivity() is checked again because the fragment may have
		                    // detached during the sleep; a null activity skips the sound.
		                    Context ctx = getActivity();
		                    if (ctx != null) sound = MediaPlayer.create(ctx, R.raw.searching);
		    		        if (sound != null) sound.start();

		                }

		 		        try {
		  		                   sleep(1000);
			 		          } catch (InterruptedException e) {
			  		              e.printStackTrace();
			  		          } finally {
				  		        if (sound != null) { sound.stop(); sound.release(); }
				  		        Context ctx = getActivity();
				  		        MediaPlayer loadSound = ctx == null ? null : MediaPlayer.create(ctx, R.raw.loadsound_in);
				  		        if (loadSound != null) {
				  		            // The load sound releases its own player when playback ends,
				  		            // since nothing else keeps a reference to it.
				  		            loadSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				  		                public void onCompletion(MediaPlayer mp) { mp.release(); }
				  		            });
				  		            loadSound.start();
				  		        }

			  		          }
		 		        try {
		  		            sleep(800);
			 		          } catch (InterruptedException e) {
			  		              e.printStackTrace();
			  		          } finally {
						            MainActivity act = (MainActivity)getActivity();
						            // Skipped when the fragment has detached; this call runs on
						            // the worker thread.
						            if (act != null) act.callSearchVoiceResultsFragment(""+text.get(0).toString());
				  		        }

		            }
		        };

		        timer.start();
           }
           break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}
	
	/**
	 * Returns text unchanged when it has at most index characters, otherwise the first index
	 * characters plus " ...", e.g. Left("abcdef", 3) gives "abc ..."; a null text throws.
	 */
	public static String Left(String text,int index)
	{
		String tmp = text; 
		
		if (text.length() <= index)
		{
			return tmp;
		}
		else 
		{
		tmp = tmp.substring(0, index)+" ...";
		return tmp;
		}
	}		
	
	/**
	 * Creates a new client for each call and returns the image scaled to 48x48, or null on a
	 * non-200 status, a missing entity or any exception; the client is always closed.
	 */
	static Bitmap downloadAvatar(String url) {
	    AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	    HttpGet getRequest = new HttpGet(url);

	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();
	        if (statusCode != HttpStatus.SC_OK) { 
	            Log.w("AvatarDownloader", "Error " + statusCode + 
	                    " while retrieving bitmap from " + url); 
	            return null;
	        }
	        
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null; 
	            try {
	                inputStream = entity.getContent(); 

	                // scale the image to save on RAM
	                Bitmap roughBitmap = BitmapFactory.decodeStream(inputStream);
	                // An undecodable body makes decodeStream return null, so this line throws and
	                // the outer catch returns null.
	                Bitmap bitmap = Bitmap.createScaledBitmap(roughBitmap, 48, 48, true);
	                return bitmap;
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                // Consumes what remains of the entity so the connection is released.
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	        // Aborts the failed request so its connection is released before the client closes.
	        getRequest.abort();
	        Log.w("AvatarDownloader", "Error while retrieving bitmap from " + url);
	    } finally {
	        if (client != null) {
	            client.close();
	        }
	    }
	    return null;
	}
	@Override
	public void onDetach(){  
        super.onDetach();  
       // Takes the same path as the home button when the fragment detaches.
       goback();
 }
	
	public void goback()
	{
	// Only logs, and only when the key term argument was present and non-empty.
	if(keyterm != null)if(keyterm.length() > 0)
    {
		Log.i("PREDDD", "BACK PRESSED") ;

    }
    
	}
	

}
