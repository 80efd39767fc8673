/*
 * Robolectric tests of the Settings screen, whose six list rows each hold a checkbox. Clicking a
 * checkbox stores the string "true" or "false" under that row's key in the login preferences file.
 * openSettings() opens the drawer entry by title, waits until all six rows are laid out and
 * returns their checkboxes in row order. box() looks a row's checkbox up again for the checks
 * after a toggle. Driving and walking mode are stored as opposites. Turning on mobile alerts
 * stores a registration id, which the next MainActivity then sends to the backend.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

@RunWith(BackendTestRunner.class)
public class SettingsTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	private MainActivity main;

	/** The Settings drawer entry; returns the checkbox of each row, in order. */
	private CheckBox[] openSettings() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Settings"));
		// getChildCount counts the row views actually laid out, so waiting for 6 ensures every row
		// has a checkbox to collect.
		waitFor(() -> main.findViewById(R.id.listView1) != null
				&& ((ListView) main.findViewById(R.id.listView1)).getChildCount() == 6);
		ListView rows = (ListView) main.findViewById(R.id.listView1);
		CheckBox[] boxes = new CheckBox[6];
		for (int i = 0; i < 6; i++) {
			boxes[i] = (CheckBox) rows.getChildAt(i).findViewById(R.id.checkBox1);
		}
		return boxes;
	}

	@Test
	public void eachSwitchStoresItsPreference() {
		CheckBox[] boxes = openSettings();
		assertEquals("Settings", main.getActionBar().getTitle());
		String[] keys = {"mobilealerts", "sounds", "autosearch", "drivingmode", "walkingmode", "newsletter"};
		for (int i = 0; i < keys.length; i++) {
			boxes[i].performClick();
			// The keys follow the row order, and the key is used as the failure message.
			assertEquals(keys[i], "true", prefs().getString(keys[i], ""));
		}
		boxes[1].performClick();
		// A second click turns sounds off again.
		assertEquals("false", prefs().getString("sounds", ""));
	}

	@Test
	public void drivingAndWalkingModeExcludeEachOther() {
		CheckBox[] boxes = openSettings();
		// Turning driving mode on also stores walking mode as "false". Turning it off stores
		// walking mode as "true".
		boxes[3].performClick();
		assertEquals("true", prefs().getString("drivingmode", ""));
		assertEquals("false", prefs().getString("walkingmode", ""));
		boxes[3].performClick();
		assertEquals("false", prefs().getString("drivingmode", ""));
		assertEquals("true", prefs().getString("walkingmode", ""));
		// the other mode's row shows what is stored for it
		waitFor(() -> box(4).isChecked());
		// box() looks the checkbox up again rather than using the earlier array.
		box(4).performClick();
		assertEquals("true", prefs().getString("drivingmode", ""));
		waitFor(() -> box(3).isChecked());
	}

	private CheckBox box(int row) {
		return (CheckBox) ((ListView) main.findViewById(R.id.listView1)).getChildAt(row).findViewById(R.id.checkBox1);
	}

	@Test
	public void mobileAlertsRegistersAndTheNextHomeScreenSendsTheIdToTheBackend() throws Exception {
		// The sign-in is written before the screen opens, so the registration is tied to user 1.
		prefs().edit().putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
		CheckBox[] boxes = openSettings();
		boxes[0].performClick();
		// The registration id is stored asynchronously after the click.
		waitFor(() -> prefs().getString("registrationid", "").length() > 0);
		String id = prefs().getString("registrationid", "");

		// A fresh MainActivity is what sends the stored id. The wait ends when the REGISTRATIONS
		// row for user 1 holds it.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> id.equals(registered(1)));
		assertEquals(id, prefs().getString("AUTOREGIID", ""));
	}

	/**
	 * Returns null when the user has no row. Checked exceptions are rethrown unchecked so the
	 * method can be called inside a waitFor lambda.
	 */
	static String registered(int user) {
		try (Connection c = backend.Backend.db();
				PreparedStatement st = c.prepareStatement("SELECT REGISTRATIONID FROM REGISTRATIONS WHERE USER_ID = ?")) {
			st.setInt(1, user);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
