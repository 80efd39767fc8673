/*
 * Runs in the background and tracks the device's location, saving each fix to the shared
 * preferences file and starting business and advertising lookups for it. onCreate registers
 * MyLocationListener with the location manager and feeds in the last known location at once. Each
 * later fix arrives through onLocationChanged and goes to UpdateMyLocationSettings, which stores
 * the coordinates, runs the business alerts every time and runs the advertising alerts at most
 * once per hour for a logged-in user, using hoursAgo on the stored run time. onDestroy unregisters
 * the listener so fixes stop once the service ends.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;

public class GpsService extends Service {
	public static String logindatafile = "mySharedLoginDataFile";
	public LocationManager lm;
	public LocationListener locationListener;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String myaccess;
    String mPhoneNumber;
    HttpResponse httpres;
    String adminID;
    String UserID;
	NotificationManager mNM;
	
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
	    // Read only once, when the service is created.
	    adminID = preferences.getString("adminID","");
	    
	    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationListener = new MyLocationListener();

		// Creating an empty criteria object
		Criteria criteria = new Criteria();
		// Asks for fine accuracy, low power and cost allowed, with no altitude or bearing;
		// getBestProvider with enabledOnly true picks among providers that are switched on.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Get the name of the best provider
		String provider = lm.getBestProvider(criteria, true);

		// Updates are registered only if the GPS provider is on at creation; otherwise the service
		// keeps running without receiving fixes until it is recreated.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  

			// Walking mode, stored as the string "true", narrows the distance threshold from 1000
			// m to 100 m while the interval stays 10000 ms.
			if(preferences.getString("walkingmode","").equals("true")){
				lm.requestLocationUpdates(provider, 10000, 100,locationListener);
			}else{
				//Request location every 10 seconds or 1000 meter
				lm.requestLocationUpdates(provider, 10000, 1000,locationListener);
			}
			
			
			Location currentLocation;			

				// The cached fix, if any, is handled right away so preferences and alerts are
				// current before the first update arrives.
				currentLocation = lm.getLastKnownLocation(provider);
				if (currentLocation != null) {
					// When Service First Starts
					UpdateMyLocationSettings(currentLocation);

				}
		}
		
		TelephonyManager tMgr = (TelephonyManager)this
			    .getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneNumber = tMgr.getLine1Number();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and re-registers the listener.
		return START_STICKY;
	}

	
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Must run before lm is cleared; without it the listener would keep receiving fixes after
	    // the service is gone.
	    lm.removeUpdates(locationListener);
		lm = null;
	    locationListener = null;
	    stopSelf();
	    stopService(new Intent(this, GpsService.class));
	}

	public void UpdateMyLocationSettings(Location loc) {

		if (loc != null) {
			String cords;
			try {
				// This formats with four decimals and grouping in the US locale. For example,
				// 40.712776 and -74.005974 give "40.7128,-74.0060".
				cords = String.format(Locale.US, "%1$,.4f",
						Double.parseDouble(loc.getLatitude() + "")).toString()
						+ ","
						+ String
								.format(Locale.US, "%1$,.4f",
										Double.parseDouble(loc.getLongitude()
												+ "")).toString();
			} catch (Exception e) {
				// Fall back to the unformatted coordinates
				cords = loc.getLatitude() + "," + loc.getLongitude();
			}
			// Any exception from storing or from the alert lookups is caught and dropped, so a
			// failed fix does not reach the listener.
			try {
				SharedPreferences.Editor editor = preferences.edit();
				// GPS holds the formatted pair, while Latitude and Longitude keep the
				// full-precision values as strings.
				editor.putString("GPS", "" + cords);
				editor.putString("Latitude", "" + loc.getLatitude());
				editor.putString("Longitude", "" + loc.getLongitude());
				editor.commit();
				
				//*****************************************************************************
				//Run Business AlertsTask
				//*****************************************************************************
				BackGroundBusinessAlerts bb = new BackGroundBusinessAlerts(this);
				// Runs on every fix, unlike the advertising lookup below.
				bb.getBackGroundBusinesses(cords);
				
				Log.i("GPS:TimehoursAgo","" + hoursAgo("2015/09/27 06:27:00"));
				//*****************************************************************************
				//Run Advertising Every 1 Hour
				//*****************************************************************************
				
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
				String curdatetime = sdf.format(c.getTime());
				Log.i("TEST",curdatetime);
				
				Log.i("AdLastRunDateTime","" + preferences.getString("AdLastRunDateTime", "2015/09/27 4:27:00"));
				
				// Advertising runs only once a non-empty User_ID is stored.
				if(preferences.getString("User_ID","") != null && (""+preferences.getString("User_ID","")).length() > 0){
					
					// hoursAgo truncates, so at least one full hour must pass: 59 minutes gives 0
					// and skips, 61 minutes gives 1 and runs. An unparsable stored value also
					// gives 0 and skips.
					if(hoursAgo("" + preferences.getString("AdLastRunDateTime", "2015/09/27 4:27:00")) > 0 ){
						BackGroundAdvertisingAlerts ba = new BackGroundAdvertisingAlerts(this);
						ba.getBackGroundAdvertising(cords);
						editor = preferences.edit(); 
					    // Saved in the same pattern that hoursAgo parses, so the next check
					    // measures from this run.
					    editor.putString("AdLastRunDateTime" , ""+ curdatetime);
					    editor.commit();
					}
					
				}
				
			} catch (Exception e) {
			}

		}
	}

	private class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location loc) {
			Log.i("GPS: ", "" + loc);
			// Every fix is handled the same way as the cached fix from onCreate.
			UpdateMyLocationSettings(loc);

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("GPS:Status ", "" + provider);
		}

		public void onProviderEnabled(String provider) {
			Log.i("GPS:Enabled ", "" + provider);
		}

		public void onProviderDisabled(String provider) {
			Log.i("GPS:Disabled ", "" + provider);
		}
	}

		/**
		 * Parses both strings with the pattern yyyy-M-dd and returns true only when endDate is
		 * strictly later than startDate; equal dates or any parse failure give false.
		 */
		public static boolean isDateAfter(String startDate,String endDate)
		{
			
		    try
		    {
		        String myFormatString = "yyyy-M-dd";
		        SimpleDateFormat df = new SimpleDateFormat(myFormatString);
		        Date date1 = df.parse(endDate);
		        Date startingDate = df.parse(startDate);

		        // Check if date1 is after startingDate
		        if (date1.after(startingDate))
		            return true;
		    }
		    catch (Exception e)
		    {

		    }
		    return false;
		}
		
		/**
		 * Returns whole hours from the given yyyy/MM/dd HH:mm:ss time to now, truncated toward
		 * zero, so a future time gives zero or a negative number; a parse failure returns 0.
		 */
		public static int hoursAgo(String datetime)
		{
			 Calendar date = Calendar.getInstance();
			    try
			    {
			    	date.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).parse(datetime));
			    } catch (ParseException e)
			    {
			        e.printStackTrace();
			        return 0;
			    }
			    Calendar now = Calendar.getInstance();
			    // For example, 90 minutes is 5,400,000 ms; dividing by 1000, 60 and 60 gives 1.5,
			    // and long division keeps 1.
			    long differenceInHours = (now.getTimeInMillis() - date.getTimeInMillis()) / 1000L / 60L / 60L; // Divide by millisecs, secs, mins
			    return (int)differenceInHours;
		}
	    
	
}
