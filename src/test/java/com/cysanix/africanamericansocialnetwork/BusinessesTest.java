/*
 * Walks the business directory end to end against the shared backend. It browses categories and
 * subcategories down to distance-ordered listings and details, rates and favourites a business,
 * fires call, map, web and contact intents, runs voice search, and posts and edits a business from
 * the owner's manage list. Each test starts signed in as user 1 at a fixed GPS position, and
 * expected counts and values are read from the database through TestDb, so they follow the seeded
 * data. The static helpers are package-visible so other test classes can reuse them.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.overHttpsOnly;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.cysanix.africanamericansocialnetwork.adapter.SearchMyListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(BackendTestRunner.class)
public class BusinessesTest {

	/**
	 * Rebuilt before each test by signIn, and replaced by openAlertedBusiness with an activity
	 * started from an alert intent.
	 */
	private MainActivity main;

	/**
	 * The app's preference file; tests write sign-in state here and read favourites back from it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	@Before
	public void signIn() {
		// access and User_ID sign user 1 in; GPS gives a fixed position, so distances such as "0.7
		// Miles" come out the same on every run.
		prefs().edit().putString("access", "true").putString("User_ID", "1").putString("GPS", "34.1012181,-118.325739")
				.commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		playable();
	}

	/** Robolectric plays no sound file: it needs each sound's length. */
	static void playable() {
		for (int sound : new int[] { R.raw.searching, R.raw.loadsound_in, R.raw.bellbutton, R.raw.blubup, R.raw.rewardsound,
				R.raw.openapp }) {
			// Each sound is registered under its android.resource URI with a 200 ms duration and
			// no preparation delay, so the shadow player can prepare and play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(200, 0));
		}
	}

	private void open(String entry) {
		// The drawer is driven by position, the entry's index in navMenuTitles; a name not in that
		// array gives -1. Idling then lets the fragment transaction run.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The position of the row whose text (or map's key) is the value. */
	static int row(ListAdapter adapter, String key, String value) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// With key null the item's own string is compared, as for the category grid; otherwise
			// the item is a Map and key picks its column. Prefixing "" turns a null into "null"
			// instead of throwing.
			if (value.equals(key == null ? "" + item : "" + ((Map) item).get(key))) return i;
		}
		// Fails the test rather than returning -1.
		throw new AssertionError(value + " not listed");
	}

	static void click(AbsListView list, int position) {
		// getView with no convertView builds a fresh row to pass as the clicked view; the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The search item only opens its search view: it shows no dialog and starts no screen. */
	private void searchOpensNothingElse() {
		// Clearing first means any activity found afterwards was started by the search click.
		shadowOf(main).clearNextStartedActivities();
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(main).clickMenuItem(R.id.search);
		shadowOf(Looper.getMainLooper()).idle();
		// The same latest dialog as before means the click opened none.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theIntroLeadsThroughCategoriesAndSubcategoriesToTheNearestBusinessesAndTheirDetails() throws Exception {
		open("Businesses");
		searchOpensNothingElse();
		// The intro's button; the category grid is awaited after it.
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.businesses_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// One grid cell per BUSINESS_CATEGORIES row; COUNT(*) comes back as a Long, hence the cast
		// on the adapter count.
		assertEquals(TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_CATEGORIES"), (long) grid.getAdapter().getCount());
		searchOpensNothingElse();

		click(grid, row(grid.getAdapter(), null, "Food & Dining"));
		ListView subs = (ListView) main.findViewById(android.R.id.list);
		// The wait ends only when exactly three subcategory rows are shown.
		waitFor(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 3);
		// The header text ends with the category name in upper case.
		assertTrue(text(R.id.textSubcategory).endsWith("FOOD & DINING"));
		searchOpensNothingElse();

		click(subs, row(subs.getAdapter(), null, "Bakeries"));
		// The wait needs a new list view, not the subcategory one, since both use
		// android.R.id.list.
		waitFor(() -> main.findViewById(android.R.id.list) != subs
				&& ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
		ListView listings = (ListView) main.findViewById(android.R.id.list);
		ListAdapter rows = listings.getAdapter();
		// Rows come nearest first from the signed-in GPS position; the first is 0.7 miles away.
		assertEquals("Crenshaw Coffee House", ((Map) rows.getItem(0)).get("Title"));
		assertEquals("Leimert Park Bakery", ((Map) rows.getItem(1)).get("Title"));
		assertEquals("Sweet Auburn Bakery", ((Map) rows.getItem(2)).get("Title"));
		assertEquals("0.7 Miles", ((Map) rows.getItem(0)).get("Miles"));
		String pies = "Sweet potato pie, red velvet cake and fresh bread every morning."; // shorter than 80: shown whole
		assertEquals(pies, ((Map) rows.getItem(1)).get("Description"));
		searchOpensNothingElse();

		// Position 1, the bakery with the short description, opens its details.
		click(listings, 1);
		waitFor(() -> main.findViewById(R.id.businessName) != null && text(R.id.businessName).length() > 0);
		assertEquals("Leimert Park Bakery", text(R.id.businessName));
		assertEquals("Los Angeles, CA 90008", text(R.id.businessCityStateZip));
		assertEquals(pies, text(R.id.companyDetails));
	}

	/** A business of the background alerts list opens in the details screen, as its row sends it. */
	private void openAlertedBusiness(Object id) {
		// The id goes in as a String while cid is an int; the details screen is then awaited until
		// the name text is filled.
		Intent alert = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabname", "Businesses")
				.putExtra("backgroundalerts", "1").putExtra("id", "" + id).putExtra("cid", 0);
		// Replaces main, so later steps act on this new activity.
		main = Robolectric.buildActivity(MainActivity.class, alert).setup().get();
		waitFor(() -> main.findViewById(R.id.businessName) != null && text(R.id.businessName).length() > 0);
	}

	/**
	 * A null dialog means the button is clicked on the activity itself; the dialog returned is
	 * whatever is latest after the click, which is the same one if nothing new opened.
	 */
	private Dialog dialogAfterClicking(Dialog dialog, int button) {
		(dialog == null ? main.findViewById(button) : dialog.findViewById(button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private String startedAfterClicking(int button) {
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(button).performClick();
		// Action and data URI joined by a space, for example "android.intent.action.CALL
		// tel:3235550111" for the phone button.
		Intent started = shadowOf(main).getNextStartedActivity();
		return started.getAction() + " " + started.getData();
	}

	@Test
	public void aBusinessCanBeRatedKeptAsFavouriteCalledFoundVisitedAndAddedToContacts() throws Exception {
		// The id is looked up by name, since the test does not fix the seeded ids.
		Object id = TestDb.scalar("SELECT ID FROM BUSINESSES WHERE BUSINESSNAME = 'Crenshaw Coffee House'");
		// The rating count before, so the check below expects exactly one more.
		Object ratings = TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_RATINGS WHERE LISTING_ID = ?", id);
		openAlertedBusiness(id);
		assertEquals("Crenshaw Coffee House", text(R.id.businessName));

		// The favourites button opens an options dialog, and its rate button opens the rating
		// dialog.
		Dialog rate = dialogAfterClicking(dialogAfterClicking(null, R.id.addtofavorites), R.id.btn_dialog_ratelisting);
		((RatingBar) rate.findViewById(R.id.dialog_ratingBar)).setRating(3);
		((TextView) rate.findViewById(R.id.txtcomment)).setText("Good coffee & quiet");
		overHttpsOnly(() -> rate.findViewById(R.id.btnsendrating).performClick()); // the rating is sent over HTTPS
		assertEquals("Thank you! You rated Crenshaw Coffee House 3.0 stars.",
				((TextView) rate.findViewById(R.id.lblmessage)).getText().toString());
		// COUNT(*) comes back as a Long, so the sum is boxed to Long to equal the new count.
		assertEquals((Long) ratings + 1, TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_RATINGS WHERE LISTING_ID = ?", id));
		// The newest rating by ID carries the comment with its ampersand intact.
		assertEquals("Good coffee & quiet", TestDb.scalar("SELECT COMMENT FROM BUSINESS_RATINGS WHERE LISTING_ID = ?"
				+ " ORDER BY ID DESC LIMIT 1", id));

		Dialog favourites = dialogAfterClicking(dialogAfterClicking(null, R.id.addtofavorites), R.id.btn_dialog_addtofavorites);
		favourites.findViewById(R.id.btnaddtofavorites).performClick();
		// Commas are added around the stored list so only a whole id matches: id 5 is found in
		// ",5,12," but not in ",15,".
		assertTrue(("," + prefs().getString("FavoritesBusinesses", "") + ",").contains("," + id + ","));
		favourites.findViewById(R.id.btndeletefromfavorites).performClick();
		assertEquals("Listing deleted from your favorites!", ((TextView) favourites.findViewById(R.id.lblmessage)).getText().toString());
		assertTrue(!("," + prefs().getString("FavoritesBusinesses", "") + ",").contains("," + id + ","));

		// Call, directions and website each start an activity whose action and URI come from the
		// business record.
		assertEquals(Intent.ACTION_CALL + " tel:3235550111", startedAfterClicking(R.id.buttonPhone));
		assertEquals(Intent.ACTION_VIEW + " google.navigation:q=6801 Hollywood Blvd  Los Angeles, CA 90028",
				startedAfterClicking(R.id.buttonDirections));
		assertEquals(Intent.ACTION_VIEW + " http://www.crenshawcoffee.example", startedAfterClicking(R.id.buttonWebsite));
		// The options dialog is opened again; its add-to-address-book button starts an
		// insert-contact intent carrying the name.
		Dialog options = dialogAfterClicking(null, R.id.addtofavorites);
		options.findViewById(R.id.btn_dialog_addtoaddressbook).performClick();
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Crenshaw Coffee House", contact.getStringExtra(android.provider.ContactsContract.Intents.Insert.NAME));
	}

	/** The titles of a listing's rows (after its empty header). */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Starts after the header views, whose positions come first in the adapter, and expects
		// BusinessesItem rows rather than maps.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			titles.add(((BusinessesItem) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Clicks the child of an expandable list whose subcategory is name. */
	static void clickChild(ExpandableListView list, String name) {
		SearchMyListAdapter adapter = (SearchMyListAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (adapter.getSubCategoryName(g, c).equals(name)) {
					// The flat position counts group headers and expanded children together, and
					// performItemClick needs it; the id passed is the child index.
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// A freshly built child view is passed as the clicked row.
					list.performItemClick(adapter.getChildView(g, c, false, null, list), flat, c);
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void theCategoriesListOpensASubcategorysListingAndTheGridListsAWholeCategory() throws Exception {
		open("Business Categories");
		searchOpensNothingElse();
		ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.expandableList);
		// All subcategories sit under group 0, so its child count equals the whole table.
		assertEquals(TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_SUBCATEGORIES"),
				(long) categories.getExpandableListAdapter().getChildrenCount(0));
		clickChild(categories, "Barbers");
		ListView listing = (ListView) main.findViewById(R.id.list);
		waitFor(() -> listing.getAdapter().getCount() > listing.getHeaderViewsCount());
		assertEquals(Arrays.asList("Long Beach Fade Studio", "Third Ward Barbershop"), titles(listing));
		assertEquals("Barbers", main.getActionBar().getTitle());
		searchOpensNothingElse();
		// popBackStackImmediate runs synchronously, so the list can be read at once; a single
		// group shows the restored view was not filled twice.
		main.getFragmentManager().popBackStackImmediate(); // back to the categories, not repeated
		assertEquals(1, ((ExpandableListView) main.findViewById(R.id.expandableList)).getExpandableListAdapter().getGroupCount());

		open("Businesses");
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.businesses_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// Each grid cell has its own list-all button; a cell built through getView is clicked
		// directly, which starts BusinessListing for the whole category.
		grid.getAdapter().getView(row(grid.getAdapter(), null, "Beauty & Grooming"), null, grid)
				.findViewById(R.id.categoryListAll).performClick();
		// The started intent is built into a real activity, since Robolectric only records it.
		BusinessListing category = Robolectric.buildActivity(BusinessListing.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView all = (ListView) category.findViewById(R.id.list);
		waitFor(() -> all.getAdapter().getCount() > all.getHeaderViewsCount());
		// The same two titles as the Barbers subcategory, reached here through its whole parent
		// category.
		assertEquals(Arrays.asList("Long Beach Fade Studio", "Third Ward Barbershop"), titles(all));
		assertEquals("Beauty & Grooming", category.getActionBar().getTitle());
	}

	@Test
	public void aSpokenKeyTermListsTheMatchingSubcategoriesWhichOpenTheirListings() throws Exception {
		open("Businesses");
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The fab launches speech recognition; the test only checks that intent and feeds the
		// result back itself.
		main.findViewById(R.id.fab).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(main).getNextStartedActivity().getAction());

		Fragment categories = main.getFragmentManager().findFragmentById(R.id.frame_container);
		// Request code 1001 with RESULT_OK and one recognised phrase is handed straight to the
		// fragment, as the recogniser's reply would be.
		categories.onActivityResult(1001, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("soul food"))));
		waitFor(() -> main.findViewById(R.id.textListingsTitle) != null);
		assertEquals("VOICE SEARCH RESULTS: soul food", text(R.id.textListingsTitle));
		ExpandableListView results = (ExpandableListView) main.findViewById(R.id.expandableList);
		// One matching subcategory for the phrase.
		assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));
		// The group count is kept to compare after coming back.
		int groups = results.getExpandableListAdapter().getGroupCount();

		clickChild(results, "Soul Food");
		waitFor(() -> main.findViewById(android.R.id.list) != null
				&& ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
		ListAdapter rows = ((ListView) main.findViewById(android.R.id.list)).getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("Harlem Soul Kitchen", ((Map) rows.getItem(0)).get("Title"));

		// Back shows the results again, each group once
		main.getFragmentManager().popBackStackImmediate();
		assertEquals(groups, ((ExpandableListView) main.findViewById(R.id.expandableList)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void leavingTheCategoriesWhileAVoiceSearchIsUnderWayCrashesNothing() throws Exception {
		open("Businesses");
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment categories = main.getFragmentManager().findFragmentById(R.id.frame_container);
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// The search finishes on other threads; swapping in this default handler records an
		// exception thrown there instead of losing it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		try {
			categories.onActivityResult(1001, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("soul food"))));
			// The screen is left right after the result, while the search is still pausing.
			main.getFragmentManager().popBackStackImmediate();
			Thread.sleep(5500); // the search's pauses: 3 s, 1 s and 0.8 s
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(crash.get());
			// No listings title means the search did not show its results after the screen was
			// left.
			assertNull(main.findViewById(R.id.textListingsTitle));
		} finally {
			// Restored in finally so later tests keep the usual handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** My businesses, as the intro's Manage menu opens them. */
	private BusinessManage openManage() {
		open("Businesses");
		// The Manage menu item starts BusinessManage; the test builds it from the captured intent
		// and waits for its list to fill.
		shadowOf(main).clickMenuItem(R.id.action_manage);
		BusinessManage manage = Robolectric.buildActivity(BusinessManage.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) manage.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return manage;
	}

	static void select(Activity form, int spinner, String value) {
		Spinner s = (Spinner) form.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			// Every position equal to value is selected, so with duplicates the last one wins; no
			// match leaves the selection as it was.
			if (value.equals(s.getItemAtPosition(i))) s.setSelection(i);
		}
		// Idling delivers the selection callback posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity form, int field, String value) {
		((TextView) form.findViewById(field)).setText(value);
	}

	static String text(Activity form, int field) {
		return ((TextView) form.findViewById(field)).getText().toString();
	}

	/** Picks a subcategory in the form's "select category" dialog. */
	static void pickSubcategory(Activity form, String name) {
		form.findViewById(R.id.select_category).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < choices.getCount(); i++) {
			// Every entry equal to name is clicked, with a null view and the position as id.
			if (name.equals("" + choices.getItemAtPosition(i))) choices.performItemClick(null, i, i);
		}
	}

	@Test
	public void aPostedBusinessIsCreatedAndListedInItsSubcategoryAndOneWithoutANameIsRefused() throws Exception {
		BusinessManage manage = openManage();
		ListView mine = (ListView) manage.findViewById(R.id.list);
		// The add button in row 0 starts PostBusiness.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.btn_add_listing).performClick();
		PostBusiness form = Robolectric.buildActivity(PostBusiness.class, shadowOf(manage).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Count before, to prove the refused submit added nothing.
		Object count = TestDb.scalar("SELECT COUNT(*) FROM BUSINESSES");

		select(form, R.id.select_main_category, "Shopping");
		pickSubcategory(form, "Clothing");
		// The picked subcategory shows comma-terminated as "Clothing,", the same form the database
		// stores.
		assertEquals("Clothing,", text(form, R.id.select_category).trim());
		select(form, R.id.spinnerstate, "CA");
		select(form, R.id.spinnercountry, "United States");
		type(form, R.id.businessAddress, "6500 Hollywood Blvd");
		type(form, R.id.city, "Los Angeles");
		type(form, R.id.zip, "90028");
		type(form, R.id.description, "Kente-print shirts & dresses, made to measure.");
		type(form, R.id.keywords, "kente, tailor");
		type(form, R.id.phone, "323-555-0190");
		// The plus sign checks that the email survives the form and the request unchanged.
		type(form, R.id.email, "shop+orders@nubianthreads.example");
		form.findViewById(R.id.bsendaddbusiness).performClick();
		// Everything but the name is filled, so the refusal is for the name alone.
		assertEquals("You must enter a business name!", text(form, R.id.tMessage));
		assertEquals(count, TestDb.scalar("SELECT COUNT(*) FROM BUSINESSES"));

		type(form, R.id.businessName, "Nubian Threads");
		overHttpsOnly(() -> { // the business is sent over HTTPS
			form.findViewById(R.id.bsendaddbusiness).performClick();
			// The wait sits inside the block so the plain-HTTP listener stays down until the form
			// has finished and started the next screen.
			waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		});
		assertEquals(BusinessManage.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Worked: main category, subcategory string and description joined by spaces give
		// "Shopping Clothing, Kente-print...".
		assertEquals("Shopping Clothing, Kente-print shirts & dresses, made to measure.", TestDb.scalar(
				"SELECT MAINCATEGORY || ' ' || CATEGORY || ' ' || DESCRIPTION FROM BUSINESSES WHERE BUSINESSNAME = ? AND USER_ID = 1",
				"Nubian Threads"));
		assertEquals("shop+orders@nubianthreads.example", TestDb.scalar(
				"SELECT EMAIL FROM BUSINESSES WHERE BUSINESSNAME = ? AND USER_ID = 1", "Nubian Threads"));

		open("Business Categories");
		clickChild((ExpandableListView) main.findViewById(R.id.expandableList), "Clothing");
		ListView listing = (ListView) main.findViewById(R.id.list);
		waitFor(() -> listing.getAdapter().getCount() > listing.getHeaderViewsCount());
		// The new business heads its subcategory's listing.
		assertEquals("Nubian Threads", titles(listing).get(0));
	}

	/** The row of a manage list whose title is name. */
	static View manageRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh and its title text compared; the helper fails if none
			// matches.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.title))) return row;
		}
		throw new AssertionError(name + " not listed");
	}

	static String text(View row, int field) {
		return ((TextView) row.findViewById(field)).getText().toString();
	}

	@Test
	public void theOwnersBusinessesAreListedAndAnEditedOneShowsItsChange() throws Exception {
		BusinessManage manage = openManage();
		ListView mine = (ListView) manage.findViewById(R.id.list);
		// One row per business owned by user 1.
		assertEquals(TestDb.scalar("SELECT COUNT(*) FROM BUSINESSES WHERE USER_ID = 1"), (long) mine.getAdapter().getCount());
		manageRow(mine, "Leimert Park Bakery").findViewById(R.id.btn_edit_listing).performClick();
		EditBusiness form = Robolectric.buildActivity(EditBusiness.class, shadowOf(manage).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Leimert Park Bakery", text(form, R.id.businessName));
		assertEquals("Food & Dining", ((Spinner) form.findViewById(R.id.select_main_category)).getSelectedItem());
		assertEquals("Bakeries,", text(form, R.id.select_category).trim());

		// A suffix of nanoTime modulo 1000, from 0 to 999, usually makes the address differ from
		// an earlier run's, so the check below shows this edit landed.
		String address = "4300 Degnan Blvd Unit " + System.nanoTime() % 1000;
		type(form, R.id.businessAddress, address);
		type(form, R.id.email, "pies+orders@leimertbakery.example");
		overHttpsOnly(() -> { // the edit is sent over HTTPS
			form.findViewById(R.id.bsendaddbusiness).performClick();
			waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		});
		// The form starts BusinessManage when done; that intent is built into a real activity to
		// read the refreshed list.
		BusinessManage after = Robolectric.buildActivity(BusinessManage.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) after.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The address text starts with the new street and a newline, since the row shows more
		// lines after it.
		assertTrue(text(manageRow(list, "Leimert Park Bakery"), R.id.address).startsWith(address + "\n"));
		// The form did not touch the hours, so they must keep their stored value.
		assertEquals("Mon-Sun 6:00 AM - 2:00 PM", TestDb.scalar("SELECT HOURS FROM BUSINESSES WHERE BUSINESSNAME = 'Leimert Park Bakery'"));
		assertEquals("pies+orders@leimertbakery.example", TestDb.scalar("SELECT EMAIL FROM BUSINESSES WHERE BUSINESSNAME = 'Leimert Park Bakery'"));
	}

	@Test
	public void anEditWithoutASubcategoryAndARatingWithoutACommentAreRefused() throws Exception {
		Object id = TestDb.scalar("SELECT ID FROM BUSINESSES WHERE BUSINESSNAME = 'Long Beach Fade Studio'");
		// Opened directly with tabname and the id as a String extra.
		EditBusiness form = Robolectric.buildActivity(EditBusiness.class, new Intent(main, EditBusiness.class)
				.putExtra("tabname", "Businesses").putExtra("id", "" + id)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.select_category).performClick();
		// The select-category dialog lists two subcategories for this business's main category.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// The submit is refused, and the stored categories stay as they were.
		form.findViewById(R.id.bsendaddbusiness).performClick();
		assertEquals("You must select one or more categories!", text(form, R.id.tMessage));
		assertEquals("Barbers, Hair Salons,", TestDb.scalar("SELECT CATEGORY FROM BUSINESSES WHERE ID = ?", id).toString().trim());

		Object ratings = TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_RATINGS WHERE LISTING_ID = ?", id);
		openAlertedBusiness(id);
		Dialog rate = dialogAfterClicking(dialogAfterClicking(null, R.id.addtofavorites), R.id.btn_dialog_ratelisting);
		// Sending with no comment is refused, and the rating count stays the same.
		rate.findViewById(R.id.btnsendrating).performClick();
		assertEquals("Please enter a comment.", ((TextView) rate.findViewById(R.id.lblmessage)).getText().toString());
		assertEquals(ratings, TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_RATINGS WHERE LISTING_ID = ?", id));
	}

	@Test
	public void signedOutTheFavouritesAndManageActionsOpenSignIn() throws Exception {
		openAlertedBusiness(TestDb.scalar("SELECT ID FROM BUSINESSES WHERE BUSINESSNAME = 'Bronzeville Books'"));
		// Signed out after the details screen is open, so the click finds no user.
		prefs().edit().remove("access").remove("User_ID").commit();
		main.findViewById(R.id.addtofavorites).performClick();
		// Favourites and Manage both lead to Login instead of their usual screens.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		open("Businesses");
		searchOpensNothingElse();
		shadowOf(main).clickMenuItem(R.id.action_manage);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
