/*
 * Tests of the location screens reached from Settings: saving a typed zip, keeping the device
 * location, refusing a blank entry, the GPS service buttons, and naming the nearest place on the
 * home screen. Results are read from the login preferences file and checked against the backend's
 * PLACES table.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

@RunWith(BackendTestRunner.class)
public class LocationTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	/** Settings' "My Location" button, as the user reaches it from the drawer. */
	private MyLocation openMyLocation() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Settings"));
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.GPSLocation).performClick();
		// Robolectric records the started intent but does not launch it, so MyLocation is built
		// from that intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MyLocation.class, next).setup().get();
	}

	private static String place(String column, String zip) throws Exception {
		try (Connection c = backend.Backend.db();
				PreparedStatement st = c.prepareStatement("SELECT " + column + " FROM PLACES WHERE ZIP = ?")) {
			st.setString(1, zip);
			ResultSet rs = st.executeQuery();
			// The result of next is ignored. If no row has that zip, getString throws and the test
			// fails.
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void typingAZipStoresItsCityAndCoordinates() throws Exception {
		MyLocation screen = openMyLocation();
		TextView field = (TextView) screen.findViewById(R.id.tLocation);
		field.setText("30303");
		screen.findViewById(R.id.saveLocation).performClick();

		assertEquals("Atlanta", prefs().getString("UserLocation", ""));
		// GPS is stored as "latitude,longitude" taken from the PLACES row for 30303.
		assertEquals(place("LATITUDE", "30303") + "," + place("LONGITUDE", "30303"), prefs().getString("GPS", ""));
		// After saving, the field shows the city name instead of the zip that was typed.
		assertEquals("Atlanta", field.getText().toString());
		assertEquals("Location saved ", ((TextView) screen.findViewById(R.id.tMessage)).getText().toString());
	}

	@Test
	public void useCurrentKeepsTheDevicesLocationAndABlankEntryIsRefused() {
		// Known GPS and location values are stored first, so the test can see that a refused entry
		// leaves them untouched.
		prefs().edit().putString("GPS", "41.8781,-87.6298").putString("UserLocation", "Atlanta").commit();
		MyLocation screen = openMyLocation();
		TextView field = (TextView) screen.findViewById(R.id.tLocation);
		TextView message = (TextView) screen.findViewById(R.id.tMessage);

		// A single space counts as blank: the save is refused and UserLocation keeps its earlier
		// value.
		field.setText(" ");
		screen.findViewById(R.id.saveLocation).performClick();
		assertEquals("You must enter a valid location!", message.getText().toString());
		assertEquals("Atlanta", prefs().getString("UserLocation", ""));

		// useCurrent puts the placeholder "CURRENT LOCATION" in the field. Saving it stores that
		// text and leaves the stored GPS coordinates as they were.
		screen.findViewById(R.id.useCurrent).performClick();
		assertEquals("CURRENT LOCATION", field.getText().toString());
		screen.findViewById(R.id.saveLocation).performClick();
		assertEquals("CURRENT LOCATION", prefs().getString("UserLocation", ""));
		assertEquals("41.8781,-87.6298", prefs().getString("GPS", ""));
		assertEquals("Location saved!", message.getText().toString());
	}

	@Test
	public void theGpsScreenStartsAndStopsTheGpsService() {
		MyLocation location = openMyLocation();
		location.findViewById(R.id.gpssetting).performClick();
		Intent next = shadowOf(location).getNextStartedActivity();
		Gps gps = Robolectric.buildActivity(Gps.class, next).setup().get();

		gps.findViewById(R.id.buttonStart).performClick();
		// Start must start GpsService and Stop must stop it. Each is read from the shadow's queue
		// of started or stopped services.
		assertEquals(GpsService.class.getName(), shadowOf(gps).getNextStartedService().getComponent().getClassName());
		gps.findViewById(R.id.buttonStop).performClick();
		assertEquals(GpsService.class.getName(), shadowOf(gps).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theHomeScreenNamesThePlaceNearestTheStoredCoordinates() {
		// Only coordinates are stored. MainActivity resolves them to the nearest place and writes
		// its city, state, zip and country fields.
		prefs().edit().putString("Latitude", "41.8800").putString("Longitude", "-87.6300").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The lookup finishes asynchronously, so the test waits until city is non-empty before
		// checking all six fields.
		waitFor(() -> prefs().getString("city", "").length() > 0);
		assertEquals("Chicago", prefs().getString("city", ""));
		assertEquals("Illinois", prefs().getString("state", ""));
		assertEquals("IL", prefs().getString("state_abr", ""));
		assertEquals("60601", prefs().getString("zip", ""));
		assertEquals("United States", prefs().getString("country", ""));
		assertEquals("US", prefs().getString("country_abr", ""));
	}
}
