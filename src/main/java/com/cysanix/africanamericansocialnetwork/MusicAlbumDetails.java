/*
 * Shows one music album: a list header with the album's thumbnail, title and description taken
 * from intent extras, above a ListView of the album's songs. The songs come from a web-service
 * call whose JSON reply holds a COLUMNS array of names and a DATA array of rows, which is mapped
 * into MySongs items in a list shared with the adapter. Playback uses a MediaPlayer field:
 * onCreate builds one and gives it to the adapter, playsong swaps in a fresh player that starts
 * once prepared, and onPause, onStop and onDestroy stop, release and null it. Leaving through the
 * home button or Back shows an interstitial ad when one is loaded and the RemoveAds preference is
 * not "true".
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.MusicAlbumSongCustomListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader;
import com.cysanix.africanamericansocialnetwork.model.MySongs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completion and error callbacks here are registered only on the player built in onCreate.
 */
public class MusicAlbumDetails extends Activity implements
        MediaPlayer.OnCompletionListener,  MediaPlayer.OnErrorListener {
    private List<MySongs> circleItems;
    private ListView listView;
    private MusicAlbumSongCustomListAdapter listAdapter;
    private String URL_FEED = "";
    MediaPlayer mediaPlayer;

    View headerView;
    SharedPreferences preferences;
    /**
     * Name of the private preferences file opened in onCreate, read for User_ID and RemoveAds.
     */
    public static String logindatafile="mySharedLoginDataFile";

    /* Variables Declarations */
    String User_ID;
    String Album_ID;
    ImageView album_thumbnail;
    TextView  album_title;
    TextView  album_description;
    String    AlbumName;
    String    AlbumPhotoLink;
    String    AlbumDescription;

    private InterstitialAd interstitial;
    String myaccess;

    /**
     * The home button calls goingBack, which may show the interstitial, then finishes at once;
     * finish does not wait for the ad to close.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                goingBack();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_album_details);

        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        // A missing User_ID becomes an empty string, which then goes into the query URL as an
        // empty UserID value.
        User_ID = preferences.getString("User_ID","");


        Intent getvars = getIntent();
        // Any extra that was not supplied is null; the header later shows it through "" + value,
        // so a missing AlbumName is displayed as the text "null".
        Album_ID = getvars.getStringExtra("AlbumID");
        AlbumName = getvars.getStringExtra("AlbumName");
        AlbumPhotoLink = getvars.getStringExtra("AlbumPhotoLink");
        AlbumDescription = getvars.getStringExtra("AlbumDescription");

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("Music");
        // ColorDrawable takes ARGB, so the leading FF makes the bar fully opaque.
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(0xFFFF6633));


        /* Initialize Ads */
        AdRequest adRequest=null;
        // Test mode builds a request naming the emulator and one device as test devices; otherwise
        // a plain request is built.
        if (Globals.AdmobBannerTestMode) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("E309C7AEA752DED1717242FD03544F58")
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        // The interstitial is loaded during creation so that it may be ready when the user leaves;
        // goingBack and onBackPressed show it only if isLoaded is true.
        interstitial = new InterstitialAd(getBaseContext());
        interstitial.setAdUnitId(Globals.AdmobBannerInterstitial_Code);
        interstitial.loadAd(adRequest);


        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        listView = (ListView) findViewById(R.id.list);
        circleItems = new ArrayList<MySongs>();
        // The adapter holds the same circleItems list that parseJsonFeed appends to, and the
        // player created just above.
        listAdapter = new MusicAlbumSongCustomListAdapter(this, circleItems, "MySongs", mediaPlayer, listView);


        /* Headers */
        headerView = View.inflate(this, R.layout.list_row_music_album_header, null);
        album_thumbnail = (ImageView) headerView.findViewById(R.id.album_thumbnail);
        album_title = (TextView) headerView.findViewById(R.id.album_title);
        album_description = (TextView) headerView.findViewById(R.id.album_description);

        // The header is filled only when the network is available; offline, the views keep their
        // inflated layout content.
        if (new MyUtilities().isNetworkAvailable(this)) {

            ImageLoader imgLoader = new ImageLoader(this);
            // This URL gets the suffix ?z=2, while parseJsonFeedHeader adds ?z= plus the row
            // index, so for its first row the URL ends in ?z=0 instead.
            imgLoader.DisplayImage(AlbumPhotoLink+"?z=2", R.drawable.clear10, album_thumbnail);
            album_title.setText("" + AlbumName);
            album_description.setText("" + AlbumDescription);


        }

        // On older Android versions addHeaderView must come before setAdapter; the header also
        // takes list position 0, so song rows start at position 1.
        listView.addHeaderView(headerView);


        listView.setAdapter(listAdapter);

        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });



        // Offline, the Nointernet activity is started but this one stays open with an empty song
        // list and no query sent.
        if (!(new MyUtilities().isNetworkAvailable(this))) {
            startActivity(new Intent(this, Nointernet.class));
        } else {
            /* Load the album's songs */

            runQuery("");
        }




    }




    /**
     * Because onPause already released the player and nulled the field, the null check here
     * usually skips, and it prevents a second release.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = null;
    }

    /**
     * Releasing on every pause means playback stops whenever the activity leaves the foreground;
     * the next playsong builds a new player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //MEDIA PLAYER - METHOD BEGINS HERE SONG PLAYBACK
    public void playsong(String songlink) {
        // onPause, onStop and onDestroy release the player and set the field to null.
        if (mediaPlayer != null) mediaPlayer.release();


        // Concatenation turns a null link into the string "null", which is then passed to
        // setDataSource.
        String url = "" + songlink;


        // The new player gets its own completion and error listeners, so this
        // activity's onCompletion and onError apply only to the player created in onCreate.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // stop then reset returns the player to the idle state; it stays unreleased until the
            // next playsong or lifecycle callback.
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
            }
        });


        // On IOException the method returns with the new, unprepared player left in the field, so
        // nothing plays.
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error as handled, so MediaPlayer does not then call the
            // completion listener.
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        // prepareAsync() buffers in the background; playback starts in onPrepared.
        mediaPlayer.prepareAsync();

    }





    /* Run Query Header */
    public void runQueryHeader(String keyword) {
        String qry = "";
        // The literal text "null" is treated like an empty keyword.
        if ((!keyword.equals(null))&&(!keyword.equals("null"))) {
            qry = keyword.toString();
        } else {
            qry = "";
        }

        /* webservice_url */
        String openweburl = "wsdl&method=getMyMusicAlbums&UserID=" + User_ID + "&AlbumID=" + Album_ID + "&keyword=" + Uri.encode(qry.trim());
        Globals g = new Globals();
        String urlstring = Globals.webservice_url + "mobile.cfc?" + openweburl;

        Log.i("JSON UR99L:", "" + urlstring);

        // Volley delivers the listener callbacks on the main thread, so the parse method may touch
        // views directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // A reply that is not JSON throws JSONException, which is printed,
                            // leaving the header unchanged.
                            parseJsonFeedHeader(jObj);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());

            }
        });
        // The request is only queued; the method returns before any reply arrives.
        AppController.getInstance().addToRequestQueue(strReq);

    }//END RUNQUERYHEADER


    /* Call WeServices Album Songs */
    public void runQuery(String keyword) {
        String qry = "";
        if ((!keyword.equals(null))&&(!keyword.equals("null"))) {
            qry = keyword.toString();
        } else {
            qry = "";
        }

        /* webservice_url */
        String openweburl = "wsdl&method=getMyMusicAlbumSongs&UserID=" + User_ID + "&AlbumID=" + Album_ID + "&keyword=" + Uri.encode(qry.trim());
        Globals g = new Globals();
        String urlstring = Globals.webservice_url + "mobile.cfc?" + openweburl;

        Log.i("JSON URL:", "" + urlstring);

        StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            parseJsonFeed(jObj);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());

            }
        });
        AppController.getInstance().addToRequestQueue(strReq);

    }//END RUNQUERY


    /**
     * Parsing json reponse and passing the data to feed view list adapter
     * */
    private void parseJsonFeed(JSONObject response) {
        try {

            // A missing DATA or COLUMNS key throws JSONException, caught below, and nothing is
            // added.
            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            String cell_id="";
            String cell="";

            // Maps each column name to its index stored as a string: COLUMNS ["SONG_ID","NAME"]
            // gives {SONG_ID:"0", NAME:"1"}. A repeated name keeps its last index, and a name that
            // is absent yields null, which Integer.parseInt rejects with NumberFormatException,
            // not caught here.
            HashMap columns = new HashMap();
            for (int i = 0; i < json_columnArray.length(); i++) {
                cell_id = "" + i;
                cell = "" + json_columnArray.getString(i);
                columns.put(cell, cell_id);
            }
            for (int i = 0; i < json_dataArray.length(); i++) {

                MySongs item = new MySongs();

                // The id fields must be numeric text: "12" becomes 12, while a non-numeric value
                // throws NumberFormatException.
                item.setSongId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("SONG_ID")))));
                item.setAlbumId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("ALBUM_ID")))));
                item.setUserID(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("USER_ID")))));
                item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("NAME"))));
                item.setDuration(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("DURATION"))));
                item.setUrllink(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("LINK"))));



                // Rows are appended to the list the adapter already shows; nothing clears it
                // first, so a second runQuery adds its rows after the earlier ones.
                circleItems.add(item);
            }

            // notify data changes to list adapter
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parsing json reponse and filling the album header views
     * */
    private void parseJsonFeedHeader(JSONObject response) {
        try {

            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            String cell_id="";
            String cell="";

            HashMap columns = new HashMap();
            for (int i = 0; i < json_columnArray.length(); i++) {
                cell_id = "" + i;
                cell = "" + json_columnArray.getString(i);
                columns.put(cell, cell_id);
            }
            // Each row overwrites the same three header views, so the last row's values are the
            // ones left on screen.
            for (int i = 0; i < json_dataArray.length(); i++) {



                ImageLoader imgLoader = new ImageLoader(getApplicationContext());
                imgLoader.DisplayImage(json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("PHOTOLINK")))+"?z="+i, R.drawable.clear10, album_thumbnail);
                album_title.setText("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("NAME"))));
                album_description.setText("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt((String) columns.get("DESCRIPTION"))));





            }

            // notify data changes to list adapter
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    /**
     * RemoveAds is trimmed before comparison, so " true " also suppresses the ad; a missing value
     * defaults to "" and the ad is shown.
     */
    public void goingBack() {
        /* Show the interstitial unless ads have been removed */
        if (interstitial.isLoaded() && !preferences.getString("RemoveAds","").trim().equals("true")) {
            interstitial.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public void onBackPressed() {

        /* Ads */
        if (interstitial.isLoaded() && !preferences.getString("RemoveAds","").trim().equals("true")) {
            interstitial.show();
        }
        /* End Ads */



        super.onBackPressed();




    }
}
