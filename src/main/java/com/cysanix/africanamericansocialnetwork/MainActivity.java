/*
 * Hosts the app's screens as fragments swapped into one content frame, next to a drawer list built
 * from navMenuTitles whose clicks go through displayView. Drawer clicks, the call... methods and
 * the launch extras all end in showFragment. It replaces whatever the frame holds and either adds
 * the change to the back stack or not, and that choice decides what Back returns to. The sign-in
 * preferences file is opened once in onCreate and shared by the drawer's message counter and the
 * push registration. Public helpers for alerts, sharing, background requests and screen size sit
 * here for other screens to use.
 */
package com.cysanix.africanamericansocialnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cysanix.africanamericansocialnetwork.adapter.NavDrawerListAdapter;
import com.cysanix.africanamericansocialnetwork.app.AppController;
import com.cysanix.africanamericansocialnetwork.model.NavDrawerItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The main screen: a navigation drawer and a content frame that shows one fragment at a time.
 * The other screens reach each other through its call... methods.
 */
public class MainActivity extends Activity {

	/**
	 * Log tag for the request and registration helpers below; it follows the class name.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * The drawer's entries in order. Entry 0 is the user's profile (the adapter shows the photo
	 * when signed in); the section headers are the titles that NavDrawerListAdapter knows.
	 */
	static final String[] navMenuTitles = {
			"",
			"Trade Circle",
			// the social wall and My Circle
			"Social Wall",
			"Whos nearby",
			"Trade Exchange",
			// items and services
			"Items For Sale",
			"Items Wanted",
			"Services Offered",
			"Services Needed",
			// the trade wall
			"Trade Wall",
			// stores
			"Stores",
			"Business",
			// the business directory
			"Businesses",
			"Business Categories",
			// deals and events
			"Deals",
			"Events",
			"Trade Currency",
			"Bank",
			"My Referrals",
			"The Network",
			// communities
			"Communities",
			"Chat Rooms",
			"General Chat",
			"Messages",
			// entertainment and shows
			"Entertainment",
			"Goals",
			"Invite",
			"About Us",
			"Terms of Use",
			"Settings"
	};

