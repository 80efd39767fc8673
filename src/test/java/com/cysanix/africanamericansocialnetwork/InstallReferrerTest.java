/*
 * Sends the install-referrer broadcast to the app's own package and waits for it to store the
 * referrer string in the login preferences. It then stores a signed-in user with a registration id
 * and builds MainActivity. Finally it polls the backend's REGISTRATIONS table until user 3's row
 * holds the same string.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

@RunWith(BackendTestRunner.class)
public class InstallReferrerTest {

	@Test
	public void theInstallReferrerIsStoredAndSentWithTheNextRegistration() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
		String referrer = "utm_source=friends&utm_medium=invite&utm_content=RefCode%3DAx1354";
		// setPackage limits delivery to this app's receivers.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", referrer));
		waitFor(() -> prefs.contains("referrer_String"));
		assertEquals(referrer, prefs.getString("referrer_String", ""));

		// Once sign-in and a registration id are stored, starting MainActivity sends the
		// registration that the test then looks for.
		prefs.edit().putString("access", "true").putString("User_ID", "3").putString("registrationid", "local-referrer-test").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> referrer.equals(referrerOf(3)));
	}

	private static String referrerOf(int user) {
		try (Connection c = backend.Backend.db();
				PreparedStatement st = c.prepareStatement("SELECT CAMPAIGN_REFERRER FROM REGISTRATIONS WHERE USER_ID = ?")) {
			st.setInt(1, user);
			ResultSet rs = st.executeQuery();
			// No row yet gives null, so waitFor keeps polling. SQL errors are rethrown unchecked
			// so the helper can be called inside a lambda.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
