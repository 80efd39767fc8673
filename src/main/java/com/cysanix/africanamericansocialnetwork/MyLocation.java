/*
 * Lets the user pick the location stored under "UserLocation" in the login shared preferences. The
 * field starts with the stored value, or with the marker text "CURRENT LOCATION" when nothing is
 * stored. Saving rejects blank input and stores the marker as is. Any other text is geocoded
 * through MyUtilities into a city string and a GPS string, and both are stored. Other buttons open
 * the Gps activity or put the marker back in the field. Each resume sends an analytics screen
 * view.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyLocation extends Activity implements View.OnClickListener  {
	Button securityButton,useCurrent,saveLocation,gpssetting,mylocationButton,settingsButton,businessalertsButton;
	TextView tMessage;
	EditText tLocation;
	String itLocation,UserLocation;
	String myaccess,User_ID,itMessage,myGPS;
	SharedPreferences preferences;
    private Tracker mTracker;
    public static String logindatafile = "mySharedLoginDataFile";
    @Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
   		switch (menuitem.getItemId()) {
        // The action bar's up arrow simply finishes this activity, returning to whatever started
        // it.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(menuitem);
   		} 
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylocation);
		AppController application = (AppController) getApplication();
		// Created here because onResume uses it, and onCreate always runs before onResume.
		mTracker = application.getDefaultTracker();
		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        User_ID = preferences.getString("User_ID", "");  
        UserLocation = preferences.getString("UserLocation", "CURRENT LOCATION");  
        myGPS = preferences.getString("GPS", "");  
    	getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
    	getActionBar().setTitle("My Location");  
		// The leading FF alpha byte makes the action bar colour fully opaque.
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
		getIntent();
		useCurrent = (Button) findViewById(R.id.useCurrent);
		   
		saveLocation = (Button) findViewById(R.id.saveLocation);
	  		gpssetting = (Button) findViewById(R.id.gpssetting);

		tMessage = (TextView) findViewById(R.id.tMessage);
		tLocation = (EditText) findViewById(R.id.tLocation);
		tLocation.setText(UserLocation);
		tLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   // Tapping the field clears the status message left by a previous save.
				   tMessage.setText("");
			}
		}); 
        gpssetting.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                    startActivity(new Intent(getApplicationContext(), Gps.class));
	              
	            }
        });
        
        useCurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	    	    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    // Vibrates for 500 ms as feedback, which needs the VIBRATE permission.
	    setupVibe(v);
			   tLocation.setText("CURRENT LOCATION");  
              
			}
		});	
		 
        saveLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	    	    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    setupVibe(v);
			    // Trimming makes whitespace-only input count as blank.
			    itLocation=tLocation.getText().toString().trim();	  
		        if (itLocation.equals("")) 
				    	  tMessage.setText("You must enter a valid location!");  
		        else if (itLocation.equals("CURRENT LOCATION")) {
					   SharedPreferences.Editor editor= preferences.edit();
					   editor.putString("UserLocation", "CURRENT LOCATION");
					   editor.commit();
					   tLocation.setText("CURRENT LOCATION");
					   tMessage.setText("Location saved!"); 

				      } else {
					    // The same address is geocoded twice, once for each requested form ("city"
					    // and "gps").
					    UserLocation= new MyUtilities().getGeoLocationFromAddress(getApplicationContext(), itLocation, "city");
						String iGPS= new MyUtilities().getGeoLocationFromAddress(getApplicationContext(), itLocation, "gps");
					   
					   SharedPreferences.Editor editor= preferences.edit();
					   // String concatenation turns a null geocoding result into the text "null"
					   // before it is stored.
					   editor.putString("UserLocation", ""+UserLocation);
					   editor.putString("GPS", ""+iGPS);
					   editor.commit();
					   // The field then shows the geocoded city rather than the text the user
					   // typed.
					   tLocation.setText(""+UserLocation);
					   tMessage.setText("Location saved ");
			      }
			}
		});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {}
	}
    public void buttonSetup() {
		  
	}

	private void  setupVibe(Vibrator v) {
   	 v.vibrate(500);	
 	}

	/**
	 * The tracker set in onCreate records one screen view named "MyLocation" every time the
	 * activity resumes.
	 */
	@Override
	protected void onResume() {
			super.onResume();
		      Log.i("TAG", "Track screen NoInternet: ");
		      mTracker.setScreenName("MyLocation");
		      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} 
}
