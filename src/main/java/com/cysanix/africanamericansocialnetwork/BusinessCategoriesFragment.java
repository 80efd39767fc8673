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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.adapter.CategoryImageAdapter;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a grid of business categories and a voice search started from a floating button.
 * onCreateView sets up the action bar, text-to-speech and the button. When online, it runs
 * MyAsyncTask, which builds a CategoryImageAdapter on a worker thread, binds it to the grid and
 * routes taps to the subcategory screen. The button speaks a prompt, then opens the speech
 * recognizer under request code 1001. onActivityResult speaks the top result, plays two sounds on
 * timed delays and hands the term to MainActivity. The text-to-speech engine is rebuilt in
 * onCreateView and shut down in onDestroy.
 */
public class BusinessCategoriesFragment extends Fragment implements TextToSpeech.OnInitListener {
	
	public static String logindatafile = "mySharedLoginDataFile";
	int rowPostion;
	MediaPlayer searchingsound,load_in ;
	String barTitle;
	MyUtilities ultilities;
    /**
     * Created in onCreateView and used by the button and by onActivityResult, so both rely on
     * onCreateView having run first.
     */
    public TextToSpeech tts;
    CategoryImageAdapter adapter;
	List<Map> data, jdata;
	GridView gridView;
  
	Context cntx;
	int adRowNumber;
	RelativeLayout home_bg;
	SharedPreferences preferences;
	View rootView;
  
