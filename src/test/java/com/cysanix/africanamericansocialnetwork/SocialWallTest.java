/*
 * Robolectric tests for the social wall, run against the backend database. The wall lists posts
 * newest first. A post's details screen takes comments, and the counts row takes likes and shares.
 * Posting works with a gallery photo, with text only, or with a video from the YouTube search, and
 * a user's own posts can be listed and edited. Each test starts signed in as user 1. open, posts
 * and position are package-level static helpers. posts waits until the list has loaded and skips
 * its header rows, and position returns an index into that post list, not an adapter position.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.offline;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class SocialWallTest {

	/**
	 * Besides access and User_ID, this writes a phone number and a GID, for the wall screens that
	 * read them from the same preferences file.
	 */
	@Before
	public void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("Phone", "323-555-0101")
				.putString("GID", "g-1001").commit();
	}

	/**
	 * Finds the drawer entry by its title in navMenuTitles and shows it. Idling then runs the
	 * fragment switch, so the returned activity already shows that screen.
	 */
	static MainActivity open(String entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(entry));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The wall's posts (after the list's empty header), once loaded. */
	static List<FeedItem> posts(ListView list, int header) {
		// Waits until the adapter holds more rows than the header count, meaning at least one post
		// has loaded. For example, 5 rows with a header of 1 yield the posts at adapter positions
		// 1 to 4.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > header);
		List<FeedItem> posts = new ArrayList<FeedItem>();
		for (int i = header; i < list.getAdapter().getCount(); i++) {
			posts.add((FeedItem) list.getAdapter().getItem(i));
		}
		return posts;
	}

	/**
	 * Returns the index within the posts list, so callers add the header count when they address
	 * the ListView itself. A missing status fails with an AssertionError that names it.
	 */
	static int position(List<FeedItem> posts, String status) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).getStatus().equals(status)) return i;
		}
		throw new AssertionError("no post " + status);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theWallListsPostsNewestFirstAndAPostIsCommentedLikedAndShared() throws Exception {
		MainActivity main = open("Social Wall");
		assertEquals("Social Wall", main.getActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.list);
		List<FeedItem> posts = posts(list, 1);
		// Newest first is checked as strictly falling post IDs from each post to the next.
		for (int i = 1; i < posts.size(); i++) {
			assertTrue(posts.get(i - 1).getId() > posts.get(i).getId());
		}
		int p = position(posts, "Just opened my second location in Los Angeles!");
		assertEquals("Jordan Ellis", posts.get(p).getName());

		// The adapter position is p + 1 because the wall list has one header row.
		shadowOf(list).performItemClick(p + 1);
		Intent details = shadowOf(main).getNextStartedActivity();
		SocialWallDetails swd = Robolectric.buildActivity(SocialWallDetails.class, details).setup().get();
		// The details screen fills its status text only after its own fetch, so an empty text
		// means it has not arrived yet.
		waitFor(() -> text(swd, R.id.txtStatusMsg).length() > 0);
		assertEquals("Just opened my second location in Los Angeles!", text(swd, R.id.txtStatusMsg));
		// the poster's photo (96 px) replaces the 48 px placeholder
		ImageView photo = (ImageView) swd.findViewById(R.id.profilePic);
		waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 96);
		ListView comments = (ListView) swd.findViewById(R.id.list);
		waitFor(() -> comments.getAdapter().getCount() > 0);
		int before = comments.getAdapter().getCount();
		((EditText) swd.findViewById(R.id.text_comment)).setText("See you at the opening");
		// Sending finishes the details activity and starts a new one. The test waits for both,
		// then for the comment row in the database, before it replays the new intent.
		swd.findViewById(R.id.btn_send_comments).performClick();
		waitFor(() -> swd.isFinishing());
		Intent again = shadowOf(swd).getNextStartedActivity();
		waitFor(() -> { try { return ((Number) TestDb.scalar("SELECT COUNT(*) FROM SOCIALWALL_COMMENTS WHERE COMMENT = ?",
				"See you at the opening")).intValue() == 1; } catch (Exception e) { throw new RuntimeException(e); } });
		SocialWallDetails reloaded = Robolectric.buildActivity(SocialWallDetails.class, again).setup().get();
		ListView comments2 = (ListView) reloaded.findViewById(R.id.list);
		// The reloaded list must hold one more comment than before, with the new one at index
		// before, the end of the old list.
		waitFor(() -> comments2.getAdapter().getCount() == before + 1);
		assertEquals("See you at the opening", ((MyCircle) comments2.getAdapter().getItem(before)).getDescription());

		// the post's counts open its details in the main screen: like and share
		list.getAdapter().getView(p + 1, null, list).findViewById(R.id.feed_counts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Button like = (Button) main.findViewById(R.id.btn_foot_like);
		// The like button shows "+" followed by the stored count. With 7 likes it shows "+7", and
		// it changes to "+8" as soon as it is clicked. The database catches up later, so the test
		// polls it.
		int likes = ((Number) TestDb.scalar("SELECT LIKES FROM SOCIALWALL WHERE ID = ?", posts.get(p).getId())).intValue();
		waitFor(() -> like.getText().toString().equals("+" + likes));
		like.performClick();
		assertEquals("+" + (likes + 1), like.getText().toString());
		waitFor(() -> { try { return ((Number) TestDb.scalar("SELECT LIKES FROM SOCIALWALL WHERE ID = ?",
				posts.get(p).getId())).intValue() == likes + 1; } catch (Exception e) { throw new RuntimeException(e); } });

		main.findViewById(R.id.btn_foot_share).performClick();
		// Share starts a chooser, and the ACTION_SEND intent itself travels inside the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Just opened my second location in Los Angeles!"));
	}

	@Test
	public void offlineThePostsDetailsButtonsDoNothingUntilThePostHasArrived() {
		MainActivity main = open("Social Wall");
		offline(() -> {
			// Offline, post 1 never arrives, so the like, share and comments clicks must start no
			// activity at all.
			main.callSocialWallDetails("Social Wall", "1");
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.btn_foot_like).performClick();
			main.findViewById(R.id.btn_foot_share).performClick();
			main.findViewById(R.id.btn_foot_comments).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		});
	}

	@Test
	public void aPostWithAGalleryPhotoShowsOnTheWallAndShortOrTextOnlyPostsAreHandled() throws Exception {
		MainActivity main = open("Social Wall");
		// The search menu item starts no activity on the wall screen.
		shadowOf(main).clickMenuItem(R.id.search);
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(main).clickMenuItem(R.id.action_add);
		Intent add = shadowOf(main).getNextStartedActivity();
		PostSocialWall post = Robolectric.buildActivity(PostSocialWall.class, add).setup().get();
		EditText title = (EditText) post.findViewById(R.id.txt_title);

		// A short title padded with spaces is refused with an alert, and nothing is submitted.
		title.setText(" abc ");
		post.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a title, caption or description!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The camera button starts an activity for result. The test answers it with RESULT_OK and
		// a file URI of a local PNG, as a gallery pick would.
		post.findViewById(R.id.btn_camera).performClick();
		File photo = new File("stubs/server/images/avatar3.png").getAbsoluteFile();
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		title.setText("Fresh tomatoes from my garden & more");
		post.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> post.isFinishing());
		// Exactly one row must match: the description, a PHOTO under the uploads URL, YOUTUBE '0'
		// and an empty VIDEO.
		assertEquals(1, ((Number) TestDb.scalar("SELECT COUNT(*) FROM SOCIALWALL WHERE USER_ID = 1 AND DESCRIPTION = ?"
				+ " AND PHOTO LIKE 'http://www.appserver.example/uploads/%' AND YOUTUBE = '0' AND VIDEO = ''",
				"Fresh tomatoes from my garden & more")).intValue());

		// a post without a photo or video keeps both empty
		PostSocialWall textOnly = Robolectric.buildActivity(PostSocialWall.class, add).setup().get();
		((EditText) textOnly.findViewById(R.id.txt_title)).setText("Good morning, everyone");
		textOnly.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> textOnly.isFinishing());
		assertEquals(1, ((Number) TestDb.scalar("SELECT COUNT(*) FROM SOCIALWALL WHERE DESCRIPTION = ?"
				+ " AND PHOTO = '' AND YOUTUBE = '0' AND VIDEO = ''", "Good morning, everyone")).intValue());

		// A fresh MainActivity loads the wall again, so both new posts are in the list.
		MainActivity wall = open("Social Wall");
		ListView list = (ListView) wall.findViewById(R.id.list);
		List<FeedItem> posts = posts(list, 1);
		FeedItem mine = posts.get(position(posts, "Fresh tomatoes from my garden & more"));
		assertTrue(mine.getImge().startsWith("http://www.appserver.example/uploads/"));
		// The text-only post was submitted later, so on a newest-first wall it comes before the
		// photo post.
		assertTrue(position(posts, "Good morning, everyone") < position(posts, "Fresh tomatoes from my garden & more"));
	}

	@Test
	public void aVideoFoundThroughTheYoutubeSearchIsPosted() throws Exception {
		PostSocialWall post = Robolectric.buildActivity(PostSocialWall.class).setup().get();
		((EditText) post.findViewById(R.id.txt_title)).setText("small business");
		// Only a title is typed, and the YouTube button then starts the query activity. Its
		// recorded intent is replayed to build that screen.
		post.findViewById(R.id.btn_youtube).performClick();
		Intent search = shadowOf(post).getNextStartedActivity();
		YoutubeVideoQuery query = Robolectric.buildActivity(YoutubeVideoQuery.class, search).setup().get();
		ListView videos = (ListView) query.findViewById(R.id.list);
		waitFor(() -> videos.getAdapter().getCount() > 0);
		assertEquals(2, videos.getAdapter().getCount());
		shadowOf(videos).performItemClick(0);
		// Picking a video does not return a result; it starts PostSocialWall again with the title
		// and the video ID in postback extras.
		Intent back = shadowOf(query).getNextStartedActivity();
		assertEquals(PostSocialWall.class.getName(), back.getComponent().getClassName());
		assertEquals("How to start a small business", back.getStringExtra("postback_title"));
		assertEquals("bizTalk0001", back.getStringExtra("postback_youtubeid"));

		// Built from the postback intent, the form starts with the video's title already filled
		// in.
		PostSocialWall withVideo = Robolectric.buildActivity(PostSocialWall.class, back).setup().get();
		assertEquals("How to start a small business", text(withVideo, R.id.txt_title));
		withVideo.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> withVideo.isFinishing());
		// VIDEO stores a watch URL built from the YouTube ID, and YOUTUBE is '1' for such posts.
		assertEquals("http://www.youtube.com/watch?v=bizTalk0001", TestDb.scalar(
				"SELECT VIDEO FROM SOCIALWALL WHERE DESCRIPTION = 'How to start a small business' AND YOUTUBE = '1'"));
	}

	@Test
	public void myPostsAreListedAndAnEditIsSavedButAShortOneIsRefused() throws Exception {
		// SELECT ... FROM FINAL TABLE (INSERT ...) inserts the post and returns its generated ID
		// in one statement.
		long id = ((Number) TestDb.scalar("SELECT ID FROM FINAL TABLE (INSERT INTO SOCIALWALL (USER_ID, DESCRIPTION)"
				+ " VALUES (1, 'Selling my old bike'))")).longValue();
		MainActivity main = open("Social Wall");
		shadowOf(main).clickMenuItem(R.id.action_manage);
		Intent manage = shadowOf(main).getNextStartedActivity();
		SocialCircleManage mine = Robolectric.buildActivity(SocialCircleManage.class, manage).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.list);
		List<FeedItem> posts = posts(list, 0);
		// The manage list has no header (0 is passed) and must show every post of user 1, as many
		// as the database holds.
		assertEquals(((Number) TestDb.scalar("SELECT COUNT(*) FROM SOCIALWALL WHERE USER_ID = 1")).intValue(), posts.size());
		int p = position(posts, "Selling my old bike");

		list.getAdapter().getView(p, null, list).findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		// The edit intent carries the post ID as a string in EditID.
		assertEquals("" + id, edit.getStringExtra("EditID"));
		EditTradeSocialWall form = Robolectric.buildActivity(EditTradeSocialWall.class, edit).setup().get();
		EditText title = (EditText) form.findViewById(R.id.txt_title);
		assertEquals("Selling my old bike", title.getText().toString());
		// "abc" is refused with an alert, and the form stays open so the longer title can be
		// submitted.
		title.setText("abc");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a title!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		title.setText("Selling my old bike, barely used");
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> form.isFinishing());

		// Replaying the manage intent loads the list again. Reading index p assumes the reload
		// keeps the same order.
		SocialCircleManage again = Robolectric.buildActivity(SocialCircleManage.class, manage).setup().get();
		List<FeedItem> edited = posts((ListView) again.findViewById(R.id.list), 0);
		assertEquals("Selling my old bike, barely used", edited.get(p).getStatus());
	}
}
