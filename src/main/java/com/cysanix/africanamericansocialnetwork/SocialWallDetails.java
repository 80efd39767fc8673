/*
 * Shows one social-wall post with its comments and lets the user add a comment. onCreate reads the
 * stored user ID and the post ID from the launching intent and wires up the list and the send
 * button. If the network check passes, a background task calls runAll, which queues two GET
 * requests to the web service. The post response is parsed by parseJsonFeed into the shared item
 * field and drawn by setVars; the comments response is parsed by parseJsonFeedComments into
 * circleItems, which backs the adapter. Sending a comment queues another request and, when it
 * answers, relaunches the activity so both are fetched again.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Context;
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

public class SocialWallDetails extends Activity {
	/**
	 * Comment rows are appended here by parseJsonFeedComments; the adapter holds this same list,
	 * so adding to it and calling notifyDataSetChanged updates the screen. It is never cleared, so
	 * each comments response adds to what is already there.
	 */
	private List<MyCircle> circleItems;
	private CommentsListAdapter listAdapter;
	/**
	 * IDs is the post id taken from the "IDs" intent extra and is put into all three request URLs;
	 * if the extra is absent it is null and concatenates as the text "null".
	 */
	String myaccess, IDs, barTitle;
	SwipeRefreshLayout swipeLayout;
	private ListView listView;
	/**
	 * Name of the preferences file holding the login values read here: User_ID, Phone and GID.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * User_ID is cached once in onCreate for the two load queries; the comment submit reads
	 * User_ID from preferences again at click time.
	 */
	String User_ID, searchdata;
	EditText text_comment;
	Button btn_submit;

	/**
	 * The action-bar home arrow closes this screen; every other item is left to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retval = true;
			break;
		default:
			retval = super.onOptionsItemSelected(item);

		}
		return retval;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_wall_details);
		preferences = getSharedPreferences(logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		IDs = getIntent().getStringExtra("IDs");

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle("Social Circle");
		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF6633));

		listView = (ListView) findViewById(R.id.list);
		circleItems = new ArrayList<MyCircle>();
		listAdapter = new CommentsListAdapter(this, circleItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("YOU", "I AM D" + position);
			}
		});
		// Returning false lets the list still process the touch itself after the parent has been
		// told not to steal it.
		listView.setOnTouchListener(new ListView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keep the parent from intercepting touches meant for the list
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		text_comment = (EditText) findViewById(R.id.text_comment);
		btn_submit = (Button) findViewById(R.id.btn_send_comments);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only text that is non-blank after trimming is sent; the else-if branch is empty,
				// so blank input does nothing.
				if (text_comment.getText().toString().trim().length() > 0) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(500);
					// Phone and GID only have "&" and spaces escaped by hand (e.g. "a b&c" becomes
					// "a%20b%26c"), while the comment goes through Uri.encode; UserID and IDs are
					// inserted as they are.
					String params = "wsdl&method=SocialWallAddComment&UserID="
							+ preferences.getString("User_ID", "").trim()
							+ "&phone="
							+ preferences.getString("Phone", "").trim()
									.replaceAll("&", "%26").trim()
									.replaceAll(" ", "%20").trim()
							+ "&SocialID="
							+ preferences.getString("GID", "").trim()
									.replaceAll("&", "%26").trim()
									.replaceAll(" ", "%20").trim() + "&comment="
							+ Uri.encode(text_comment.getText().toString().trim())+"&os=Android&network=CysaNix&SocialWallID="+IDs;
					Globals g = new Globals();
					// Globals supplies the base URL; every request in this class goes to
					// mobile.cfc with the method named in the query string.
					String urlstring = g.webservice_url + "mobile.cfc?" + params;
					Log.i("LOG ", "" + urlstring);
					StringRequest strReq = new StringRequest(Request.Method.GET,
							urlstring, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject jsonObject = new JSONObject(
												response);
										// The response is parsed into this instance's list, but
										// the activity is finished and relaunched right after with
										// the same intent, so the new instance keeps the same IDs
										// extra and reloads post and comments. A JSON error is
										// only printed and the relaunch still happens.
										parseJsonFeedComments(jsonObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									finish();
									startActivity(getIntent().addFlags(
											Intent.FLAG_ACTIVITY_NO_ANIMATION));
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									VolleyLog.d(TAG,
											"Error: " + error.getMessage());
								}
							});
					// Adding request to request queue
					AppController.getInstance().addToRequestQueue(strReq);
					// clear the data field
					text_comment.setText("");
				} else if (text_comment.getText().toString().trim().length() < 3) {

				}
			}

		});

		MyUtilities utils = new MyUtilities();
		// When offline, the Nointernet screen is started on top and this screen loads no data.
		if (!utils.isNetworkAvailable(this)) {
			startActivity(new Intent(this, Nointernet.class));
		} else {
			// doInBackground only queues Volley requests; the network work and the response
			// callbacks run through Volley's queue, so the task returns null and onPostExecute has
			// nothing to handle.
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... voids) {
					runAll("");
					return null;
				}

				@Override
				protected void onPostExecute(JSONObject json) {
				}
			}.execute();
		}

	}

	/**
	 * The argument is not used. The two requests are independent and write separate state, so
	 * either response may arrive first.
	 */
	public void runAll(String qry) {

		runQuery("");
		runQueryComments("" + IDs);
	}

	public void runQueryComments(String qry) {
		if (!(qry).equals(null) && !(qry).equals("null"))
			qry.toString();
		// qry is put into the URL unencoded as SocialWallID; runAll passes "" + IDs, which is
		// never null but may be the text "null".
		String params = "wsdl&method=getSocialWallComments&UserID=" + User_ID
				+ "&SocialWallID=" + qry;
		Globals g = new Globals();
		String urlstring = g.webservice_url + "mobile.cfc?" + params;
		Log.i("JSON URL:", "" + urlstring);
		StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							parseJsonFeedComments(jsonObject);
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
	 * 
	 * @param qry
	 *            search keyword
	 */
	public void runQuery(String qry) {
		// The keyword stays empty unless qry is non-null and not the literal "null"; it is trimmed
		// and Uri-encoded before use. runAll passes "", so no keyword filter is sent, and the row
		// limit is fixed at 120.
		String qry2 = "";
		if (!(qry).equals(null) && !(qry).equals("null"))
			qry2 = qry.toString();
		String params = "wsdl&method=getSocialWallMessages&UserID=" + User_ID
				+ "&keyword=" + Uri.encode(qry2.trim()) + "&IDs=" + IDs
				+ "&limit=120";
		Globals g = new Globals();
		String urlstring = g.webservice_url + "mobile.cfc?" + params;

		Log.i("JSON URL:", "" + urlstring);
		StringRequest strReq = new StringRequest(Request.Method.GET, urlstring,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							parseJsonFeed(jsonObject);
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
	 * Parsing Json Response
	 * 
	 * @param jsonObject
	 */
	private void parseJsonFeedComments(JSONObject jsonObject) {
		try {
			// The server answers with a COLUMNS array of names and a DATA array of rows whose
			// values follow the same order. The loop maps each name to its index as text, so for
			// COLUMNS ["COMMENT_ID","USER_ID"] the map holds COMMENT_ID->"0" and USER_ID->"1", and
			// fields are read by name whatever the column order.
			JSONArray json_dataArray = (JSONArray) jsonObject.get("DATA");
			JSONArray json_columnArray = (JSONArray) jsonObject.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String key = "" + i;
				String value = "" + json_columnArray.getString(i);
				columns.put(value, key);
			}
			for (int i = 0; i < json_dataArray.length(); i++) {
				MyCircle item = new MyCircle();
				// If a column name is missing from the map, Integer.parseInt gets null and throws
				// NumberFormatException, which the JSONException handler does not catch.
				// COMMENT_ID and USER_ID values must also be integer text.
				item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT_ID")))));
				item.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT"))));
				item.setDate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
				item.setLikes("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES"))));

				// add the items to the listview
				circleItems.add(item);
			}
			// An empty result hides the list; nothing in this class makes it visible again.
			if (json_dataArray.length() < 1) {
				listView.setVisibility(View.GONE);
			}
			// notify data changes to list adapter
			listAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Volley image loader from the app singleton, used by setVars for the feed image.
	 */
	ImageLoader imageLoader = AppController.getInstance()
			.getImageLoader();

	/**
	 * The single post shown on this screen: written by parseJsonFeed, then read by setVars and
	 * later by its click listeners.
	 */
	FeedItem item;

	/**
	 * Parsing Json Response
	 * 
	 * @param jsonObject
	 */
	private void parseJsonFeed(JSONObject jsonObject) {
		try {
			JSONArray json_dataArray = (JSONArray) jsonObject.get("DATA");
			JSONArray json_columnArray = (JSONArray) jsonObject.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++) {
				String key = "" + i;
				String value = "" + json_columnArray.getString(i);
				columns.put(value, key);
			}
			// One FeedItem is reused for every row, so with several rows the last row's values
			// win. The image field is only set conditionally, so an earlier row's image can carry
			// over.
			item = new FeedItem();
			for (int i = 0; i < json_dataArray.length(); i++) {
				// The id is read from column 0 directly rather than through the column map.
				item.setId(Integer.parseInt(""
						+ json_dataArray.getJSONArray(i).getString(0)));

				item.setName(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("SCREENNAME"))));
				item.setStatus(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setProfilePic(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setTimeStamp(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("DATEADDED"))));
				item.setYoutube(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("YOUTUBE"))));
				item.setYoutubeID(""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("VIDEO"))));

				String image = ""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("PHOTOSTATUS")));
				// PHOTOSTATUS "1" takes the image from PHOTO. If VIDEOSTATUS is also "1", the
				// block below replaces it with the YouTube thumbnail built from the id that
				// MyUtilities extracts from VIDEO.
				if (image.equalsIgnoreCase("1")) {
					item.setImge(""
							+ json_dataArray.getJSONArray(i).getString(
									Integer.parseInt(columns.get("PHOTO"))));
				}

				String videostatus = ""
						+ json_dataArray.getJSONArray(i).getString(
								Integer.parseInt(columns.get("VIDEOSTATUS")));
				if (videostatus.equalsIgnoreCase("1")) {
					item.setImge("http://img.youtube.com/vi/"
							+ new MyUtilities()
									.getYoutubeVideoId(""
											+ json_dataArray.getJSONArray(i)
													.getString(
															Integer.parseInt(columns
																	.get("VIDEO"))))
							+ "/0.jpg");
				}

				// The url is always null here, so setVars hides the link view.
				item.setUrl(null);
			}

			// setVars is called after the loop, even when DATA had no rows.
			setVars();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the post header views from item, so it must run only after parseJsonFeed has set item.
	 */
	public void setVars() {
		TextView name = (TextView) findViewById(R.id.name);
		TextView timestamp = (TextView) findViewById(R.id.timestamp);
		TextView statusMsg = (TextView) findViewById(R.id.txtStatusMsg);
		TextView url = (TextView) findViewById(R.id.txtUrl);
		ImageView profile_photo = (ImageView) findViewById(R.id.profilePic);
		// The old bitmap is cleared first so a previous image doesn't show while the new one
		// loads.
		profile_photo.setImageBitmap(null);
		FeedImageView feedImageView = (FeedImageView) findViewById(R.id.feedImage1);
		ImageButton playButton = (ImageButton) findViewById(R.id.playButton);

		name.setText(item.getName());

		CharSequence timeAgo = item.getTimeStamp();
		timestamp.setText(timeAgo);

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
			url.setText(Html.fromHtml("<a href=\"" + item.getUrl() + "\">"
					+ item.getUrl() + "</a> "));

			// Making url clickable
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setVisibility(View.VISIBLE);
		} else {
			// url is null, remove from the view
			url.setVisibility(View.GONE);
		}

		// The YOUTUBE flag is tested with contains("1"), so any value containing a 1 counts as a
		// video.
		if (item.getYoutube().contains("1")) {
			playButton.setVisibility(View.VISIBLE);
		} else
			playButton.setVisibility(View.GONE);

		// The listener reads item when tapped, so it uses whatever post data is current at that
		// moment.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item.getYoutube().contains("1")) {
					startActivity(new Intent(getApplicationContext(),
							VideoDetailsDisplay.class).putExtra("iiurl",
							"http://www.youtube.com/watch?v="
									+ item.getYoutubeID()));
				}
			}
		});
		// user profile picture
		Log.i("PICKKK", item.getProfilePic() + ": " + item.getName());

		if (item.getProfilePic() != null) {
			// Facebook graph pictures load with the clear10 placeholder, other URLs with the
			// orange circle, and a null picture shows the orange circle directly.
			if (item.getProfilePic().contains("https://graph.facebook.com")) {
				Log.i("FACEBOOK", "YESEYSE" + item.getName());
				com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader imgLoader = new com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader(
						getApplicationContext());
				imgLoader.DisplayImage(item.getProfilePic(), R.drawable.clear10,
						profile_photo);
			} else {
				new com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader(
						getApplicationContext()).DisplayImage(item.getProfilePic(),
						R.drawable.smallcircle_orange, profile_photo);
			}
		} else {
			// means picture is not set set default picture
			profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		profile_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// Feed image
		if (item.getImge() != null) {
			feedImageView.setImageUrl(item.getImge(), imageLoader);
			feedImageView.setVisibility(View.VISIBLE);
			feedImageView
					.setResponseObserver(new FeedImageView.ResponseObserver() {
						@Override
						public void onError() {
						}

						@Override
						public void onSuccess() {
						}
					});
			feedImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (!item.getYoutube().contains("1")) {
						startActivity(new Intent(getApplicationContext(),
								ImageFullScreen.class).putExtra("photo", ""
								+ item.getImge()));
					}
				}
			});
		} else {
			feedImageView.setVisibility(View.GONE);
		}
	}

}
