/*
 * Plays a video full screen from the "videourl" Intent extra, with media controls and a loading
 * spinner that disappears once playback is prepared. The system UI is hidden 3000 ms after the
 * last touch by posting mHideRunnable to mHideHandler, and each touch restarts the countdown.
 * onCreate also starts a background thread that reports a view of the show, and loads an AdMob
 * interstitial. The interstitial is shown on back press if it has loaded and the RemoveAds
 * preference is not "true".
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.cysanix.africanamericansocialnetwork.util.SystemUiHider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ShowVideoDetailsDisplay extends Activity {
	private static final boolean AUTO_HIDE 					= true;
	private static final int AUTO_HIDE_DELAY_MILLIS 		= 3000;
	private static final boolean TOGGLE_ON_CLICK 			= true;
	private static final int HIDER_FLAGS 					= 6;
	/**
	 * The instance of the {@link SystemUiHider} for this activity.
	 */
	private SystemUiHider 									mSystemUiHider;
	private static  String 									logindatafile;
	private InterstitialAd 									admob_interstitial;
	/**
	 * The ad unit ID is read from Globals once, when the class is initialized.
	 */
	private static final String 							AD_UNIT_INTERSTITIAL_ID = "" + Globals.AdmobBannerInterstitial_Code;
	private MediaController mediaController 				= null;
	private ProgressBar prog 								= null;
	private Context ctx 									= null;
	private VideoView video_view;
	SharedPreferences                                            preferences;
	String 										       videourl,myaccess;

	static {
		// Sets the preferences file name before any instance is created, so onCreate can open the
		// same file used for login data.
		new Globals();
		logindatafile = "" + Globals.logindatafile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   // Hide the title bar
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_video_details_display);
			preferences		    	 				= getSharedPreferences(logindatafile, 0);
			final 	Intent getvars 					= getIntent();	
			videourl			=getvars.getStringExtra("videourl");
			// The view count is sent on a separate thread to keep the network request off the main
			// thread, and its response is discarded.
			new Thread() { public void run() { AddShowViews(getvars.getStringExtra("showID")); } }.start();
	        String url = videourl;
	        prog = (ProgressBar) findViewById(R.id.prog);
	        video_view = (VideoView) findViewById(R.id.videoView);
	        Uri video = Uri.parse("" + url);
	        mediaController = new MediaController(this);	        
	        mediaController.setAnchorView(video_view);
	        video_view.setMediaController(mediaController);
	        video_view.setVideoURI(video);
	        mSystemUiHider = new SystemUiHider(video_view, HIDER_FLAGS);
	        video_view.setOnTouchListener(mDelayHideTouchListener);
	        // Schedules the first hide, so the system UI disappears even if the user never touches
	        // the video.
	        delayedHide(AUTO_HIDE_DELAY_MILLIS);
	        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener()
	        {
	                @Override
	                public boolean onError(MediaPlayer mp, int what, int extra)
	                {
	                        Log.i("VIDEO ERROR ", "VIDEO ERROR" + mp.getCurrentPosition());
	                        // Returning false leaves the error to VideoView's default handling.
	                        return false;
	                }
	        });
	        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	                @Override
	                public void onPrepared(MediaPlayer mp)
	                {
	                        // The spinner is hidden and playback starts only once the media is
	                        // prepared.
	                        prog.setVisibility(View.GONE);
	                        video_view.start();
	                }
	        });   
			
			admob_interstitial = new InterstitialAd(this);
			admob_interstitial.setAdUnitId(AD_UNIT_INTERSTITIAL_ID);
		// In test mode, ad requests are marked for the emulator and one registered test device.
		if(Globals.AdmobBannerTestMode){
		    AdRequest adRequest = new AdRequest.Builder()
	   	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	   	    .addTestDevice("E309C7AEA752DED1717242FD03544F58")
		    .build();
			admob_interstitial.loadAd(adRequest);
		 }else{
				AdRequest adRequest = new AdRequest.Builder()
				.build();
				admob_interstitial.loadAd(adRequest);
		 }
		  
		  if (admob_interstitial.isLoaded()) {
		    	
			}
	}

	// Schedules hiding of the system UI after the given delay.
    private void delayedHide(int delayMillis) {
		// Removing any pending hide first means repeated touches restart the delay instead of
		// queuing several hides. A touch at 2 seconds moves the hide to 5 seconds.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	/**
	 * Touch listener to use for in-layout UI controls to delay hiding the system UI. This is to prevent the jarring behavior
	 * of controls going away while interacting with activity UI.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (AUTO_HIDE) {delayedHide(AUTO_HIDE_DELAY_MILLIS);}
			// Returning false lets the touch still reach the VideoView, so the media controller
			// keeps responding.
			return false;
		}
	};
//This method shows the interstitial.
  	public void displayInterstitial() {
		if (admob_interstitial.isLoaded()) {
			// The ad is skipped when the RemoveAds preference, trimmed, equals "true". A missing
			// value counts as "".
			if(!(preferences.getString("RemoveAds", "") .trim().equals("true"))){
				admob_interstitial.show();
		    }
    	    Log.i("ADMOBBB", "SHOOOOOOOO----------------------------------------ADN");
		}
	   		Log.i("ADMOBBB", "TRY---------------------ADN");
        }
  	
      	/**
      	 * Created when the activity is constructed on the main thread, so mHideRunnable runs on
      	 * the UI thread.
      	 */
      	Handler mHideHandler =new Handler();
      	
          	Runnable mHideRunnable = new Runnable() {
      		@Override
      		public void run() {
      			mSystemUiHider.hide();
      		}
      	};
      	/**
      	 * Calls the ContentAddViews method for the given show. It returns the server's response
      	 * text, or null when the request throws.
      	 */
      	public String AddShowViews(String ShowID){
  	    	 
  	    	 	String j = null;
  	    		String iurl_data;
  	    		iurl_data = "wsdl&method=ContentAddViews&ShowID=" + ShowID;
  	    		new Globals();
  	    		String urlstring = Globals.webservice_url +"mobile.cfc";
  	    		try {
  	    		try {
  		    				j= new MyUtilities().getUrlHttpData(urlstring, iurl_data);
  	    				} catch (ClientProtocolException e1) {
  	    					e1.printStackTrace();
  	    				} catch (IOException e1) {
  	    					e1.printStackTrace();
  	    				}
  	        	}catch (Exception e) {
  	        			e.printStackTrace();
  	        			return null;
  	        	}
  	    			return j;
  	    	    }	    
      @Override
      public void onBackPressed() {
      	// The interstitial is shown before super.onBackPressed finishes the activity.
      	displayInterstitial();
          super.onBackPressed();
      }    
}
