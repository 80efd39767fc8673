/*
 * Robolectric tests of the own-profile form, which is drawer slot 0 of MainActivity. user() reads
 * the USERS row directly from the backend database, so the tests compare what the form shows with
 * what is stored, submit edits, and read the row again. openMyProfile() signs in as user 5 and
 * waits for the asynchronous load. The other helpers read from the activity it stores in main, so
 * they must only be used after it. Further tests check that an empty first name and a malformed
 * email are refused, and that a signed-out user is sent to Login.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

@RunWith(BackendTestRunner.class)
public class ProfileEditTest {

	/**
	 * Set by openMyProfile() or by the signed-out test. text(), type() and spinner() all look up
	 * views in it.
	 */
	private MainActivity main;

	/** Signs in as user 5 and opens the drawer's profile slot (entry 0). */
	private void openMyProfile() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "5").putString("email", "marcus@example.com").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(0);
		// The wait also requires the entrepreneur spinner to have a selection, not merely the form
		// to exist, so every loaded value is in place before the assertions.
		waitFor(() -> main.findViewById(R.id.firstname) != null && spinner(R.id.spinner_entrepreneur).getSelectedItem() != null);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void type(int id, String value) {
		((TextView) main.findViewById(id)).setText(value);
	}

	private Spinner spinner(int id) {
		return (Spinner) main.findViewById(id);
	}

	/**
	 * Returns the eleven selected columns as strings, in query order, with the birthday formatted
	 * as yyyy-MM-dd. The result of rs.next() is not checked, so an unknown id makes getString
	 * throw.
	 */
	private static String[] user(int id) throws Exception {
		try (Connection c = backend.Backend.db(); PreparedStatement st = c.prepareStatement("SELECT FIRSTNAME, EMAIL,"
				+ " COMPANYNAME, CITY, ZIP, PHONE, FORMATDATETIME(BIRTHDAY, 'yyyy-MM-dd'), GENDER, RELATIONSHIP, ENTREPRENEUR,"
				+ " COUNTRY FROM USERS WHERE ID = ?")) {
			st.setInt(1, id);
			ResultSet rs = st.executeQuery();
			rs.next();
			String[] row = new String[11];
			// JDBC columns are numbered from 1, hence i + 1.
			for (int i = 0; i < row.length; i++) row[i] = rs.getString(i + 1);
			return row;
		}
	}

	@Test
	public void myProfileLoadsFromTheBackendAndSubmitStoresTheEdits() throws Exception {
		String[] before = user(5);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE); // the birthday still comes with English month names
		// The finally block restores the default locale even if opening the profile fails, so
		// later tests are not left running under the French locale.
		try {
			openMyProfile();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(before[0], text(R.id.firstname));
		assertEquals(before[1], text(R.id.email));
		assertEquals(before[3], text(R.id.city));
		assertEquals(before[4], text(R.id.zipcode));
		// The stored date is shown as month/day/year. The edited value 06/18/1980 comes back from
		// the database as 1980-06-18.
		assertEquals("06/17/1980", text(R.id.birthday));
		assertEquals(before[7], spinner(R.id.spinner_gender).getSelectedItem());
		assertEquals(before[8], spinner(R.id.spinner_relationship).getSelectedItem());
		assertEquals(before[10], spinner(R.id.spinnercountry).getSelectedItem());

		type(R.id.email, "marcus@my-mail.com");
		type(R.id.companyname, "Reid & Sons Consulting");
		type(R.id.city, "Atlanta");
		type(R.id.zipcode, "30303");
		type(R.id.birthday, "06/18/1980");
		spinner(R.id.spinner_relationship).setSelection(3); // Married
		spinner(R.id.spinner_entrepreneur).setSelection(0); // YES
		// Drains the looper so the spinner selection listeners run before submit reads the form.
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.btnSubmit).performClick();

		String[] after = user(5);
		// The email is put back before any assertion can fail, so a failure does not leave user 5
		// with the edited address.
		update("UPDATE USERS SET EMAIL = ? WHERE ID = 5", before[1]);
		assertEquals("marcus@my-mail.com", after[1]);
		assertEquals("Reid & Sons Consulting", after[2]);
		assertEquals("Atlanta", after[3]);
		assertEquals("30303", after[4]);
		assertEquals("1980-06-18", after[6]);
		assertEquals(before[7], after[7]);
		assertEquals("Married", after[8]);
		// Choosing YES stores the ENTREPRENEUR column as "true".
		assertEquals("true", after[9]);
		assertEquals(before[10], after[10]);
		// The expected message includes its leading and trailing spaces.
		assertEquals(" Information Saved! ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aMissingFirstNameOrAnInvalidEmailIsRefused() throws Exception {
		String[] before = user(5);
		openMyProfile();
		type(R.id.firstname, "");
		main.findViewById(R.id.btnSubmit).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You must enter a first name!", shadowOf(alert).getMessage().toString());

		type(R.id.firstname, "Marc");
		type(R.id.email, "marcus.example.com");
		main.findViewById(R.id.btnSubmit).performClick();
		// An address without "@" gets this message, the same as an empty one.
		assertEquals("You must enter an email!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refused submit changed the stored first name, so "Marc" was never saved.
		assertEquals(before[0], user(5)[0]);
	}

	@Test
	public void theProfileSlotOpensSignInWhenSignedOut() {
		// No sign-in data is written in this test, so slot 0 must start Login instead of showing
		// the form.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(0);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
