/*
 * Shows one community wall post with its comments and lets the user add a comment. onCreate reads
 * the user id and the post id from the saved login data and the launching intent. If a network is
 * available, it calls runAll, which queues two Volley GET requests to the mobile.cfc web service:
 * one for the post and one for its comments. Both replies are tables of COLUMNS and DATA rows.
 * parseJsonFeed fills the shared item field and setVars binds it to the header views, while
 * parseJsonFeedComments appends rows to circleItems behind the list adapter. Sending a comment
 * queues a third request and, on success, restarts this activity to reload everything.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.CommentsListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityWallDetails extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ListView listView;
    private CommentsListAdapter listAdapter;
    private List<MyCircle> circleItems;

    /**
     * Volley image loader shared through AppController; setVars uses it only for the feed image,
     * while profile photos go through the app's own imageloader class.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    SharedPreferences preferences;

    EditText text_comment;
    Button btn_submit;
    String User_ID;
    SwipeRefreshLayout swipeLayout;
    /**
     * The single post shown in the header; parseJsonFeed replaces it, and setVars and the click
     * listeners it installs read it, the listeners at the time of the click.
     */
    FeedItem item;
    String searchdata;
    String myaccess;
    /**
     * Id of the wall post from the "IDs" intent extra; it is sent as SocialWallID, CommunityWallID
     * and IDs in the three requests.
     */
    String IDs;

    /**
     * Name of the SharedPreferences file holding login values such as User_ID, Phone and GID.
     */
    public static String logindatafile = "mySharedLoginDataFile";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home/up button just closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    String barTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_wall_details);

        preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
        // Falls back to an empty string when no login is stored, and is then sent empty in the
        // query strings.
        User_ID = preferences.getString("User_ID", "");
        IDs = getIntent().getStringExtra("IDs");
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_72);
        getActionBar().setTitle("Community Wall");


        // ARGB colour with the alpha byte at full opacity.
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

        listView = (ListView) findViewById(R.id.list);


        // The same list instance is handed to the adapter below; parseJsonFeedComments appends to
        // it and then calls notifyDataSetChanged, so it must not be replaced.
        circleItems = new ArrayList<MyCircle>();

        listAdapter = new CommentsListAdapter(this, circleItems);
        listView.setAdapter(listAdapter);

        // listen for the click on each OP
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View view, int position1, long arg3) {

                Log.i("YOU", "I AM D" + position1);

            }
        });

        // Asking the parent not to intercept lets the list scroll inside a scrolling parent;
        // returning false still leaves the event to the list's own handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });




        text_comment = (EditText) findViewById(R.id.text_comment);
        btn_submit = (Button) findViewById(R.id.btn_send_comments);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only a comment with non-whitespace text is sent; a blank box does nothing.
                if (text_comment.getText().toString().trim().length() > 0) {
                    // Kept so the error listener can put the text back after the box is cleared
                    // below.
                    final String commentText = text_comment.getText().toString();
                    Vibrator myVib = (Vibrator)getSystemService(CommunityWallDetails.VIBRATOR_SERVICE);
                    myVib.vibrate(500);
                    // Phone and GID are escaped by hand, only & to %26 and space to %20, so "A
                    // B&C" becomes "A%20B%26C"; the comment goes through Uri.encode, which
                    // percent-encodes everything except letters, digits and a few unreserved
                    // marks. IDs is appended as is.
                    String qryparams = "wsdl&method=CommunityWallAddComment&UserID=" + preferences.getString("User_ID", "").trim() + "&phone=" + preferences.getString("Phone", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim() + "&SocialID=" + preferences.getString("GID", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim() + "&comment=" + Uri.encode(text_comment.getText().toString().trim()) + "&os=Android&network=CysaNix&SocialWallID=" + IDs;

                    Globals webs = new Globals();
                    String urlstring = webs.webservice_url + "mobile.cfc?" + qryparams;
                    Log.i("LOG ", "" + urlstring);
                    StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // The reply goes through the comment parser, which can add
                                        // rows to this instance's list just before it finishes.
                                        parseJsonFeedComments(obj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Finishing and relaunching the same intent without animation
                                    // rebuilds the screen, so both queries run again and the new
                                    // comment appears; this runs even when the reply failed to
                                    // parse.
                                    finish();
                                    startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
                            // Restores the text cleared after queuing so the user can resend it.
                            text_comment.setText(commentText);
                            Toast.makeText(CommunityWallDetails.this, "Comment could not be sent. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    });

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq);
                    //clearing the text
                    text_comment.setText("");
                } else if (text_comment.getText().toString().trim().length() < 3) {

                }


            }
        });

        MyUtilities myUTL = new MyUtilities();

        boolean myNetStatus = myUTL.isNetworkAvailable(this);
        // With no network the Nointernet screen is opened on top; this activity stays open beneath
        // it and loads nothing.
        if (!myNetStatus) {

            startActivity(new Intent(CommunityWallDetails.this, Nointernet.class));

        } else {

            // doInBackground only queues the Volley requests, and Volley delivers their callbacks
            // on the main thread, so the UI work happens there; the task returns null and
            // onPostExecute does nothing.
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {

                    runAll ("");
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                }
            }.execute();
        }
    }

    /**
     * Queues the post query and the comment query back to back; they complete independently, so
     * either reply may arrive first and the header and the list fill in separately.
     */
    public void runAll(String qry) {
        runQuery("");
        // Concatenating with "" turns a missing extra into the text "null", which runQueryComments
        // then sends unchanged.
        runQueryComments("" + IDs);
    }

    /**
     * The parameter shadows the field of the same name; keyword ends up equal to the argument on
     * both paths.
     */
    public void runQueryComments(String IDs) {
        String keyword = IDs;
        if (!IDs.equals(null) && !IDs.equals("null")) {
            keyword = IDs.toString();
        }
        // User_ID and the wall id are appended without encoding.
        String qryparams = "wsdl&method=getCommunityWallComments&UserID=" + User_ID + "&CommunityWallID=" + keyword;
        Globals webs = new Globals();
        String urlstring = webs.webservice_url + "mobile.cfc?" + qryparams;
        Log.i("JSON URL:", "" + urlstring);
        StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            parseJsonFeedComments(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches the post itself; runAll passes "", so keyword is empty and the post is picked by
     * IDs.
     */
    public void runQuery(String qry) {
        String keyword="";
        if (!qry.equals(null) && !qry.equals("null")) {
            keyword = qry.toString();
        }
        // The keyword is trimmed and encoded, IDs is appended as is, and limit is fixed at 120.
        String qryparams = "wsdl&method=getCommunityWallMessages&UserID=" + User_ID +
                "&keyword=" + Uri.encode(keyword.trim()) + "&IDs=" + IDs + "&limit=" + "120";
        Globals webs = new Globals();
        String urlstring = webs.webservice_url + "mobile.cfc?" + qryparams;
        Log.i("JSON URL:", "" + urlstring);
        StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            parseJsonFeed(obj);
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

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reads the comment reply, a column-oriented table whose COLUMNS array names each position in
     * the DATA rows.
     */
    private void parseJsonFeedComments(JSONObject response) {
        try {
            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            // Maps each column name to its position as text: COLUMNS ["COMMENT_ID","USER_ID"]
            // gives COMMENT_ID to "0" and USER_ID to "1", and each field below is read from a row
            // by parsing that position back to an int.
            HashMap<String, String> columns = new HashMap<String, String>();

            for (int i = 0; i < json_columnArray.length(); i++) {
                String value = "" + i;
                String name = "" + json_columnArray.getString(i);
                columns.put(name, value);
            }


            for (int i = 0; i < json_dataArray.length(); i++) {

                MyCircle item = new MyCircle();

                // If a named column is absent, columns.get returns null and Integer.parseInt
                // throws NumberFormatException, caught below; a non-numeric id fails the same way,
                // and rows added before the failure stay in the list.
                item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT_ID")))));
                item.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
                item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT"))));
                item.setDate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
                item.setLikes("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES"))));
                // Rows are only appended; the list is not cleared before parsing.
                circleItems.add(item);
            }
            // An empty DATA array hides the whole list, and nothing in this class makes it visible
            // again.
            if (json_dataArray.length() < 1) {
                listView.setVisibility(View.GONE);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the post reply, which uses the same COLUMNS/DATA table format as the comments.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray json_dataArray = (JSONArray) response.get("DATA");
            JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
            HashMap<String, String> columns = new HashMap<String, String>();

            for (int i = 0; i < json_columnArray.length(); i++) {
                String value = "" + i;
                String name = "" + json_columnArray.getString(i);
                columns.put(name, value);

            }

            // One FeedItem serves all rows: each row overwrites its fields, so after the loop it
            // holds the last row's values; with zero rows setVars still runs on this fresh item.
            item = new FeedItem();

            for (int i = 0; i < json_dataArray.length(); i++) {

                // The id is read from position 0 directly rather than looked up by column name.
                item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
                item.setName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
                item.setStatus("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
                item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
                item.setTimeStamp("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
                item.setYoutube("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
                item.setYoutubeID("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))));

                // Status columns are compared as text to "1"; when both the photo and video flags
                // are "1", the video check runs second, so its thumbnail replaces the photo.
                if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOSTATUS"))).equalsIgnoreCase("1")) {

                    item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));

                }
                if (json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEOSTATUS"))).equalsIgnoreCase("1")) {
                    // The image becomes the YouTube thumbnail for the video id that MyUtilities
                    // extracts from the VIDEO column.
                    item.setImge("http://img.youtube.com/vi/" + new MyUtilities().getYoutubeVideoId("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO")))) + "/0.jpg");

                }

                // The url is always null here, so setVars hides the link view.
                item.setUrl(null);

            }

            // Runs only when the loop finishes without an exception; a parse failure leaves the
            // header views unfilled.
            setVars();


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds item to the header views; it is only called from parseJsonFeed, after item has been
     * set.
     */
    public void setVars() {
        TextView name = (TextView) findViewById(R.id.name);
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        TextView statusMsg = (TextView) findViewById(R.id.txtStatusMsg);
        TextView url = (TextView) findViewById(R.id.txtUrl);
        ImageView profile_photo = (ImageView) findViewById(R.id.profilePic);
        // Clears any earlier bitmap before the new photo loads.
        profile_photo.setImageBitmap(null);

        FeedImageView feedImageView = (FeedImageView) findViewById(R.id.feedImage1);
        final ImageButton playButton = (ImageButton) findViewById(R.id.playButton);
        name.setText(item.getName());

        timestamp.setText(item.getTimeStamp());

        // Chcek for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            statusMsg.setText(item.getStatus());
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url

        if (item.getUrl() != null) {
            url.setText(Html.fromHtml("<a href=\"" + item.getUrl() + "\">" + item.getUrl()
                    + "</a> "));

            // Making url clickable
            url.setMovementMethod(LinkMovementMethod.getInstance());
            url.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }

        // The YOUTUBE value counts as a video when it contains the digit 1; the same test gates
        // the play button click and the feed image click.
        if (item.getYoutube().contains("1")) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // Reads item when clicked and opens VideoDetailsDisplay with a watch URL built from the
        // stored video id.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (item.getYoutube().contains("1")) {
                    startActivity(new Intent(getApplicationContext(), VideoDetailsDisplay.class).putExtra("iiurl", "http://www.youtube.com/watch?v=" + item.getYoutubeID()));
                }
            }
        });


        Log.i("PICKKK", item.getProfilePic() + ": " + item.getName());
        // user profile pic
        if (item.getProfilePic() != null) {
            // Facebook Graph picture URLs get a different placeholder drawable; both branches
            // create a new loader from the app's imageloader class for each call.
            if ((item.getProfilePic()).contains("https://graph.facebook.com")) {

                Log.i("FACEBOOK", "YESEYSE" + item.getName());
                com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader imgLoader = new com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader(getApplicationContext());
                imgLoader.DisplayImage(item.getProfilePic(), R.drawable.clear10, profile_photo);
            } else {
                new com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader(getApplicationContext()).DisplayImage(item.getProfilePic(), R.drawable.smallcircle_orange, profile_photo);
            }

        } else {
            // No photo URL: only the placeholder drawable is shown.
            profile_photo.setImageResource(R.drawable.smallcircle_orange);
        }

        profile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Feed image

        if (item.getImge() != null) {
            // FeedImageView loads through the shared Volley imageLoader; the observer callbacks
            // below do nothing on success or error.
            feedImageView.setImageUrl(item.getImge(), imageLoader);

            feedImageView.setVisibility(View.VISIBLE);
            feedImageView.setResponseObserver(new FeedImageView.ResponseObserver() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                }
            });

            feedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // photos open full screen, videos use the play button
                    if (!item.getYoutube().contains("1")) {

                        // The image URL is passed to the full-screen viewer in the "photo" extra.
                        startActivity(new Intent(getApplicationContext(), ImageFullScreen.class).putExtra("photo", "" + item.getImge()));
                    }


                }
            });
        } else {
            // Without an image URL the feed image view is hidden.
            feedImageView.setVisibility(View.GONE);
        }
    }
}
