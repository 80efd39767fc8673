/*
 * Robolectric tests for startup and sign-in, run against the backend database. They cover Splash
 * starting GpsService and then MainActivity, and cancelling that when back is pressed. They also
 * cover the drawer and home screen, sign-in through Login with its validation, the stored
 * unread-message count, and the retry button on the no-internet screen. Each test sets up only the
 * login preferences it needs through prefs().
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.overHttpsOnly;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class StartTest {

	/**
	 * Returns the login preferences file, the same one the app reads for access, User_ID, GPhoto
	 * and MessageCount.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	@Test
	public void splashOpensMainActivityWithTheHomeScreenAndTheDrawer() {
		// With checkActivities(true), Robolectric throws if a started activity has no matching
		// manifest declaration, so the start must open declared activities only.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the manifest declares what the start opens
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The service is started as soon as Splash is set up, before any delay passes.
		assertEquals(GpsService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		ShadowActivity shadow = shadowOf(splash);
		// Splash starts MainActivity only after a delay, so the test polls for the recorded
		// intent.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The home title is filled asynchronously, so non-empty text means the home screen has
		// loaded.
		waitFor(() -> ((TextView) main.findViewById(R.id.label_title)).getText().length() > 0);
		assertEquals("Welcome", ((TextView) main.findViewById(R.id.label_title)).getText().toString());
		assertEquals("Your Network Is Your Networth",
				((TextView) main.findViewById(R.id.label_sub_title)).getText().toString());
		assertEquals("Trade Circle", main.getActionBar().getTitle());

		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			titles.add(((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle());
		}
		// containsAll checks only that these five entries are present; order and extra entries are
		// not checked.
		assertTrue(titles.containsAll(List.of("Trade Circle", "Trade Exchange", "Business", "Trade Currency", "The Network")));
	}

	@Test
	public void backOnTheSplashOpensNoMainActivityLater() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		splash.get().onBackPressed();
		// Back is pressed and then the activity is destroyed. Sleeping past the 3 s delay and
		// idling runs any callback that is due, and none of them may start MainActivity.
		splash.pause().stop().destroy();
		Thread.sleep(3500); // past the splash's 3 s
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void signedInWithAPhotoTheDrawersFirstRowIsTitledProfile() throws Exception {
		// a photo host that never answers holds nothing up
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			prefs().edit().putString("access", "true").putString("User_ID", "1")
					.putString("GPhoto", "http://127.0.0.1:" + silent.getLocalPort() + "/avatar1.png").commit();
			long start = System.currentTimeMillis();
			Robolectric.buildActivity(MainActivity.class).setup().visible();
			// Building and showing MainActivity with that photo URL must take less than 10 s, so
			// the photo request cannot block startup.
			assertTrue(System.currentTimeMillis() - start < 10000);
		}
		prefs().edit().putString("GPhoto", "http://www.appserver.example/images/avatar1.png").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// Once the reachable photo has loaded, the first drawer row's title reads "Profile". The
		// "" + turns the CharSequence into a String for equals.
		waitFor(() -> "Profile".equals("" + ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.title)).getText()));
	}

	@Test
	public void signingInWithANewEmailStoresTheUserIdTheBackendHolds() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.firstname)).setText("Tasha");
		((TextView) login.findViewById(R.id.lastname)).setText("Grant");
		((TextView) login.findViewById(R.id.email)).setText("tasha.grant@example.com");
		// The click and the wait for Login to finish both run inside overHttpsOnly.
		overHttpsOnly(() -> { // the sign-in is sent over HTTPS
			login.findViewById(R.id.btnSignIn).performClick();
			waitFor(() -> login.isFinishing());
		});

		String userId = prefs().getString("User_ID", "");
		assertEquals("true", prefs().getString("access", ""));
		assertEquals("tasha.grant@example.com", prefs().getString("email", ""));
		try (ResultSet rs = backend.Backend.db().createStatement()
				.executeQuery("SELECT ID, FIRSTNAME FROM USERS WHERE EMAIL = 'tasha.grant@example.com'")) {
			assertTrue(rs.next());
			// The User_ID saved in preferences must equal the ID the backend gave the new email's
			// row.
			assertEquals(userId, rs.getString(1));
			assertEquals("Tasha", rs.getString(2));
		}
		assertTrue(new MyUtilities().isLoggedIn(login));
	}

	@Test
	public void signingInRefusesAMissingNameAndABadEmail() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.email)).setText("someone@example.com");
		login.findViewById(R.id.btnSignIn).performClick();
		// The first name is checked before the email, so a missing name is reported even when the
		// email is valid.
		assertEquals("Please enter your first name!", ((TextView) login.findViewById(R.id.tMessage)).getText().toString());
		((TextView) login.findViewById(R.id.firstname)).setText("Sam");
		((TextView) login.findViewById(R.id.email)).setText("not-an-email");
		login.findViewById(R.id.btnSignIn).performClick();
		assertEquals("Please enter a valid email!", ((TextView) login.findViewById(R.id.tMessage)).getText().toString());
		// After both refusals, no User_ID has been written.
		assertEquals("", prefs().getString("User_ID", ""));
	}

	@Test
	public void theHomeScreenStoresTheUnreadCountTheBackendComputed() throws Exception {
		prefs().edit().putString("User_ID", "1").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity writes MessageCount in the background, so the test waits for the key to
		// appear.
		waitFor(() -> prefs().contains("MessageCount"));
		try (ResultSet rs = backend.Backend.db().createStatement()
				.executeQuery("SELECT COUNT(*) FROM MESSAGES WHERE RECEIVER_ID = 1 AND ISREAD = 0")) {
			rs.next();
			assertTrue(rs.getInt(1) > 0);
			// The stored value is the database count as a string, and that count must be greater
			// than 0, so a default of 0 would not pass.
			assertEquals(rs.getString(1), prefs().getString("MessageCount", ""));
		}
	}

	@Test
	public void noInternetRetryOpensMainActivity() {
		Nointernet screen = Robolectric.buildActivity(Nointernet.class).setup().get();
		// The retry button starts MainActivity and finishes the no-internet screen.
		screen.findViewById(R.id.btry).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
