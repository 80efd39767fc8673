/*
 * Drives the four trade exchange lists (items for sale, items wanted, services offered, services
 * needed) through MainActivity with Robolectric, checking each screen against rows read back
 * through TestDb. Every module runs through the same three helpers: one for list order and the
 * search filter, one for posting a new entry with a photo, and one for the owner's manage list and
 * the edit screen. signIn runs before every test, so screens load as user 1 with a stored GPS
 * position. openList stores the built activity in main, which menu and the search steps then
 * reuse, so openList must run first. Validation and the offline case are each checked once, on a
 * single screen.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The trade exchange's four modules: their lists with search, posting, and the owner's posts with editing. */
@RunWith(BackendTestRunner.class)
public class TradeExchangeTest {

	/**
	 * Set by openList and read by menu and the search steps; it stays null until a list has been
	 * opened.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		// Marks the user as signed in as user 1 with a GPS position, written with commit so the
		// write is done before any activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("GPS", "34.1012181,-118.325739").commit();
	}

	private ListView openList(String entry) {
		// A fresh MainActivity is built on each call, so a second openList, as after posting,
		// reloads the list from the backend instead of reusing the old adapter.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The drawer entry is found by its title's index in navMenuTitles, so a title not in that
		// array gives -1 here.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
		// Waits until the list view exists and holds at least one FeedItem, so this wait never
		// ends for a module with no posts.
		waitFor(() -> main.findViewById(R.id.list) != null && !rows((ListView) main.findViewById(R.id.list)).isEmpty());
		return (ListView) main.findViewById(R.id.list);
	}

	private static List<FeedItem> rows(ListView list) {
		List<FeedItem> rows = new ArrayList<FeedItem>();
		// The adapter may still be null while the screen loads, hence the check in the loop
		// condition; items that are not FeedItem are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof FeedItem) rows.add((FeedItem) list.getAdapter().getItem(i));
		}
		return rows;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (FeedItem f : rows(list)) titles.add(f.getTitle());
		return titles;
	}

	/**
	 * Reads one numeric value and casts through Number because the driver's integer type is not
	 * fixed; a query with no row gives null and fails here.
	 */
	private static int count(String sql, Object... args) throws Exception {
		return ((Number) TestDb.scalar(sql, args)).intValue();
	}

	/** Opens the list, then its menu item; returns the started intent. */
	private Intent menu(String entry, int item) {
		// Sets main, which the menu click below depends on.
		openList(entry);
		shadowOf(main).clickMenuItem(item);
		// Null when the click started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Taps a photo button and answers the chooser with a picture from the gallery. */
	private static void pickPhoto(Activity a, int button) {
		// The button starts a chooser, and its intent is answered with a gallery Uri for a test
		// image under stubs, as if the user picked it.
		a.findViewById(button).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/images/market1.png").getAbsoluteFile())));
	}

	/**
	 * The rows must match the module's count in MARKET_POSTS, start with the expected nearest
	 * title, and have non-decreasing miles; for example 1.2, 3.5, 3.5 passes but 3.5 followed by
	 * 1.2 fails.
	 */
	private void listsNearestFirstAndSearchNarrows(String entry, String module, String nearest, String word) throws Exception {
		ListView list = openList(entry);
		List<FeedItem> rows = rows(list);
		assertEquals(count("SELECT COUNT(*) FROM MARKET_POSTS WHERE MODULE = ?", module), rows.size());
		assertEquals(nearest, rows.get(0).getTitle());
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(Double.parseDouble(rows.get(i - 1).getMiles()) <= Double.parseDouble(rows.get(i).getMiles()));
		}

		// Tapping search must not start an activity; the query is then typed into the SearchView
		// of a menu rebuilt through onCreatePanelMenu, since clickMenuItem gives no access to the
		// action view.
		shadowOf(main).clickMenuItem(R.id.search);
		assertNull(shadowOf(main).getNextStartedActivity());
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(word, false);
		// rows is still the unfiltered snapshot taken before searching, so the wait ends once the
		// adapter shows fewer rows; each remaining row must contain the word in its title, status
		// or category, ignoring case.
		waitFor(() -> rows(list).size() < rows.size());
		for (FeedItem f : rows(list)) {
			assertTrue((f.getTitle() + f.getStatus() + f.getCategory()).toLowerCase().contains(word));
		}
	}

	@Test
	public void itemsForSaleNearestFirstAndSearchNarrowsThem() throws Exception {
		listsNearestFirstAndSearchNarrows("Items For Sale", "ItemsForSell", "Mountain bike", "oak");
	}

	@Test
	public void itemsWantedNearestFirstAndSearchNarrowsThem() throws Exception {
		listsNearestFirstAndSearchNarrows("Items Wanted", "ItemsWanted", "Drum kit", "desk");
	}

