/*
 * Tests of the Music activity's three tabs (albums, radio, device songs), the posting of albums
 * with its field checks, and the menu screens for a user's albums and communities. Each test first
 * stores a signed-in user 1 and makes every media source a one-second clip, so players can be
 * checked without real audio. Playback is checked through the data source the shadow player was
 * given. Album and station links are also fetched over HTTP to show the backend serves them as
 * audio.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.MyCommunities;
import com.cysanix.africanamericansocialnetwork.model.MyMusicAlbums;
import com.cysanix.africanamericansocialnetwork.model.MySongs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class MusicTest {

	@Before
	public void signIn() {
		// GID is stored along with the sign-in values.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("GID", "g-1001").commit();
		// Robolectric's player plays any source it is given (a second long).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Music as the entertainment screen opens it. */
	private static Music openMusic() {
		return Robolectric.buildActivity(Music.class, new Intent(RuntimeEnvironment.getApplication(), Music.class))
				.setup().get();
	}

	private static void assertPlays(MediaPlayer player, String source) {
		// DataSource.toDataSource builds the same key that setDataSource(String) records, so
		// equality means the player was given exactly this link or path.
		assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
		// The player becomes ready asynchronously, so isPlaying is polled.
		waitFor(player::isPlaying);
	}

	/** The backend serves the link as audio. */
	private static void assertServedAudio(String link) throws Exception {
		// A real request to the backend. It requires status 200, a content type of exactly
		// audio/mpeg and more than 100 bytes, so an empty body or an error page fails.
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("audio/mpeg", c.getContentType());
		assertTrue(c.getInputStream().readAllBytes().length > 100);
	}

	private static List<String> albumNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Each cell is built with no convertView, and its grid_text label gives the album name in
		// grid order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_text)).getText().toString());
		}
		return names;
	}

	@Test
	public void theMusicTabListsPublishedAlbumsWhoseSongsPlayAlsoAfterReturningToTheAlbum() throws Exception {
		Music music = openMusic();
		assertEquals("Music", music.getActionBar().getTitle());
		GridView grid = (GridView) music.findViewById(R.id.grid_view);
		// The adapter stays null until the albums arrive from the backend.
		waitFor(() -> grid.getAdapter() != null);
		List<String> names = albumNames(grid);
		assertTrue(names.containsAll(Arrays.asList("Sunset Boulevard Sessions", "Peachtree Nights")));
		// "Demo Tape" is one of user 1's albums, as the My Albums test shows, yet the tab must not
		// list it.
		assertTrue(!names.contains("Demo Tape"));

		grid.getAdapter().getView(names.indexOf("Sunset Boulevard Sessions"), null, grid).performClick();
		Intent open = shadowOf(music).getNextStartedActivity();
		assertEquals(MusicAlbumDetails.class.getName(), open.getComponent().getClassName());
		assertEquals("Sunset Boulevard Sessions", open.getStringExtra("AlbumName"));
		// The controller is kept so the page can be driven through its lifecycle later.
		org.robolectric.android.controller.ActivityController<MusicAlbumDetails> controller =
				Robolectric.buildActivity(MusicAlbumDetails.class, open).setup();
		MusicAlbumDetails details = controller.get();
		assertEquals("Late-night jazz recorded live in Los Angeles.",
				((TextView) details.findViewById(R.id.album_description)).getText().toString());
		ListView list = (ListView) details.findViewById(R.id.list);
		// The album has three songs; item 1 is the second.
		waitFor(() -> list.getAdapter().getCount() == 3);
		MySongs song = (MySongs) list.getAdapter().getItem(1);
		assertEquals("Blue Hour", song.getTitle());
		// The link is checked on the backend before the page is asked to play it.
		assertServedAudio(song.getUrllink());

		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_play).performClick();
		assertPlays(details.mediaPlayer, song.getUrllink());

		// Away and back: the page released its player; the next song still plays.
		controller.pause().stop().restart().start().resume();
		// After the restart the page holds a new player, so details.mediaPlayer is read again
		// below instead of reusing the old reference.
		MySongs second = (MySongs) list.getAdapter().getItem(2);
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_play).performClick();
		assertPlays(details.mediaPlayer, second.getUrllink());

		// a pull-to-refresh restarts Music in place of this one, not on top of it
		((MusicAlbumsFragment) music.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).refreshfrag();
		// The refresh replaces this Music activity, so it must be finishing.
		assertTrue(music.isFinishing());
	}

	private static PostArtist openPostArtist(Music music) {
		// clickMenuItem returns false when the item is not handled, which would fail here.
		assertTrue(shadowOf(music).clickMenuItem(R.id.action_music_album_create_new));
		Intent open = shadowOf(music).getNextStartedActivity();
		assertEquals(PostArtist.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(PostArtist.class, open).setup().get();
	}

	private static void fill(PostArtist post, String title, String year, String description, String genre) {
		((EditText) post.findViewById(R.id.txt_title)).setText(title);
		((EditText) post.findViewById(R.id.txt_release_year)).setText(year);
		((EditText) post.findViewById(R.id.txt_description)).setText(description);
		((EditText) post.findViewById(R.id.txt_keywords)).setText("live & loud");
		Spinner genres = (Spinner) post.findViewById(R.id.select_main_category);
		// Every position whose text equals the genre is selected, so the last match wins. No match
		// leaves the current selection in place.
		for (int i = 0; i < genres.getCount(); i++) {
			if (genres.getItemAtPosition(i).equals(genre)) genres.setSelection(i);
		}
		// Idling lets the spinner's selection listener run before the form is used.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addSong(PostArtist post, String name, String link, String duration) {
		// The add button opens a dialog. Its OK button appends a row to the song list with the
		// name, link and duration typed into it.
		post.findViewById(R.id.button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_box)).setText(name);
		((EditText) dialog.findViewById(R.id.edit_box_link)).setText(link);
		((EditText) dialog.findViewById(R.id.edit_box_duration)).setText(duration);
		dialog.findViewById(R.id.button_ok).performClick();
	}

	@Test
	public void postingAnAlbumWithGenreCoverAndSongsCreatesItAndTheMusicTabListsIt() throws Exception {
		Music music = openMusic();
		PostArtist post = openPostArtist(music);
		Spinner genres = (Spinner) post.findViewById(R.id.select_main_category);
		// The placeholder is the default choice and sits last in maincategories, after the six
		// genres.
		assertEquals("--- Choose a Genre ---", genres.getSelectedItem());
		assertEquals(Arrays.asList("Blues", "Gospel", "Hip Hop", "Jazz", "R&B", "Reggae", "--- Choose a Genre ---"),
				Arrays.asList(post.maincategories));

		fill(post, "Crenshaw Nights", "2026", "Songs & stories, 100% live", "R&B");
		addSong(post, "Slauson Ave", "http://www.appserver.example/images/song1.mp3", "0:01");
		// An empty duration is accepted and stored empty, which is why the second song appears as
		// "Leimert Park|" in the aggregate below.
		addSong(post, "Leimert Park", "http://www.appserver.example/images/song2.mp3", "");
		assertEquals(2, ((ListView) post.findViewById(R.id.list_view)).getAdapter().getCount());
		post.findViewById(R.id.btn_camera).performClick();
		// The camera button starts a chooser for a result. Returning RESULT_OK with a local
		// image's file URI supplies the cover image.
		Intent chooser = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/images/album2.png").getAbsoluteFile())));

		post.findViewById(R.id.btn_submit).performClick();
		// The upload finishes asynchronously, and the screen finishes when it is done.
		waitFor(post::isFinishing);
		Object id = TestDb.scalar("SELECT ID FROM MUSIC_ALBUMS WHERE NAME = 'Crenshaw Nights'");
		assertEquals("Songs & stories, 100% live", TestDb.scalar("SELECT DESCRIPTION FROM MUSIC_ALBUMS WHERE ID = ?", id));
		assertEquals("live & loud", TestDb.scalar("SELECT KEYWORDS FROM MUSIC_ALBUMS WHERE ID = ?", id));
		assertEquals("R&B", TestDb.scalar("SELECT CATEGORY FROM MUSIC_ALBUMS WHERE ID = ?", id));
		assertEquals("Album", TestDb.scalar("SELECT RELEASETYPE FROM MUSIC_ALBUMS WHERE ID = ?", id));
		// The album belongs to the signed-in user 1.
		assertEquals(1, TestDb.scalar("SELECT USER_ID FROM MUSIC_ALBUMS WHERE ID = ?", id));
		// The uploaded cover's thumbnail link points under /uploads/.
		assertTrue(((String) TestDb.scalar("SELECT PHOTOLINK_THUMB FROM MUSIC_ALBUMS WHERE ID = ?", id)).contains("/uploads/"));
		// LISTAGG ordered by ID keeps the songs in the order they were added, joining
		// "name|duration" pairs with commas.
		assertEquals("Slauson Ave|0:01,Leimert Park|", TestDb.scalar(
				"SELECT LISTAGG(NAME || '|' || DURATION, ',') WITHIN GROUP (ORDER BY ID) FROM MUSIC_SONGS WHERE ALBUM_ID = ?", id));

		GridView grid = (GridView) openMusic().findViewById(R.id.grid_view);
		waitFor(() -> grid.getAdapter() != null);
		// The newest album comes first in the grid.
		assertEquals("Crenshaw Nights", albumNames(grid).get(0));
	}

	@Test
	public void anAlbumIsRefusedWithTheMessageOfItsFirstMissingField() throws Exception {
		PostArtist post = openPostArtist(openMusic());
		// The album count is taken before any submit, so the last check shows that none of the
		// refused submits created a row.
		Object before = TestDb.scalar("SELECT COUNT(*) FROM MUSIC_ALBUMS");
		addSong(post, "Intro", "http://www.appserver.example/images/song1.mp3", "0:01");

		// The title is empty here while every other field is filled, so the message names the
		// title.
		fill(post, "", "2026", "A short album", "Jazz");
		post.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a title!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A three-letter title is too short for Submit, and it says so.
		fill(post, "Abc", "2026", "Good", "Jazz");
		post.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a title!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A four-letter title passes, and the placeholder genre is refused with its own message.
		fill(post, "Abcd", "2026", "A short album", "--- Choose a Genre ---");
		post.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter select a genre!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!post.isFinishing());
		assertEquals(before, TestDb.scalar("SELECT COUNT(*) FROM MUSIC_ALBUMS"));
	}

	@Test
	public void myAlbumsListsTheUsersOwnAlbums() throws Exception {
		Music music = openMusic();
		assertTrue(shadowOf(music).clickMenuItem(R.id.action_music_album_manage));
		Intent open = shadowOf(music).getNextStartedActivity();
		assertEquals(MusicAlbumsManage.class.getName(), open.getComponent().getClassName());
		MusicAlbumsManage manage = Robolectric.buildActivity(MusicAlbumsManage.class, open).setup().get();
		assertEquals("My Albums", manage.getActionBar().getTitle());
		ListAdapter rows = ((ListView) manage.findViewById(R.id.list)).getAdapter();
		List<String> titles = new ArrayList<String>();
		// Row 0 is skipped and albums start at row 1, so an album's row is its index in titles
		// plus one.
		for (int i = 1; i < rows.getCount(); i++) {
			MyMusicAlbums album = (MyMusicAlbums) rows.getItem(i);
			assertEquals(1, album.getUserId());
			titles.add(album.getTitle());
		}
		// COUNT comes back as a Long, so the size is cast to long for the boxed values to be
		// equal.
		assertEquals(TestDb.scalar("SELECT COUNT(*) FROM MUSIC_ALBUMS WHERE USER_ID = 1"), (long) titles.size());
		assertTrue(titles.containsAll(Arrays.asList("Demo Tape", "Sunset Boulevard Sessions")));
		ListView list = (ListView) manage.findViewById(R.id.list);
		int row = titles.indexOf("Sunset Boulevard Sessions") + 1;
		// The row shows the stored view and like counts of that album.
		assertEquals("42 views, 7 likes", ((TextView) rows.getView(row, null, list).findViewById(R.id.album_views)).getText().toString());
	}

	@Test
	public void aRadioGenreListsItsStationsAndAStationPlaysInThePlayer() throws Exception {
		Music music = openMusic();
		TabHost tabs = (TabHost) music.findViewById(android.R.id.tabhost);
		// The RADIO tab switches the action bar to list navigation, and item 1 of that list picks
		// the genre.
		tabs.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, music.getActionBar().getNavigationMode());
		music.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) music.findViewById(R.id.song_grid_view);
		// The chosen genre has exactly one station.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		MusicRadioStation station = (MusicRadioStation) grid.getAdapter().getItem(0);
		assertEquals("Classic Rock FM", station.getName());

		// Clicking the station starts the radio player with it.
		shadowOf(grid).performItemClick(0);
		Intent open = shadowOf(music).getNextStartedActivity();
		assertEquals(MusicRadioPlayerActivity.class.getName(), open.getComponent().getClassName());
		MusicRadioPlayerActivity player = Robolectric.buildActivity(MusicRadioPlayerActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Classic Rock FM", ((TextView) player.findViewById(R.id.station_name)).getText().toString());
		// The player must be given the station's stream URL, and the backend must serve that URL
		// as audio.
		assertPlays(player.mediaPlayer, station.getStreamUrl());
		assertServedAudio(station.getStreamUrl());

		// The genre list belongs to the RADIO tab only.
		tabs.setCurrentTab(0);
		// Leaving the tab puts the action bar back in standard mode.
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, music.getActionBar().getNavigationMode());
	}

	/** A song on the device, as the media store has it; returns its file path. */
	private static String addToMediaStore(String title, String artist, String folder, String file, int isMusic) {
		// The row is inserted into the shadow media store. IS_MUSIC decides whether the local tab
		// lists it.
		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.TITLE, title);
		song.put(MediaStore.Audio.Media.ARTIST, artist);
		song.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
		song.put(MediaStore.Audio.Media.RELATIVE_PATH, folder);
		song.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		song.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		try (android.database.Cursor c = resolver.query(row, new String[] { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.IS_MUSIC }, null, null, null)) {
			// The returned DATA column is the file path that the local tab hands to its player.
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void theLocalTabListsTheDevicesSongsAndPlaysOne() {
		String peach = addToMediaStore("Peach Street", "Maya Brooks", "Music/", "peach.mp3", 1);
		addToMediaStore("Crenshaw Sunrise", "Jordan Ellis", "Music/", "crenshaw.mp3", 1);
		addToMediaStore("Doorbell", "", "Notifications/", "doorbell.mp3", 0);
		Music music = openMusic();
		((TabHost) music.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Local", music.getActionBar().getTitle());
		ListView list = (ListView) music.findViewById(R.id.list);
		// Only the two rows with IS_MUSIC 1 are listed; the notification sound is left out.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Peach Street", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(android.R.id.text1)).getText().toString());

		shadowOf(list).performItemClick(1);
		// The fragment is found by its tag, and its player must be given the song's file path.
		MusicScanLocalFragment local = (MusicScanLocalFragment) music.getSupportFragmentManager().findFragmentByTag("local_tab");
		assertPlays(local.mediaPlayer, peach);

		// a long press's Share sends the song as a file
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// The long press opens an alert dialog, and position 3 of its list is the item clicked
		// here.
		shadowOf((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(3);
		Intent chooser = shadowOf(music).getNextStartedActivity();
		// The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM is a
		// file Uri for the song's path.
		assertEquals(Uri.fromFile(new File(peach)),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void manageRadioOpensTheUsersCommunities() throws Exception {
		Music music = openMusic();
		assertTrue(shadowOf(music).clickMenuItem(R.id.action_music_radio_manage));
		Intent open = shadowOf(music).getNextStartedActivity();
		assertEquals(MusicRadioManage.class.getName(), open.getComponent().getClassName());
		MusicRadioManage manage = Robolectric.buildActivity(MusicRadioManage.class, open).setup().get();
		assertEquals("My Communities", manage.getActionBar().getTitle());
		ListAdapter rows = ((ListView) manage.findViewById(R.id.list)).getAdapter();
		List<String> names = new ArrayList<String>();
		// As in My Albums, row 0 is skipped and each listed community must belong to user 1.
		for (int i = 1; i < rows.getCount(); i++) {
			MyCommunities community = (MyCommunities) rows.getItem(i);
			assertEquals(1, community.getUserId());
			names.add(community.getTitle());
		}
		assertEquals(TestDb.scalar("SELECT COUNT(*) FROM COMMUNITIES WHERE USER_ID = 1"), (long) names.size());
		assertTrue(names.contains("LA Creatives"));
	}

	@Test
	public void signedOutTheMusicMenuOpensSignIn() {
		// An empty "access" value signs the user out before Music opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "").commit();
		Music music = openMusic();
		for (int item : new int[] { R.id.action_music_album_create_new, R.id.action_music_album_manage,
				R.id.action_music_radio_manage }) {
			// Each of the three menu items must start Login while signed out.
			shadowOf(music).clickMenuItem(item);
			assertEquals(Login.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
