/*
 * Robolectric tests of the "Whos nearby" list, run against a live backend by BackendTestRunner.
 * Before each test, user 1 is signed in through the login preferences file. The test reads the
 * listed names, narrows them with a search query and then with the search-settings dialog, and
 * checks that clicking a row starts Profile for that person. names() waits for the asynchronous
 * load and collects titles from position 1 onward. choose() picks a dialog spinner entry by its
 * text and drains the main looper so the selection takes effect before the next step.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.SocialWallTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class MyCircleTest {

	@Before
	public void signIn() {
		// The app reads the sign-in state from this file. commit() writes synchronously, so the
		// activity opened next already sees user 1 as signed in.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").commit();
	}

	private static List<String> names(ListView list) {
		// The adapter fills asynchronously, so this polls until there is at least one item past
		// position 0.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		List<String> names = new ArrayList<String>();
		// Position 0 is left out of the names, so a count of 2 yields exactly one name.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(((MyCircle) list.getAdapter().getItem(i)).getTitle());
		}
		return names;
	}

	private static void choose(AlertDialog dialog, int spinnerId, String value) {
		Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
		SpinnerAdapter items = spinner.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are matched by their toString() text. If nothing matches, the loop ends and
			// the AssertionError below names the missing value.
			if (items.getItem(i).toString().equals(value)) {
				spinner.setSelection(i);
				// The selection's callbacks run on the main looper, so it is drained before the
				// next spinner is set or the dialog is confirmed.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + value);
	}

	@Test
	public void theCircleListsPeopleTheBrowseSettingsNarrowItAndAPersonOpensTheirProfile() {
		MainActivity main = open("Whos nearby");
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> everyone = names(list);
		// containsAll lets other people appear in the list without failing the test, while Jordan
		// Ellis must be absent.
		assertTrue(everyone.containsAll(List.of("Maya Brooks", "Andre Coleman", "Keisha Howard", "Marcus Reid")));
		assertFalse(everyone.contains("Jordan Ellis"));

		// There is no visible action bar menu under Robolectric, so a menu is built here and
		// passed to onCreatePanelMenu to create the search action view.
		Menu menu = new com.android.internal.view.menu.MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("keisha", true);
		CommunitiesTest.settle();
		assertEquals(List.of("Keisha Howard"), names(list));

		shadowOf(main).clickMenuItem(R.id.mycircle_search_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each choice must exist in that spinner's adapter, or choose() fails.
		choose(dialog, R.id.spinner_miles, "5000");
		choose(dialog, R.id.spinner_gender, "Female");
		choose(dialog, R.id.spinner_relationship, "In a relationship");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// saved: United States, 5000 miles, Female, 18 to 99, interest Both, In a relationship, any entrepreneur
		ListView narrowed = (ListView) main.findViewById(R.id.list);
		// Waits for position 0 plus exactly one person after the saved settings reload the list.
		waitFor(() -> narrowed.getAdapter().getCount() == 2);
		assertEquals(List.of("Keisha Howard"), names(narrowed));

		// A row view is built with no convertView and clicked directly, so the click handler
		// attached to that view starts the activity.
		narrowed.getAdapter().getView(1, null, narrowed).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		// The person's id travels as the string "4", not as an int.
		assertEquals("4", profile.getStringExtra("ReceiverID"));
	}
}