  /**
   * Each handled item returns true so the event stops here; search and unknown items go to the
   * superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
       
				  			 	 //Respond to the action bar's Up/Home button      
					       case android.R.id.home:
       							// The Up button is consumed with no navigation of its own.
       							return true;
							      
	  				  		case R.id.search:
							      return super.onOptionsItemSelected(item);
						case R.id.action_add:           
								 		// Logged-in users get an informational alert; others go to
								 		// the login screen.
								 		if(new MyUtilities().isLoggedIn(getActivity())) 
											{
												((MainActivity) getActivity()).showAlert("You can only manage your business via the mobile app. \n\nTo add your business to this mobile directory, visit our website at www.bizlistings.example.\n\nContact (555) 010 0199 for details.");
								
											} else
											{
									
													startActivity(new Intent(getActivity(), Login.class));
			
											}
									
										return true;
					  
					     case R.id.action_manage:           
									 Toast.makeText(getActivity(), "Manage", Toast.LENGTH_SHORT).show();    
									
									 // The "Manage" toast shows before the login check, so it
									 // appears for logged-out users too.
									 if(new MyUtilities().isLoggedIn(getActivity())) 
								 		 
									 {
										
										startActivity(new Intent(getActivity(), BusinessManage.class).putExtra("tabname", "Businesses"));
										
									 } else
										{
											
											startActivity(new Intent(getActivity(), Login.class));
				
										}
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
	   
	  	// Without this call the framework never calls onCreateOptionsMenu for this fragment.
	  	setHasOptionsMenu(true);
	  	
          rootView = inflater.inflate(R.layout.fragment_business_categories, container, false);

          barTitle = "Businesses";
          getActivity().getActionBar().setTitle(barTitle);
          getActivity().getActionBar().setIcon(R.drawable.icon_72);
          getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
   	      
          cntx = getActivity();
      
          adRowNumber = 3;
          rowPostion =0;
     
          // Any engine left from an earlier view of this fragment is shut down before a new one
          // replaces it.
          if (tts != null) tts.shutdown();
          tts = new TextToSpeech(getActivity(), this);
          
        gridView  = (GridView) rootView.findViewById(R.id.businesses_gridview);
        	      
		///////////////////////
		////Floating Button//////
		/////////////////////
		
		   final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
	 	  
	 	   // Links the button to the grid's scrolling.
	 	   fab.attachToListView(gridView);
	 		  
	 	   fab.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  
		    	  
		    	  	// QUEUE_FLUSH drops any speech still queued so the prompt plays at once.
		    	  	tts.speak("Speak your search key term!", TextToSpeech.QUEUE_FLUSH, null);
		    	  
		    	  // The 2000 ms pause runs on its own thread so the prompt can play before the
		    	  // recognizer opens, without blocking the UI.
		    	  final Thread timer = new Thread() {
				         
				         public void run() {
				        	              	 
				        	 try {
				                 sleep(2000);
				                 
				             } catch (InterruptedException e) {
				                 e.printStackTrace();
				             } finally {
				            			
				            	// Because this is in finally, the recognizer opens even if the
				            	// sleep is interrupted.
				            	Intent  i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				            	i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				            	i.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
						
				            	// Code 1001 is the one onActivityResult checks for.
				            	startActivityForResult(i, 1001);
				             }
				         }
				   };
				   
				  
				   timer.start();
		    	  
		      }
	 	   });
	 	   	            
	 	   
	        // With no network the categories are not loaded and the Nointernet screen opens
	        // instead.
	        if(!new MyUtilities().isNetworkAvailable(getActivity()))
            
	        {
	        	 startActivity(new Intent(getActivity(), Nointernet.class));
	             return rootView;
	        }
	    
	        
        	try{
	            	
		            	// The hosting activity must be a MainActivity, because the task's progress
		            	// dialog is built from it.
		            	new MyAsyncTask((MainActivity)cntx).execute(new String[] { "" });
		        	
		    } catch(NullPointerException e) {
		    	
		    	 e.getStackTrace();
		    	
			} catch(Exception e) {
		    	
		    	 e.getStackTrace();
		    	
			}
        	          
            return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    
    @Override
    public void onResume()
    {
     	 super.onResume();
    	
    }

    
    /**
     * Stopping and shutting down the engine frees the speech service once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();   

        searchingsound=null;
        load_in=null;
    }

	
	
	 @Override
	 public void onInit(int i) {
	 
	 }

	
	
	 /**
	  * Handles only the code 1001 recognizer result, and only when the user did not cancel.
	  */
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	 
		 super.onActivityResult(requestCode, resultCode, data); 
		   if (requestCode == 1001 ) {
		            
			   if (getActivity().RESULT_OK == resultCode) {
		                 
				   // The recognizer lists its results best match first, so index 0 is used as the
				   // search term.
				   final ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); 

			       Toast.makeText(getActivity(), "Get: " + results.get(0) , Toast.LENGTH_SHORT).show();
			      
			     	tts.speak("Searching for key term: " + results.get(0), TextToSpeech.QUEUE_FLUSH, null);
			       	 
			     	
			    	  // The 3000 ms, 1000 ms and 800 ms pauses space out the spoken confirmation,
			    	  // the "searching" sound, the load sound and the switch to the results
			    	  // screen.
			    	  final Thread timer = new Thread() {
					         
					         public void run() {
					        	 MediaPlayer searching = null;
					        	 try {
					                 sleep( 3000);
					        	 } catch (InterruptedException e) {
					                 e.printStackTrace();
					        	 } finally {
					          		
					        		 
						        	 Context ctx = getActivity(); // null once the user has left the screen
						        	 if (ctx != null) searching = MediaPlayer.create(ctx,R.raw.searching);
							       	 if (searching != null) searching.start();
						    	  
					        	 }
					        	 
					        	 
					        	 try {
					        		 
					                 sleep(1000);
					        	 } catch (InterruptedException e) {
					                 e.printStackTrace();
					        	 } finally {
						    
					        	  // The "searching" player is stopped and released here because
					        	  // nothing else keeps it.
					        	  if (searching != null) { searching.stop(); searching.release(); }
					        	  Context ctx = getActivity();
					        	  // The load sound frees itself in its completion listener, since
					        	  // this thread moves on without waiting for it.
					        	  MediaPlayer loadIn = ctx == null ? null : MediaPlayer.create(ctx,R.raw.loadsound_in);
					        	  if (loadIn != null) {
					        	  loadIn.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					        		  public void onCompletion(MediaPlayer mp) { mp.release(); }
					        	  });
					        	  loadIn.start();	
					        	  }
					        	 }
					        	 
					        	 
					        	 try {
					        		 
					                 sleep(800);
					        	 } catch (InterruptedException e) {
					                 e.printStackTrace();
					        	 } finally {
	    	   							     
					        	   // The search is handed off only if the fragment is still
					        	   // attached, so leaving the screen mid-sequence skips it.
					        	   MainActivity act = (MainActivity) getActivity();
					        	   if (act != null) act.callSearchVoiceResultsFragment("" + results.get(0).toString());
					        	 }
					        	 
					         }
					   };
					   
					  
					   timer.start(); 
			       
	               }
			       
		    }
	    
	 }
	 
	 
	 
	    ////////////////////////////////////////////////////////////
	    ///////////// SEARCH BUSINESSES  FROM SERVER////////////////
	    ////////////////////////////////////////////////////////////   
	     
 
		     public class MyAsyncTask extends AsyncTask<String, Integer, CategoryImageAdapter> {
					
			    	/**
			    	 * Shown in onPreExecute and dismissed in onPostExecute.
			    	 */
			    	private ProgressDialog dialog;

		    	public MyAsyncTask(MainActivity context) {
		    		dialog = new ProgressDialog(context);
		    		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    		dialog.setMessage("Loading...");
		    	}

		    	
		    	@Override
		    	protected CategoryImageAdapter doInBackground(String... fff) {
		    		
		    		// Builds the adapter off the UI thread; whatever loading its constructor does
		    		// stays off the main thread.
		    		return new CategoryImageAdapter(getActivity());
		    	}
		    	
		    
		    	@Override
		    	protected void onPostExecute(CategoryImageAdapter result) { 
		    		 
	    	       	 adapter = result; 
	    	       	 
	    	       	 
	    	       	 // A null adapter sends the user to the no-connection screen.
	    	       	 if(adapter==null || result==null)
		              {
		    	       		  startActivity(new Intent(getActivity(), Nointernet.class));
		              }
	    	        
	    	    
	    	        gridView.setAdapter(adapter);
	    	        
	    	        
	    	        // Positions map one to one onto the adapter's keys and namekeys arrays, so
	    	        // tapping position 2 passes keys[2] and namekeys[2].
	    	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
		   	         @Override
		   	 		 public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
			   			
			   			// The adapter is read from the fragment when the tap happens, not captured
			   			// when the listener is set.
			   			CategoryImageAdapter iadapter = BusinessCategoriesFragment.this.adapter;
			   			Integer[] keys = iadapter.keys;
			   			String[] namekeys = iadapter.namekeys;
			    		
			    		((MainActivity) getActivity()).callBusinessSubCategoryFragment("Businesses", "" + keys[position], "" + namekeys[position]);
				
	    	        }
	    	    });

		    		// Checked first so that dismissing a dialog that was never shown, or is
		    		// already closed, is skipped.
		    		if(dialog.isShowing()){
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
