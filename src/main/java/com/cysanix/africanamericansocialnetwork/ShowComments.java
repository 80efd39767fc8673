/*
 * Displays the comments posted on one show and lets a logged-in user add a new one. onCreate reads
 * the user IDs from shared preferences and the show ID from the launching Intent, then starts
 * MyAsyncTask. That task calls getCommentsData off the UI thread, which fetches the show's comment
 * table from the web service, turns each row into a map and downloads each avatar. The task then
 * binds the resulting list to the ListView. The "add comments" menu item opens AddCommentDialog,
 * which posts the text through AddCommentAsyncTask and then starts a fresh MyAsyncTask so the list
 * is reloaded.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowComments extends  ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener,TextToSpeech.OnInitListener  {
	/**
	 * Holds the list most recently bound to the ListView; it is set only when a load returns a
	 * non-empty result.
	 */
	List<Map> 					data;
	ListView									mListView;
	/**
	 * Keeps the last raw JSON response from the comments request.
	 */
	JSONObject 					jrecords;
	SharedPreferences                                            preferences;
	public static  	String 					logindatafile	= "mySharedLoginDataFile";		
    Button    									actionButton;
	int											contentid;
	/**
	 * ShowID comes from the Intent extra; UserID and PUserID come from preferences and fall back
	 * to "0" when nobody is stored.
	 */
	String 										cname,tabname,keyterm=null,UserID,PUserID,ShowID,myaccess;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.showcomments, menu);
		return true;
	}
	
	/**
	 * The home arrow closes the screen. The add item opens the comment dialog only for a logged-in
	 * user.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean b = true;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	                finish();
	                break;
	        case  (R.id.action_add_comments):
					if(new MyUtilities().isLoggedIn(getApplicationContext())){
				  	 AddCommentDialog();
				   	}else{
						
					   // FLAG_ACTIVITY_NO_HISTORY keeps the login screen off the back stack once
					   // the user leaves it.
					   Intent intent = new Intent(getApplicationContext(), Login.class)
								       .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					    startActivity(intent);
				    	 
				   	}
			   	
			   break;	     
	        default:
                b = super.onOptionsItemSelected(item);
                break;
	    }
	    return b;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_showcomments);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.icon_72);
			getActionBar().setTitle("Show Comments");

			// Mode 0 opens the preferences file privately, and the same file name is used for the
			// login data elsewhere.
			preferences		    	 			= getSharedPreferences(logindatafile, 0);
			UserID 								= preferences.getString("User_ID", "0");
		    PUserID	 							= preferences.getString("PUser_ID", "0");
   	
    	//Get variables from Intent.	
			ShowID					=getIntent().getStringExtra("ShowID");
			mListView 	 					 = (ListView) findViewById(android.R.id.list);
   
		    // Without a network, the user is sent to the Nointernet screen and this activity
		    // finishes, so no load task is started.
		    if(!new MyUtilities().isNetworkAvailable(getApplicationContext())){
		    	Toast.makeText(this, "Attention: No network activity available!", Toast.LENGTH_SHORT).show();
		    	
		        Intent intent5=new Intent(this, Nointernet.class);
		        startActivity(intent5);
		        finish();
		    }else{
		    	new MyAsyncTask(this).execute("" +ShowID);
		    	}
	}

       	/*
       	 * Loads the comments of a show from the web service and builds the list data source.
       	 * Returns null if the comments can't be fetched or parsed.
    	 */
	    public List<Map> getCommentsData(String ishowID){			
			   // If the request throws, j stays null, so j.get below raises a
			   // NullPointerException, which the outer catch turns into a null result.
			   JSONObject j = null;
				try {	
					// The url_data parameters we will send to our webservice (cfc component)
				    String iurl_data;
					if(keyterm == null ){
					    iurl_data = "wsdl&method=getShowComments&ShowID=" + ishowID;	
					}else{
					   iurl_data = "wsdl&method=getShowComments&ShowID=" + ishowID;
					}   
	        		new Globals();
					String urlstring 	= Globals.webservice_url +"mobile.cfc";
					 try {
					      j 			= new MyUtilities().getJsonHttpData(urlstring, iurl_data);
					    	 jrecords 	= j;
					       }  catch (ClientProtocolException e1) {
					        e1.printStackTrace();
					       } catch (IOException e1) {
					         e1.printStackTrace();
					       }
		
					// The response is table-shaped: COLUMNS lists the column names, and DATA holds
					// one array of values per row in the same order.
					JSONArray json_dataArray 			= (JSONArray) j.get("DATA");
			    	JSONArray json_columnArray 			= (JSONArray) j.get("COLUMNS");
			    	HashMap<String, String> columns 	= new HashMap<String , String>();
			  
						// Maps each column name to its index as a string. For example, COLUMNS
						// ["ID","COMMENT","PICTURES"] gives COMMENT→"1" and PICTURES→"2", so a
						// row's cells can be found by name.
						for(int i=0; i< json_columnArray.length() ; i++){
							String value = "" + i ;
							String name = ""   + json_columnArray.getString(i);
							columns.put(name, value);
						}
					//return to a list posents_list that will become the list data source
						List<Map> posents_list = new ArrayList<Map>();
						HashMap<String,Bitmap> listokimages = new HashMap<String,Bitmap>();
					//Loop Through the data got from the webservice
						if(!(json_dataArray.length() >0)){
							Log.i("Return CCCOUUUNT", " " + json_dataArray.length());
						}
		
				      	for(int i=0; i< json_dataArray.length() ; i++){
				      		Map<String,Object> mapToList=new HashMap<String,Object>();
				      	    // The comment ID is always read from column 0 rather than through the
				      	    // name map.
				      	    mapToList.put("ID",  	 		json_dataArray.getJSONArray(i).getString(0));
							// Icon, Address, Description and Miles are fixed filler values, and
							// only Pictures and Title are bound to views later.
							mapToList.put("Icon",			R.drawable.clear100);
					      	mapToList.put("Title", 	 		json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT"))));
				      		mapToList.put("Url",            json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PICTURES"))));
				      		mapToList.put("Address",        "0");
				      		mapToList.put("Description",    "0");
				      		mapToList.put("Miles",          "0");
				      		     try {
				      		    	
									// Runs on the background thread, so each avatar is downloaded
									// one row after another before the list is returned. If the
									// download fails, the row has no Pictures entry but is still
									// added.
									Bitmap o =downloadAvatar("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + columns.get("PICTURES"))));
								     mapToList.put("Pictures", o);
				      		     } catch (NumberFormatException e) {
									e.printStackTrace();
									e.getMessage();
				      		     } catch (Exception e) {
									e.printStackTrace();
									e.getMessage();
				      		     }
				      		posents_list.add(mapToList);			      		
				      	  }
		
				      	return posents_list;
				      	
				} catch(JSONException | NullPointerException enew){
					enew.printStackTrace();
					return null;
				}
		    
		 }
	    /**
	     * Shows a spinner while the comments load and binds the result on the UI thread. The
	     * string passed to execute is not read, because doInBackground uses the ShowID field.
	     */
	    public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>> 
		{
		    private ProgressDialog dialog;
		
		    public MyAsyncTask(ShowComments context) 
		    {
		        dialog 		= new ProgressDialog(context);
		        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        dialog.setMessage("loading data ...");
		    }
		
		    @Override
		    protected List<Map> doInBackground(String... arg0) {
		   	 return  getCommentsData("" + ShowID);
		    }
		    @Override
		    protected void onPostExecute(List<Map> results) {
		   	// A null or empty result leaves the current adapter and data in place. The spinner is
		   	// dismissed in either case.
		   	if(results != null && !results.isEmpty()){
		   		data 					= results;
			   	// Binds each map's "Pictures" bitmap to the icon view and its "Title" comment text
			   	// to the title view.
			   	SimpleAdapter adapter 	= new SimpleAdapterExtended(ShowComments.this, results,
			       R.layout.commentitems,new String[] {"Pictures", "Title"},
			     new int[] {R.id.listingIcon,R.id.listingTitle});
		   	try {
					mListView.setAdapter(adapter);
				} catch (Exception e) {
					e.getMessage();
					e.getStackTrace();
				}
				mListView.setTextFilterEnabled(true);
		    	mListView.setOnItemClickListener(ShowComments.this);
		   	}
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
	     * Downloads an image and scales it to 100 pixels wide, keeping the aspect ratio. It
	     * returns null when the URL is malformed, the connection fails or the bytes don't decode.
	     */
	    static Bitmap downloadAvatar(String iurl) {
		    int size_width 		= 100;
		    try {
		        URL url 			= new URL(iurl);
		        URLConnection conn 	= url.openConnection();
		        conn.connect();
		        InputStream is 		= conn.getInputStream();
		        BufferedInputStream bis = new BufferedInputStream(is, 23552);
		        // decode stream
		        Bitmap b 			= BitmapFactory.decodeStream(bis);
		        if (b == null) {
		            bis.close();
		            is.close();
		            return null;
		        }
		        // The float cast avoids integer division. A 400×300 image gives a factor of 0.25,
		        // so the result is 100×75.
		        float factor 		= ((float) size_width) / b.getWidth();
		        Bitmap r 			= Bitmap.createScaledBitmap(b, size_width, (int) (b.getHeight() * factor), false);
		        bis.close();
		        is.close();
		        return r;
		    } catch (MalformedURLException e) {
				e.getStackTrace();
				e.getMessage();
		    } catch (IOException e) {
				e.getStackTrace();
				e.getMessage();
		    }
		    return null;
		}
	
	    public void onClick(View v) {
	    }

	    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	    	 Map<String, Object> mapx = new HashMap<String, Object>();
	         mapx 	= (Map<String, Object>) l.getItemAtPosition(position);
	    }


	    
		/**
		 * Always appends " ..." to the text. Left("Hello world", 5) returns "Hello ...", and
		 * Left("Hi", 5) returns "Hi ...". A null text throws.
		 */
		public static String Left(String text,int length){
		   if(text.length() < length)
		      return text + " ...";

	      return text.substring(0,length)+" ...";
		}
	
		public void onInit(int status) {
		}
		
		/**
		 * Builds a borderless, cancelable dialog with the keyboard initially hidden, where the
		 * user types and posts a comment.
		 */
		private void AddCommentDialog() {	
		    final Dialog dialog = new Dialog(this);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.addcomment_dialog);
		    Window window = dialog.getWindow();
		    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    dialog.setCancelable(true);
		    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    Button dialogButton = (Button) dialog.findViewById(R.id.btnPostComment);
		    dialogButton.setOnClickListener(new View.OnClickListener() {
		    	@Override
	            public void onClick(View v) {
		    	    TextView 				imessage	 	= (TextView) dialog.findViewById(R.id.message);
				  	EditText 				commentbox		= (EditText) dialog.findViewById(R.id.comment);
					// Hides the keyboard when the comment box loses focus. The listener is
					// attached on each press of the post button.
					commentbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	                       @Override
	                       public void onFocusChange(View v, boolean hasFocus) {
	                              if(!hasFocus) {
	                                   hideKeyboard(v);
	                              }
	                       }
	                 });
				  // Blank or whitespace-only input is rejected with a message and a 500 ms
				  // vibration, and nothing is sent.
				  if(commentbox.getText().toString().trim().equals("")){
					imessage.setText("You must enter a comment!");
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				  }else{
					// Arguments are ShowID, UserID and the comment, in the order
					// AddCommentAsyncTask reads them. The comment is URL-encoded because it is
					// appended straight into the query string.
					new AddCommentAsyncTask(ShowComments.this).execute(""+ShowID,""+UserID,""+ android.net.Uri.encode(commentbox.getText().toString().trim()));
					// The box is cleared right away, so the success message does not wait for the
					// server's reply.
					commentbox.setText("");
					imessage.setText("Your comment has been sent!");
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
					// Reloads the comment list when a network is available, which shows a fresh
					// spinner.
					if(new MyUtilities().isNetworkAvailable(getApplicationContext())){
				    	new MyAsyncTask(ShowComments.this).execute("" +ShowID);
				    	}
				  }
			   }
		    });
		   Button closeDialogButton = (Button) dialog.findViewById(R.id.btnClose);
		   closeDialogButton.setOnClickListener(new View.OnClickListener() {
		       @Override
		       public void onClick(View v) {
		          dialog.dismiss();
		       }
		   });

	       dialog.show();
	       // Widens the dialog to the full screen width after it is shown.
	       dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    }
		public void hideKeyboard(View view) {
		       InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		       inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		/**
		 * Downloads one image with downloadAvatar on a background thread while a "Processing.."
		 * dialog is shown, then dismisses the dialog when done.
		 */
		private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		       
			public ProgressDialog Dialog = new ProgressDialog(ShowComments.this);

			public DownloadImageTask() {}
			   
			protected void onPreExecute() {
				    super.onPreExecute();
				    Dialog.setMessage("Processing..");
				   runOnUiThread(new Runnable() {
				        public void run() {
				             Dialog.show();//displays the progressdialog until thread is running
				        }
				    });
			}

	        protected Bitmap doInBackground(String... urls) {
	            String urldisplay 	= urls[0];
	            Bitmap mIcon11 		= null;
	            if(!urldisplay.equals(null)){
	            	try {
	            		mIcon11 = downloadAvatar(urldisplay);
	            	}catch (Exception e) {
						Log.e("Error",e.getMessage());
						e.printStackTrace();
					}
	            }
	            return mIcon11;
	        }
	        
	        protected void onPostExecute(Bitmap result) {
	        	  Dialog.dismiss();
	        }
	   }
		/**
		 * Sends a comment to the ShowAddComment method. It returns "" after the request completes
		 * and null after a network exception, and a null result makes onPostExecute show a failure
		 * toast.
		 */
		public class AddCommentAsyncTask extends AsyncTask<String, Integer,String> 
		{
		    public AddCommentAsyncTask(ShowComments context) 
		    {}
		    @Override
		    protected String doInBackground(String... strings) {
		   	    String iurl_data;
			   	new Globals();
		    	String urlstring 	= Globals.webservice_url +"mobile.cfc";
		    	iurl_data = "wsdl&method=ShowAddComment&ShowID="+strings[0]+"&UserID="+strings[1]+"&Comment="+strings[2];
				  try {
		    	           new MyUtilities().getUrlHttpData(urlstring, iurl_data);
					} catch (ClientProtocolException e) {
							e.printStackTrace();
							return null;
					} catch (IOException e) {
							e.printStackTrace();
							return null;
					}
				return  "";
		    }
		    @Override
		    protected void onPostExecute(String result) {
		        if (result == null) {
		            Toast.makeText(ShowComments.this, "Your comment could not be sent!", Toast.LENGTH_SHORT).show();
		        }
		    }
		 }
		
}
