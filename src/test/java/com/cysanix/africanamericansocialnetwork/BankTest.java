/*
 * Checks the Bank screen against the backend. A USER_BANK row for user 3 is written directly to
 * the database, user 3 is signed in through the preferences, and the Bank drawer entry must show
 * that balance and those credits, formatted.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.util.Arrays;

@RunWith(BackendTestRunner.class)
public class BankTest {

	@Test
	public void bankShowsTheBalanceAndTheCreditsTheBackendHolds() throws Exception {
		try (Connection db = backend.Backend.db()) {
			// MERGE keyed on USER_ID overwrites any earlier row, so the expected figures hold on
			// every run.
			db.createStatement().executeUpdate("MERGE INTO USER_BANK (USER_ID, BALANCE, CREDITS) KEY (USER_ID) VALUES (3, 1234.5, 75)");
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "3").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Bank"));
		waitFor(() -> main.findViewById(R.id.bank_balance) != null
				&& ((TextView) main.findViewById(R.id.bank_balance)).length() > 0
				&& ((TextView) main.findViewById(R.id.tolen_balance)).length() > 0);
		assertEquals("$1,234.50", ((TextView) main.findViewById(R.id.bank_balance)).getText().toString());
		// Worked: balance 1234.5 shows as "$1,234.50" and credits 75 as "t75.00", both to two
		// decimals.
		assertEquals("t75.00", ((TextView) main.findViewById(R.id.tolen_balance)).getText().toString());
		assertEquals("Bank", main.getActionBar().getTitle());
	}
}
