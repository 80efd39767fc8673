/*
 * Drives GpsService with simulated GPS fixes and checks its effects against the shared test
 * database: a notification for a nearby business that opens the alerts list, silence when
 * background mode is off or the businesses were already alerted, and the newest matching ad id
 * stored for a signed-in user. Each precondition is written straight into the app's preferences
 * file, and the @After hook drains AsyncTask's serial executor between tests.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.overHttpsOnly;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.FutureTask;

@RunWith(BackendTestRunner.class)
public class BackgroundAlertsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The same private file the app keeps its login and alert settings in; tests write keys here
	 * before the service starts.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The service's AsyncTasks run one after another: let them end here, or they hold up later tests'. */
	@After
	public void letTheServicesTasksFinish() {
		// A no-op task queued behind everything already on the serial executor: once it is done,
		// every earlier task has run.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(last);
		waitFor(last::isDone);
	}

	/** Starts GpsService and gives it a fix at lat,lng. */
	private void fixAt(double lat, double lng) {
		// The provider is enabled and the service created and started before the fix is simulated,
		// so the fix arrives while the service is running.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * TestDb.scalar's result as text, so it compares with preference strings; a null result
	 * becomes "null".
	 */
	private static String scalar(String sql, Object... args) throws Exception {
		return String.valueOf(TestDb.scalar(sql, args));
	}

	@Test
	public void nearABusinessTheServiceAlertsAndTheAlertListsIt() throws Exception {
		prefs().edit().putString("autosearch", "true").commit();
		fixAt(33.7540, -84.3860); // downtown Atlanta: one business within the alert radius

		waitFor(() -> shadowOf(notifications()).getAllNotifications().size() > 0);
		Notification alert = shadowOf(notifications()).getAllNotifications().get(0);
		String bakery = scalar("SELECT BUSINESSNAME FROM BUSINESSES WHERE CITY = 'Atlanta'");
		assertEquals("BizFinder Alert", shadowOf(alert).getContentTitle().toString());
		assertTrue(shadowOf(alert).getContentText().toString().startsWith(bakery + " "));

		// The alert's PendingIntent is opened by hand: its saved Intent starts the alerts screen
		// as a tap on the notification would.
		Intent open = shadowOf(alert.contentIntent).getSavedIntent();
		// Building the screen and the waits both happen inside the block, so the backend listens
		// only on HTTPS for the whole fetch.
		overHttpsOnly(() -> { // the list is fetched over HTTPS
			BackGroundAlerts screen = Robolectric.buildActivity(BackGroundAlerts.class, open).setup().get();
			ListView list = (ListView) screen.findViewById(android.R.id.list);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(bakery, ((Map) list.getAdapter().getItem(0)).get("Title"));
		});
	}

	@Test
	public void withBackgroundModeOffOrAnAlertAlreadyGivenNothingIsPosted() throws Exception {
		prefs().edit().putString("autosearch", "false").commit();
		fixAt(34.1010, -118.3300); // Hollywood, near two businesses
		// Nothing is expected to happen, so there is no condition to wait on: the test sleeps half
		// a second for background work, then runs the main looper until idle before counting
		// notifications.
		Thread.sleep(500);
		shadowOf(app.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// Every Los Angeles business id, comma-joined in id order (for ids 4 and 7 the string is
		// "4,7"), is stored as already alerted.
		String ids = scalar("SELECT LISTAGG(ID, ',') WITHIN GROUP (ORDER BY ID) FROM BUSINESSES WHERE CITY = 'Los Angeles'");
		prefs().edit().putString("autosearch", "true").putString("BizAlertsBusinesses", ids).commit();
		// The wait below ends once LAST_GPS no longer starts with the first fix's latitude, for
		// example when it holds 34.1012; an empty value ends it too.
		fixAt(34.1012, -118.3301);
		waitFor(() -> !prefs().getString("LAST_GPS", "").startsWith("34.1010"));
		Thread.sleep(500);
		shadowOf(app.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		assertEquals(ids, prefs().getString("BizAlertsBusinesses", ""));

		// the alerts list shows them, a description shorter than 80 characters whole
		BackGroundAlerts screen = Robolectric.buildActivity(BackGroundAlerts.class).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		Map print = (Map) list.getAdapter().getItem(BusinessesTest.row(list.getAdapter(), "Title", "Sunset Print & Design"));
		assertEquals("Business cards, banners and brand design for small businesses.", print.get("Description"));
	}

	@Test
	public void aSignedInUsersFixFetchesThePhonesAdsForThatPlace() throws Exception {
		prefs().edit().putString("User_ID", "1").commit();
		fixAt(33.7540, -84.3860);

		waitFor(() -> prefs().getString("lastID", "").length() > 0);
		// Expected id: the largest ADVERTISING id for all devices or phones whose radius covers
		// the fix, measured by the database's MILES function.
		assertEquals(scalar("SELECT MAX(ID) FROM ADVERTISING WHERE DEVICE IN ('all', 'phone')"
				+ " AND MILES('33.7540,-84.3860', LATITUDE, LONGITUDE) <= RADIUS"), prefs().getString("lastID", ""));
		assertTrue(prefs().getString("AdLastRunDateTime", "").length() > 0);
	}
}
