/*
 * Robolectric tests of the Events section, run under BackendTestRunner against the local backend.
 * They reuse DealsTest's static helpers to open drawer entries, follow the activity a screen
 * starts, fill form fields and read list titles. One test checks that the listing is sorted by
 * distance and that a voice search leads into a category listing. Another posts an event as a
 * signed-in user, then edits it, checking the screens and the EVENTS table after each step. The
 * last checks that a signed-out user is sent to Login.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.overHttpsOnly;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.DealsTest.edit;
import static com.cysanix.africanamericansocialnetwork.DealsTest.follow;
import static com.cysanix.africanamericansocialnetwork.DealsTest.items;
import static com.cysanix.africanamericansocialnetwork.DealsTest.open;
import static com.cysanix.africanamericansocialnetwork.DealsTest.pickSubcategory;
import static com.cysanix.africanamericansocialnetwork.DealsTest.select;
import static com.cysanix.africanamericansocialnetwork.DealsTest.signIn;
import static com.cysanix.africanamericansocialnetwork.DealsTest.text;
import static com.cysanix.africanamericansocialnetwork.DealsTest.titles;
import static com.cysanix.africanamericansocialnetwork.DealsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Window;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.adapter.SearchMyListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

@RunWith(BackendTestRunner.class)
public class EventsTest {

	/** The forms' sounds play as short clips. */
	@Before
	public void sounds() {
		// Every data source is given a 200 ms duration and no preparation delay, so any
		// MediaPlayer a form creates can prepare and finish without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@Test
	public void theListingShowsEventsNearestFirstAndACategoryOpensEventsListing() {
		MainActivity main = open("Events");
		// The rows load from the backend asynchronously, so the test polls until they arrive. At
		// least four are needed so the ordering loop compares several distances and the first two
		// titles exist.
		waitFor(() -> titles(main).size() >= 4);
		// Starting at -1, below any distance, lets the first row pass. Each later row must be no
		// nearer than the one before. For example 0.4, 1.2, 1.2 passes, while 1.2 followed by 0.4
		// fails.
		double last = -1;
		for (int i = 0; i < items(main).size(); i++) {
			// getMiles returns text, so it is parsed here. A value that is not a number throws
			// NumberFormatException and fails the test.
			double miles = Double.parseDouble(items(main).get(i).getMiles());
			assertTrue(miles >= last);
			last = miles;
		}
		assertEquals(Arrays.asList("Founders Breakfast", "Summer Soul Concert"), titles(main).subList(0, 2));
		assertEquals("Events", main.getActionBar().getTitle());

		// a spoken "jazz" lists the Events tab's Jazz Nights, whose category line opens the category's listing
		main.callSearchVoiceResultsFragment("jazz");
		// Idling the main looper lets the fragment transaction started by the voice search
		// complete before the results list is looked up.
		shadowOf(main.getMainLooper()).idle();
		ExpandableListView results = (ExpandableListView) main.findViewById(R.id.expandableList);
		SearchMyListAdapter adapter = (SearchMyListAdapter) results.getExpandableListAdapter();
		// Group 0, child 0 is the first match. Joining its tab name and subcategory name with a
		// space must give exactly this pair.
		assertEquals("Events Jazz Nights", adapter.getTabName(0, 0) + " " + adapter.getSubCategoryName(0, 0));
		// The child row is built straight from the adapter. Clicking its text2 line, the category
		// line, starts the listing activity from main.
		adapter.getChildView(0, 0, false, null, results).findViewById(android.R.id.text2).performClick();
		EventsListing listing = follow(main, EventsListing.class);
		// The category holds exactly three events, and the order asserted next is the order the
		// listing shows.
		waitFor(() -> titles(listing).size() == 3);
		assertEquals(Arrays.asList("Summer Soul Concert", "Downtown Concert Series", "Jazz on the Square"), titles(listing));
		// The action bar shows the parent category, not the subcategory that was searched for.
		assertEquals("Music", listing.getActionBar().getTitle());
		ListView rows = (ListView) listing.findViewById(R.id.list);
		// The ListView's adapter counts header rows in its positions, so getHeaderViewsCount is
		// used to skip them. With one header, position 1 is the first event.
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		// The address line is the venue, a newline, then the start and end date-times. Prefixing
		// "" turns the CharSequence into a String so equals compares text.
		assertEquals("The Bowl\n01/16/2027 07:30 PM - 01/16/2027 11:00 PM", "" + ((TextView) first.findViewById(R.id.listingAddress)).getText());
	}

	@Test
	public void aValidEventIsPostedListedAndEdited() throws Exception {
		// Signing in first makes the add item open the post form; the signed-out test below shows
		// where it goes otherwise.
		signIn("2");
		MainActivity main = open("Events");
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_add));
		PostEvent post = follow(main, PostEvent.class);
		select(post, R.id.select_main_category, "Business");
		// Choosing a main category leaves an alert dialog open, and it must be dismissed before
		// the subcategory picker is used.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pickSubcategory(post, "Workshops", "Networking", "Workshops");
		type(post, R.id.businessName, "Bookkeeping Basics");
		type(post, R.id.businessAddress, "55 Marietta St");
		type(post, R.id.city, "Atlanta");
		type(post, R.id.zip, "30303");
		select(post, R.id.spinnerstate, "GA");
		select(post, R.id.spinnercountry, "United States");
		type(post, R.id.description, "Keep your books in order.");
		type(post, R.id.keywords, "bookkeeping");
		type(post, R.id.phone, "(555) 010 0505");
		type(post, R.id.email, "maya+events@example.com");
		type(post, R.id.price, "15.00");
		type(post, R.id.venue, "Library Hall");
		select(post, R.id.spinnerage, "18 and Over");
		select(post, R.id.spinnerOccurrence, "Weekly");
		// The date and time fields are buttons, but type sets their text directly, so no picker
		// dialogs are involved.
		type(post, R.id.btnStartDate, "03/04/2027");
		type(post, R.id.btnEndDate, "03/04/2027");
		type(post, R.id.btnStartTime, "06:30 PM");
		type(post, R.id.btnEndTime, "08:00 PM");
		overHttpsOnly(() -> { // the event is sent over HTTPS
			// Waiting for the form to finish inside the block keeps the whole send within
			// overHttpsOnly.
			post.findViewById(R.id.bsendaddbusiness).performClick();
			waitFor(() -> post.isFinishing());
		});
		EventManage manage = follow(post, EventManage.class);
		waitFor(() -> titles(manage).contains("Bookkeeping Basics"));
		// Reading the EVENTS row directly shows that the address, plus sign included, reached the
		// backend unchanged.
		assertEquals("maya+events@example.com", TestDb.scalar("SELECT EMAIL FROM EVENTS WHERE NAME = 'Bookkeeping Basics'"));

		edit(manage, "Bookkeeping Basics");
		EditEvent form = follow(manage, EditEvent.class);
		// The editor is prefilled from the stored event, so venue, start time, start date and age
		// limit must match what was posted.
		assertEquals("Library Hall", text(form, R.id.venue));
		assertEquals("06:30 PM", text(form, R.id.btnStartTime));
		assertEquals("03/04/2027", text(form, R.id.btnStartDate));
		// getSelectedItem returns the adapter's item, which equals the string only because the
		// spinner holds Strings.
		assertEquals("18 and Over", ((android.widget.Spinner) form.findViewById(R.id.spinnerage)).getSelectedItem());
		type(form, R.id.businessName, "Bookkeeping Basics II");
		type(form, R.id.venue, "Community Center");
		type(form, R.id.description, "Keep your books + receipts in order.");
		overHttpsOnly(() -> { // the edit is sent over HTTPS
			form.findViewById(R.id.bsendaddbusiness).performClick();
			waitFor(() -> form.isFinishing());
		});
		EventManage after = follow(form, EventManage.class);
		waitFor(() -> titles(after).contains("Bookkeeping Basics II"));
		assertEquals("Community Center", TestDb.scalar("SELECT VENUE FROM EVENTS WHERE NAME = 'Bookkeeping Basics II'"));
		// The category was not touched during the edit, and the stored value keeps its trailing
		// comma, as in "Workshops,".
		assertEquals("Workshops,", TestDb.scalar("SELECT CATEGORY FROM EVENTS WHERE NAME = 'Bookkeeping Basics II'"));
		// The plus sign in the new description must reach the database as a literal character.
		assertEquals("Keep your books + receipts in order.", TestDb.scalar("SELECT DESCRIPTION FROM EVENTS WHERE NAME = 'Bookkeeping Basics II'"));
	}

	@Test
	public void signedOutTheAddMenuAndThePostScreenGoToLogin() {
		MainActivity main = open("Events");
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_add));
		// No sign-in happens in this test, so the add item starts Login instead of PostEvent.
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Building PostEvent directly, without the menu, still redirects: the screen itself starts
		// Login and then finishes.
		PostEvent post = Robolectric.buildActivity(PostEvent.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		assertTrue(post.isFinishing());
	}
}
