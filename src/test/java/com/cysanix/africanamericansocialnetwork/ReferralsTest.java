package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.PaySetupEmail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.ResultSet;

@RunWith(BackendTestRunner.class)
public class ReferralsTest {

	@Before
	public void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
	}

	@Test
	public void paymentSetupAddsAPaypalEmailAndListsItButRefusesAnInvalidOne() throws Exception {
		PaymentSetup setup = Robolectric.buildActivity(PaymentSetup.class).setup().get();
		ListView list = (ListView) setup.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		int before = list.getAdapter().getCount();

		EditText payform = (EditText) setup.findViewById(R.id.payform);
		payform.setText("jordan@paypal");
		setup.findViewById(R.id.btn_paypal_Add).performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Invalid emaill!", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());

		payform.setText("jordan.shop@example.com");
		setup.findViewById(R.id.btn_paypal_Add).performClick();
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		PaySetupEmail added = (PaySetupEmail) list.getAdapter().getItem(before);
		assertEquals("jordan.shop@example.com", added.getEmail());
		assertEquals("", payform.getText().toString());
		try (ResultSet rs = backend.Backend.db().createStatement().executeQuery(
				"SELECT USER_ID, ACCOUNTTYPE FROM PAYMENT_EMAILS WHERE EMAIL = 'jordan.shop@example.com'")) {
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
