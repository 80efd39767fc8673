/*
 * Robolectric tests of the referral screens, with user 1 signed in before each test. The first
 * test opens My Referrals through its drawer title. Clicking the intro's button shows the referral
 * code, the link and the list of referred people. A row opens that person's Profile, and the
 * pay-setup button starts PaymentSetup. The second test adds payout emails on PaymentSetup and
 * checks through the backend database that a valid address is stored for user 1 as Paypal and a
 * refused one is not stored.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.cysanix.africanamericansocialnetwork.model.PaySetupEmail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class ReferralsTest {

	@Before
	public void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
	}

	@Test
	public void theIntroOpensTheReferralListWhoseRowsOpenTheReferredPersonsProfile() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The drawer index is looked up by title, so reordering the drawer titles does not break
		// the test.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("My Referrals"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("My Referrals", main.getActionBar().getTitle());
		// The intro's continue button uses the view id profile_btn_follow.
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("AX1154", ((TextView) main.findViewById(R.id.refcode)).getText().toString());
		assertEquals("http://referrals.example/invite/AX1154", ((TextView) main.findViewById(R.id.reflink)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.list);
		// Unlike the circle list, the referral list has no leading entry, so both people sit at
		// positions 0 and 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			names.add(((MyCircle) list.getAdapter().getItem(i)).getTitle());
		}
		assertEquals(Arrays.asList("Andre Coleman", "Maya Brooks"), names);

		// Position 1 is Maya Brooks, so the started Profile carries ReceiverID "2".
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Profile.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("ReceiverID"));
		Profile profile = Robolectric.buildActivity(Profile.class, open).setup().get();
		waitFor(() -> ((TextView) profile.findViewById(R.id.profile_name)).getText().length() > 0);
		assertEquals("Maya Brooks", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

		// The referral screen is still usable after the Profile activity was built separately.
		main.findViewById(R.id.btnPaySetup).performClick();
		assertEquals(PaymentSetup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paymentSetupAddsAPaypalEmailAndListsItButRefusesAnInvalidOne() throws Exception {
		PaymentSetup setup = Robolectric.buildActivity(PaymentSetup.class).setup().get();
		ListView list = (ListView) setup.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The count is taken after the first load, so the new entry is expected at index before.
		int before = list.getAdapter().getCount();

		EditText payform = (EditText) setup.findViewById(R.id.payform);
		payform.setText("jordan@paypal");
		setup.findViewById(R.id.btn_paypal_Add).performClick();
		// The first address is refused with a dialog, and the final query checks that it was never
		// stored.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The expected text keeps the app's spelling exactly.
		assertEquals("Invalid emaill!", shadowOf(alert).getMessage().toString());

		payform.setText("jordan.shop@my-shop.example.com");
		setup.findViewById(R.id.btn_paypal_Add).performClick();
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		// The new address is appended at the end of the list.
		PaySetupEmail added = (PaySetupEmail) list.getAdapter().getItem(before);
		assertEquals("jordan.shop@my-shop.example.com", added.getEmail());
		// A successful add clears the input field.
		assertEquals("", payform.getText().toString());
		// The new row must belong to user 1 and have the account type Paypal.
		try (ResultSet rs = backend.Backend.db().createStatement().executeQuery(
				"SELECT USER_ID, ACCOUNTTYPE FROM PAYMENT_EMAILS WHERE EMAIL = 'jordan.shop@my-shop.example.com'")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals("Paypal", rs.getString(2));
		}
		try (ResultSet rs = backend.Backend.db().createStatement().executeQuery(
				"SELECT COUNT(*) FROM PAYMENT_EMAILS WHERE EMAIL = 'jordan@paypal'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
