/*
 * Robolectric tests for the shows screens, run by BackendTestRunner, which check the app's screens
 * against the backend database read through TestDb.scalar. They cover the grid of shows for one
 * type, the full-screen video screen that adds a view, and the comments list with its add-comment
 * dialog. signIn stores user 1 as signed in before each test. Backend answers arrive
 * asynchronously, so the tests poll with waitFor, and they idle the main looper to run UI work
 * that has been posted to it.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.offline;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysanix.africanamericansocialnetwork.model.ShowItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

@RunWith(BackendTestRunner.class)
public class ShowsTest {

	/**
	 * Runs before each test and writes access "true" and User_ID "1" into the login preferences
	 * file. commit() writes synchronously, so the values are already there when the activity under
	 * test is built.
	 */
	@Before
	public void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").commit();
	}

	@Test
	public void theGridListsTheShowsOfATypeAndAShowPlaysFullScreenCountingAView() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid fetch is asynchronous, but the fragment switch and the action bar title are
		// posted to the main looper. Idling the looper makes the title checkable at once.
		main.callShowHome("2", "Movies");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Movies", main.getActionBar().getTitle());
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// The adapter fills only when the backend answers, so the test waits until it holds
		// exactly three shows before reading any item.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("Brothers in Harmony", ((ShowItems) grid.getAdapter().getItem(0)).getshowName());
		assertEquals("0", ((ShowItems) grid.getAdapter().getItem(1)).getshowID());
		assertEquals("The Long Road Home", ((ShowItems) grid.getAdapter().getItem(2)).getshowName());

		// A null convertView makes the adapter inflate a new cell, so the rating label and click
		// listener can be checked without laying out the grid.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Rated: PG", ((TextView) cell.findViewById(R.id.show_rating)).getText().toString());
		// The view count of show 4 is read before the click, so the later wait can require exactly
		// one more view.
		int views = views();
		cell.performClick();
		// Robolectric records the started intent instead of launching it, so its showID and
		// videourl extras can be read from the shadow.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowVideoDetailsDisplay.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("showID"));
		String url = open.getStringExtra("videourl");
		assertEquals("https://www.appserver.example/images/show4.mp4", url);
		// The video URL is fetched directly to prove the backend serves the file with HTTP 200;
		// the connection is then closed.
		HttpURLConnection video = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, video.getResponseCode());
		video.disconnect();

		// The recorded intent is replayed, so the display activity gets the same extras the grid
		// sent.
		ShowVideoDetailsDisplay display = Robolectric.buildActivity(ShowVideoDetailsDisplay.class, open).setup().get();
		VideoView videoView = (VideoView) display.findViewById(R.id.videoView);
		assertEquals(url, shadowOf(videoView).getVideoURIString());
		// The view increment is written in the background, so the test polls the database until it
		// reads exactly views + 1.
		waitFor(() -> views() == views + 1);
		// Moving the looper clock 3 s ahead runs callbacks the display posted with a delay, and
		// only then are the fullscreen and hide-navigation flags checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue((videoView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertTrue((videoView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void aShowsCommentsAreListedAndAnAddedOneIsStoredAndListed() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowComments.class).putExtra("ShowID", "3");
		ShowComments comments = Robolectric.buildActivity(ShowComments.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(android.R.id.list);
		// The list has no adapter until the first fetch completes, so the count taken next is the
		// loaded count that the +1 check compares against.
		waitFor(() -> list.getAdapter() != null);
		int before = list.getAdapter().getCount();
		// Each row is a Map: "Title" holds the comment text and "Pictures" must be present.
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("Best movie I have seen this year.", first.get("Title"));
		assertNotNull(first.get("Pictures"));

		shadowOf(comments).clickMenuItem(R.id.action_add_comments);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The characters &, +, # and : all have special meaning in URL-encoded form data; the test
		// checks that they reach both the list and the database unchanged.
		String text = "Loved it: 5+ stars & more #1";
		((EditText) dialog.findViewById(R.id.comment)).setText(text);
		dialog.findViewById(R.id.btnPostComment).performClick();
		// The confirmation is set on the dialog right after the click, while the list refresh and
		// the database write finish later, hence the waits that follow.
		assertEquals("Your comment has been sent!", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		assertEquals(text, ((Map<?, ?>) list.getAdapter().getItem(before)).get("Title"));
		// The newest row for show 3 by user 1, ordered by ID descending, must hold exactly the
		// posted text.
		assertEquals(text, scalar("SELECT COMMENT FROM SHOW_COMMENTS WHERE SHOW_ID = 3 AND USER_ID = 1 ORDER BY ID DESC LIMIT 1"));
	}

	@Test
	public void commentsRefuseAnEmptyOneSendTheSignedOutToLoginAndSurviveAFailedFetch() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowComments.class).putExtra("ShowID", "1");
		ShowComments comments = Robolectric.buildActivity(ShowComments.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(android.R.id.list);
		// The first load must finish before the count snapshot, so that no fetch is still running
		// when the two counts are compared.
		waitFor(() -> list.getAdapter() != null);
		Object count = scalar("SELECT COUNT(*) FROM SHOW_COMMENTS WHERE SHOW_ID = 1");
		shadowOf(comments).clickMenuItem(R.id.action_add_comments);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment)).setText("   ");
		dialog.findViewById(R.id.btnPostComment).performClick();
		assertEquals("You must enter a comment!", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Idling runs any posted work, and the row count for show 1 must still equal the snapshot.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, scalar("SELECT COUNT(*) FROM SHOW_COMMENTS WHERE SHOW_ID = 1"));

		// With access cleared to "", the same menu item starts Login instead of opening the
		// dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "").commit();
		shadowOf(comments).clickMenuItem(R.id.action_add_comments);
		assertEquals(Login.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		// Inside offline the fetch is expected to fail. The progress dialog still appears and is
		// dismissed, and the list keeps a null adapter instead of crashing.
		offline(() -> {
			ShowComments failed = Robolectric.buildActivity(ShowComments.class, intent).setup().get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof ProgressDialog);
			waitFor(() -> !loading.isShowing());
			assertEquals(null, ((ListView) failed.findViewById(android.R.id.list)).getAdapter());
		});
	}

	/**
	 * Wraps the checked exception from scalar in a RuntimeException, so the method can be called
	 * inside a waitFor condition lambda, as the other conditions in these tests do.
	 */
	private static int views() {
		try {
			return ((Number) scalar("SELECT VIEWS FROM SHOWS WHERE ID = 4")).intValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