	@Test
	public void servicesOfferedNearestFirstAndSearchNarrowsThem() throws Exception {
		listsNearestFirstAndSearchNarrows("Services Offered", "ServicesOffered", "Logo design", "braids");
	}

	@Test
	public void servicesNeededNearestFirstAndSearchNarrowsThem() throws Exception {
		listsNearestFirstAndSearchNarrows("Services Needed", "ServicesNeeded", "Caterer for a party", "roof");
	}

	/**
	 * Opens the form from the list's add item and checks that it targets PostItemsAndServices with
	 * the module passed as the PostModule extra.
	 */
	private PostItemsAndServices openPost(String entry, String module) {
		Intent i = menu(entry, R.id.action_add);
		assertEquals(PostItemsAndServices.class.getName(), i.getComponent().getClassName());
		assertEquals(module, i.getStringExtra("PostModule"));
		PostItemsAndServices post = Robolectric.buildActivity(PostItemsAndServices.class, i).setup().get();
		((Spinner) post.findViewById(R.id.select_main_category)).setSelection(0);
		// Choosing the first main category fills categoryID in the background; "0" means it is not
		// set yet, so the form is held until a real ID arrives.
		waitFor(() -> !post.categoryID.equals("0"));
		return post;
	}

	private void aValidPostWithAPhotoIsCreatedAndListed(String entry, String module, String title) throws Exception {
		// Every field gets a value that passes the form's checks and a photo is attached; the
		// activity finishing after submit signals success.
		PostItemsAndServices post = openPost(entry, module);
		type(post, R.id.txt_title, title);
		type(post, R.id.txt_price, "25");
		type(post, R.id.txt_description, "In good shape, ask me anything.");
		type(post, R.id.txt_city, "Atlanta");
		type(post, R.id.txt_zip, "30303");
		pickPhoto(post, R.id.btn_camera);
		post.findViewById(R.id.btn_submit).performClick();
		waitFor(post::isFinishing);
		// The stored PHOTO path must contain /uploads/, showing the picked image was uploaded and
		// its path saved with the post.
		assertTrue(((String) TestDb.scalar("SELECT PHOTO FROM MARKET_POSTS WHERE MODULE = ? AND USER_ID = 1 AND TITLE = ?",
				module, title)).contains("/uploads/"));
		// Reopening the list loads fresh rows, which must now include the new title.
		assertTrue(titles(openList(entry)).contains(title));
	}

	@Test
	public void aPostedItemForSaleWithAPhotoIsListed() throws Exception {
		aValidPostWithAPhotoIsCreatedAndListed("Items For Sale", "ItemsForSell", "Leather sofa");
	}

	@Test
	public void aPostedItemWantedWithAPhotoIsListed() throws Exception {
		aValidPostWithAPhotoIsCreatedAndListed("Items Wanted", "ItemsWanted", "Baby stroller");
	}

	@Test
	public void aPostedServiceOfferedWithAPhotoIsListed() throws Exception {
		aValidPostWithAPhotoIsCreatedAndListed("Services Offered", "ServicesOffered", "Lawn mowing");
	}

	@Test
	public void aPostedServiceNeededWithAPhotoIsListed() throws Exception {
		aValidPostWithAPhotoIsCreatedAndListed("Services Needed", "ServicesNeeded", "Piano lessons");
	}

