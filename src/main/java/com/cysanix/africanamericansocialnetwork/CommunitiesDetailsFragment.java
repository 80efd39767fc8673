/*
 * Shows one community's details. onCreateView reads the community ID, name and owner from the
 * fragment arguments and the user ID from the login preferences, then calls runQuery. runQuery
 * fetches the community row from the web service, parseJsonFeed maps it into msgItems by column
 * name, and runSetup fills the widgets and attaches the button handlers. isFollowing and msgItems
 * carry state between these steps and the click handlers. A join or leave request goes through
 * GetUrlAsyncTask, whose completion repeats the query and setup. ExploreGridAdapter fills the
 * product grid when updateProductGridData is given a products result.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.helper.GridViewScrollable;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunitiesDetailsFragment extends Fragment {
	TextView title, description, tagline, profile_name;
	ImageView thumbnail_community, profile_photo;
	TextView community_views;
	Button community_details_follow, community_details_members,
			community_btn_foot_heart, community_btn_foot_share;

	/**
	 * Community_ID, barTitle and Owner_ID come from the fragment arguments. isFollowing holds the
	 * membership code of the last parsed row as text: "1" shows Leave, "2" shows Pending, and
	 * anything else shows Join. The follow button and GetUrlAsyncTask both read it.
	 */
	String Community_ID, barTitle, Owner_ID, isFollowing, isFriend, isFollowingStatus;

	TextView community_product_count;
	View rootView;
	String User_ID;

	String SearchData;
	GridViewScrollable gridView;
	/**
	 * Replaced by each new ExploreGridAdapter and read by that adapter's getCount, getItem and
	 * getView, so it always belongs to the adapter most recently built.
	 */
	ArrayList<MyProducts> iproductlist;
	/**
	 * Holds the rows of the community query; runSetup reads only element 0.
	 */
	private List<MyCommunities> msgItems;

	public static String logindatafile = "mySharedLoginDataFile";
	SharedPreferences preferences;
	String myaccess;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		setHasOptionsMenu(true);

		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		// Falls back to "0" when no user ID is stored, and that value is then sent unchanged in
		// every request this fragment builds.
		User_ID = preferences.getString("User_ID", "0");
		 barTitle=  getArguments().getString("CommunityName");
		Community_ID=  getArguments().getString("CommunityID");
		Owner_ID=  getArguments().getString("OwnerID");
		// Reset before the query so that the membership check below sees a code only if runQuery
		// got as far as runSetup.
		isFollowing = "";
		isFriend ="";

		msgItems = new ArrayList<MyCommunities>();
	
		rootView = inflater.inflate(R.layout.fragment_community_details,
				container, false);
	
		gridView = (GridViewScrollable) rootView
				.findViewById(R.id.product_grid_view);
		gridView.setExpanded(true);
		profile_photo = (ImageView) rootView
				.findViewById(R.id.thumbnail);
		profile_photo.setImageBitmap(null);
		thumbnail_community = (ImageView) rootView
				.findViewById(R.id.thumbnail_community);
		thumbnail_community.setImageBitmap(null);
		profile_name = (TextView) rootView
				.findViewById(R.id.community_profile_name);
		title = (TextView) rootView.findViewById(R.id.community_title);
		tagline = (TextView) rootView.findViewById(R.id.community_tagline);
		description = (TextView) rootView
				.findViewById(R.id.community_description);
		// While a touch is on the description, the parent is asked not to intercept it, so a
		// scrolling container does not take the gesture from the text. ACTION_UP hands
		// interception back.
		description.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (v.getId() ==R.id.community_description) {
                     v.getParent().requestDisallowInterceptTouchEvent(true);
                     switch (event.getAction() & MotionEvent.ACTION_MASK){
                     case MotionEvent.ACTION_UP:
                    	 v.getParent().requestDisallowInterceptTouchEvent(false);
                         break;
                     }
                 }
                
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		community_product_count = (TextView) rootView
				.findViewById(R.id.community_product_count);
		community_views = (TextView) rootView
				.findViewById(R.id.community_views);
		community_details_follow = (Button) rootView
				.findViewById(R.id.community_details_follow);
		community_details_members = (Button) rootView
				.findViewById(R.id.community_details_members);
		community_btn_foot_heart = (Button) rootView
				.findViewById(R.id.community_btn_foot_heart);
		community_btn_foot_share = (Button) rootView
				.findViewById(R.id.community_btn_foot_share);

		// check for internet
		MyUtilities mu = new MyUtilities();
		if (!mu.isNetworkAvailable(getActivity())) {
			startActivity(new Intent(getActivity(), Nointernet.class));
		} else {
					// When the query returns a row, runQuery reaches runSetup through
					// parseJsonFeed, and runSetup sets isFollowing before the checks below run.
					runQuery(Community_ID + "");
				// For a member, the activity is asked to open the community wall, and then the
				// back stack is popped, which leaves this details screen.
				if (isFollowing.equalsIgnoreCase("1")) {
					community_details_follow.setText("Leave");
					((MainActivity) getActivity()).callCommunityDetailsWall(Community_ID + "", Owner_ID + "", barTitle +"");
					
					FragmentManager fragmentManager = getActivity()
							.getFragmentManager();
					if (null != fragmentManager) {
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						CommunitiesDetailsFragment frag = new CommunitiesDetailsFragment();
						if (null != frag) {
							fragmentTransaction.remove(frag);
							fragmentTransaction.commit();
							fragmentManager.popBackStack();
						}
					}
				} else if (isFollowing.equalsIgnoreCase("2")) {
					community_details_follow.setText("Pending");
				} else {
					community_details_follow.setText("Join");
				}
			}

