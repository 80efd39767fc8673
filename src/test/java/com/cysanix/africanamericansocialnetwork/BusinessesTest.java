package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(BackendTestRunner.class)
public class BusinessesTest {

	private MainActivity main;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE);
	}

	@Before
	public void signIn() {
		prefs().edit().putString("access", "true").putString("User_ID", "1").putString("GPS", "34.1012181,-118.325739")
				.commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void open(String entry) {
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The position of the row whose text (or map's key) is the value. */
	static int row(ListAdapter adapter, String key, String value) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (value.equals(key == null ? "" + item : "" + ((Map) item).get(key))) return i;
		}
		throw new AssertionError(value + " not listed");
	}

	static void click(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void theIntroLeadsThroughCategoriesAndSubcategoriesToTheNearestBusinessesAndTheirDetails() throws Exception {
		open("Businesses");
		main.findViewById(R.id.profile_btn_follow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.businesses_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertEquals(TestDb.scalar("SELECT COUNT(*) FROM BUSINESS_CATEGORIES"), (long) grid.getAdapter().getCount());

		click(grid, row(grid.getAdapter(), null, "Food & Dining"));
		ListView subs = (ListView) main.findViewById(android.R.id.list);
		waitFor(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 3);
		assertTrue(text(R.id.textSubcategory).endsWith("FOOD & DINING"));

		click(subs, row(subs.getAdapter(), null, "Bakeries"));
		waitFor(() -> main.findViewById(android.R.id.list) != subs
				&& ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
		ListView listings = (ListView) main.findViewById(android.R.id.list);
		ListAdapter rows = listings.getAdapter();
		assertEquals("Crenshaw Coffee House", ((Map) rows.getItem(0)).get("Title"));
		assertEquals("Leimert Park Bakery", ((Map) rows.getItem(1)).get("Title"));
		assertEquals("Sweet Auburn Bakery", ((Map) rows.getItem(2)).get("Title"));
		assertEquals("0.7 Miles", ((Map) rows.getItem(0)).get("Miles"));

		click(listings, 1);
		waitFor(() -> main.findViewById(R.id.businessName) != null && text(R.id.businessName).length() > 0);
		assertEquals("Leimert Park Bakery", text(R.id.businessName));
		assertEquals("Los Angeles, CA 90008", text(R.id.businessCityStateZip));
	}
}
