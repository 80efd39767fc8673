/*
 * Checks MyPreferences favourites. Saving appends an id to a comma-separated string kept under the
 * prefix joined with the category. A repeated id is not added twice, and deleting an id removes
 * only that exact entry.
 */
package com.cysanix.africanamericansocialnetwork;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class MyPreferencesTest {
	@Test
	public void favouritesKeepNoDuplicatesAndDeleteFromTheList() {
		MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
		prefs.savePrefFavorites("fav", "1", "Deals");
		prefs.savePrefFavorites("fav", "2", "Deals");
		prefs.savePrefFavorites("fav", "3", "Deals");
		prefs.savePrefFavorites("fav", "2", "Deals");
		// "fav" plus "Deals" gives the key "favDeals". The second save of "2" left the string
		// unchanged.
		assertEquals("1,2,3", prefs.getPref("favDeals", ""));
		prefs.deletePrefFavorites("fav", "2", "Deals");
		assertEquals("1,3", prefs.getPrefFavorites("fav", "", "Deals"));
		prefs.savePrefFavorites("fav", "13", "Deals");
		// Deleting "1" leaves "13" intact, so ids are removed as whole entries, not as substrings.
		prefs.deletePrefFavorites("fav", "1", "Deals");
		assertEquals("3,13", prefs.getPrefFavorites("fav", "", "Deals"));

		prefs.savePrefFavorites("fav", "5", "Events");
		prefs.deletePrefFavorites("fav", "5", "Events");
		// Once the only id is deleted, the stored value is an empty string, so the default "x" is
		// not returned.
		assertEquals("", prefs.getPrefFavorites("fav", "x", "Events"));
	}
}
