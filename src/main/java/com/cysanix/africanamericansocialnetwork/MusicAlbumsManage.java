/*
 * Lists the signed-in user's own music albums for management. onCreate reads User_ID from shared
 * preferences, styles the action bar, wires swipe-to-refresh and a ListView whose
 * MyMusicAlbumsManageListAdapter wraps msgItems, and then calls runQuery if the network is up.
 * runQuery fetches JSON through MyUtilities and hands it to parseJsonFeed, which appends
 * MyMusicAlbums items to that same list and notifies the adapter. A refresh relaunches this
 * activity with its own intent.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysanix.africanamericansocialnetwork.adapter.MyMusicAlbumsManageListAdapter;
import com.cysanix.africanamericansocialnetwork.model.MyMusicAlbums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicAlbumsManage extends Activity {
	// Log tag
	private static final String TAG = MainActivity.class.getSimpleName();


	private String URL_FEED ="";
	private ListView listView;
	private MyMusicAlbumsManageListAdapter listAdapter;
	private List<MyMusicAlbums> msgItems;
	public static String logindatafile = "mySharedLoginDataFile";
	String SearchData,User_ID,barTitle="My Albums";
	String  myaccess;
	SharedPreferences preferences;
	

	SwipeRefreshLayout swipeLayout;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_music_albums_manage_display);
		preferences = getSharedPreferences(logindatafile, MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");


		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setIcon(R.drawable.icon_72);
		getActionBar().setTitle(barTitle);

		ColorDrawable colorDrawable = new ColorDrawable(0xFFFF6633); 
		getActionBar().setBackgroundDrawable(colorDrawable);
		Intent i=getIntent();




		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Refresh content here
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {

						refreshfrag();

						swipeLayout.setRefreshing(false);
					}}, 1);

			}
		});
		// Off until the scroll listener finds the list at its top.
		swipeLayout.setEnabled(false);
		// Configure the refreshing colors
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_purple);

		listView = (ListView) findViewById(R.id.list);
		msgItems = new ArrayList<MyMusicAlbums>();


		// The adapter keeps a reference to msgItems; parseJsonFeed fills that same list and then
		// calls notifyDataSetChanged.
		listAdapter = new MyMusicAlbumsManageListAdapter(this, msgItems,User_ID);
		View header = new View(this);
		// An empty header view; ListView counts it, so list positions run one ahead of msgItems
		// indices.
		listView.addHeaderView(header);
		listView.setAdapter(listAdapter);

		listView.setTextFilterEnabled(true);




		// With the header present, firstVisibleItem 0 is the empty header, whose top must be 0 to
		// allow a refresh.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount){
				if(firstVisibleItem==0)
				{
					View v = (View) listView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0)
						swipeLayout.setEnabled(true);

				}
				else  if((totalItemCount-visibleItemCount)==firstVisibleItem)
				{
					View v = (View)listView.getChildAt(totalItemCount-1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0)
						swipeLayout.setEnabled(false);


				}
				else
					swipeLayout.setEnabled(false);



			}});


		MyUtilities mu = new MyUtilities();
		if(!mu.isNetworkAvailable(this))
		{
			startActivity(new Intent(this, Nointernet.class));
		}else{
			// SearchData has not been set here, so ""+SearchData is the string "null", which
			// runQuery turns into an empty keyword.
			runQuery(""+SearchData);

		}







	}



	@Override
	public void onResume(){
		super.onResume();

	}
	public void runQuery(String s){
		String searchString=""+s;
		JSONObject json=null;
		// Null or any text containing "null" becomes an empty search, e.g. both "null" and
		// "nullable" yield "".
		if(s==null||s.contains("null"))
			searchString="";
		else{searchString =s.toString();}

		// The user ID goes in as-is; only the keyword is URL-encoded.
		String params="wsdl&method=GetMyMusicAlbums&UserID="+User_ID+"&keyword="+ Uri.encode(""+searchString.trim()); 
		new Globals();
		String urlstring=""+Globals.webservice_url+"mobile.cfc";
		Log.i("JSON URL:",""+urlstring+"?"+params);
		MyUtilities m = new MyUtilities();
		json=m.getJsonHttpDataWithTask(urlstring,params);
		// A null response parses nothing and the list stays empty.
		if(json!=null)
			parseJsonFeed(json);

	}
	private void parseJsonFeed(JSONObject response) {

		try {



			final JSONObject v = response;
			final JSONArray json_dataArray = (JSONArray) v.get("DATA");
			final JSONArray json_columnArray = (JSONArray) v.get("COLUMNS");

			HashMap<String, String> columns = new HashMap<String, String>();

			// Builds a column-name → index map so values can be read by name from each positional
			// DATA row.
			for(int i=0;i<json_columnArray.length();i++)
			{
				String k=""+i;
				String val=""+json_columnArray.getString(i);
				columns.put(val, k);
			}

			// Items are appended, so anything already in msgItems is kept.
			for (int i = 0; i < json_dataArray.length(); i++) {



				MyMusicAlbums item = new MyMusicAlbums();

				// USER_ID, ALBUM_ID, VIEWS and LIKES must be numeric. NumberFormatException is
				// caught below.
				item.setUserId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setAlbumId(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ALBUM_ID")))));

				item.setAlbumViews(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
				item.setAlbumLikes(Integer.parseInt(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
				item.setTitle(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
				item.setDescription(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setKeywords(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
				item.setThumbnailUrl(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
				item.setScreenName(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setProfilePic(""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				// If a later row throws, rows added before it stay in the list.
				msgItems.add(item);

			}

			listAdapter.notifyDataSetChanged();




		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException npe){npe.printStackTrace();}
		catch(NumberFormatException nfe){nfe.printStackTrace();}
		finally{listAdapter.notifyDataSetChanged();}
	}




	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The view must be attached to a window, since its token selects the input to hide.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public void refreshfrag() {
		// Reuses the launching intent so its extras carry over, adds PlayAnimation "1", and
		// restarts without a transition.
		Intent intent = getIntent();
		intent.putExtra("PlayAnimation", ""+"1");
		finish();

		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));


	}


}