	@Test
	public void aShortTitleOrDescriptionNoPriceOrAShortZipIsRefusedWithTheCodesMessage() throws Exception {
		PostItemsAndServices post = openPost("Items For Sale", "ItemsForSell");
		// Each case breaks one rule while the other fields stay valid: a two-letter title, a
		// four-letter description, an empty price, a three-digit zip. The expected text is the
		// message of the latest alert after that submit.
		String[][] cases = {
			{ "ab", "25", "In good shape.", "30303", "You must enter a title!" },
			{ "Desk lamp", "25", "Used", "30303", "You must enter a description!" },
			{ "Desk lamp", "", "In good shape.", "30303", "Enter a price or zero if free!" },
			{ "Desk lamp", "25", "In good shape.", "303", "Enter a valid zip code!" },
		};
		for (String[] c : cases) {
			type(post, R.id.txt_title, c[0]);
			type(post, R.id.txt_price, c[1]);
			type(post, R.id.txt_description, c[2]);
			type(post, R.id.txt_zip, c[3]);
			post.findViewById(R.id.btn_submit).performClick();
			assertEquals(c[4], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// After all four refusals the form is still open and neither title reached the database.
		assertFalse(post.isFinishing());
		assertEquals(0, count("SELECT COUNT(*) FROM MARKET_POSTS WHERE TITLE IN ('ab', 'Desk lamp')"));
	}

	private void theOwnersPostsAreListedAndAnEditShows(String entry, String module, Class<? extends Activity> manageClass)
			throws Exception {
		// Inserts a post owned by user 1 whose category is the lowest MARKET_CATEGORIES ID of the
		// matching kind, Items or Services chosen from the module prefix, so a known row exists to
		// edit.
		TestDb.update("INSERT INTO MARKET_POSTS (MODULE, USER_ID, TITLE, PRICE, DESCRIPTION, CATEGORY_ID, CITY, ZIP, LATITUDE,"
				+ " LONGITUDE) VALUES (?, 1, 'Old title', '10', 'Needs an edit soon.', (SELECT MIN(ID) FROM MARKET_CATEGORIES"
				+ " WHERE KIND = ?), 'Houston', '77002', 29.76, -95.37)", module, module.startsWith("Items") ? "Items" : "Services");
		// The highest ID in the module is taken as the inserted row's ID.
		int id = count("SELECT MAX(ID) FROM MARKET_POSTS WHERE MODULE = ?", module);
		Intent open = menu(entry, R.id.action_manage);
		assertEquals(manageClass.getName(), open.getComponent().getClassName());
		Activity manage = Robolectric.buildActivity(manageClass, open).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.list);
		// The manage list must hold exactly the user's posts in this module, each with user ID 1;
		// the loop also finds the inserted post's row index by ID.
		int mine = count("SELECT COUNT(*) FROM MARKET_POSTS WHERE MODULE = ? AND USER_ID = 1", module);
		waitFor(() -> rows(list).size() == mine);
		// Stays -1 when the inserted ID is not in the list.
		int row = -1;
		for (int i = 0; i < mine; i++) {
			assertEquals(1, rows(list).get(i).getUserID());
			if (rows(list).get(i).getId() == id) row = i;
		}

		// Clicking that row's view must start EditItemsAndServices with the same module.
		list.getAdapter().getView(row, null, list).performClick();
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(EditItemsAndServices.class.getName(), edit.getComponent().getClassName());
		assertEquals(module, edit.getStringExtra("PostModule"));
		EditItemsAndServices screen = Robolectric.buildActivity(EditItemsAndServices.class, edit).setup().get();
		// The edit form must be prefilled from the stored row before the new title, price and
		// second photo are set.
		assertEquals("Old title", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("77002", ((TextView) screen.findViewById(R.id.txt_zip)).getText().toString());
		type(screen, R.id.txt_title, "New title & more");
		type(screen, R.id.txt_price, "12");
		pickPhoto(screen, R.id.btn_camera2);
		// Idling the looper after the photo result lets the work it posted run before submit.
		shadowOf(screen.getMainLooper()).idle();
		screen.findViewById(R.id.btn_submit).performClick();
		waitFor(screen::isFinishing);
		// PHOTO2 gets the upload path because the second photo button was used.
		assertTrue(((String) TestDb.scalar("SELECT PHOTO2 FROM MARKET_POSTS WHERE ID = ?", id)).contains("/uploads/"));

		// A new manage activity built from the same intent reloads the list; the new title must
		// come back with its ampersand intact and PRICE must read "12".
		Activity again = Robolectric.buildActivity(manageClass, open).setup().get();
		ListView relisted = (ListView) again.findViewById(R.id.list);
		waitFor(() -> rows(relisted).size() == mine);
		assertTrue(titles(relisted).contains("New title & more"));
		assertEquals("12", TestDb.scalar("SELECT PRICE FROM MARKET_POSTS WHERE ID = ?", id));
	}

	@Test
	public void myItemsForSaleAreListedAndAnEditShows() throws Exception {
		theOwnersPostsAreListedAndAnEditShows("Items For Sale", "ItemsForSell", ItemsForSellManage.class);
	}

	@Test
	public void myItemsWantedAreListedAndAnEditShows() throws Exception {
		theOwnersPostsAreListedAndAnEditShows("Items Wanted", "ItemsWanted", ItemsWantedManage.class);
	}

	@Test
	public void myServicesOfferedAreListedAndAnEditShows() throws Exception {
		theOwnersPostsAreListedAndAnEditShows("Services Offered", "ServicesOffered", ServicesOfferedManage.class);
	}

	@Test
	public void myServicesNeededAreListedAndAnEditShows() throws Exception {
		theOwnersPostsAreListedAndAnEditShows("Services Needed", "ServicesNeeded", ServicesNeededManage.class);
	}

	@Test
	public void offlineTheEditScreenOpensNointernetAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, building the edit screen must start Nointernet and finish
		// itself.
		shadowOf(cm).setActiveNetworkInfo(null);
		EditItemsAndServices screen = Robolectric.buildActivity(EditItemsAndServices.class, new Intent()
				.putExtra("EditID", "1").putExtra("PostModule", "ItemsForSell")).setup().get();
		assertEquals(Nointernet.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
