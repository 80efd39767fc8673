/*
 * Shows one social-wall post and its comments, and lets the user comment, like, share or reopen
 * the post. onCreateView reads the post id from the arguments and wires the footer buttons and
 * comment box. If the network is up, it then queues two Volley GET requests: one for the post,
 * parsed into the item field and drawn by setVars, and one for the comments, appended to
 * circleItems behind the list adapter. Both replies use a COLUMNS/DATA table whose column names
 * are mapped to indexes. The footer click handler reads item, so it has nothing to work on until
 * the post reply has been parsed.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.CommentsListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialWallDetailsFragment extends Fragment implements OnClickListener
{
	/**
	 * Log tag taken from MainActivity's simple name, so these log lines share that activity's tag.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();
	SwipeRefreshLayout swipeLayout;
	/**
	 * IDs holds the post id from the fragment arguments; it is sent as IDs and SocialWallID, and
	 * used to reopen this screen after a comment is posted.
	 */
	String IDs, myaccess, barTitle, searchdata;
	private ListView listView;
	private CommentsListAdapter listAdapter;
	/**
	 * Backs listAdapter; each comment reply appends to it and is shown after notifyDataSetChanged.
	 */
	private List<MyCircle> circleItems;	
	/**
	 * The post being shown; null until parseJsonFeed runs, and onClick checks it before reading
	 * it.
	 */
	FeedItem item;
	EditText text_comment;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	Button btn_submit, btn_foot_comments, btn_foot_share, btn_foot_like;
	String User_ID ;
	SharedPreferences preferences;
	/**
	 * Name of the SharedPreferences file that holds login values such as User_ID, Phone and GID.
	 */
	public static String logindatafile = "mySharedLoginDataFile";	
	View rootView;

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed (true) without any further action; every other id goes to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	public SocialWallDetailsFragment()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Lets this fragment receive onOptionsItemSelected, including the home item.
		setHasOptionsMenu(true);		
		rootView = inflater.inflate(R.layout.social_wall_details, container, false);
		preferences =  getActivity().getSharedPreferences(logindatafile, Context.MODE_PRIVATE);  
		// Empty string when no user is stored, which is then sent as an empty UserID.
		User_ID = preferences.getString("User_ID", "");
		
		// getArguments() must be non-null, so the fragment has to be created with a Bundle holding
		// IDs.
		IDs = (String) getArguments().getString("IDs");
		barTitle = getArguments().getString("ActionBarTitle");
		searchdata = getArguments().getString("SearchData");
		
		btn_foot_comments = (Button) rootView.findViewById(R.id.btn_foot_comments);
		btn_foot_share = (Button) rootView.findViewById(R.id.btn_foot_share);
		btn_foot_like = (Button) rootView.findViewById(R.id.btn_foot_like);
		btn_foot_comments.setOnClickListener(this);
		btn_foot_share.setOnClickListener(this);
		btn_foot_like.setOnClickListener(this);
 		
		listView =  (ListView) rootView.findViewById(R.id.list);
		circleItems = new ArrayList<MyCircle>();		
		listAdapter = new CommentsListAdapter(getActivity(), circleItems);
		listView.setAdapter(listAdapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Log.i("YOU", "I AM D"+position);
			}
		});		
		listView.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Stops the parent from intercepting touches so scroll gestures stay with the
				// list; returning false lets the list still handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		text_comment = (EditText) rootView.findViewById(R.id.text_comment);
		
		btn_submit = (Button) rootView.findViewById(R.id.btn_send_comments);
		btn_submit.setOnClickListener(
	    new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View view) 
	        {	      	 
		    	 // Whitespace-only text is ignored; only a non-blank comment triggers the request.
		    	 if(text_comment.getText().toString().trim().length() > 0)
		    	 { 
		    		 Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					 // Vibrate for 500 milliseconds
					 v.vibrate(500);
					 
					 // The comment goes through Uri.encode, while Phone and GID only have '&' and
					 // spaces replaced, e.g. 'A B&C' becomes 'A%20B%26C'.
					 String qryparams = "wsdl&method=SocialWallAddComment&UserID=" + preferences.getString("User_ID", "").trim() + "&phone=" + preferences.getString("Phone","").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim() + "&SocialID=" + preferences.getString("GID", "").trim().replaceAll("&", "%26").trim().replaceAll(" ", "%20").trim() + "&comment=" + Uri.encode(text_comment.getText().toString().trim()) + "&os=Android&network=CysaNix&SocialWallID="+IDs;
					 String urlstring = Globals.webservice_url + "mobile.cfc?" + qryparams;
					 Log.i("LOG ", ""+urlstring);
					 
				        StringRequest strReq = new StringRequest(Method.GET,
				        		urlstring, new Response.Listener<String>() {
				  
				            @Override
				            public void onResponse(String response) {
				      
				                try {
				                	JSONObject jObj = new JSONObject(response);
				                	// Comments in the reply are appended to circleItems, then the
				                	// details screen is opened again for the same post.
				                	parseJsonFeedComments(jObj);
				      
				                } catch (JSONException e) {
				                    e.printStackTrace();
				                }
				                // isResumed keeps the MainActivity cast and reopen from running
				                // once this fragment has left the foreground.
				                if (isResumed())
				                	((MainActivity) getActivity()).callSocialWallDetails("Social Wall", ""+IDs);
				            }
				        }, new Response.ErrorListener() {
				  
				            @Override
				            public void onErrorResponse(VolleyError error) {
				                VolleyLog.d(TAG, "Error: " + error.getMessage());
				      
				            }
				        });		  
				        // Adding request to request queue
				        AppController.getInstance().addToRequestQueue(strReq);
	                    
	                    // The request above has only been queued at this point. The input is
	                    // cleared; the details are shown again once the server replies.
	                    text_comment.setText("");
		    	 }
 
		    	 else if(text_comment.getText().toString().trim().length() <3)
		    	 {
		    		 
		    	 }
	        }
	    }
	);
		
		// With no network the Nointernet screen is opened and neither request is queued.
		if (new MyUtilities().isNetworkAvailable(
				getActivity()) == false)
		{
			startActivity(new Intent(getActivity(), Nointernet.class));
		}


		else
		{
		// Creates a new AsyncTask that will execute
		// doInBackground() method when triggered
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... params)
			{
				// runAll only queues Volley requests, so this background task ends at once; Volley
				// delivers the replies on the main thread, where they update views.
				runAll("");

				// onPostExecute does nothing, so the null result is unused.
				return null;
			}

			protected void onPostExecute(JSONObject result)
			{
				
			}

		}.execute();
		}
		
		return rootView;
	}

	/**
	 * Queues the post request and then the comments request; the keyword argument is not passed
	 * on. The two replies may arrive in either order, since each has its own parser and target
	 * views.
	 */
	public void runAll(String keyword)
	{
		runQuery("");			
		runQueryComments(""+IDs);
	}
	
	
	public void runQueryComments(String socialWallId)
	{
		if (!socialWallId.equals(null) && !socialWallId.equals("null"))
		{
			socialWallId.toString();
		}
		// User_ID and socialWallId are appended to the query without encoding.
		String params = "wsdl&method=getSocialWallComments&UserID=" + User_ID+"&SocialWallID="+socialWallId;
		
		String urlstring = Globals.webservice_url + "mobile.cfc?" + params;
		Log.i("JSON URL:", "" + urlstring);
		StringRequest strReq = new StringRequest(Method.GET,
				urlstring, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					JSONObject jObj = new JSONObject(response);
					// Parsed rows are added after any rows already in circleItems.
					parseJsonFeedComments(jObj);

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
	
	public void runQuery(String keyword)
	{
		// A keyword of 'null' becomes empty; runAll always passes an empty string.
		keyword = (keyword.equals(null) || keyword.equals("null")) ? "" : keyword.toString();
		// Asks for at most 120 rows matching IDs; parseJsonFeed keeps the fields of the last row
		// it reads.
		final String params = "wsdl&method=getSocialWallMessages&UserID=" + User_ID+"&keyword="+ Uri.encode(keyword.trim())+"&IDs="+IDs+"&limit="+120;

		String urlstring = Globals.webservice_url + "mobile.cfc?" + params;
		Log.i("JSON URL:", "" + urlstring);

		StringRequest strReq = new StringRequest(Method.GET,
				urlstring, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (getActivity() == null) {
					return; // the screen was left before the post arrived
				}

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


		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);

	}

	
	/**
	 * Turns a COLUMNS/DATA reply into MyCircle rows. COLUMNS lists field names, and DATA holds one
	 * array per comment in that order. E.g. COLUMNS ['COMMENT_ID','USER_ID',...] maps 'USER_ID' to
	 * '1', so each row's user id is read from index 1. Every column read below must be listed in
	 * COLUMNS.
	 */
	private void parseJsonFeedComments(JSONObject response) {
		try 
		{
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			
			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++)
			{	
				String value = "" +i;
				String name = "" +json_columnArray.getString(i);
				columns.put(name, value);
			}
			
			for (int i = 0; i < json_dataArray.length(); i++) 
			{
				MyCircle iitem = new MyCircle();
				
				// COMMENT_ID and USER_ID must hold integer text; the other fields are kept as
				// strings.
				iitem.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT_ID"))))); 
				iitem.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				iitem.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				iitem.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENT"))));				
				iitem.setDate("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				iitem.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SOCIALPHOTO"))));
				iitem.setLikes("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES"))));
				
				circleItems.add(iitem);
			}
			
			// An empty DATA array hides the list.
			if(json_dataArray.length() < 1)
			{
				listView.setVisibility(View.GONE);
			}

			// Called after the loop so the adapter redraws once per reply.
			listAdapter.notifyDataSetChanged();
		} 

		catch (JSONException e)
		{
			e.printStackTrace();
		}
	
	}

	/**
	 * Reads the same COLUMNS/DATA layout as parseJsonFeedComments into a single FeedItem, then
	 * draws it with setVars. One FeedItem is reused across rows, so with several rows each setter
	 * keeps the last row's value. setVars runs only if no JSONException was thrown.
	 */
	private void parseJsonFeed(JSONObject response) 
	{
		try {
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");

			HashMap<String, String> columns = new HashMap<String, String>();
			for (int i = 0; i < json_columnArray.length(); i++)
			{	
				String value = "" +i;
				String name = "" +json_columnArray.getString(i);
				columns.put(name, value);
			}
			
			// Replacing item here lets onClick act from this point on.
			item = new FeedItem();

			for (int i = 0; i < json_dataArray.length(); i++) {


				// The id is taken from column 0 rather than from a named column.
				item.setId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(0)));
				item.setUserID(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));				
				item.setName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));				
				item.setStatus("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));

				item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setComments(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMENTS")))));
				item.setLikes(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
				item.setTimeStamp("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DATEADDED"))));
				item.setYoutube("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("YOUTUBE"))));
				item.setYoutubeID("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO"))));
				 
				// PHOTOSTATUS '1' sets the photo URL; a VIDEOSTATUS of '1' below then replaces it
				// with the video thumbnail, so a row with both shows the thumbnail.
				if(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOSTATUS"))).equalsIgnoreCase("1"))
				{
					item.setImge("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTO"))));
				}
				
				if(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEOSTATUS"))).equalsIgnoreCase("1"))
				{
					item.setImge("http://img.youtube.com/vi/" + new MyUtilities().getYoutubeVideoId("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIDEO")))) + "/0.jpg");
				}
				
				// Cleared for each row, so setVars hides the link view.
				item.setUrl(null);
			}
			
			setVars();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the post header views from item: name, counts, time, status, profile picture and feed
	 * image. It also attaches click handlers that read item at click time. A YouTube link found in
	 * the status overrides the video fields and image chosen by parseJsonFeed.
	 */
	public void setVars()
	{		
		// profile name
		final TextView name = (TextView) rootView.findViewById(R.id.name);

		// date and time
		TextView timestamp = (TextView) rootView.findViewById(R.id.timestamp);

		// status message
		TextView statusMsg = (TextView) rootView.findViewById(R.id.txtStatusMsg);

		// url for youtube and other links
		TextView url = (TextView) rootView.findViewById(R.id.txtUrl);

		// profile pic
		ImageView profile_photo = (ImageView) rootView.findViewById (R.id.profilePic);
		
		// Cleared first so a previous picture does not stay when the new URL is too short to load.
		profile_photo.setImageBitmap(null);

		// photo image
		FeedImageView feedImageView = (FeedImageView) rootView.findViewById(R.id.feedImage1);

		// play button for video display
		ImageButton playButton = (ImageButton) rootView.findViewById(R.id.playButton);


		name.setText(item.getName());
				
		btn_foot_comments.setText("" + item.getComments());
		// The '+' prefix is stripped again by onClick when a like is added.
		btn_foot_like.setText("+" + item.getLikes());

		timestamp.setText(item.getTimeStamp());

		// Checking for empty status message
		if (!TextUtils.isEmpty(item.getStatus())) 
		{
			statusMsg.setText(item.getStatus());
			statusMsg.setVisibility(View.VISIBLE);

			String[] array_link = extractLinks("" + item.getStatus());
			
			// Only the first link containing 'youtu' is used; -1 means there is none.
			int aIndex = arrayContainsYoutubeLink(array_link);
			if (aIndex >= 0) 
			{
				item.setYoutube("1");
				item.setYoutubeID("" + new MyUtilities().getYoutubeVideoId(array_link[aIndex]));
				item.setImge("http://img.youtube.com/vi/" + new MyUtilities().getYoutubeVideoId(array_link[aIndex]) + "/0.jpg");
				Log.i("9999999", "STTTTUS: " + array_link[aIndex]);
			}
		} 
		else 
		{
			// status is empty, remove from view
			statusMsg.setVisibility(View.GONE);
		}

		// Checking for null feed url
		if (item.getUrl() != null) 
		{
			// Wraps the URL in an anchor, which LinkMovementMethod below makes tappable.
			url.setText(Html.fromHtml("<a href=\"" + item.getUrl() + "\">" + item.getUrl() + "</a> "));

			// Making url clickable
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setVisibility(View.VISIBLE);
		} 
		else 
		{
			// url is null, remove from the view
			url.setVisibility(View.GONE);
		}
		
		// Shows the play button whenever the youtube field contains '1', whether it came from the
		// YOUTUBE column or was set from a status link above.
		if(item.getYoutube().contains("1"))
		{
		  playButton.setVisibility(View.VISIBLE);
		}

		else
		{
		  playButton.setVisibility(View.GONE);
		}
		
		playButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				if(item.getYoutube().contains("1"))
				{
					startActivity(new Intent(getActivity(), VideoDetailsDisplay.class).putExtra("iiurl", "http://www.youtube.com/watch?v="+item.getYoutubeID()));
				}
			}
		});
		

		Log.i("PICKKK", item.getProfilePic() + ": " + item.getName());
		if(item.getProfilePic() != null)
		{
			// Pictures on this host get '?type=large' appended, and the cached copy of that URL is
			// invalidated first so Picasso fetches it again; other URLs load only when longer than
			// 6 characters after trimming.
			if(item.getProfilePic().contains("https://graph.facebook.com"))
			{
				Log.i("FACEBOOK", "YESEYSE"+item.getName());
				Picasso.with(getActivity()).invalidate(item.getProfilePic() + "?type=large");
			    Picasso.with(getActivity()).load(item.getProfilePic().trim() + "?type=large").into(profile_photo);	
			}
			else if(item.getProfilePic().trim().length() > 6 )
			{
				Picasso.with(getActivity()).load(item.getProfilePic()).into(profile_photo);		 
			}
		}
		
		else
		{
			// Placeholder shown when no profile picture URL is set.
			profile_photo.setImageResource(R.drawable.smallcircle_orange);
		}
		
		profile_photo.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
                // Values are turned into strings with ""+, so a null picture is passed as the text
                // 'null'.
                startActivity(new Intent(getActivity(), Profile.class).putExtra("ReceiverID", ""+item.getUserID()).putExtra("Receiver", ""+item.getName()).putExtra("ReceiverPhoto", ""+item.getProfilePic()));
			}
		});

		if (item.getImge() != null) 
		{
			// Loaded through the shared Volley ImageLoader; the observer below does nothing on
			// success or error.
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
			
			feedImageView.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
                    // Video posts open through the play button only; the image opens full screen
                    // just for non-video posts.
                    if(!item.getYoutube().contains("1"))
                    {
						startActivity(new Intent(getActivity(), ImageFullScreen.class).putExtra("photo", ""+item.getImge()));                    	
                    }
				}
			});
		} 
		else 
		{
			feedImageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles the three footer buttons registered in onCreateView.
	 */
	@Override
	public void onClick(View v)
	{
		if (item == null) return; // the post has not arrived (or could not be had)
		switch (v.getId())
		{

		case R.id.btn_foot_like:
			Log.i("YOU", "I AM L");
			// The count is read back from the button, e.g. '+7' becomes 7 + 1 = 8 and is shown as
			// '+8' before the request is sent.
			int likes = Integer.parseInt(btn_foot_like.getText().toString().replace("+", "")) + 1;

			btn_foot_like.setText(""+"+" + likes);
			
			//add like count here
			String params = "wsdl&method=SocialWallAddLike&UserID=" + User_ID+"&SocialWallID="+item.getId()+"&Like=1";
			// The like request is sent through MainActivity.ProcessVolleyUrl, so the host activity
			// must be a MainActivity.
			String urlstring = Globals.webservice_url + "mobile.cfc?" + params;
			((MainActivity) getActivity()).ProcessVolleyUrl(urlstring);	
			
			Vibrator v2 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 500 milliseconds
			v2.vibrate(500);
			
			break;
			
		case R.id.btn_foot_share:
			Vibrator v3 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 100 milliseconds
			v3.vibrate(100);
			// Shares the status text with an invite line carrying User_ID, plus the image URL
			// ('null' when there is none).
			Log.i("YOU", "I AM S");
			
			((MainActivity) getActivity()).share("\n\nBlacktTradeCircle app share", item.getStatus() + "'\nDownload in the app store. \nhttp://app-share.example/invite/Ax1" + User_ID + "54\n@ShareAppNews",
					"" + item.getImge());
			
			break;

		case R.id.btn_foot_comments:			
			// Opens the details screen again for this post's id through MainActivity.
			Log.i("YOU", "I AM C");

			((MainActivity) getActivity()).callSocialWallDetails("Social Wall", ""+item.getId());
			break;

		default:
			break;
		}

	}
	
	
	/**
	 * Collects every Patterns.WEB_URL match in order, e.g. 'see youtu.be/x and a.com' yields two
	 * entries; no match gives an empty array.
	 */
	public String[] extractLinks(String text) 
	{
		List<String> links = new ArrayList<String>();
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) 
		{
			String url = m.group();
			Log.d("TAG", "URL extracted: " + url);
			links.add(url);
		}
		return links.toArray(new String[links.size()]);
	}

	/**
	 * Returns the index of the first entry containing 'youtu' in any case, or -1 when none does,
	 * including for an empty array.
	 */
	public int arrayContainsYoutubeLink(String[] mystringarray) 
	{
		int i = 0;
		for (i = 0; i < mystringarray.length; i++) 
		{
			if (mystringarray[i].toLowerCase().contains("youtu")) 
			{
				Log.d("TAG", "URL AAAKKKKKKKKKK: " + mystringarray[i]);
				return i;
			}
		}

		return -1;

	}

	

}
