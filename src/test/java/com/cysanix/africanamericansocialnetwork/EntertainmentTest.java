/*
 * Tests the Entertainment section opened from the MainActivity drawer. The intro button's label
 * follows the pager page and opens Music or RadioDetails, where play starts a MediaPlayer on the
 * radio stream. Each type row in the list opens a grid of shows of that type, and once signed out
 * the same taps open Login instead. A shared @Before signs in and shows the section.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.ShowItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

@RunWith(BackendTestRunner.class)
public class EntertainmentTest {

	private MainActivity main;

	@Before
	public void signInAndOpenEntertainment() {
		// The access flag must be stored before the activity is built, since it is read on later
		// taps.
		signedIn("true");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Entertainment"));
		// Idling runs the fragment transaction posted by displayView.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signedIn(String access) {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", access).putString("User_ID", "1").commit();
	}

	@Test
	public void theIntroOpensMusicAndTheRadioThatPlaysAndTheListsRowsOpenTheShowsOfTheirType() throws Exception {
		assertEquals("Entertainment", main.getActionBar().getTitle());
		// The same button is reused for every page, and its label changes with the pager page.
		Button button = (Button) main.findViewById(R.id.profile_btn_follow);
		assertEquals("Music", button.getText().toString());
		button.performClick();
		Intent music = shadowOf(main).getNextStartedActivity();
		assertEquals(Music.class.getName(), music.getComponent().getClassName());
		Robolectric.buildActivity(Music.class, music).setup();

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
		// Idling lets the page change reach the button before its label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Radio", button.getText().toString());
		button.performClick();
		Intent radio = shadowOf(main).getNextStartedActivity();
		assertEquals(RadioDetails.class.getName(), radio.getComponent().getClassName());
		String stream = "https://www.appserver.example/images/radio_stream.mp3";
		HttpURLConnection served = (HttpURLConnection) new URL(stream).openConnection();
		// The stream must answer 200 through the test backend before the player is pointed at it.
		assertEquals(200, served.getResponseCode());
		served.disconnect();
		// Registering a 500 ms clip for this exact source lets the shadow player prepare and start
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(500, 0));
		RadioDetails details = Robolectric.buildActivity(RadioDetails.class, radio).setup().get();
		details.findViewById(R.id.radio_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity's player field is read through its shadow to check data source and state.
		ShadowMediaPlayer player = Shadow.extract(details.player);
		assertEquals(DataSource.toDataSource(stream), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// After the whole 500 ms clip has run, a second tap must leave the player started again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		details.findViewById(R.id.radio_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(details.player)).getState());

		ListView list = (ListView) main.findViewById(R.id.list);
		String[][] rows = { { "Television", "Main Street Business Hour" }, { "Movies", "Brothers in Harmony" },
				{ "Live Stream", "Friday Night Gospel" } };
		for (int i = 0; i < rows.length; i++) {
			// The three type rows start at adapter position 2.
			View row = list.getAdapter().getView(i + 2, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.name_ent)).getText().toString());
			// The first row is opened by its play button, the others by their thumbnail.
			row.findViewById(i == 0 ? R.id.playButton : R.id.thumbnail_ent).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(rows[i][0], main.getActionBar().getTitle());
			GridView grid = (GridView) main.findViewById(R.id.gridView);
			// The grid loads in the background; its first show is checked once it has items.
			waitFor(() -> grid.getAdapter().getCount() > 0);
			assertEquals(rows[i][1], ((ShowItems) grid.getAdapter().getItem(0)).getshowName());
		}
	}

	@Test
	public void signedOutTheIntroAndTheListOpenLogin() {
		// Access is cleared after the activity was built, so only the taps below see a signed-out
		// user.
		signedIn("");
		main.findViewById(R.id.profile_btn_follow).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ListView list = (ListView) main.findViewById(R.id.list);
		list.getAdapter().getView(3, null, list).findViewById(R.id.thumbnail_ent).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Neither tap may replace the intro fragment.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof EntertainmentIntroFragment);
	}
}
