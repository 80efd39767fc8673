/*
 * Shows the splash layout for about three seconds, then clears the PLAYED_HOME_VIDEO preference
 * and opens MainActivity in a new task before finishing. The wait runs on its own thread;
 * onDestroy sets timerCancelled and interrupts that thread, so a destroyed splash does not open
 * the main screen. onStart also starts GpsService, and onResume sends a 'Splash' screen view to
 * the analytics tracker from AppController.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Splash extends Activity
{
	private Tracker mTracker;
	String myaccess;
	private static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	private Thread timer;
	/**
	 * volatile so the timer thread sees the flag that onDestroy sets on the main thread.
	 */
	private volatile boolean timerCancelled;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
       
		// Must come before setContentView, since requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
	    
	    // Obtain the shared Tracker instance.
	    AppController application = (AppController) getApplication();
	    mTracker = application.getDefaultTracker();

		timer = new Thread()
		{
			public void run()
			{
				try
				{
					// Holds the splash for 3000 ms. The finally block opens the main screen
					// unless the splash was destroyed in the meantime.
					sleep(3000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Checked in finally because an interrupt from onDestroy also ends up here,
					// after the catch.
					if (timerCancelled)
						return;
					SharedPreferences.Editor editor = preferences.edit();	
					editor.putString("PLAYED_HOME_VIDEO", "");
					editor.commit();
					
					// NEW_TASK is added because the start uses the application context rather than
					// this activity.
					Intent openStartingPoint = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(openStartingPoint);
					finish();
				}
			}
		};
		
		timer.start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Called on each onStart, so the service receives a start request each time this screen
		// becomes visible.
		startService(new Intent(getApplicationContext(), GpsService.class));
	}

	@Override
	protected void onDestroy()
	{
		// The flag is set before the interrupt so the woken thread already sees it in finally.
		timerCancelled = true;
		timer.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i("TAG", "Track screen Splash: ");

		// Get tracker.
		mTracker.setScreenName("Splash");

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
