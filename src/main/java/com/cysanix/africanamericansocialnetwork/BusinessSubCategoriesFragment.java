/*
 * Shows the subcategories of one category as a list fetched from a remote service, opens a
 * listings screen when a row is tapped, and offers voice search through a floating button.
 * onCreateView reads the arguments (cid, cname, tabname, keyword) and sets up text to speech. It
 * then either opens the no-internet screen or runs MyAsyncTask. The task's background step calls
 * getSubCategories, which fills subids as a side effect and returns the names. onPostExecute binds
 * those names to the list, and its click handler maps a row back to its id through subIndexAt. A
 * voice result arrives in onActivityResult, which plays two sounds on a timer thread before
 * handing the phrase to MainActivity.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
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
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own text to speech init listener, and its onInit ignores the status, so
 * speak calls are made whether or not the engine has finished starting.
 */
public class BusinessSubCategoriesFragment extends Fragment implements TextToSpeech.OnInitListener, AdapterView.OnItemClickListener {
	
	public static String logindatafile = "mySharedLoginDataFile";
	List<Map> jdata;
	/**
	 * subnames and subids are parallel arrays: index i in both describes the same subcategory, in
	 * the order the service returned them. subids is written on the background thread in
	 * getSubCategories, and subnames is written on the UI thread in onPostExecute.
	 */
	String[] subnames; Integer[] subids;
	String cid, cname, tabname, keyterm;
	Context cntx;

	ListView listView;
	int rowPostion;
	TextView textSubcategory;

	View rootView;
	RelativeLayout home_bg;
	
	String barTitle;
	MyUtilities ultilities;
	
	SharedPreferences preferences;
	List<Map> data;
	ArrayAdapter<String> adapter;
	int adRowNumber;	
	
	List<Map> autodata;
			