	/**
	 * Looked up once in onCreate; displayView and the home button use it to close or open the
	 * drawer.
	 */
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Holds one item per title in navMenuTitles, in the same order, so a list position is also an
	 * index into navMenuTitles.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	/**
	 * The sign-in preferences: read here for MessageCount and written by registerInBackground.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = getSharedPreferences(Globals.logindatafile, Context.MODE_PRIVATE);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		// A missing count reads as "0", which shows no counter.
		String messageCount = preferences.getString("MessageCount", "0");
		for (String title : navMenuTitles) {
			// Only the Messages entry gets a counter: a stored count of "3" shows 3, while "" or
			// "0" hides it.
			if (title.equals("Messages")) {
				navDrawerItems.add(new NavDrawerItem(title, R.drawable.ic_drawer_item,
						!messageCount.equals("") && !messageCount.equals("0"), messageCount));
			} else {
				navDrawerItems.add(new NavDrawerItem(title, R.drawable.ic_drawer_item));
			}
		}
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is passed straight on, which relies on the list and navMenuTitles
				// keeping the same order.
				displayView(position);
			}
		});

		// The home button toggles the drawer; onOptionsItemSelected handles it.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only on a fresh start: after a restart the fragment manager restores the shown fragments
		// itself, and adding them again would stack copies.
		if (savedInstanceState == null) {
			// Home is not put on the back stack, so Back from it leaves the activity.
			showFragment(new HomeFragment(), false);
			// A business of the background alerts list
			if ("1".equals(getIntent().getStringExtra("backgroundalerts"))) {
				// The business screen goes on the back stack above home, so Back returns to home;
				// a missing cid extra becomes the string "0".
				showFragment(withArgs(new BusinessDetailsFragment(), "id", getIntent().getStringExtra("id"),
						"cid", "" + getIntent().getIntExtra("cid", 0)), true);
			}
		}
		// My Stores (an Activity of its own) opens a store's details here.
		if (savedInstanceState == null && getIntent().hasExtra("StoreID")) {
			callStoreDetails(getIntent().getStringExtra("StoreID"), getIntent().getStringExtra("StoreName"));
		}
	}

	/** Shows the screen of a drawer entry; section headers show nothing. */
	void displayView(int position) {
		// Stays null for entries with no screen, which leaves the frame as it is.
		Fragment fragment = null;
		// Matches on the title, not the position. Trade Exchange, Business, Trade Currency and The
		// Network have no case and act as headers, and a title renamed in navMenuTitles without
		// renaming its case here becomes a header too.
		switch (navMenuTitles[position]) {
		case "":
			// Entry 0: a signed-out user gets the Login activity on top, and the frame keeps its
			// current fragment.
			if (!new MyUtilities().isLoggedIn(this)) {
				startActivity(new Intent(this, Login.class));
			} else {
				fragment = new ProfileFragment();
			}
			break;
		case "Settings":
			fragment = withArgs(new SettingsFragment(), "ActionBarTitle", "Settings");
			break;
		case "Trade Circle":
			fragment = new HomeFragment();
			break;
		case "Bank":
			fragment = new BankFragment();
			break;
		case "My Referrals":
			fragment = new MyReferralsIntroFragment();
			break;
		case "Goals":
			fragment = new GoalsFragment();
			break;
		case "Invite":
			fragment = new InviteFragment();
			break;
		case "About Us":
			fragment = new AboutUsFragment();
			break;
		case "Terms of Use":
			fragment = new TermsOfUseFragment();
			break;
		case "Chat Rooms":
			fragment = withArgs(new ChatRoomSelectionFragment(), "ActionBarTitle", "Chat Rooms");
			break;
		case "General Chat":
			fragment = withArgs(new ChatGeneralFragment(), "ActionBarTitle", "General Chat");
			break;
		case "Messages":
			fragment = new MessageFragment();
			break;
		// trade exchange
		case "Items For Sale":
			// The trade lists and walls start with an empty SearchData.
			fragment = withArgs(new ItemsForSellFragment(), "ActionBarTitle", "Items For Sale", "SearchData", "");
			break;
		case "Items Wanted":
			fragment = withArgs(new ItemsWantedFragment(), "ActionBarTitle", "Items Wanted", "SearchData", "");
			break;
		case "Services Offered":
			fragment = withArgs(new ServicesOfferedFragment(), "ActionBarTitle", "Services Offered", "SearchData", "");
			break;
		case "Services Needed":
			fragment = withArgs(new ServicesNeededFragment(), "ActionBarTitle", "Services Needed", "SearchData", "");
			break;
		// the business directory
		case "Businesses":
			fragment = new BusinessIntroFragment();
			break;
		case "Business Categories":
			fragment = withArgs(new BusinessesFragment(), "SearchData", "");
			break;
		// the walls and My Circle
		case "Social Wall":
			fragment = withArgs(new SocialCircleFragment(), "ActionBarTitle", "Social Wall", "SearchData", "");
			break;
		case "Trade Wall":
			fragment = withArgs(new TradeWallFragment(), "ActionBarTitle", "Trade Wall", "SearchData", "");
			break;
		case "Whos nearby":
			// The case matches "Whos nearby" while the bar shows "Who's nearby", as
			// callMyCircleDisplay also does.
			fragment = withArgs(new MyCircleFragment(), "ActionBarTitle", "Who's nearby", "SearchData", "");
			break;
		// communities
		case "Communities":
			fragment = new CommunitiesIntroFragment();
			break;
		// stores
		case "Stores":
			fragment = new StoresFragment();
			break;
		// entertainment and shows
		case "Entertainment":
			fragment = new EntertainmentIntroFragment();
			break;
		// deals and events
		case "Deals":
			fragment = withArgs(new DealsFragment(), "SearchData", "");
			break;
		case "Events":
			// Events gets its list arguments filled in directly, with a null keyterm and empty
			// ids; Bundle stores the null as given.
			fragment = withArgs(new EventListingFragment(), "keyterm", null, "tabname", "Events", "cid", "", "cname", "Events",
					"csubname", "Events", "csubid", "");
			break;
		}
		// Drawer choices never go on the back stack, so Back goes to whatever the stack held
		// earlier, not to the screen just replaced.
		if (fragment != null) {
			showFragment(fragment, false);
		}
		// The entry is checked and the drawer closed even for headers and for the Login case.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** Gives a fragment its arguments: pairs of key and value. */
	private static Fragment withArgs(Fragment fragment, String... keysAndValues) {
		Bundle args = new Bundle();
		// Walks the arguments in pairs. With an odd count the last key has no value and is
		// skipped: five strings give two entries. Null values are stored as null.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			args.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		fragment.setArguments(args);
		return fragment;
	}

	public void callChatRoomSelection() {
		// Goes on the back stack, unlike the drawer's Chat Rooms entry, so Back returns to the
		// screen that called it.
		showFragment(withArgs(new ChatRoomSelectionFragment(), "ActionBarTitle", "Chat Rooms"), true);
	}

	public void callChatRoomFragment(String roomId, String title) {
		showFragment(withArgs(new ChatRoomFragment(), "RoomID", roomId, "ActionBarTitle", title), true);
	}

	public void callChatCommunityFragment(String communityId, String communityName) {
		showFragment(withArgs(new ChatCommunityFragment(), "CommunityID", communityId, "ActionBarTitle", communityName), true);
	}

	// communities. They go on no back stack: the details screen pops it when it sends a
	// member on to the wall, which must not bring back a screen from under the wall.
	public void callCommunitiesFragment() {
		showFragment(new CommunitiesFragment(), false);
	}

	public void callCommunityDetails(String communityId, String ownerId, String communityName) {
		showFragment(withArgs(new CommunitiesDetailsFragment(), "CommunityID", communityId, "OwnerID", ownerId,
				"CommunityName", communityName), false);
	}

	public void callCommunityDetailsWall(String communityId, String ownerId, String communityName) {
		showFragment(withArgs(new CommunitiesDetailsWallFragment(), "CommunityID", communityId, "OwnerID", ownerId,
				"CommunityName", communityName, "ActionBarTitle", communityName, "SearchData", ""), false);
	}

	public void callCommunityMembers(String communityId, String ownerId, String communityName) {
		showFragment(withArgs(new CommunityMembersFragment(), "CommunityID", communityId, "OwnerID", ownerId,
				"CommunityName", communityName, "ActionBarTitle", communityName, "SearchData", ""), false);
	}

	public void callMyreferralsFragment() {
		showFragment(withArgs(new MyReferralsFragment(), "ActionBarTitle", "My Referrals"), true);
	}

	// stores
	/** The store list, under the tag by which the store screens find it. */
	public void callDisplayStores() {
		// Built here rather than through showFragment, because showFragment takes no tag; like the
		// other store screens, it goes on the back stack.
		getFragmentManager().beginTransaction().replace(R.id.frame_container,
				withArgs(new StoreDisplayFragment(), "SearchData", ""), "store_f001").addToBackStack(null).commit();
	}

	public void callDisplayStoreProducts() {
		showFragment(new StoreProductDisplayFragment(), true);
	}

	public void callStoreDetails(String storeId, String storeName) {
		showFragment(withArgs(new StoreDetailsFragment(), "StoreID", storeId, "StoreName", storeName), true);
	}

	public void callStoreProductDetails(String productId, String productName) {
		showFragment(withArgs(new StoreProductDetailsFragment(), "ProductID", productId, "ProductName", productName), true);
	}

	/** Opens PayPal's Buy Now page for the seller's PayPal email in the browser; the payment is PayPal's. */
	public void callStoreBuyNowPayPal(String email, String itemName, String itemNumber, String price, String shipping) {
		// Each value is URL-encoded so that & or spaces cannot split the query, and the currency
		// is always USD.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business="
				+ Uri.encode(email) + "&item_name=" + Uri.encode(itemName) + "&item_number=" + Uri.encode(itemNumber)
				+ "&amount=" + Uri.encode(price) + "&shipping=" + Uri.encode(shipping) + "&currency_code=USD")));
	}

	// the business directory
	public void callBusinessCategoriesFragment() {
		showFragment(new BusinessCategoriesFragment(), true);
	}

	public void callBusinessSubCategoryFragment(String tabname, String cid, String cname) {
		// The subcategory screen takes the category name as its title and starts with a null
		// keyword.
		showFragment(withArgs(new BusinessSubCategoriesFragment(), "ActionBarTitle", cname, "tabname", tabname,
				"cid", cid, "cname", cname, "keyword", null), true);
	}

	public void callBusinessListingsFragment(String tabname, String cid, String cname, String csubid,
			String csubname, String keyterm) {
		// The listings take the subcategory name as their title; keyterm may be null.
		showFragment(withArgs(new BusinessListingsControllerFragment(), "ActionBarTitle", csubname, "tabname", tabname,
				"cid", cid, "cname", cname, "csubid", csubid, "csubname", csubname, "keyterm", keyterm), true);
	}

	public void callBusinessListingFragment(String tabname, String cid, String cname, String csubname, String csubid) {
		// Unlike callBusinessListingsFragment, this passes no title and always a null keyterm.
		showFragment(withArgs(new BusinessListingFragment(), "tabname", tabname, "cid", cid, "cname", cname,
				"csubname", csubname, "csubid", csubid, "keyterm", null), true);
	}

	public void callBusinessDetailsFragment(String id) {
		// Opened without a category: cid is null here, while the launch from background alerts
		// passes a number as text.
		showFragment(withArgs(new BusinessDetailsFragment(), "id", id, "cid", null), true);
	}

	/** Shows the voice search's results; the voice screens call it from their own threads. */
	public void callSearchVoiceResultsFragment(final String keyterm) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Fragment transactions belong on the main thread, so the change is posted there.
				showFragment(withArgs(new SearchVoiceResultsFragment(), "keyterm", keyterm), true);
			}
		});
	}

	// the walls and My Circle
	public void callSocialWallDetails(String title, String id) {
		// The id travels under the key IDs.
		showFragment(withArgs(new SocialWallDetailsFragment(), "IDs", id, "ActionBarTitle", title, "SearchData", ""), true);
	}

	public void callMyCircleDisplay() {
		// Not put on the back stack, like the drawer's Who's nearby entry, which builds the same
		// arguments.
		showFragment(withArgs(new MyCircleFragment(), "ActionBarTitle", "Who's nearby", "SearchData", ""), false);
	}

	// entertainment and shows
	public void callShowHome(String showTypeId, String title) {
		// The title also serves as the ShowTypeName.
		showFragment(withArgs(new ShowHomeFragment(), "ActionBarTitle", title, "ShowTypeID", showTypeId, "ShowTypeName", title), true);
	}

	// deals and events
	public void callDealListingFragment(String tabName, String categoryId, String categoryName, String subCategoryName,
			String subCategoryId) {
		// Deal listings start with a null keyterm, as the drawer's Events entry does.
		showFragment(withArgs(new DealListingFragment(), "keyterm", null, "tabname", tabName, "cid", categoryId, "cname",
				categoryName, "csubname", subCategoryName, "csubid", subCategoryId), true);
	}

	void showFragment(Fragment fragment, boolean addToBackStack) {
		// replace removes whatever frame_container holds. With addToBackStack, Back undoes the
		// replace and shows the previous fragment again; without it, the old fragment is gone.
		android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		// commit only schedules the change; it runs on the main thread shortly afterwards, not
		// inside this call.
		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the action bar's home button, enabled in onCreate.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(Gravity.START);
			}
			// Consumed here, so the default up handling does not run.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showAlert(String message) {
		// A null listener makes OK simply dismiss the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
	}

	/** Offers the text (with the picture's address) to the apps that share. */
	public void share(String subject, String text, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A null or empty picture address sends the text alone; otherwise the address follows on a
		// new line.
		intent.putExtra(Intent.EXTRA_TEXT, imageUrl == null || imageUrl.length() == 0 ? text : text + "\n" + imageUrl);
		startActivity(Intent.createChooser(intent, "Share via"));
	}

	/** Sends a request whose answer nobody reads. */
	public void callGetUrl(String url, String params) {
		// Runs on the thread pool, so it does not wait behind other AsyncTasks, which by default
		// run one at a time.
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... args) {
				callGetUrlNoTask(args[0], args[1]);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, params);
	}

	/** Fetches url?params on the calling thread and returns the answer, or null. */
	public String callGetUrlNoTask(String url, String params) {
		try {
			// Blocks until the answer arrives; callGetUrl runs it on a background thread.
			return new MyUtilities().getUrlHttpData(url, params);
		} catch (IOException e) {
			Log.e(TAG, "" + e);
			// Any I/O failure is logged and turned into null.
			return null;
		}
	}

	/** Sends a GET through Volley; the answer is only logged. */
	public void ProcessVolleyUrl(String url) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "" + error);
			}
		});
		// AppController's shared queue sends the request, and nothing here waits for it.
		AppController.getInstance().addToRequestQueue(request);
	}

	public boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout; large and xlarge count as tablets, so xlarge
		// (4) passes 4 >= 3 while normal (2) fails.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Registers for push messages and stores the registration id for the home screen to send. */
	public void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// register blocks on the network, hence the background task.
					return GoogleCloudMessaging.getInstance(getApplicationContext()).register(Globals.GCM_SenderID);
				} catch (IOException e) {
					Log.e(TAG, "" + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String registrationid) {
				// On failure nothing is stored, so any earlier id stays in place.
				if (registrationid != null) {
					preferences.edit().putString("registrationid", registrationid).commit();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
