/*
 * Searches the YouTube Data API for the Title extra and lists up to 25 of the videos found. The
 * list, adapter and item click are set up first. Then, when a network is present, an AsyncTask
 * fetches the search, turns each item into a map of id, title and image in videos, and refreshes
 * the adapter. A tap opens the screen named by PostBackService with the chosen video and closes
 * this one.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cysanix.africanamericansocialnetwork.imageloader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Searches YouTube for the extra "Title" and lists the videos found. A tap starts the screen named
 * by "PostBackService" again with postback_title, postback_image, postback_youtube_link and
 * postback_youtubeid (and a "ReturnID" back as the form's "CommunityID").
 */
public class YoutubeVideoQuery extends Activity {

	static final String SEARCH_URL = "https://www.googleapis.com/youtube/v3/search";
	/**
	 * Filled only on the UI thread in onPostExecute; the adapter and the click handler read this
	 * same list, so a row's position is its index here.
	 */
	private final List<HashMap<String, String>> videos = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_video_query);
		final Intent getvars = getIntent();
		// The empty-string prefix turns a missing extra into the text null instead of a null
		// reference.
		final String title = "" + getvars.getStringExtra("Title");
		getActionBar().setTitle("YouTube: " + title);

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(android.R.id.empty));
		final ImageLoader imageLoader = new ImageLoader(this);
		adapter = new SimpleAdapter(this, videos, R.layout.list_row, new String[] { "image", "title" },
				new int[] { R.id.thumbnail, R.id.title });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// The image value is a thumbnail URL; the loader fetches it into the ImageView and
				// shows the play icon until it arrives. Returning false for the title lets
				// SimpleAdapter set it as text.
				if (view instanceof ImageView) {
					imageLoader.DisplayImage(text, R.drawable.playicon, (ImageView) view);
					return true;
				}
				return false;
			}
		});
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> video = videos.get(position);
				String service = getvars.getStringExtra("PostBackService");
				if (service != null) {
					try {
						// The class name is built from the package, so a PostBackService of X
						// opens <package>.X; a name with no such class is logged and nothing
						// opens.
						Intent back = new Intent(YoutubeVideoQuery.this, Class.forName(getPackageName() + "." + service))
								.putExtra("postback_title", video.get("title"))
								.putExtra("postback_image", video.get("image"))
								.putExtra("postback_youtube_link", "http://www.youtube.com/watch?v=" + video.get("id"))
								.putExtra("postback_youtubeid", video.get("id"));
						if (getvars.getStringExtra("ReturnID") != null) {
							back.putExtra("CommunityID", getvars.getStringExtra("ReturnID"));
						}
						startActivity(back);
					} catch (ClassNotFoundException e) {
						Log.e("YoutubeVideoQuery", "" + e);
					}
				}
				// Closes the list whether or not a screen was opened.
				finish();
			}
		});

		if (!new MyUtilities().isNetworkAvailable(this)) {
			startActivity(new Intent(this, Nointernet.class));
			// Without a network no search runs and the list keeps its empty view.
			return;
		}
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					return new MyUtilities().getJsonHttpData(SEARCH_URL, "part=snippet&type=video&maxResults=25&q="
							+ Uri.encode(title.trim()) + "&key=" + Uri.encode(Globals.youtube_key));
				} catch (Exception e) {
					Log.e("YoutubeVideoQuery", "" + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					// A failed request yields no items. A malformed item stops the loop but keeps
					// the videos added before it, and the adapter is refreshed either way.
					JSONArray items = result == null ? new JSONArray() : result.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
						HashMap<String, String> video = new HashMap<String, String>();
						video.put("id", items.getJSONObject(i).getJSONObject("id").getString("videoId"));
						video.put("title", snippet.getString("title"));
						video.put("image", snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
						videos.add(video);
					}
				} catch (Exception e) {
					Log.e("YoutubeVideoQuery", "" + e);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