	MediaPlayer searchingsound;
	MediaPlayer load_in;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
        case R.id.action_add:
        	// Logged-in users get an informational alert, and anyone else is sent to Login first.
        	if ((new MyUtilities().isLoggedIn(getActivity())) ){
        		((MainActivity) getActivity()).showAlert("You can only manage your business via the mobile app. \n\nTo add your business to this mobile directory, visit our website at www.tradedirectory.example.\n\nContact (555) 010 0100 for details.");            		
        	} else {
        		startActivity(new Intent(getActivity(), Login.class));            		
        	}       
        	return true;
        case R.id.action_manage:
        	Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();
        	if ((new MyUtilities().isLoggedIn(getActivity())) ){
        		startActivity(new Intent(getActivity(), BusinessManage.class).putExtra("tabname", "Businesses"));            		
        	} else {
        		startActivity(new Intent(getActivity(), Login.class));            		
        	}       	
        	return true;
        case R.id.search:
        	return super.onOptionsItemSelected(item);
        // The Up button is consumed here with no action.
        case android.R.id.home:
 	        return true;
        default:
            return super.onOptionsItemSelected(item);
        }

	}
	
	/**
	 * Text To Speech engine.
	 */
	public TextToSpeech tts;
	
	@Override
	public void onDestroy() {	    
	    super.onDestroy();
		// Don't forget to shutdown!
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

	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.custom_items, menu);		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked and the custom_items actions do
        // not appear.
        setHasOptionsMenu(true);
        
        rootView = inflater.inflate(R.layout.fragment_business_subcategories, container, false);
        
        barTitle = "Businesses";
		getActivity().getActionBar().setTitle(barTitle);
		getActivity().getActionBar().setIcon(R.drawable.icon_72);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);		

        // The argument value only replaces the field; the action bar keeps the "Businesses" title
        // set above.
        barTitle = this.getArguments().getString("ActionBarTitle");	    	
		cntx = getActivity();
		adRowNumber = 3; rowPostion = 0;
		
	    /**
	     * Set up Text To Speech Engine.
	     */
	    if (tts != null) {
	    	tts.shutdown();
	    }
	    tts = new TextToSpeech(getActivity(), this);    	
        
    	cid = this.getArguments().getString("cid");
    	cname = this.getArguments().getString("cname");	 
    	tabname = this.getArguments().getString("tabname");
    	keyterm = this.getArguments().getString("keyword");	
    	    	
        textSubcategory = (TextView) rootView.findViewById(R.id.textSubcategory);
        // Both tabname and cname must be present in the arguments, or toUpperCase throws; for
        // example "Deals" and "Food" show "DEALS >  FOOD".
        textSubcategory.setText(tabname.toUpperCase() + " >  " + cname.toUpperCase());
        
        listView = (ListView) rootView.findViewById(android.R.id.list);
        	
		FloatingActionButton fab =
			(FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.attachToListView(listView);		
		fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
		    public void onClick(View arg0) {
		      tts.speak("Speak your search key term!", TextToSpeech.QUEUE_FLUSH, null);
		      // The 2 second wait runs off the UI thread so the spoken prompt can play before the
		      // recognizer opens. The recognizer is launched from finally, so it starts even if
		      // the sleep is interrupted. Request code 1001 is the one onActivityResult checks.
		      Thread timer = new Thread() {
			        public void run(){
			            try{
			                sleep(2000);
			            }catch(InterruptedException e){
			                e.printStackTrace();
			            }finally{		            	
			            	// Launch the Voice Recognizer
							Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
							i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
							i.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
							startActivityForResult(i, 1001);						            	
			            }
			        }
			    };
			    timer.start();		      
			  }
	      });
        
		if (!(new MyUtilities().isNetworkAvailable(getActivity())) ) {
			startActivity(new Intent(getActivity(), Nointernet.class));
		} else {
			// The host activity must be MainActivity, because the progress dialog and the list
			// adapter are both built on it.
			MyAsyncTask runner = new MyAsyncTask((MainActivity) cntx);
            runner.execute("");
		}		

        return rootView;
    }
	
	@Override
	public void onInit(int status) {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Capture the results from the Voice Recognizer
		if(requestCode == 1001){
		    if(resultCode == getActivity().RESULT_OK){
		    	// Only the first, best-ranked result is used, and the code expects the list to
		    	// hold at least one entry.
		    	final ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);   
		    	
		    	Toast.makeText(getActivity(),"Get: " + results.get(0), Toast.LENGTH_SHORT).show();
		    	tts.speak("Searching for key term: " + results.get(0), TextToSpeech.QUEUE_FLUSH, null);
				  // The timeline after the spoken confirmation is: wait 3 s and start the
				  // searching sound; wait 1 s, stop and release it, and start the load-in sound,
				  // which releases itself on completion; wait 0.8 s and open the results screen.
				  // The whole sequence takes about 4.8 s.
				  Thread timer = new Thread() {
				        public void run(){
				            MediaPlayer searching = null;
				            try{
				                sleep(3000);
				            }catch(InterruptedException e){
				                e.printStackTrace();
				            }finally{
								Context ctx = getActivity(); // null once the user has left the screen
								if (ctx != null) searching = MediaPlayer.create(ctx, R.raw.searching);
								if (searching != null) searching.start();
				            }
							try{
				                sleep(1000);
				            } catch(InterruptedException e){
				                e.printStackTrace();
				            } finally {
								if (searching != null) { searching.stop(); searching.release(); }
								// getActivity is read again at each step because the user may
								// leave the screen during any of the sleeps.
								Context ctx = getActivity();
								MediaPlayer loadIn = ctx == null ? null : MediaPlayer.create(ctx, R.raw.loadsound_in);
								if (loadIn != null) {
								loadIn.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								loadIn.start();
								}
				            }				            
				            try{
				                sleep(800);
				            }catch(InterruptedException e){
				                e.printStackTrace();
				            }finally{		       				            	
								MainActivity act = (MainActivity) getActivity();
								// If the fragment has been detached by now, the search is dropped.
								if (act != null) act.callSearchVoiceResultsFragment(""+results.get(0).toString());
				            }
				        }
				    };
				    timer.start();		    	
		    	
		    }
		}		
	}
	
	public class MyAsyncTask extends AsyncTask<String, Integer, String[]> {

	    private ProgressDialog dialog;

	    /**
	     * The dialog is built here, in the constructor, so the task must be created on the UI
	     * thread with a live activity.
	     */
	    public MyAsyncTask(MainActivity context)
	    {
	        dialog = new ProgressDialog(context);	        
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setMessage("Loading...");
	    }	    

	    @Override
	    protected String[] doInBackground(String... params) {
	        // This runs off the UI thread and returns null on any failure, which onPostExecute
	        // treats as a network problem.
	        return getSubCategories(cid, tabname);	        
	    }

	    @Override
	    protected void onPostExecute(String[] result) {
	    	
	    	subnames = result;
	        // On failure the dialog is dismissed before returning, so the spinner does not stay on
	        // screen over the no-internet screen.
	        if (subnames == null) {				
				startActivity(new Intent(getActivity(), Nointernet.class));
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}  	
	        	        
	    	adapter = new ArrayAdapter<String>((MainActivity) cntx, android.R.layout.simple_list_item_1, subnames);

	    	listView.setAdapter(adapter);
	    	listView.setTextFilterEnabled(true);				
	    	listView.setTextFilterEnabled(true);

	    	// A tap passes the category, the chosen subcategory's id and name, and the original
	    	// keyword on to MainActivity.
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
						((MainActivity) getActivity()).callBusinessListingsFragment("Businesses", ""+cid, ""+cname, ""+subids[subIndexAt(parentAdapter, position)], ""+parentAdapter.getItemAtPosition(position), keyterm);					
	    		}
	    	});
	    	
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
	 * Text filtering can make an adapter position differ from an index in subnames, so the index
	 * is found by name, counting duplicates. For example, with subnames {"A","B","A"} and a tap on
	 * position 2: name is "A" and seen becomes 1 from position 0. The second loop matches i=0 and
	 * decrements seen to 0, then matches i=2 and returns 2. The result is -1 when no name matches.
	 */
	private int subIndexAt(AdapterView<?> parentAdapter, int position) {
		Object name = parentAdapter.getItemAtPosition(position);
		int seen = 0;
		for (int i = 0; i < position; i++) {
			if (name.equals(parentAdapter.getItemAtPosition(i))) seen++;
		}
		for (int i = 0; i < subnames.length; i++) {
			if (name.equals(subnames[i]) && seen-- == 0) return i;
		}
		return -1;
	}

	private String[] getSubCategories(String cid, String tabname) {
		String params = null;
		String[] list = {"Sorry no data!"};

		// tabname selects which service method is called; any other tab name leaves params null.
		if (tabname.equals("Businesses")) {
			params="wsdl&method=getSubCategories&CategoryID="+cid;						
		}  
		if (tabname.equals("Deals")) {
			params="wsdl&method=getDealsSubCategories&CategoryID="+cid;						
		}
		if (tabname.equals("Events")) {
			params="wsdl&method=getEventsSubCategories&CategoryID="+cid;						
		}
		if (tabname.equals("Activities")) {
			params="wsdl&method=getActivitiesSubCategories&CategoryID="+cid;						
		}
		
			try {

				String urlstring="http://api.tradedirectory.example:80/cfc/android.cfc";
				
				JSONObject j = null;

				ultilities=new MyUtilities();

				try {
					// Network errors are only printed. j then stays null, the getJSONArray call
					// below throws, and that exception is caught at the end so the method returns
					// null.
					j=ultilities.getJsonHttpData(urlstring,params);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					// Getting DATA Array
					JSONArray json_dataArray=j.getJSONArray("DATA");
					JSONArray json_columnArray=j.getJSONArray("COLUMNS");

					// The response is columnar: COLUMNS lists the field names and each DATA row is
					// an array in that order. This map turns a name into its position as a string;
					// for example COLUMNS ["NAME","SUBCATEGORY_ID"] gives NAME→"0" and
					// SUBCATEGORY_ID→"1".
					HashMap<String,String> columns= new HashMap <String,String>();
					for (int i=0;i<json_columnArray.length();i++) {
						String value=""+i;
						String name=""+json_columnArray.getString(i);
						columns.put(name,value);
					}
					list = new String[json_dataArray.length()];
					// subids is sized to match list, so the two arrays stay index-aligned.
					subids = new Integer[json_dataArray.length()];

					for (int i=0;i<json_dataArray.length();i++)	{
						// If a column is missing, columns.get returns null and parseInt throws, as
						// it also does for a non-numeric id; the outer catch then makes the method
						// return null.
						String subCategoryID = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SUBCATEGORY_ID")));
						String subCategoryName = json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME")));
						list[i] = subCategoryName; subids[i] = Integer.parseInt(subCategoryID);
					}

					if((list.equals(null)) || (json_dataArray.length() <=0)) {
						// When DATA is empty, this starts the no-internet screen from the
						// background thread and still returns the empty array, so the list is
						// bound with no rows.
						startActivity(new Intent(getActivity(), Nointernet.class));
					}
					return list;
					
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {				
				e1.printStackTrace();
			}
			
		// This is reached only after an exception was caught above.
		return null;

	}	

	/**
	 * Row taps are handled by the listener set in onPostExecute, not by this method.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
}
