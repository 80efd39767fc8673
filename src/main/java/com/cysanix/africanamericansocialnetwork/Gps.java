/*
 * Lets the user start or stop the background location service with two buttons, each giving a 500
 * ms vibration and a short toast first. Both buttons address GpsService with an explicit intent,
 * so repeated starts reach the one running service and stop ends it however many times it was
 * started. The action bar's home button closes the activity.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Gps extends Activity {
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String myaccess;
	String User_ID;

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is enabled as up in onCreate; here it only finishes, returning to the screen below.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps);
		
		
		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		// Read once at creation; later changes to the stored value are not seen here.
		User_ID = preferences.getString("User_ID", "");
		
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("GPS Settings");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));
		

		getIntent();

		final Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);

		Button ibuttonStart = (Button) findViewById(R.id.buttonStart);
		ibuttonStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vibrator.vibrate(500);
				Toast.makeText(Gps.this, "Starting GPS Service ... ",
						Toast.LENGTH_SHORT).show();
				startService(new Intent(Gps.this, GpsService.class));
			}
		});
		
		Button ibuttonStop = (Button)findViewById(R.id.buttonStop);  
        ibuttonStop.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            vibrator.vibrate(500); 
            Toast.makeText(Gps.this, "Stopping GPS Service ... ", Toast.LENGTH_SHORT).show();
            stopService(new Intent(Gps.this, GpsService.class)); 
            } 
        });   
		
		
	}

}
