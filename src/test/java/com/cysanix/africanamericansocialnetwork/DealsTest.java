/*
 * Tests the Deals section: browsing categories into nearest-first listings, posting a deal with
 * form validation, and editing an owner's deal. Each test opens MainActivity at the Deals drawer
 * entry, follows started intents into forms built with Robolectric, and checks stored rows through
 * TestDb.scalar. The static helpers fill and read views by id, choose spinner values, answer the
 * subcategory dialog and move from screen to screen. Sends run inside overHttpsOnly.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.overHttpsOnly;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.adapter.SearchMyListAdapter;
import com.cysanix.africanamericansocialnetwork.data.BusinessesItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class DealsTest {

	/** The forms' sounds play as short clips. */
	@Before
	public void sounds() {
		// Every data source gets a 200 ms clip with no preparation delay, so any MediaPlayer the
		// forms create can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/**
	 * Writes the login flags for the given user; unlike the community tests it does not set
	 * RemoveAds.
	 */
	static void signIn(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", userId).commit();
	}

	static MainActivity open(String entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The drawer position is the entry's index in navMenuTitles, and idling the looper runs
		// the fragment transaction it posts.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	/** The items of a listing (its list has a header row in the fragments). */
	static List<BusinessesItem> items(Activity screen) {
		List<BusinessesItem> l = new ArrayList<>();
		Adapter a = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		// A null adapter gives an empty list, and rows that are not BusinessesItem, such as the
		// header, are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof BusinessesItem) l.add((BusinessesItem) a.getItem(i));
		}
		return l;
	}

	static List<String> titles(Activity screen) {
		List<String> l = new ArrayList<>();
		for (BusinessesItem b : items(screen)) l.add(b.getTitle());
		return l;
	}

	static <T extends Activity> T follow(Activity from, Class<T> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		// The assertion fails first if the launch went to a different screen than expected.
		return Robolectric.buildActivity(to, next).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void select(Activity a, int spinnerId, String value) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		for (int i = 0; i < s.getCount(); i++) {
			// Every matching entry is selected, and idling runs the selection listeners; the final
			// check fails if no entry matched.
			if (s.getItemAtPosition(i).toString().equals(value)) s.setSelection(i);
		}
		shadowOf(a.getMainLooper()).idle();
		assertEquals(value, s.getSelectedItem().toString());
	}

	/** Taps the form's subcategory button and checks the named subcategory (none when null) in its dialog. */
	static void pickSubcategory(Activity a, String name, String... offered) {
		a.findViewById(R.id.select_category).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<>();
		// The dialog's entries are compared in order with the expected ones, and the named one is
		// clicked by its index.
		for (int i = 0; i < d.getListView().getCount(); i++) items.add(d.getListView().getItemAtPosition(i).toString());
		assertEquals(Arrays.asList(offered), items);
		if (name != null) shadowOf(d).clickOnItem(items.indexOf(name));
		d.dismiss();
	}

	/** Taps the Edit button of the listing with this title in a manage screen. */
	static void edit(Activity manage, String title) {
		ListView list = (ListView) manage.findViewById(R.id.list);
		int at = titles(manage).indexOf(title);
		// The assertion names the missing title instead of letting -1 reach getView.
		assertTrue(title + " listed", at >= 0);
		list.getAdapter().getView(at, null, list).findViewById(R.id.btn_edit_listing).performClick();
	}

	@Test
	public void theCategoriesOpenASubcategorysDealsNearestFirst() {
		MainActivity main = open("Deals");
		ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.expandableList);
		SearchMyListAdapter adapter = (SearchMyListAdapter) categories.getExpandableListAdapter();
		// The child index stays -1 unless group 0 has a "Restaurants" subcategory.
		int group = 0, child = -1;
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			if (adapter.getSubCategoryName(group, c).equals("Restaurants")) child = c;
		}
		// performItemClick takes a flat list position, so the group and child are packed and
		// converted to one.
		int flat = categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		categories.performItemClick(new View(main), flat, 0);
		waitFor(() -> titles(main).size() == 2);
		// The two deals arrive nearest first, the first one 0.1 miles away.
		assertEquals(Arrays.asList("Two Plates for One", "Half-Price Brunch"), titles(main));
		assertEquals("0.1", items(main).get(0).getMiles());
		assertEquals("Restaurants", main.getActionBar().getTitle());

		main.getFragmentManager().popBackStackImmediate(); // back to the categories, not repeated
		ExpandableListView again = (ExpandableListView) main.findViewById(R.id.expandableList);
		// Coming back must leave exactly one group, not a second copy added on top.
		assertEquals(1, again.getExpandableListAdapter().getGroupCount());
		View row = adapter.getChildView(group, child, false, null, again);
		// The child row's text2 view opens DealsListing for the whole main category, which holds
		// three deals.
		row.findViewById(android.R.id.text2).performClick();
		DealsListing listing = follow(main, DealsListing.class);
		waitFor(() -> titles(listing).size() == 3);
		assertEquals(Arrays.asList("Two Plates for One", "Fresh Bread Fridays", "Half-Price Brunch"), titles(listing));
		assertEquals("Food & Drink", listing.getActionBar().getTitle());
	}

	@Test
	public void aValidDealIsPostedAndListedAndAWrongPriceIsRefused() throws Exception {
		signIn("3");
		MainActivity main = open("Deals");
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_add));
		PostDeal post = follow(main, PostDeal.class);
		Spinner mains = (Spinner) post.findViewById(R.id.select_main_category);
		// The main category spinner offers three entries, with "Food & Drink" first.
		assertEquals(3, mains.getCount());
		assertEquals("Food & Drink", mains.getItemAtPosition(0));
		select(post, R.id.select_main_category, "Beauty & Spa");
		// The latest dialog is dismissed before the subcategory picker opens its own.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pickSubcategory(post, "Nail Salons", "Hair Salons", "Nail Salons");
		type(post, R.id.businessName, "Gel Manicure Week");
		type(post, R.id.businessAddress, "40 Peachtree St");
		type(post, R.id.city, "Atlanta");
		type(post, R.id.zip, "30303");
		select(post, R.id.spinnerstate, "GA");
		select(post, R.id.spinnercountry, "United States");
		type(post, R.id.description, "A gel manicure with every pedicure.");
		type(post, R.id.keywords, "nails");
		type(post, R.id.phone, "(555) 010 0303");
		type(post, R.id.email, "andre+deals@example.com");
		type(post, R.id.price, "twenty");
		post.findViewById(R.id.bsendaddbusiness).performClick();
		// A price that is not a number is refused with text in tMessage, and the form stays open
		// for a corrected price.
		assertEquals("You must enter valid price. Enter 0.00 if free!", text(post, R.id.tMessage));

		type(post, R.id.price, "25.00");
		overHttpsOnly(() -> { // the deal is sent over HTTPS
			post.findViewById(R.id.bsendaddbusiness).performClick();
			waitFor(() -> post.isFinishing());
		});
		// The chosen subcategory is stored with a trailing comma.
		assertEquals("Nail Salons,", TestDb.scalar("SELECT CATEGORY FROM DEALS WHERE NAME = 'Gel Manicure Week' AND USER_ID = 3"));
		assertEquals("andre+deals@example.com", TestDb.scalar("SELECT EMAIL FROM DEALS WHERE NAME = 'Gel Manicure Week' AND USER_ID = 3"));
		// After a successful send the form starts DealManage, where the new deal must show up.
		DealManage manage = follow(post, DealManage.class);
		waitFor(() -> titles(manage).contains("Gel Manicure Week"));

		// The new deal also shows in the listing opened through callDealListingFragment with these
		// arguments.
		main.callDealListingFragment("Deals", "2", "Beauty & Spa", "Nail Salons", "4");
		waitFor(() -> titles(main).contains("Gel Manicure Week"));
	}

	@Test
	public void theOwnersDealsAreListedAndAnEditShows() throws Exception {
		signIn("4");
		// Seeds a deal owned by user 4 with start and end timestamps and coordinates.
		TestDb.update("INSERT INTO DEALS (USER_ID, NAME, ADDRESS, CITY, STATE, ZIP, COUNTRY, MAINCATEGORY, CATEGORY, DESCRIPTION,"
				+ " KEYWORDS, PHONE, EMAIL, PRICE, STARTDATE, ENDDATE, LATITUDE, LONGITUDE) VALUES (4, 'Book Swap', '1 Main St',"
				+ " 'Chicago', 'IL', '60601', 'United States', 'Shopping', 'Books,', 'Trade two books for one.', 'books',"
				+ " '(555) 010 0404', 'keisha@example.com', '5.00', TIMESTAMP '2027-02-01 00:00:00',"
				+ " TIMESTAMP '2027-02-28 00:00:00', 41.88, -87.63)");
		MainActivity main = open("Deals");
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_manage));
		DealManage manage = follow(main, DealManage.class);
		waitFor(() -> titles(manage).contains("Book Swap"));
		// The manage list holds exactly as many deals as user 4 owns in the database.
		assertEquals(titles(manage).size(), ((Number) TestDb.scalar("SELECT COUNT(*) FROM DEALS WHERE USER_ID = 4")).intValue());

		edit(manage, "Book Swap");
		EditDeal form = follow(manage, EditDeal.class);
		assertEquals("Book Swap", text(form, R.id.businessName));
		// The stored start timestamp is shown on the date button in month/day/year form.
		assertEquals("02/01/2027", text(form, R.id.btnStartDate));
		assertEquals("Books,", text(form, R.id.select_category));
		// The dialog keeps the stored category ticked, so leaving it untouched keeps "Books,".
		pickSubcategory(form, null, "Clothing", "Books");
		type(form, R.id.businessName, "Big Book Swap");
		type(form, R.id.price, "4.00");
		type(form, R.id.description, "Trade two books + take one home.");
		overHttpsOnly(() -> { // the edit is sent over HTTPS
			form.findViewById(R.id.bsendaddbusiness).performClick();
			waitFor(() -> form.isFinishing());
		});
		// The edited name, price and description are stored, and the untouched category keeps its
		// trailing comma.
		DealManage after = follow(form, DealManage.class);
		waitFor(() -> titles(after).contains("Big Book Swap"));
		assertEquals("4.00", TestDb.scalar("SELECT PRICE FROM DEALS WHERE NAME = 'Big Book Swap'"));
		assertEquals("Books,", TestDb.scalar("SELECT CATEGORY FROM DEALS WHERE NAME = 'Big Book Swap'"));
		assertEquals("Trade two books + take one home.", TestDb.scalar("SELECT DESCRIPTION FROM DEALS WHERE NAME = 'Big Book Swap'"));
	}
}
