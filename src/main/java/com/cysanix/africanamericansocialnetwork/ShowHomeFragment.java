/*
 * Shows a grid of the shows of one type, with an advertising slot placed among them. onCreateView
 * reads the title and show type from the fragment arguments and binds MyShowsGridAdapter to the
 * msgItems list. It then calls runQuery when a network is available. runQuery requests the show
 * table from the web service, and parseJsonFeed appends one ShowItems per row to msgItems before
 * notifying the adapter. msgItems and gridAdapter must therefore exist before runQuery runs.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cysanix.africanamericansocialnetwork.adapter.MyShowsGridAdapter;
import com.cysanix.africanamericansocialnetwork.model.ShowItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowHomeFragment extends Fragment{
	private GridView 				gridView;
	List<Map>			 	data,jdata;
	View 							rootView;
	public MyShowsGridAdapter 		gridAdapter;
	public  static String 			logindatafile	= "mySharedLoginDataFile";		
    private List<ShowItems> 		msgItems;
	SharedPreferences   			preferences;
	String User_ID;
	String myaccess,barTitle,ishowTypeName,ishowTypeID;
	int  adRowNumber,rowPostion;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		 rootView 				= inflater.inflate(R.layout.fragment_show_home, container, false);
		 barTitle 				= getArguments().getString("ActionBarTitle");
		 ishowTypeID 			= getArguments().getString("ShowTypeID");
		 ishowTypeName 			= getArguments().getString("ShowTypeName");
		 // adRowNumber sets how often a placeholder advertising item is inserted in parseJsonFeed.
		 adRowNumber			= 5;
		 rowPostion				= 0;
		/*
		 * Get user data from shared preferences.
		*/
		
		preferences 				= getActivity().getSharedPreferences(logindatafile, 0);
		User_ID						= preferences.getString("User_ID", "0");

		  gridView   				= (GridView) rootView.findViewById(R.id.gridView);  
		  msgItems					= new ArrayList<ShowItems>();
		new Globals();
		// The adapter receives the shared msgItems list itself, so later additions appear after
		// notifyDataSetChanged.
		gridAdapter         		= new MyShowsGridAdapter(getActivity(), msgItems,""+ Globals.MMBannerRectangle_Code,User_ID);
		  
		//attach the adapter to the data source
		  gridView.setAdapter(gridAdapter);		  
		  gridView.setTextFilterEnabled(true);
		// get data from web server
	       	    if (!(new MyUtilities().isNetworkAvailable(getActivity()))) {
			        Intent intent5=new Intent(getActivity(), Nointernet.class);
			        startActivity(intent5);
		    }else{
		    	  	runQuery("new",ishowTypeID);
		    }
		
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public void onResume() {
		// The title is set on every resume because the activity's action bar is shared, and it is
		// taken from the ActionBarTitle argument.
		super.onResume();
		// Set title
		getActivity().getActionBar().setTitle(barTitle);
	}
	public void runQuery(String syncCode,String iishowTypeID){
		    String iurl_data;
			JSONObject j = null;
			// A null syncCode, or one containing "null", becomes "", so the request is sent with
			// an empty OrderBy.
			if(syncCode==null){
				syncCode = "";
			}else if(syncCode.contains("null")){
				syncCode = "";
			}
			iurl_data = "wsdl&method=getShows&OrderBy="+syncCode+"&ShowType_ID="+iishowTypeID;
			new Globals();
			String urlstring 		= Globals.webservice_url+"mobile.cfc";
		  	Log.i("JSON URL:", urlstring + "?"+iurl_data);
		  	 j 						= new MyUtilities().getJsonHttpDataWithTask(urlstring, iurl_data);
   		  	 // A null response leaves the grid unchanged.
   		  	 if(j != null){
   		  		parseJsonFeed(j);
   		  	 }
	}
	
    private void parseJsonFeed(JSONObject j) {
   			
   	try {	

			JSONArray json_dataArray 			= (JSONArray) j.get("DATA");
	    	JSONArray json_columnArray 			= (JSONArray) j.get("COLUMNS");
	    	HashMap<String, String> hasMapcolumns 	= new HashMap<String , String>();
				//Load the columns in Map, to get column name and number.
			for(int i=0; i< json_columnArray.length() ; i++){
					String value 		= "" + i ;
					String name 		= ""   + json_columnArray.getString(i);
					hasMapcolumns.put(name, value);
		   }
	      	for(int i=0; i< json_dataArray.length() ; i++){
	      		
	      		ShowItems item = new ShowItems();		      		
		      	    item.setimageId(			"" +json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + hasMapcolumns.get("PHOTOLINK"))));
		      	    item.setshowID(				"" +json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + hasMapcolumns.get("SHOW_ID"))));	
		      	    item.setshowName(			json_dataArray.getJSONArray(i).getString(Integer.parseInt(hasMapcolumns.get("NAME"))));
		    	    // Rating and views are formatted for display here, for example "Rated: PG" and
		    	    // "120 Views".
		    	    item.setshowRating(			"Rated: "+json_dataArray.getJSONArray(i).getString(Integer.parseInt("" +hasMapcolumns.get("RATING"))));
		      	    item.setshowDuration(		"" +json_dataArray.getJSONArray(i).getString(Integer.parseInt("" +hasMapcolumns.get("RUNTIME"))));		
		    	    item.setshowViews(			json_dataArray.getJSONArray(i).getString(Integer.parseInt("" + hasMapcolumns.get("VIEWS")))+" Views");
	      	    item.setshowTypeID(			"");
	      	    item.setshowTypeName(		"");				      	    
				       msgItems.add(item);
		   /*
		    * Add an ADVERTISING element to the list
		   */
				    if(i%adRowNumber == 0){
				    	ShowItems item2 = new ShowItems();
				    	item2.setimageId(			"");
				    	item2.setshowID(				"0");	
				    	item2.setshowName(			"");
				    	item2.setshowRating(			"");
				    	item2.setshowDuration(		"");		
				    	item2.setshowViews(			"");
				    	item2.setshowTypeID(			"");
				    	item2.setshowTypeName(		"");				      	    
					msgItems.add(item2);
				    }
	      	  }
	   	 // Notifies once after all rows are appended. If a JSONException or NullPointerException
	   	 // stops parsing, the items already added stay in msgItems.
	   	 gridAdapter.notifyDataSetChanged();
   	 }catch (JSONException e) {
 				e.printStackTrace();
     }catch(NullPointerException  ea){
 			  ea.printStackTrace();
 	    }
	}
}
