/*
 * Fetches location-based advertising rows from a web service in the background when the stored GPS
 * coordinates change. getBackGroundAdvertising compares the new coordinates with the last ones
 * saved in shared preferences, and on a change starts MyAsyncTask. Its doInBackground calls
 * getAdvertisingData, which builds the query from stored user, location and locale values plus the
 * device class from isTablet. That method then turns the column-indexed JSON reply into one map
 * per row. The field lastID links successive requests: each fetch sends it and then replaces it
 * with the ID of the last row received.
 */
package com.cysanix.africanamericansocialnetwork;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundAdvertisingAlerts {

    /**
     * Both preference handles and both editors point at the same private file, so values written
     * through one are visible through the others.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences appSharedPrefs;
    Context context;
    private SharedPreferences preferences;
    String lastID;
    List<Map> idata;
    private static final String logindatafile="mySharedLoginDataFile";
    private SharedPreferences.Editor prefsEditor;
    private Tracker mTracker;
    public BackGroundAdvertisingAlerts(Context context) {
        appSharedPrefs = context.getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        preferences =context.getSharedPreferences(logindatafile,Context.MODE_PRIVATE);
        editor=preferences.edit();
        this.context =context;
        // This starts empty in every new instance and is not reloaded from the stored "lastID"
        // preference, so the first request of an instance sends an empty lastID.
        lastID = "";
        lastID= "";

    }


    public void getBackGroundAdvertising(String cords) {
        Log.i( "ADV"," BACKHKAHAK"+cords);

        Log.i( "ADV"," BACKH=K"+preferences.getString("LAST_GPS_ADS","" ));
        // When the coordinates match the last ones handled, nothing is fetched and nothing is
        // stored.
        if (preferences.getString("LAST_GPS_ADS","" ).equals(cords)) {
            Log.i( "BG","QUERYING THE ADVERTISING IN BG");
        }else {
            Log.i( "BG","QUERYING THE ADVERTISING IN BG NEW !!!!!!!!");

	         /* see if cords is not empty */
            if ((!cords.equals(""))&& (!preferences.getString("RemoveAds", "").trim().equals("true"))) {
                try {
                    new MyAsyncTask().execute("");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // The new coordinates are saved even when no fetch ran, for example when they are
            // empty or ads are removed. The same value later skips the fetch. commit writes
            // synchronously.
            editor.putString("LAST_GPS_ADS", cords);
            editor.commit();


        }


    }



    /**
     * This returns at most the first length characters: Left("hello", 3) gives "hel", while
     * Left("hi", 3) gives the whole "hi".
     */
    public static String Left(String text, int length) {

        if (text.length() < length)
            return "" + text;
        else
            return "" + text.substring(0, length);
    }

    /**
     * Unlike Left, a text shorter than length gives an empty string: Right("hello", 3) gives
     * "llo", but Right("hi", 3) gives "". An exact-length text is returned whole.
     */
    public static String Right(String text, int length) {

        if (text.length() < length)
            return "";
        else
            return text.substring(text.length() - length);
    }


    /* Get Advertising Info */
    public List<Map> getAdvertisingData(){

        JSONObject j = null;
        String urlstring ="";
        String params=null;
        String tabname ="Advertising";
        String mydevice = "phone";

        // The device class is sent as the Device parameter, so tablets and phones can receive
        // different ads.
        if(isTablet(context)){
            mydevice="tablet";
        }else{
            mydevice="phone";
        }

        if(tabname.equals("Advertising")) {
            // Only the locale is URI-encoded; the other stored values go into the query string as
            // they are. An unset locale falls back to "us".
            params="wsdl&method=AutoMobileAdvertising&UserID="+ preferences.getString("User_ID","")
                    + "&gps="+ preferences.getString("GPS", "")
                    + "&Latitude=" + preferences.getString("Latitude", "")
                    + "&Longitude=" + preferences.getString("Longitude", "")
                    + "&Device=" + mydevice
                    +"&network="+new Globals().current_network
                    +"&os="+new Globals().current_os
                    +"&lastID="+lastID
                    + "&locale=" + Uri.encode(preferences.getString("locale","us").trim())

                    +"&callback="+1;
        }


        Log.i("XXXXX:", " CCCCCparams" +params);

        urlstring = new Globals().webservice_url +"mobile.cfc";
        Log.i("XXXXX:", " AutoMobileAdvertising:" +urlstring+"?"+params);

        try {
            try {
                // On a protocol or IO failure j stays null, and the j.get call below throws a
                // NullPointerException. That exception is caught at the end, so the method returns
                // null.
                j = new  MyUtilities().getJsonHttpData(urlstring,params);
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // The reply holds COLUMNS, an array of column names, and DATA, an array of row arrays
            // whose values follow the order of COLUMNS.
            JSONArray json_dataArray = (JSONArray) j.get("DATA");
            JSONArray json_columnArray = (JSONArray) j.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();
            // This maps each column name to its index as a string. For example, COLUMNS
            // ["ID","CAMPAIGN_ID","USER_ID"] gives {"CAMPAIGN_ID":"1", ...}, and
            // Integer.parseInt(columns.get("CAMPAIGN_ID")) then reads index 1 of each row.
            for (int i = 0; i < json_columnArray.length(); i++) {
                String value = "" + i;
                String name = "" + json_columnArray.getString(i);
                columns.put(name, value);
            }
            List<Map> list = new ArrayList<Map>();
            Map map = new HashMap();
            if (json_dataArray.length() > 0) {
            }
            for (int i = 0; i < json_dataArray.length(); i++) {
                map = new HashMap();
                if (tabname.equals("Advertising")) {

                    // ID is always read from index 0, not through the column map, so the service
                    // must put the ID column first.
                    map.put("ID", json_dataArray.getJSONArray(i).getString(0));

                    // Each row overwrites lastID, so after the loop it holds the ID of the last
                    // row, and that is what the next request sends.
                    lastID = ""+json_dataArray.getJSONArray(i).getString(0);
                    // A column name missing from COLUMNS makes columns.get return null, so
                    // parseInt throws a NumberFormatException, which none of the catch blocks here
                    // handles.
                    map.put("Campaign_ID", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CAMPAIGN_ID"))));
                    map.put("User_ID", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID"))));
                    map.put("AdCaption", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADCAPTION"))));
                    map.put("StreamingAudioUrl", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STREAMINGAUDIOURL"))));
                    map.put("StreamingVideoUrl", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STREAMINGVIDEOURL"))));
                    map.put("Duration", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DURATION"))));
                    map.put("ThumbnailUrl", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("THUMBNAILURL"))));
                    map.put("AdMediaType", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADMEDIATYPE"))));
                    map.put("Device", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DEVICE"))));
                    map.put("Website", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
                    map.put("Status", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATUS"))));
                    map.put("AdminStatus", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ADMINSTATUS"))));
                    map.put("Youtube", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
                    map.put("DateAdded", "" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                }

                list.add(map);

            }
            SharedPreferences.Editor editor3;
            editor3=preferences.edit();
            // This persists the last row's ID, or the previous lastID if DATA was empty, in the
            // shared login preferences.
            editor3.putString("lastID", ""+lastID);
            editor3.commit();

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException np){
            np.printStackTrace();
        }

        return null;

    }

    /**
     * This is the same LARGE-or-XLARGE screenLayout test used by the about screen.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The network call runs in doInBackground, off the main thread, as Android requires for
     * network access.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, List<Map> > {



        @Override
        protected List<Map>  doInBackground(String... arg0) {
            List<Map> albums =getAdvertisingData();
            return albums;
        }

        @TargetApi(16)
        @Override
        protected void onPostExecute(List<Map>  result) {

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
}
