/*
 * Shows music albums from a web service in a grid and opens an album's details when a cell is
 * tapped. onCreateView checks the network, then runs runQuery on an AsyncTask and passes the JSON
 * to updateGridData on the UI thread. updateGridData builds an ExploreGridAdapter, whose
 * constructor fills the fragment-level ilist with ShowItems rows from the column-indexed
 * DATA/COLUMNS response; getView binds those rows and loads thumbnails through the shared Volley
 * ImageLoader. A scroll listener enables swipe-to-refresh only while the grid rests at its top,
 * and a refresh relaunches the Music activity. Action-bar list navigation records its choice in a
 * static and fills radioStationsListView through updateUI.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.adapter.RadioListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicAlbumsFragment extends Fragment implements AdapterView.OnItemClickListener, ActionBar.OnNavigationListener {
	public static final String ACTION =  "radio_list";
	/**
	 * Static, so the choice outlives this fragment instance; -1 means nothing has been picked, and
	 * onActivityCreated replays any other value.
	 */
	private static int LAST_SELECTED_NAV = -1;
	/**
	 * Replaced on every updateUI call; being static, all instances share the most recent list.
	 */
	public static List<MusicRadioStation> stationsList;
	/**
	 * Labels for the action-bar dropdown; the chosen index goes to
	 * MusicSongsManager.getRadioStations.
	 */
	public static String[] radioStations = {"Rap Music", "Rock Music", "Blues Music", "Metal Music", "Pop Music"};
	private static final String TAG = MusicAlbumsFragment.class.getSimpleName();
	/**
	 * The same file name MusicAlbumsManage reads User_ID from, so both screens see one login.
	 */
	public static String logindatafile = "mySharedLoginDataFile";
	private RadioListAdapter adapter;
	String IDs, User_ID,barTitle;
	String myaccess,searchdata;
	SharedPreferences preferences;
	View rootView;
	SwipeRefreshLayout swipeLayout;
	private GridView radioStationsListView;

	/**
	 * Rebuilt by each ExploreGridAdapter constructor; every adapter reads this shared list rather
	 * than a list of its own.
	 */
	public ArrayList<ShowItems> ilist;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Only logs; returning true consumes the click.
			case R.id.action_music_album_create_new:
				Log.i("ADDDDD","HHH");
				return true;

			// Consumed with no action, so the up button does nothing here.
			case android.R.id.home:
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.music, menu);
		// The shared music menu also carries radio actions; they are hidden so this screen shows
		// only album actions.
		MenuItem item = menu.findItem(R.id.action_music_radio_create_new);
		item.setVisible(false);
		item = menu.findItem(R.id.action_music_radio_manage);
		item.setVisible(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the last dropdown choice after the fragment is recreated.
		if (LAST_SELECTED_NAV != -1) {
			updateUI(LAST_SELECTED_NAV);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {




		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.fragment_explore_music, container, false);

		preferences = getActivity().getSharedPreferences(MusicAlbumsFragment.logindatafile, Context.MODE_PRIVATE);
		User_ID = preferences.getString("User_ID", "");
		IDs ="";	
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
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
		// Starts disabled; the grid's scroll listener switches it on only when the first cell is
		// flush with the top.
		swipeLayout.setEnabled(false);
		// Configure the refreshing colors
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_purple);



		MyUtilities mu = new MyUtilities();
		// With no network the Nointernet screen opens and no query runs, so the grid stays empty.
		if(!mu.isNetworkAvailable(getActivity()))
		{
			startActivity(new Intent(getActivity(), Nointernet.class));
		}else{

			// The HTTP call runs on a worker thread; onPostExecute runs on the UI thread, where
			// the grid may be touched.
			new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {
					return runQuery("");
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result (runQuery returns null after an IOException) leaves the grid
					// without an adapter.
					if(result!=null){
						updateGridData(result);
					}
				}
			}.execute();



		}


		return rootView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the player only with a connection; otherwise the caution dialog appears.
		if(InternetConnection.checkNetworkConnection(getActivity())){
			Intent i = new Intent(getActivity(), MusicRadioPlayerActivity.class);
			i.setAction(ACTION);
			i.putExtra("position", position);
			startActivity(i);
		}else{
			showDialog(getActivity());
		}

	}
	/**
	 * Binds radioStations to a dropdown and registers this fragment as its callback.
	 */
	private void setUpAction(Activity activity) {
		ArrayAdapter<String> navigator_adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, radioStations);
		ActionBar actionBar = activity.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(navigator_adapter, this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Stored before updating so onActivityCreated can repeat the choice later.
		LAST_SELECTED_NAV = itemPosition;
		updateUI(itemPosition);
		// Returning false reports the event as not handled to the action bar.
		return false;
	}


	private void updateUI(int position) {
		MusicSongsManager musicSongsManager = new MusicSongsManager();
		stationsList = musicSongsManager.getRadioStations(position);
		adapter = new RadioListAdapter(getActivity(),stationsList);
		radioStationsListView.setAdapter(adapter);
		radioStationsListView.setOnItemClickListener(this);
	}

	/**
	 * Static so any activity can show it; the button only dismisses the dialog.
	 */
	static public void showDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("It seems like your internet connection is not active\nEnable it..");
		builder.setTitle("Caution");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public JSONObject runQuery(String s){
		JSONObject json=null;
		if(!s.equals(null)&&!s.equals("null"))
			s.toString();
		
		// The keyword is trimmed and URL-encoded, e.g. "hip hop " becomes "hip%20hop";
		// onCreateView passes an empty keyword.
		String params="wsdl&method=GetMyMusicAlbums&Status=1&keyword="+ Uri.encode(s.trim()); 
		new Globals();
		// Endpoint is the configured base URL plus "mobile.cfc"; params travel separately to
		// getJsonHttpData.
		String urlstring=""+Globals.webservice_url+"mobile.cfc";
		Log.i("JSON URL:",""+urlstring);

		try {
			MyUtilities m = new MyUtilities();
			// On IOException the trace is logged and json stays null, so callers get null.
			json =m.getJsonHttpData(urlstring,params);
		} catch (IOException e) {
			e.printStackTrace();

		}
		Log.i("JSON :",""+json);
		return json;

	}
	public void updateGridData(JSONObject result) {

		final GridView gridView = (GridView) rootView.findViewById(R.id.grid_view);	


		try {


			// The constructor throws JSONException when DATA or COLUMNS is absent; the grid then
			// has no adapter, but the listeners below are still attached.
			gridView.setAdapter(new ExploreGridAdapter(getActivity(), result));
			gridView.setTextFilterEnabled(true);


		} catch (JSONException e) {

			e.printStackTrace();

		}


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount){
				// Pull-to-refresh is allowed only at the very top: first row visible and its top
				// edge at 0.
				if(firstVisibleItem==0)
				{
					// getChildAt counts visible children, so index 0 is the first cell on screen.
					View v = (View) gridView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0)
						swipeLayout.setEnabled(true);

				}
				else  if((totalItemCount-visibleItemCount)==firstVisibleItem)
				{
					// getChildAt counts only visible children, so when the grid is longer than the
					// screen this index lies past them and returns null, which the offset treats
					// as 0.
					View v = (View)gridView.getChildAt(totalItemCount-1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0)
						swipeLayout.setEnabled(false);


				}
				else
					swipeLayout.setEnabled(false);

			}});

	}
	/**
	 * Restarts Music (closing this one) with "position" as the string "1", without a transition
	 * animation.
	 */
	public void refreshfrag() {


		Intent intent = new Intent(getActivity(), Music.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("position", "1");
		getActivity().finish();
		startActivity(intent);




	}
	/**
	 * Parses the whole response in its constructor; getView then binds one ShowItems row per cell.
	 */
	class ExploreGridAdapter extends BaseAdapter {

		Context context;
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();


		private LayoutInflater inflater;
		private JSONObject mData;
		private RequestQueue mQueue;
		private ImageLoader mImageLoader;

		ExploreGridAdapter(Context c,  JSONObject data) throws JSONException {
			this.context=c;

			this.mData = data;
			try{
				ilist=new ArrayList<ShowItems>();
				c.getResources();
			}
			catch(NullPointerException npe){npe.getStackTrace();}

			final JSONObject json = mData;
			// The response is column-oriented: COLUMNS holds field names, and each DATA entry is
			// an array of values in that order.
			final JSONArray json_dataArray = (JSONArray) json.get("DATA");
			final JSONArray json_columnArray = (JSONArray) json.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();

			// Maps each column name to its index as a string, e.g. COLUMNS ["ALBUM_ID","NAME"]
			// gives NAME → "1".
			for(int i=0;i<json_columnArray.length();i++)
			{String k=""+i;
			String v=""+json_columnArray.getString(i);
			columns.put(v, k);}

			for(int i=0;i<json_dataArray.length();i++)
			{
				// Rows whose thumbnail link is 6 characters or shorter are left out;
				// PHOTOLINK_THUMB, PHOTOLINK, NAME, DESCRIPTION and STATUS must all appear in
				// COLUMNS.
				if((""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))).toString()).length()>6){
					// The ID comes from position 0 directly, not through the column map; argument
					// order matches the ShowItems constructor.
					ShowItems  tempShowItems=new ShowItems(""+json_dataArray.getJSONArray(i).getString(0),
							""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))),
							""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))),
							""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))), 
							""+json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATUS"))) 
							);

					ilist.add(tempShowItems);
				}

			}}

		@Override
		public int getCount() {

			// Reads the shared ilist, so a newer adapter's parse changes what this count reports.
			return ilist.size();

		}

		@Override 
		public Object getItem(int  position) {

			return ilist.get(position);

		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as its ID.
			return position;

		}
		public class ViewHolder {
			ImageView myImage;
			TextView myDescription;

			ViewHolder(View v) {}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {

			// Captured as final so this cell's click listeners open the album bound in this call.
			final ShowItems temp=ilist.get(position);
			if(inflater==null)
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(convertView==null)
				convertView=inflater.inflate(R.layout.grid_row_music, null);

			final ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
			TextView grid_text = (TextView) convertView.findViewById(R.id.grid_text);
			grid_text.setText(""+temp.Name);


			// Both the image and the whole cell open MusicAlbumDetails with the same four extras.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					startActivity(new Intent(context, MusicAlbumDetails.class)
					.putExtra("AlbumID", ""+temp.ID)
					.putExtra("AlbumName", ""+temp.Name)
					.putExtra("AlbumDescription", ""+temp.Description)
					.putExtra("AlbumPhotoLink",""+temp.PhotoUrl)
							);

				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View arg0) {

					startActivity(new Intent(context, MusicAlbumDetails.class)
					.putExtra("AlbumID", ""+temp.ID)
					.putExtra("AlbumName", ""+temp.Name)
					.putExtra("AlbumDescription", ""+temp.Description)
					.putExtra("AlbumPhotoLink",""+temp.PhotoUrl)
							);

				}
			});
			// Retrieves an image specified by the URL, displays it in the UI.
			if(imageLoader==null)
				imageLoader=AppController.getInstance().getImageLoader();
			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();

			String myUrl=null;
			// Only a PhotoStatus of "1" (any case) supplies a URL; otherwise myUrl stays null.
			if(temp.PhotoStatus.equalsIgnoreCase("1")){
				Log.i("URLIMAGE",""+temp.PhotoUrl);
				myUrl=""+temp.PhotoUrl;

			}



			// The tag records the URL this cell currently expects, which the response check
			// compares against.
			imageView.setTag(myUrl);
			imageLoader.get(myUrl, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(MusicAlbumsFragment.TAG, "Image Load Error: " + error.getMessage());
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Drops responses meant for an earlier row, e.g. a slow image for row 3
					// arriving after this recycled cell was rebound to row 9.
					if (!TextUtils.equals(response.getRequestUrl(), (String) imageView.getTag()))
						return;
					// Volley's ImageLoader first reports cache misses with a null bitmap; clearing
					// the image then keeps a recycled cell from showing its old picture.
					if (response.getBitmap() != null) {
						// load image into imageview
						imageView.setImageBitmap(response.getBitmap());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}else {
						imageView.setImageBitmap(null);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
			});

			return convertView;

		}

	}

	/**
	 * Plain holder for one grid row; every field is stored as a String, including the status flag.
	 */
	class ShowItems{
		String ID;
		String PhotoUrl;
		String Name;
		String Description;
		String PhotoStatus;

		ShowItems(String I,String Pu,String N,String D,String St){
			this.ID=I;
			this.PhotoUrl=Pu;
			this.Name=N;
			this.Description=D;
			this.PhotoStatus=St;

		}

	}


}
