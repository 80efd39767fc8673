/*
 * Shows active store products in a grid that can be filtered by text. onCreateView sets up the
 * swipe layout, then binds a ProductGridAdapter to iproductlist. When the network is available, it
 * runs runProductQuery on a background AsyncTask and passes the result to updateProductGridData on
 * the UI thread, which adds the rows to that shared list. The search view in the options menu
 * filters the adapter on each keystroke or submit. The grid menu item hands control to
 * MainActivity.callDisplayStores.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.SearchView;

import com.cysanix.africanamericansocialnetwork.adapter.ProductGridAdapter;
import com.cysanix.africanamericansocialnetwork.helper.GridViewScrollable;
import com.cysanix.africanamericansocialnetwork.model.MyProducts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows store products in a searchable grid
 */
public class StoreProductDisplayFragment extends Fragment  {
	private static final String TAG = MainActivity.class.getSimpleName();
	public static String logindatafile = "mySharedLoginDataFile";
	ArrayList<MyProducts> iproductlist;
	private ProductGridAdapter gridviewAdapter;
	SwipeRefreshLayout swipeLayout;
	String myaccess;
	GridViewScrollable gridView;
	/**
	 * onResume puts this title back each time the fragment returns to the foreground.
	 */
	String barTitle = "Stores";
	SharedPreferences preferences;
	String User_ID,SearchData;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.stores, menu);

		// The menu inflated from R.menu.stores has the search and grid items forced visible, and
		// the grid item's icon replaced.
		menu.findItem(R.id.search).setVisible(true);
		menu.findItem(R.id.action_grid_view).setVisible(true);
		menu.findItem(R.id.action_grid_view).setIcon(R.drawable.ic_action_storage);

		super.onCreateOptionsMenu(menu, inflater);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

		final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// A non-empty submit filters on the trimmed text. An empty submit clears the
				// filter, drops focus and collapses the search item.
				if (query.trim().length() > 0) {

					if (gridviewAdapter != null) {

						gridviewAdapter.getFilter().filter("" + query.toString().trim());
					}

				} else {


					if (gridviewAdapter != null) {
						gridviewAdapter.getFilter().filter("");
					}
					searchView.clearFocus();
					searchView.setFocusable(false);
					menu.findItem(R.id.search).collapseActionView();
				}
				// Returning false leaves the SearchView to do its default handling after the
				// filter call.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// The adapter is filtered on every keystroke; clearing the text passes "" to the
				// filter.
				if (newText.trim().length() > 0) {
					if (gridviewAdapter != null) {

						gridviewAdapter.getFilter().filter("" + newText.toString().trim());
					}
				} else {
					if (gridviewAdapter != null) {

						gridviewAdapter.getFilter().filter("");
					}

				}
				return false;
			}
		});
		new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				gridviewAdapter.getFilter().filter("");
				return true;
			}
		};

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;

		switch (item.getItemId()) {

			case android.R.id.home:
				// The home/up item is passed straight to the default Fragment handling.
				handled = super.onOptionsItemSelected(item);
				break;

			case R.id.action_grid_view:
				((MainActivity) getActivity()).callDisplayStores();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	public View  onCreateView(LayoutInflater inflater,
							  ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_store_product_display, container, false);
		SearchData = getActivity().getIntent().getStringExtra("SearchData");
		preferences = getActivity().getSharedPreferences(logindatafile, 0);
		// The default here is "0", while StorePaymentSetup defaults to the empty string; the value
		// is handed to the adapter.
		User_ID = preferences.getString("User_ID", "0");

		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh work is posted with a 1 ms delay so it runs on a later pass of the
				// main looper. After refreshfrag returns, the spinner is stopped.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshfrag();
						swipeLayout.setRefreshing(false);


					}
				}, 1);
			}
		});
		// Swipe-to-refresh starts disabled; the scroll listener below enables it only when the
		// grid is at its very top.
		swipeLayout.setEnabled(false);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

		gridView = (GridViewScrollable) rootView.findViewById(R.id.product_grid_view);
		gridView.setExpanded(true);
		try {
			iproductlist = new ArrayList<MyProducts>();


			// The adapter keeps iproductlist, and updateProductGridData adds to this same list
			// before calling notifyDataSetChanged.
			gridviewAdapter = new ProductGridAdapter(getActivity(), iproductlist, User_ID);

			gridView.setAdapter(gridviewAdapter);
			gridView.setTextFilterEnabled(true);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


				// At the top, swipe is enabled only when the first child's top edge is at 0. For
				// example, a child top of -20 px while scrolled slightly leaves the swipe state
				// unchanged.
				if (firstVisibleItem == 0) {
					// check if we reached the top or bottom of the list
					View v = gridView.getChildAt(0);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						// reached the top:
						swipeLayout.setEnabled(true);
					}
				} else if (totalItemCount - visibleItemCount == firstVisibleItem) {
					// getChildAt indexes the views currently on screen, so with 30 items and about
					// 6 children, getChildAt(29) returns null. The offset is then 0 and swipe is
					// disabled.
					View v = gridView.getChildAt(totalItemCount - 1);
					int offset = (v == null) ? 0 : v.getTop();
					if (offset == 0) {
						// reached the bottom
						swipeLayout.setEnabled(false);
					}

				} else {
					swipeLayout.setEnabled(false);
				}
			}
		});


		MyUtilities myutilities = new MyUtilities();
		if (!myutilities.isNetworkAvailable(getActivity())) {
			Intent i = new Intent(getActivity(), Nointernet.class);
			startActivity(i);
		} else {

			// The HTTP call runs off the UI thread, and onPostExecute runs back on it. A null
			// result, such as after an IOException, leaves the grid empty.
			AsyncTask<Void, Void, JSONObject> myAsync = new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					return runProductQuery("");
				}

				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						updateProductGridData(result);
					}

				}
			}.execute();


		}


		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(barTitle);

	}
	public JSONObject runProductQuery(String keyword) {
		String qry="";
		// The literal text "null" is treated as no keyword, so an empty keyword is sent.
		if(!keyword.equals(null) && !keyword.equals("null")){
			qry = keyword.toString();
		}


		// Only active products (Status=1) are requested, capped at 120. The keyword is
		// percent-encoded and trimmed.
		final String qryparams = "wsdl&method=GetMyStoreProducts&Status=1&" +
				"keyword=" + Uri.encode(qry.trim())+ "&limit=120";


		Globals curUrl = new Globals();
		String urlstring = curUrl.webservice_url;
		// The base URL and the query parameters are passed to getJsonHttpData separately; only the
		// log line joins them with '?'.
		urlstring = urlstring + "mobile.cfc";

		Log.i("JSON URLb:", urlstring + "?" + qryparams);
		JSONObject j = null;


		try {

			MyUtilities ulits = new MyUtilities();
			// If getJsonHttpData throws IOException, j stays null and the caller skips the grid
			// update.
			j = ulits.getJsonHttpData(urlstring, qryparams);


		} catch (IOException e) {
			e.printStackTrace();
		}

		return j;
	}
	public void updateProductGridData(JSONObject result) {

		JSONObject response = result;
		try {
			// This uses the same COLUMNS/DATA shape as the payment list. For example, COLUMNS
			// ["PRODUCT_ID","PRICE"] maps PRICE -> "1", so each row's price is read from position
			// 1.
			JSONArray json_dataArray = (JSONArray) response.get("DATA");
			JSONArray json_columnArray = (JSONArray) response.get("COLUMNS");
			HashMap<String, String> columns = new HashMap<String, String>();

			for (int i = 0; i < json_columnArray.length(); i++) {
				String value = "" + i;
				String name = "" + json_columnArray.getString(i);
				columns.put(name, value);
			}
			// Rows are added to iproductlist without clearing it first, so each call adds to
			// whatever the list already holds.
			for (int i = 0; i < json_dataArray.length(); i++) {
				MyProducts item = new MyProducts();




				// Every field here, including the product id, is looked up by column name, so all
				// of these names must be present in COLUMNS.
				item.setProductid(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRODUCT_ID")))));
				// PRICE is the only numeric field parsed as a double; the other numeric columns
				// are parsed as int.
				item.setPrice(Double.parseDouble("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PRICE")))));
				item.setQuantity(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("QUANTITY")))));
				item.setStatus(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STATUS")))));
				item.setFlag_external(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("FLAG_EXTERNAL")))));
				item.setUserId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("USER_ID")))));
				item.setStoreId(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("STORE_ID")))));
				item.setProductViews(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("VIEWS")))));
				item.setProductLikes(Integer.parseInt("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("LIKES")))));
				item.setTitle("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("NAME"))));
				item.setSku("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SKU"))));
				item.setCondition("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("CONDITION"))));
				item.setDescription("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("DESCRIPTION"))));
				item.setKeywords("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("KEYWORDS"))));
				item.setThumbnailUrl("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK_THUMB"))));
				item.setThumbnailUrlHigh("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("PHOTOLINK"))));
				item.setScreenName("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SCREENNAME"))));
				item.setProfilePic("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("SENDERPHOTO"))));
				item.setUrlLink("" + json_dataArray.getJSONArray(i).getString(Integer.parseInt(columns.get("EXTERNALLINK"))));
				iproductlist.add(item);

			}

			// The adapter is notified once, after all rows have been added, so the grid redraws a
			// single time.
			gridviewAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException x) {
			x.printStackTrace();
		}
	}
	public void hideKeyboard(View v) {

		// Hides the soft keyboard attached to the window that holds the given view.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
	public void refreshfrag(){
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		int currentView = 0;
		if (currentView != 0) {
			Fragment currentFragment =  fragmentManager.findFragmentByTag("store_product_f001");
			FragmentTransaction fragTransaction =   (getActivity()).getFragmentManager().beginTransaction();
			fragTransaction.detach(currentFragment);
			fragTransaction.attach(currentFragment);
			fragTransaction.commit();
		}
	}

}
