/*
 * Each test opens MainActivity, switches to a drawer entry by its index in navMenuTitles and idles
 * the main looper before checking the screen. Sign-in values are written to the app's shared
 * preferences before each test. The goals test reads its results back from that same file. A final
 * test clears the active network and checks that screens needing the backend start Nointernet
 * instead.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** The screens of "The Network" section: terms of use, about us, invite and goals. */
@RunWith(BackendTestRunner.class)
public class InfoScreensTest {

	/**
	 * Sign-in values and goal flags share this one private preferences file, under the name the
	 * app reads.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	@Before
	public void signIn() {
		// commit writes the values synchronously, so they are in place before any activity is
		// built.
		prefs().edit().putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
	}

	private MainActivity open(String entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The entry must match a drawer title exactly; otherwise indexOf passes -1 to displayView.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
		// Idling runs the pending fragment transaction so the entry's views can be found.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void termsOfUseShowsTheEulaFromTheBackend() {
		MainActivity main = open("Terms of Use");
		ShadowWebView terms = shadowOf((WebView) main.findViewById(R.id.terms));
		// getLastLoadData stays null until the backend's text has been loaded into the WebView, so
		// the test polls for it.
		waitFor(() -> terms.getLastLoadData() != null);
		assertTrue(terms.getLastLoadData().data.contains("End User License Agreement"));
		assertEquals("Terms of Use", main.getActionBar().getTitle());
	}

	@Test
	public void aboutUsOpensTheVideoScreenWhichPlaysTheVideo() {
		MainActivity main = open("About Us");
		// Opening About Us at once starts VideoDetailsDisplay. The play button starts it again,
		// this time with the video link in the "iiurl" extra.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailsDisplay.class.getName(), opened.getComponent().getClassName());
		main.findViewById(R.id.playButton).performClick();
		Intent tapped = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailsDisplay.class.getName(), tapped.getComponent().getClassName());
		assertEquals("https://www.youtube.com/watch?v=r9lRSPDwYxg", tapped.getStringExtra("iiurl"));

		// Built from the tapped intent, the screen reads "iiurl" and starts a VIEW intent whose
		// URI carries the video id in its "v" query parameter.
		VideoDetailsDisplay video = Robolectric.buildActivity(VideoDetailsDisplay.class, tapped).setup().get();
		Intent player = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("r9lRSPDwYxg", player.getData().getQueryParameter("v"));
	}

	@Test
	public void inviteSharesTheStoreLinkWithTheUsersReferralCode() {
		MainActivity main = open("Invite");
		main.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// endsWith allows message text before the link. Uri.encode escapes the '=' in the referral
		// pair, so the whole pair stays one referrer value.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"https://play.google.com/store/apps/details?id=com.cysanix.africanamericansocialnetwork&referrer="
						+ Uri.encode("RefCode=Ax1154")));
		assertEquals("Invite", main.getActionBar().getTitle());
	}

	@Test
	public void goalsStoresEachCheckedGoal() {
		MainActivity main = open("Goals");
		// Row 1 of the personal and business lists is clicked once, which sets the flags read back
		// as save_friends and save_business_capital.
		click(main, R.id.list_personal_goals, 1);
		click(main, R.id.list_business_goals, 1);
		// Clicking row 2 twice turns it on and then off, so save_fundraising is written as "false"
		// rather than left absent.
		click(main, R.id.list_non_profit_goals, 2);
		click(main, R.id.list_non_profit_goals, 2);
		assertEquals("true", prefs().getString("save_friends", ""));
		assertEquals("true", prefs().getString("save_business_capital", ""));
		assertEquals("false", prefs().getString("save_fundraising", ""));
		// save_personal is never written, so the "" default comes back.
		assertEquals("", prefs().getString("save_personal", ""));

		// A fresh MainActivity rebuilds the goals list from the preferences, so the checkbox in
		// row 1 must come back checked.
		MainActivity again = open("Goals");
		ListView personal = (ListView) again.findViewById(R.id.list_personal_goals);
		// populateItems lays out the list's child rows; without it getChildAt returns null.
		shadowOf(personal).populateItems();
		assertTrue(((CheckBox) personal.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void offlineTheBackendScreensOpenNointernet() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity check report that it is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String entry : new String[] {"Terms of Use", "Bank"}) {
			main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The entry name is the assertion message, so a failure shows which screen did not
			// redirect.
			assertEquals(entry, Nointernet.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The referrals screen and PaymentSetup also need the backend and must redirect the same
		// way.
		main.callMyreferralsFragment();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Nointernet.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		PaymentSetup setup = Robolectric.buildActivity(PaymentSetup.class).setup().get();
		assertEquals(Nointernet.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Rows are laid out first, then the checkbox inside the chosen row is clicked, which runs the
	 * same listener a tap would.
	 */
	private static void click(MainActivity main, int list, int row) {
		ListView view = (ListView) main.findViewById(list);
		shadowOf(view).populateItems();
		view.getChildAt(row).findViewById(R.id.checkBox1).performClick();
	}
}
