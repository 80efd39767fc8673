/*
 * Checks for nearby businesses in the background and raises a notification for one that has not
 * been alerted on before. getBackGroundBusinesses takes the current coordinates and compares them
 * with the last ones stored in the login preferences file. It starts MyAsyncTask only when the
 * coordinates changed and auto-search is on. The task calls getListingsData on a worker thread,
 * which turns the server's column/row JSON into one map per business. On the UI thread it checks
 * each business ID against the saved alert list, saves the ID, and posts a single notification.
 */
package com.cysanix.africanamericansocialnetwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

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

public class BackGroundBusinessAlerts { 

    /**
     * Both preference pairs open the same private file; the methods below read and write only
     * through preferences and editor.
     */
    private SharedPreferences appSharedPrefs; 
    private SharedPreferences.Editor prefsEditor;
	private static final String logindatafile = "mySharedLoginDataFile";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    Context context;
    /**
     * Holds the last non-null list handed to onPostExecute.
     */
    List<Map> idata;

    public BackGroundBusinessAlerts(Context context) {  
        appSharedPrefs = context.getSharedPreferences
                 (logindatafile, Activity.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();

    	preferences = context.getSharedPreferences(logindatafile, Activity.MODE_PRIVATE);
    	editor = preferences.edit();
    
    	this.context = context;
         
    }     

     public void getBackGroundBusinesses(String cords) {
    	
    	 Log.i("333RRURUUURURURUR333", " BACKHKAHAK" + cords);
    	 
    	 Log.i("333RRURUUURURURUR333", " BACKH=K" + preferences.getString("LAST_GPS", ""));
    	
    	 // Unchanged coordinates skip the query, so repeated calls from the same spot cost no
    	 // network traffic.
    	 if(preferences.getString("LAST_GPS", "").equals(cords)) {       
    		Log.i("BG", "QUERYING THE BUSINESSES IN BG");
    	   
    	 } else {

    		Log.i("BG", "QUERYING THE BUSINESSES IN BG NEW !!!!!!!!");
    		
    		// Empty coordinates are still stored below but never trigger a query.
    		if(!cords.equals("") )
    		{
    			// The preference must hold exactly the string "true"; a missing key reads as ""
    			// and disables the search.
    			if(preferences.getString("autosearch", "").equals("true"))
    			{
    				try{
    					new MyAsyncTask().execute(new String[] { "" });
    					
    				} catch(Exception e)
    				{    		
    					e.getStackTrace();
    		  		}
    			}
    		}
    		
    		// The new coordinates are stored whether or not a task was started, so the next
    		// identical call is skipped.
    		editor.putString("LAST_GPS", cords);
	    	  editor.commit();      	
    	 }    	    
     } 
     
	/**
	 * Returns at most the first length characters, for example Left("Atlanta", 3) gives "Atl" and
	 * Left("Hi", 5) gives the whole "Hi".
	 */
	public static String Left(String text, int length) {
		 
		 String output = "";
		 
	        	if(text.length()< length)
	        	{
	        		output =  "" + text; 		
	        	} else
	        	{
	        		output =  "" + text.substring(0, length);    	}
	 
		 return output;
	}
	
	
	/**
	 * Returns the last length characters, or an empty string when text is shorter, for example
	 * Right("30303", 2) gives "03" and Right("ab", 3) gives "".
	 */
	public static String Right(String text, int length) {
		String output = "";
		
		if(text.length()<length)
		{
			output = "";	
		} else
		{
			output = text.substring(text.length() - length);	
		}
		
		return output;
	}
	  	
    ////////////////////////////////////////////////////////////       
    ////////////DOWNLOAD BUSSINESS DATA//////////////////////
    ///////////////////////////////////////////////////////////
    
	    public List<Map> getListingsData()
		{

		      	// Fetches the businesses near the stored GPS value and returns one map per row
		      	// with ID, BusinessName, Address and Miles, or null on failure.
		      	JSONObject j = null;

				JSONArray   json_dataArray;

		    	String tabname       = "Businesses";
		    	String params = null;
		    	
		    	if(tabname.equals("Businesses"))
		      	{
		    	
		    		// tabname is fixed, so params is always built; it sends the "GPS" preference,
		    		// not the "LAST_GPS" value compared above.
		    		params ="wsdl&method=getBackgroundBusinesses&gps=" + preferences.getString("GPS", "") + "&callback=1";
		    	}
		
		    	Log.i("XXXXX:"," CCCCCparams" + params); 
				
				String urlstring = "http://www.service.example:80/cfc/android.cfc";
				  
		          try{

		 		  try {
						// If the fetch throws, j stays null and the j.get call below throws a
						// NullPointerException, which the outer catch turns into a null result.
						j = new MyUtilities().getJsonHttpData(urlstring, params);
	
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					
					} catch (IOException e) 
					{
						e.printStackTrace();
					}

		        	  json_dataArray = (JSONArray)(j.get("DATA"));
		        	  JSONArray json_columnArray = (JSONArray)(j.get("COLUMNS")); 
		        		
		        	  HashMap<String, String> columns = new HashMap<String, String>();  
		        		
		        	  // Maps each column name to its position as a string, for example COLUMNS
		        	  // ["ID","BUSINESSNAME"] gives {"ID":"0","BUSINESSNAME":"1"}, so rows can be
		        	  // read by name.
		        	  for(int i =0; i < json_columnArray.length() ; i++)
		        	  {
			        		  String value = ""+ i;
			        		  String name  = ""+ json_columnArray.getString(i);		        		
			        		  columns.put(name, value);
		        	  }
		        		
		        		List<Map> list = new ArrayList<Map>();
		
		        		Map map = new HashMap();
		
		        		if(json_dataArray.length()>0);
		        		for (int i = 0; i < json_dataArray.length(); i++) {
		                		    				            	
		        			map = new HashMap();
		        			
		        			if(tabname.equals("Businesses"))
		        			{
		        					                              
		        					// The ID is read from position 0 rather than looked up by
		        					// name, so the server must put it first.
		        					map.put("ID", json_dataArray.getJSONArray(i).getString(0));
		        				
		        					map.put("BusinessName", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("BUSINESSNAME"))));			
		        					// Joins the parts as street, a line break, then "City, ST
		        					// ZIP", for example "12 Main St\nAtlanta, GA 30303".
		        					map.put("Address", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADDRESS"))) + "\n" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CITY"))) + ", " + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATE"))) + " " + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ZIP"))));
		        					// A value of "2.4" is shown as "2.4 Miles".
		        					map.put("Miles", json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("MILES"))) + " Miles");
		        			}
		              
		        			list.add(map);
		        		}
		             	              
		        	return list;
		    
		          } catch(JSONException e1){
		    	  
		              e1.printStackTrace()	;
		          
		          } catch (NullPointerException e) {
		              			    	  
		              e.printStackTrace();
				  }  
				  
				  return null;
		    }
	    
		    ////////////////////////////////////////////////////////////////
		    ////////////////FOR BACKGROUND BUSINESS AUTO SEARCH ALERTS////////////
		    ////////////////////////////////////////////////////////////////   
			
			public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>> {
					
					/**
					 * Runs off the UI thread, so the blocking HTTP call in getListingsData does
					 * not freeze the screen.
					 */
					@Override
					protected List<Map> doInBackground(String... fff) {
			
						return getListingsData();
						
					}
			
					/**
					 * Notification.Builder.addAction needs API level 16, which the annotation
					 * marks.
					 */
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					protected void onPostExecute(List<Map> result) {       
											
						// A null result, from a failed fetch or bad JSON, ends the task with no
						// alert.
						if(result != null) 
						{
							
						  Log.i("MMMMMMMMMM:"," 0000000000::" + result.size()); 
						      				
							idata = result;
							
							String AlertBusinessName = "";
			                String AlertBusinessID   = "";
			                String AlertBusinessMiles = "";
			                
							for(int i = 0; i < idata.size(); i++) 
							{   	
							
											Log.i("ZZZZZ:"," 77777::" + idata.get(i).get("BusinessName")); 
							
								
												String ikeyID =   ""+ idata.get(i).get("ID");     
											
				       							// The saved list is read again on each pass, after
				       							// the earlier row's ID was saved.
				       							String existing = "" + new MyPreferences(context).getPrefBackGroundBusinessAlerts("BizAlerts", "", "Businesses");
				       						
													{
														// The saved list is comma-separated, for example
														// "12,40" splits to ["12","40"], so ID "40" counts
														// as already alerted.
														List<String> iList = Arrays.asList( existing.split(","));
														
														if( iList.contains(ikeyID))
					       								{
														
					       									Log.i("MESSAGE BG:","CONTAINS !!!");
					       								} else
					       								{
					       									Log.i("MESSAGE BG:","NOT CONTAINS !!!");
					       								 
					       									
					                						// Each unseen business overwrites these values, so
					                						// only the last unseen one in the list is announced.
					                						AlertBusinessName = "" + idata.get(i).get("BusinessName");
					                						AlertBusinessID   = "" + idata.get(i).get("ID");
					                						AlertBusinessMiles = "" + idata.get(i).get("Miles");
													 							 
					       								}
					       			
													}
															
												
												// Every ID is saved, seen or not; how duplicates are
												// handled is up to MyPreferences.
												new MyPreferences(context).savePrefBackGroundBusinessAlerts("BizAlerts", "" + ikeyID, "Businesses");
											
											
							} // FOR LOOP
							
							
							// Both ID and name must be non-empty, so a pass where every business
							// was already known posts nothing.
							if(AlertBusinessID.length()>0 && AlertBusinessName.length()>0)
			                { 				 
									
			                     Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				                 Intent intent = new Intent(context, BackGroundAlerts.class);
				                 // Tapping the notification or its "View" action opens
				                 // BackGroundAlerts.
				                 PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
				        
				                 Notification noti = new Notification.Builder(context)
				                         .setTicker("BizFinder Alert")
				                         .setContentTitle("BizFinder Alert").setContentText(AlertBusinessName + " " + AlertBusinessMiles)
				                         .setSmallIcon(R.drawable.icon_72)
				                         .setSound(soundUri)
				                        .addAction(R.drawable.icon_72, "View",pIntent)
				                        .setContentIntent(pIntent).getNotification();
				                         
				                  // The notification is removed once the user taps it.
				                  noti.flags = Notification.FLAG_AUTO_CANCEL;
				                  NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				                  // The fixed ID 0 makes each new alert replace the previous one
				                  // instead of stacking.
				                  manager.notify(0, noti);
									
			                }
							
						}// END OF IF 

					
						
					
					}
			
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					
					}
							
					@Override
					protected void onProgressUpdate(Integer... values) {
						super.onProgressUpdate(values);
					
					}
				}
			
			////////////////////////////////////////////////////////////////////
			////////////////END OF BACKGROUND BUSINESS AUTOSEARCH ALERTS ALERTS ////////////
			////////////////////////////////////////////////////////////////////    
	
	
}