// Begin MMADS Ads
		//Are Ads Allowed to Show?
		String showads = preferences.getString("RemoveAds", "");
		if (!showads.trim().equals("true")) {

			final MMInterstitial interstitial = new MMInterstitial(getActivity());
			MMRequest request= new MMRequest();
			   request.setEthnicity("BLACK");
			   request.setPolitics("REPUBLICAN");
			interstitial.setMMRequest(request);
			Globals globals = new Globals();
			interstitial.setApid(""+ globals.MMBannerInterstitial_Code);
			// The ad is shown only from the completion callback, that is, once the fetch has
			// finished.
			interstitial.setListener(new RequestListener.RequestListenerImpl() {
			    @Override
			    public void requestCompleted(MMAd mmAd) {
			        interstitial.display();
			    }
			});
			interstitial.fetch();
		}
		//End Ads



		return rootView;
	}

	/**
	 * Requests community rows with Status=1 for the current user and the given community. Any
	 * exception is logged and leaves j null, so nothing is parsed and the widgets keep their empty
	 * state.
	 */
	public void runQuery(String iCommunityID) {
		String params = "wsdl&method=GetMyCommunities&Status=1&isUserID="
				+ User_ID + "&CommunityID=" + iCommunityID;
		Globals globals = new Globals();
		String urlstring = globals.webservice_url + "mobile.cfc";
        Log.i("JSON URL:", urlstring +"?"+params);
        
        JSONObject j = null;
			try {
				j = new MyUtilities().getJsonHttpDataWithTask(urlstring, params);
			} catch (Exception e) {
				Log.e("JSON URL:", "Community query failed", e);
			}
		if (j != null) {
			parseJsonFeed(j);
		}
	}
	// Parsing the community feed
		private void parseJsonFeed(JSONObject response) {
			JSONObject j = response;
				try {
					// The response is in column/row form: COLUMNS lists the field names, and each
					// entry of DATA is an array of values in that same order.
					JSONArray json_dataArray = (JSONArray)j.get("DATA");
					JSONArray json_columnArray = (JSONArray)j.get("COLUMNS");
					HashMap<String, String> columns = new HashMap<String, String>();
					// Maps each column name to its index as a string. For example, COLUMNS
					// ["USER_ID","COMMUNITY_ID"] gives COMMUNITY_ID -> "1", so a row's community
					// ID is read from row[1].
					for (int i = 0; i < json_columnArray.length(); i++) {
						String value = i+"";
						String name = json_columnArray.getString(i)+"";
						columns.put(name, value);
					}
					msgItems.clear();
					for (int i = 0; i < json_dataArray.length(); i++) {
						
						MyCommunities item = new MyCommunities();
						
						// If a column is absent, columns.get returns null and Integer.parseInt
						// throws NumberFormatException. The catch below then skips runSetup, and
						// msgItems keeps any rows added before the failure.
						item.setUserId(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
						item.setCommunityId(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("COMMUNITY_ID")))));
						item.setProductCountId(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCTCOUNT")))));
						item.setCommunityViews(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
						item.setCommunityLikes(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
						item.setCommunityMember(Integer.parseInt(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("ISCOMMUNITYMEMBER")))));
						
						item.setTitle(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
						item.setTagLine(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("TAGLINE"))));
						item.setDescription(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
						item.setKeywords(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
						item.setThumbnailUrl(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));
						item.setThumbnailUrlHigh(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
						item.setScreenName(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
						item.setProfilePic(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
						item.setUrlLink(json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("WEBSITE"))));
						
						// msgItems is cleared above, so element 0, which runSetup reads, is this
						// query's row.
						msgItems.add(item);
						
					}
					// runSetup runs only after every row has been parsed. Every exception path
					// skips it.
					runSetup();
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException ea) {
						ea.printStackTrace();
					}	
		}
		public void runSetup(){
		      // With no rows, every widget and listener is left untouched.
		      if (msgItems.isEmpty()) {
		    	  return;
		      }
		      Log.i("JSON LOGG:", msgItems.get(0).getTitle() +"");
      			final MyCommunities m =  msgItems.get(0);
      	
      			// The int membership flag is turned into text so that it can be compared with "1"
      			// and "2" here and in the click handlers.
      			isFollowing = msgItems.get(0).getCommunityMember()+"";
      			if (isFollowing.equalsIgnoreCase("1")) {
      				community_details_follow.setText("Leave");
      			} else if (isFollowing.equalsIgnoreCase("2")) {
      				community_details_follow.setText("Pending");
      			} else {
      				community_details_follow.setText("Join");
      			}
      			

      			// The thumbnail URL gets "?type=large" appended before Picasso loads it into the
      			// community image.
      			Picasso.with(getActivity()).load(m.getThumbnailUrl()+ "?type=large").into(thumbnail_community);
      			
      			
      			community_details_follow.setOnClickListener(new View.OnClickListener() {
 					
 					public void onClick(View v) {
 						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
 					vibrator.vibrate(500);
		  				 String params;
		  				 Log.i("isFollowing", " "+  isFollowing);
		  				 // A current member sends Status=0 to leave. Every other state, including
		  				 // pending, sends Status=1 to join. UserID is the community row's user,
		  				 // and FollowUserID is the signed-in user.
		  				 if (isFollowing.equalsIgnoreCase("1")) {
		  					 params =
		  							"wsdl&method=CommunityFollow&CommunityID=" + m.getCommunityId() + "&UserID=" + m.getUserId() + "&FollowUserID=" + User_ID  + "&Status=0";
		  				 }
		  				 else {
		  					 params =
		  							"wsdl&method=CommunityFollow&CommunityID=" + m.getCommunityId() + "&UserID=" + m.getUserId() + "&FollowUserID=" + User_ID  + "&Status=1";
		  				 }
		  					
		  					
		  					String urlstring = Globals.webservice_url + "mobile.cfc";
		  					 // The third argument passes the membership code as it stood at the
		  					 // click to the task, which needs it in onPostExecute.
		  					 new GetUrlAsyncTask().execute("" + urlstring, "" + params, isFollowing);
 					}
 				});
      			
      			community_details_members.setOnClickListener(new View.OnClickListener() {
 					
 					public void onClick(View v) {
	  						// The members screen opens with the community ID, the row's user ID
	  						// and the title taken from the parsed row.
	  						String urlstring = Globals.webservice_url + "mobile.cfc";
						  
	  						((MainActivity) getActivity()).callCommunityMembers(m.getCommunityId() +"", m.getUserId()+"", m.getTitle()+ "");
 					}
 				});
				        thumbnail_community.setOnClickListener(new View.OnClickListener() {
 					
 					public void onClick(View v) {
 					
 					}
 				});	

	  			// A profile picture URL of six characters or fewer is treated as absent, and the
	  			// orange circle placeholder is shown instead.
	  			if (m.getProfilePic() != null && m.getProfilePic().length() > 6) {
	  				// The URL is removed from Picasso's memory cache before loading, so a changed
	  				// photo at the same address is fetched again.
	  				Picasso.with(getActivity()).invalidate(m.getProfilePic()+ "?type=large");
	  				Picasso.with(getActivity()).load(m.getProfilePic()+ "?type=large").into(profile_photo);
	  				Log.i("PHOTOURL", m.getProfilePic()+ "");
	  			}
	  			else {
	  				profile_photo.setImageResource(R.drawable.smallcircle_orange);
	  			}

	  			profile_photo.setOnClickListener(new View.OnClickListener() {
	  				public void onClick(View arg0) {
	  					getActivity().startActivity(
	  							new Intent(getActivity(),Profile.class)
	  							.putExtra("ReceiverID", m.getUserId()+"")
	  							.putExtra("Receiver", m.getScreenName()+"")
	  							.putExtra("ReceiverPhoto",m.getProfilePic()+ "")
	  							);
	  				}
	  			});
	  			
	  			community_btn_foot_heart.setOnClickListener(new View.OnClickListener() {
 					
 					public void onClick(View v) {
 						
 						Toast.makeText(getActivity(), "Favorites!", Toast.LENGTH_SHORT)
	  							.show();
 					//Save favorite
	  						new MyPreferences(getActivity()).savePrefFavorites("Communities", m.getCommunityId()+"", "Community");
 						
 						
 						Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					    vibrator.vibrate(500);

	  					String params = "wsdl&method=CommunityAddLike&Like=1&UserID=" + User_ID
	  							+ "&CommunityID=" + m.getCommunityId();
	  					String urlstring = Globals.webservice_url + "mobile.cfc";

	  					((MainActivity) getActivity()).callGetUrl("" + urlstring, "" + params);
						  // The like count shown is incremented locally instead of being
						  // re-queried. For example, button text "+12" becomes 12 after the "+" is
						  // removed, so 13 is shown.
						  int likes = Integer.parseInt(community_btn_foot_heart.getText().toString().replace("+", ""));
						  likes = likes + 1;
						  community_btn_foot_heart.setText(likes +"");
 					}
		  		});
 			 			
 			// Sets the starting like count from the server row. The heart handler above parses
 			// this text when clicked.
 			community_btn_foot_heart.setText(m.getCommunityLikes()+ "");
 			
 			community_btn_foot_share.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
   				((MainActivity) getActivity()).share("Mobile Community:\n" + m.getTitle(),  m.getTitle()
						 + "\n" + m.getTagLine() + "\n" + "http://socialhub.example/community/" + m.getCommunityId() + "/" + m.getTitle().replace(" ", "-") + "\n" + "Shared via SocialHub App" ,
						 m.getThumbnailUrlHigh() + "");
	  				}
	  			});
 			 			
 			 // display data on the widgets
  			title.setText(m.getTitle());
  			tagline.setText(m.getTagLine());
  			description.setText(m.getDescription());
			profile_name.setText(m.getScreenName());
			community_product_count.setText(m.getProductCountId() + " Members");
			community_views.setText(m.getCommunityViews()+ " views");
		}

	public JSONObject runProductQuery(String keyword) {

		// A null keyword, or the literal text "null", becomes an empty search.
		if (keyword == null || keyword.equals("null")) {
			keyword = "";

		}
	
		
		// The keyword is trimmed and URI-encoded before it goes into the query, and the result is
		// capped at 120 products.
		String params = "wsdl&method=GetMyCommunityProducts&CommunityID=" + Community_ID
		+ "&keyword=" + Uri.encode(keyword.trim())
		+  "&limit=120";
		Globals globals = new Globals();
	
		String urlstring = globals.webservice_url + "mobile.cfc";
		Log.i("JSON URL:", "" + urlstring);
		JSONObject j = null;

		try {
			// Unlike runQuery, this calls getJsonHttpData directly on the calling thread.
			j = new MyUtilities().getJsonHttpData(urlstring, params);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null when the request throws IOException.
		return j;
	}

	// Preparing the Grid
	public void updateProductGridData(final JSONObject result) {

		try {
			// With a null result, the adapter constructor throws NullPointerException, which is
			// caught. The grid then keeps its previous adapter, but the listeners below are still
			// attached.
			gridView.setAdapter(new ExploreGridAdapter(getActivity(), result));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Check if the first item is already reached to top.
				if (firstVisibleItem == 0) {
					View firstChild = gridView.getChildAt(0);
					int topY = 0;
					if (firstChild != null) {
						topY = firstChild.getTop();
					}

					if (topY == 0) {

					}

				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					View lastChild = gridView.getChildAt(totalItemCount - 1);
					int lastpos = 0;
					if (lastChild != null) {
						lastpos = lastChild.getTop();
					}

					if (lastpos == 0) {

					}
				}

			}
		});

	}

	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard of whatever window holds the given view.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}



	public void refreshfrag() {
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		if (false) {
			Fragment frg = null;
			frg = fragmentManager.findFragmentByTag("community_f001");
			android.app.FragmentTransaction ft = fragmentManager
					.beginTransaction();
			ft.detach(frg).attach(frg).commit();

		}

	}

	class ExploreGridAdapter extends BaseAdapter {

		Context context;

		/**
		 * Set when the adapter is built. getView fetches it again if it is null.
		 */
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		private RequestQueue mQueue;
		private JSONObject mData;

		private LayoutInflater inflater;
		private ImageLoader mImageLoader;



		public class ViewHolder {

			TextView myDescription;
			ImageView myImage;

			ViewHolder(View v) {

			}

		}

		ExploreGridAdapter(Context context, JSONObject data)
				throws JSONException {

			this.context = context;
			mData = data;
			// Replaces the fragment's product list, so the previous adapter's data is dropped.
			iproductlist = new ArrayList<MyProducts>();
			context.getResources();

			JSONObject j = mData;
			JSONArray json_dataArray = (JSONArray)j.get("DATA");
			JSONArray json_columnArray = (JSONArray)j.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();

			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = i+"";
				String name = json_columnArray.getString(i)+"";
				columns.put(name, value);
			}

			// Adds one new MyProducts per DATA row, so getCount equals the number of rows
			// returned.
			for (int i = 0; i < json_dataArray.length(); i++) {

				MyProducts item = new MyProducts();

				iproductlist.add(item);

			}
		}

		@Override
		public int getCount() {

			return iproductlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return iproductlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			MyProducts temp = iproductlist.get(position);

			// The inflater is looked up on first use. A recycled convertView is reused rather than
			// inflated again.
			if (inflater == null)
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.grid_row, null);

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.thumbnail);

			final ImageView btnImage = (ImageView) convertView
					.findViewById(R.id.playButton);
			if (imageLoader == null)
				imageLoader = AppController.getInstance().getImageLoader();

			ImageLoader mImageLoader = AppController.getInstance()
					.getImageLoader();
			// The image loads asynchronously. The callback sets a fixed 200 by 200 pixel size with
			// center crop, whether or not a bitmap arrived.
			mImageLoader.get(temp.getThumbnailUrlHigh(),
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							Log.e("TAG",
									"Image Load Error: " + error.getMessage());
						}

						@Override
						public void onResponse(
								ImageLoader.ImageContainer response,
								boolean isCached) {
							if (response.getBitmap() != null) {
								imageView.setImageBitmap(response.getBitmap());
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView
										.setLayoutParams(new RelativeLayout.LayoutParams(
												200, 200));
							} else {
								imageView.setImageBitmap(null);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView
										.setLayoutParams(new RelativeLayout.LayoutParams(
												200, 200));
							}
						}
					});




			return convertView;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The action bar shows the community name passed in the arguments each time the fragment
		// resumes.
		getActivity().getActionBar().setTitle(barTitle);
	}

	private class GetUrlAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
								((MainActivity) getActivity()).callGetUrlNoTask(params[0], params[1]);
										
					// Returns the membership code captured at the click, not the server's new
					// state.
					return params[2] + "";
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			// On the UI thread, the community row is queried again so that the labels and
			// isFollowing reflect the change. runSetup returns early if no rows were parsed.
			runQuery(Community_ID+"");
			runSetup();
			// A code of "0" means the user was not a member and the click sent Status=1. After
			// joining, the community wall opens with the signed-in user as the second argument.
			if(result.equalsIgnoreCase("0")){
				((MainActivity) getActivity()).callCommunityDetailsWall(Community_ID + "", User_ID + "", barTitle +"");
			}

		}

	}
}
