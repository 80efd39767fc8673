/*
 * Fetches a stored set of business alerts from a JSON web service and shows them as a tappable
 * list with thumbnails. onCreate checks the network, reads the GPS string and the stored ID
 * string, then starts MyAsyncTask, whose doInBackground calls getListingsData off the UI thread.
 * getListingsData picks a service method from IDs, maps the response's COLUMNS names to positions,
 * builds one row map per DATA entry and downloads a 60x60 thumbnail per row through
 * downloadAvatar. onPostExecute binds the rows to a SimpleAdapterExtended and registers
 * onItemClick, which opens MainActivity with the chosen ID. The Clear List text blanks the stored
 * alert key and restarts the screen.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundAlerts extends ListActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, TextToSpeech.OnInitListener {

    List<Map> data;
    int cid;
    int csubid;
    Button uhuruButton;
    Button creditsButton;
    Button settingsButton;
    Button businessalertsButton;
    Button homeButton;
    /**
     * Set only on the network-available path of onCreate and used in onResume to send a
     * screen-view hit.
     */
    private Tracker mTracker;

    ListView mListView;
    /**
     * Stored alert ID string read in onCreate; whether it is empty decides which service method
     * getListingsData calls.
     */
    String IDs;

    Button searchButton;
    Button mybusinessButton;
    Button mydealsButton;
    Button myeventsButton;
    Button mysocialButton;
    Button mystuffButton;
    Button mylocationButton;
    Button securityButton;
    Button myactivitiesButton;
    String myaccess;
    /**
     * A "latitude,longitude" string from the login preferences, sent as the gps query parameter.
     */
    String myGPS;
    String keyterm = null;

    String cname;
    String csubname;
    /**
     * Only "Businesses" is assigned in this class; it selects the query, the row layout fields,
     * the click handling and the preference key cleared by Clear List.
     */
    String tabname;

    TextView textClear;
    TextView textListingsTitle;

    SharedPreferences preferences;
    /**
     * The Clear List handler writes into this same preferences file that onCreate reads GPS from.
     */
    public static String logindatafile = "mySharedLoginDataFile";
    MediaPlayer savesound;
    MediaPlayer bellbutton;
    MediaPlayer openapp;
    MediaPlayer searchingsound;
    MediaPlayer load_in;
    MediaPlayer rewardsound;
    MyUtilities ultilities;
    private TextToSpeech tts;
    /**
     * Kept so onDestroy can reach the task's progress dialog.
     */
    private MyAsyncTask mTask;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up/Home arrow just closes this activity, returning to whatever activity is
                // beneath it on the back stack.
                finish();

                return true;

        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.backgroundalerts);
        boolean activenetgateway = new MyUtilities().isNetworkAvailable(getApplicationContext());
        // All setup, including the tracker and the list load, happens only in the else branch;
        // with no network the user is sent to Nointernet and this screen finishes.
        if (!activenetgateway) {

            Toast.makeText(this, "Attention: No network activity available!",
                    Toast.LENGTH_SHORT).show();

            startActivity(new Intent(this, Nointernet.class));
            finish();

        } else {

            // Obtain the shared Tracker instance.
            AppController application = (AppController) getApplication();
            mTracker = application.getDefaultTracker();

            // Mode 0 is Context.MODE_PRIVATE.
            preferences = getSharedPreferences(logindatafile, 0);

            // Retrieve the shared preferences from this file,
            // referred to now as preferences

            myGPS = preferences.getString("GPS", "34.1012181,-118.325739");



            // Resets the listing state; tabname "Businesses" makes getListingsData take the
            // business query and business row shape.
            keyterm = null;
            cname = "";
            csubname = "";
            tabname = "Businesses";

            // tell the action bar we want a "home"
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.icon_72);
            // set the displayed text
            getActionBar().setTitle("Biz Alerts");
            // ARGB colour with alpha FF, so the action bar background is fully opaque.
            getActionBar().setBackgroundDrawable(new ColorDrawable((0xFFFF6633)));

            String s11 = tabname;
            String s12 = "BizAlerts";
            MyPreferences p2 = new MyPreferences(getApplicationContext());
            // Prefixing "" turns the returned value into a String; the lookup uses "BizAlerts",
            // default "0" and tabname "Businesses".
            IDs = "" + p2.getPrefBackGroundBusinessAlerts(s12, "0", s11);

            textClear = (TextView) findViewById(R.id.txtClear);
            textListingsTitle = (TextView) findViewById(R.id.textListingsTitle);
            textListingsTitle.setText("BUSINESS ALERTS");

            mListView = (ListView) findViewById(android.R.id.list);

            textClear.setText("[ Clear List ]");
            // Clearing writes an empty string under "BizAlerts" + tabname, i.e.
            // "BizAlertsBusinesses", then relaunches this activity so the list is reloaded.
            textClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // 500 ms haptic confirmation of the clear.
                    v2.vibrate(500);

                    String strKey = "BizAlerts".concat(tabname).toString();

                    SharedPreferences.Editor editor;
                    editor = preferences.edit();

                    editor.putString(strKey, "");

                    // commit writes synchronously, so the value is saved before the relaunched
                    // activity reads preferences again.
                    editor.commit();

                    // Finishing and restarting with the same intent reruns onCreate and the fetch
                    // from scratch.
                    finish();
                    startActivity(getIntent());

                }
            });

            // The task is stored in mTask before execute so onDestroy can dismiss its dialog even
            // while it runs.
            MyAsyncTask x;
            x = new MyAsyncTask(this);
            mTask = x;
            x.execute("");

        }

    }

    /**
     * Looks up the row map bound at the tapped position and, for the business list, opens
     * MainActivity on that row's "ID" value.
     */
    @Override
    public void onItemClick(AdapterView<?> mParent, View mView, int mPosition,
            long mId) {

        HashMap<String, String> map = new HashMap<String, String>();
        Map o = (Map) mParent.getItemAtPosition(mPosition);

        if (tabname.equals("Businesses")) {

            Intent listingIntent = new Intent(getApplicationContext(),
                    MainActivity.class);
            // CLEAR_TOP: if MainActivity is already in the task, the activities above it are
            // removed and it receives this intent.
            listingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            listingIntent.putExtra("tabname", tabname);
            // The "backgroundalerts" = "1" extra tells MainActivity the request came from this
            // alerts list.
            listingIntent.putExtra("backgroundalerts", "1");
            listingIntent.putExtra("id", (String) o.get("ID"));
            listingIntent.putExtra("cid", cid);

            startActivity(listingIntent);

        }

    }

    /**
     * Spinner dialog shown in onPreExecute on the UI thread, network work in doInBackground, then
     * list binding and dismissal in onPostExecute.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, List<Map>> {

        private ProgressDialog dialog;

        public MyAsyncTask(BackGroundAlerts myBackGroundAlerts) {
            // The dialog needs the activity as its context because it opens a window over it.
            dialog = new ProgressDialog(myBackGroundAlerts);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        protected List<Map> doInBackground(String... params) {

            // Reads the activity's cid and csubid fields at run time, on the background thread.
            return getListingsData(cid, csubid);

        }

        // can use UI thread here
        @Override
        protected void onPostExecute(final List<Map> data) {
            // A null result (failed request or JSON error) becomes an empty list, so the screen
            // simply shows no rows; the from and to arrays pair up by position, e.g. "Title" goes
            // to listingTitle.
            SimpleAdapter adapter = new SimpleAdapterExtended(
                    BackGroundAlerts.this, data == null ? new ArrayList<Map>() : data, R.layout.businessesitems,
                    new String[] { "Pictures", "Title", "Address",
                            "Description", "Miles" }, new int[] {
                            R.id.listingIcon, R.id.listingTitle,
                            R.id.listingAddress, R.id.listingDescription,
                            R.id.listingMiles });
            mListView.setAdapter(adapter);
            mListView.setTextFilterEnabled(true);
            // Click handling is attached only once rows exist.
            mListView.setOnItemClickListener(BackGroundAlerts.this);

            // Checked first so a dialog already dismissed is not dismissed again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog.show();

        }

        // can use UI thread here
        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds the query, fetches the JSON, and converts each DATA row into a map keyed by the
     * adapter's field names; returns null when the fetch yields nothing or a JSONException occurs.
     */
    public List<Map> getListingsData(int cname, int csubname) {
        List<Map> myData = null;

        JSONObject j = null;

        String parameters = null;
        if (tabname.equals("Businesses")) {

            // An empty IDs calls getBusinesses with an empty BusinessIDs; otherwise
            // getBackgroundBusinesses gets the stored IDs, the gps string and callback=1. For a
            // tabname other than "Businesses" parameters stays null.
            if (IDs.equals("") || IDs.equals(null)) {

                parameters = "wsdl&method=getBusinesses&BusinessIDs=" + IDs;

            } else {

                parameters = "wsdl&method=getBackgroundBusinesses&BusinessIDs="
                        + IDs + "&gps=" + myGPS + "&callback=1";
            }

        }



        try {
            String url = "https://www.appservice.example/cfc/android.cfc";

                            ultilities = new MyUtilities();

                            try {
                                // Protocol and I/O failures are printed and leave j null, which
                                // the next check turns into a null result.
                                j = ultilities.getJsonHttpData(url, parameters);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (j == null) {
                                return null;
                            }

            // The response is read as an object holding "DATA" (an array of row arrays) and
            // "COLUMNS" (the column names in row order); a missing key throws JSONException,
            // caught below.
            JSONArray dataArray = (JSONArray) j.get("DATA");
            Log.i("Return SubCaIyua", dataArray + "");

            Log.i("Return IDs", "" + IDs);
            Log.i("Return url", "" + url + "?" + parameters);

            JSONArray columnArray = (JSONArray) j.get("COLUMNS");
            // Maps each column name to its position as a string, e.g. COLUMNS
            // ["ID","BUSINESSNAME","ADDRESS"] gives BUSINESSNAME -> "1", later turned back into an
            // index with Integer.parseInt.
            HashMap<String, String> col = new HashMap<String, String>();
            int c;
            for (c = 0; c < columnArray.length(); c++) {
                String index = c + "";
                String columnName = columnArray.getString(c) + "";
                col.put(columnName, index);

            }

            myData = new ArrayList<Map>();
            Map myMap;
            HashMap<String, String> map = new HashMap<String, String>();
            if (dataArray.length() <= 0) {
            }

            for (int i = 0; i < dataArray.length(); i++) {

                // A fresh map per row, so rows never share values.
                myMap = new HashMap<String, Object>();
                if (tabname.equals("Businesses")) {

                    // The ID is always taken from position 0, whatever COLUMNS lists there.
                    myMap.put("ID", dataArray.getJSONArray(i).getString(0));

                    // Icon holds a drawable resource id, not a bitmap.
                    myMap.put("Icon", R.drawable.clear10);
                    myMap.put("Title", dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("BUSINESSNAME"))));
                    // Builds a two-line address, e.g. "12 Main St" + "\n" + "Springfield, IL
                    // 62701" from ADDRESS, CITY, STATE and ZIP.
                    myMap.put(
                            "Address",
                            (dataArray.getJSONArray(i).getString(
                                    Integer.parseInt(col.get("ADDRESS")))
                                    + "\n" + dataArray.getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col.get("CITY")))
                                    + ", " + dataArray.getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col.get("STATE")))
                                    + " " + dataArray.getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col.get("ZIP")))));
                    // Shortens the description to 80 characters plus " ..." when longer.
                    String description = Left(
                            (dataArray
                                    .getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col
                                                    .get("DESCRIPTION")))), 80);
                    myMap.put("Description", description);
                    // Appends the unit to the raw value, e.g. "3.2" becomes "3.2 Miles".
                    myMap.put(
                            "Miles",
                            (dataArray.getJSONArray(i).getString(
                                    Integer.parseInt(col.get("MILES"))))
                                    + " Miles");

                    // The thumbnail is downloaded right here, one request per row in sequence, so
                    // load time grows with the row count; a null bitmap from a failed download is
                    // still stored.
                    try {
                        String imgurl = ""
                                + (dataArray.getJSONArray(i).getString((Integer
                                        .parseInt(col.get("PICTURES")))).trim());
                        Bitmap mIcon11 = null;
                        mIcon11 = downloadAvatar(imgurl);

                        myMap.put("Pictures", mIcon11);

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                        e.getMessage();
                    }

                }

                // Same row shape as the business branch, but the title comes from NAME and the
                // address is the single ADDRESS value; the tabname tests are separate ifs, of
                // which at most one matches.
                if (tabname.equals("Deals")) {

                    myMap.put("ID", dataArray.getJSONArray(i).getString(0));

                    myMap.put("Icon", R.drawable.clear10);

                    myMap.put("Title", dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("NAME"))));

                    myMap.put("Address", (dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("ADDRESS")))));

                    String description = Left(
                            (dataArray
                                    .getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col
                                                    .get("DESCRIPTION")))), 80);
                    myMap.put("Description", description);
                    myMap.put(
                            "Miles",
                            (dataArray.getJSONArray(i).getString(
                                    Integer.parseInt(col.get("MILES"))))
                                    + " Miles");

                    try {
                        String imgurl = ""
                                + (dataArray.getJSONArray(i).getString((Integer
                                        .parseInt(col.get("PICTURES")))).trim());
                        Bitmap mIcon11 = null;
                        mIcon11 = downloadAvatar(imgurl);

                        myMap.put("Pictures", mIcon11);
                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                        e.getMessage();
                    }
                }

                if (tabname.equals("Events")) {
                    myMap.put("ID", dataArray.getJSONArray(i).getString(0));
                    myMap.put("Icon", R.drawable.clear10);

                    myMap.put("Title", dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("NAME"))));

                    myMap.put("Address", (dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("ADDRESS")))));

                    String description = Left(
                            (dataArray
                                    .getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col
                                                    .get("DESCRIPTION")))), 80);
                    myMap.put("Description", description);
                    myMap.put(
                            "Miles",
                            (dataArray.getJSONArray(i).getString(
                                    Integer.parseInt(col.get("MILES"))))
                                    + " Miles");

                    try {
                        String imgurl = ""
                                + (dataArray.getJSONArray(i).getString((Integer
                                        .parseInt(col.get("PICTURES")))).trim());
                        Bitmap mIcon11 = null;
                        mIcon11 = downloadAvatar(imgurl);

                        myMap.put("Pictures", mIcon11);
                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                        e.getMessage();
                    }

                }

                if (tabname.equals("Activities")) {
                    myMap.put("ID", dataArray.getJSONArray(i).getString(0));

                    myMap.put("Icon", R.drawable.clear10);

                    myMap.put("Title", dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("NAME"))));

                    myMap.put("Address", (dataArray.getJSONArray(i).getString(
                            Integer.parseInt(col.get("ADDRESS")))));

                    String description = Left(
                            (dataArray
                                    .getJSONArray(i)
                                    .getString(
                                            Integer.parseInt(col
                                                    .get("DESCRIPTION")))), 80);
                    myMap.put("Description", description);
                    myMap.put(
                            "Miles",
                            (dataArray.getJSONArray(i).getString(
                                    Integer.parseInt(col.get("MILES"))))
                                    + " Miles");

                    try {
                        String imgurl = ""
                                + (dataArray.getJSONArray(i).getString((Integer
                                        .parseInt(col.get("PICTURES")))).trim());
                        Bitmap mIcon11 = null;
                        mIcon11 = downloadAvatar(imgurl);

                        myMap.put("Pictures", mIcon11);
                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                        e.getMessage();
                    }

                }

                // Added even when no tabname branch matched, in which case the map is empty.
                myData.add(myMap);

            }

        } catch (JSONException e) {
            // Any JSONException discards the rows built so far and the whole result becomes null.
            e.printStackTrace();
            myData = null;
        }

        return myData;
    }

    /**
     * Returns acid unchanged when it has at most laenge characters; otherwise the first laenge
     * characters plus " ...", so a 100-character text with laenge 80 yields 84 characters.
     */
    public static String Left(String acid, int laenge) {
        String with3dotes;

        if (acid.length() <= laenge) {
            with3dotes = acid;
        } else {
            with3dotes = acid.substring(0, laenge) + " ...";
        }

        return with3dotes;

    }

    @Override
    public void onClick(View v) {
        Log.i("LOOOGGG", "CLICK");

        // Reads the view id and discards it; the method only logs the click.
        v.getId();

    }

    /**
     * Opens a new client per call with user agent "Android", GETs the URL and decodes the body
     * into a bitmap scaled to 60x60 with filtering; a non-200 status or any exception gives null
     * and the client is always closed.
     */
    static Bitmap downloadAvatar(String url) {

        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                // Any status other than 200 is logged and treated as no image.
                Log.w("AvatarDownloader", "Error " + statusCode
                        + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {

                    inputStream = entity.getContent();
                    // If decodeStream cannot decode the body it returns null, createScaledBitmap
                    // then throws, and the outer catch turns that into a null result.
                    Bitmap mIcon12 = Bitmap.createScaledBitmap((BitmapFactory
                            .decodeStream(inputStream)), 60, 60, true);

                    return mIcon12;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    // Consuming the entity releases the underlying connection even after the
                    // stream is closed.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) { // Could provide a more explicit error message
                                // for IOException

            getRequest.abort();
            Log.w("AvatarDownloader", "Error while retrieving bitmap from "
                    + url);
        } finally {
            if (client != null)

            {
                client.close();
            }

        }

        return null;
    }

    /**
     * Callback for TextToSpeech initialisation; the status is ignored.
     */
    @Override
    public void onInit(int status) {

    }

    /**
     * Downloads one image off the UI thread behind a "Processing.." dialog and, when done, only
     * dismisses the dialog; the bitmap is not applied anywhere.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        public ProgressDialog Dialog = new ProgressDialog(
                BackGroundAlerts.this);

        public DownloadImageTask() {

        }

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Processing..");

            // onPreExecute already runs on the UI thread, so runOnUiThread shows the dialog
            // immediately rather than queueing it.
            runOnUiThread(new Runnable() {
                public void run() {
                    Dialog.show();
                }
            });
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;

            // String.equals(null) returns false, so this test passes for every non-null url.
            if (!urldisplay.equals(null))

            {
                try {
                    mIcon11 = downloadAvatar(urldisplay);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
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
     * Starts turn-by-turn navigation to the address through the google.navigation: URI scheme; if
     * no installed app handles it, the failure is only logged.
     */
    private void navigate(String address)

    {

        try {
            Intent navigation = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + address));
            startActivity(navigation);
        } catch (ActivityNotFoundException anfe) {
            Log.e("helloandroid navigation", "Call failed", anfe);
        }

    }

    /**
     * Sends a "BackGroundAlerts" screen-view hit each time the screen comes to the foreground,
     * including the first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.i("TAG", "Track screen: ");
        mTracker.setScreenName("BackGroundAlerts");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible spinner before the activity goes away, so the dialog window is
        // not left attached to a destroyed activity; mTask is null when onCreate took the
        // no-network path.
        if (mTask != null && mTask.dialog.isShowing()) {
            mTask.dialog.dismiss();
        }
        super.onDestroy();
    }

}
