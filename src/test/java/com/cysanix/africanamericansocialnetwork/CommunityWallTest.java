/*
 * Drives the community screens of the app end to end against the test backend, always signed in as
 * user 1. Each step either calls a MainActivity method or taps a view, then builds the next screen
 * from the intent the previous one recorded, so extras pass along as the app sets them. Background
 * loads are awaited with waitFor, and the outcome is checked in the list adapters and directly in
 * the database through scalar and update. The list helpers unwrap header-wrapped adapters and
 * build rows through the adapter, so positions match data items and the row buttons are bound.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.offline;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;
import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A community's wall (posts, a post with a photo, a post's comments), and what its owner manages: communities, walls, members. */
@RunWith(BackendTestRunner.class)
public class CommunityWallTest {

	/**
	 * Rebuilt before every test; fragment screens are found through its frame_container.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		// The flags go into the preferences file the app reads at start, and commit() writes them
		// synchronously, so the activity built on the next line already sees a signed-in user with
		// ads off.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("RemoveAds", "true").commit();
		// setup() runs the full create, start and resume lifecycle, so menus and views exist
		// before the first step.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theWallListsItsPostsTakesOneWithAPhotoWhoseDetailsTakeAComment() throws Exception {
		main.callCommunityDetails("2", "3", "Chicago Family Circle");
		// The fragment swap is not immediate, so later wall() lookups wait until the wall fragment
		// holds the frame.
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof CommunitiesDetailsWallFragment);
		waitFor(() -> statuses(wall()).contains("Tutoring starts Monday at the library.")); // the wall loads in the background
		// Tapping the counts area of a row opens the details screen, and its IDs extra must equal
		// "3", the second argument given to callCommunityDetails.
		row(wall(), statuses(wall()).indexOf("Tutoring starts Monday at the library.")).findViewById(R.id.feed_counts).performClick();
		// getNextStartedActivity removes the intent it returns, so each call yields only launches
		// that happened after the previous call.
		Intent counts = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunityWallDetails.class.getName(), counts.getComponent().getClassName());
		assertEquals("3", counts.getStringExtra("IDs"));

		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_add)));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("CommunityID"));
		// Building the editor from the recorded intent gives it the CommunityID extra checked just
		// above.
		PostCommunityWall post = Robolectric.buildActivity(PostCommunityWall.class, open).setup().get();
		pickPhoto(post, R.id.btn_camera);
		((EditText) post.findViewById(R.id.txt_title)).setText("Family movie night on Friday");
		post.findViewById(R.id.btn_submit).performClick();
		waitFor(post::isFinishing);
		// PHOTOSTATUS "1" shows the post was stored with a photo, and a PHOTO value containing
		// "/uploads/" shows the picked file was uploaded.
		assertEquals("1", scalar("SELECT PHOTOSTATUS FROM COMMUNITY_WALL WHERE COMMUNITY_ID = 2 AND USER_ID = 1 AND DESCRIPTION = ?",
				"Family movie night on Friday"));
		assertTrue(((String) scalar("SELECT PHOTO FROM COMMUNITY_WALL WHERE DESCRIPTION = ?", "Family movie night on Friday"))
				.contains("/uploads/"));

		((CommunitiesDetailsWallFragment) main.getFragmentManager().findFragmentById(R.id.frame_container)).refreshfrag();
		// The new post only shows up after the fragment's refreshfrag call has reloaded the wall.
		waitFor(() -> statuses(wall()).contains("Family movie night on Friday"));
		ListView list = wall();
		int row = statuses(list).indexOf("Family movie night on Friday");
		// performItemClick counts header rows while statuses indexes the unwrapped adapter, so the
		// header count is added: with one header, data row 0 is list position 1.
		shadowOf(list).performItemClick(row + list.getHeaderViewsCount());
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunityWallDetails.class.getName(), open.getComponent().getClassName());
		CommunityWallDetails details = Robolectric.buildActivity(CommunityWallDetails.class, open).setup().get();
		// Details load in the background; name and image visibility are checked only once the
		// status text has arrived.
		waitFor(() -> "Family movie night on Friday".equals(((TextView) details.findViewById(R.id.txtStatusMsg)).getText().toString()));
		assertEquals("Jordan Ellis", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.feedImage1).getVisibility());

		((EditText) details.findViewById(R.id.text_comment)).setText("We'll bring popcorn");
		// Sending a comment finishes this screen and starts a new one, which is built from that
		// launch and must list exactly the new comment.
		details.findViewById(R.id.btn_send_comments).performClick();
		waitFor(details::isFinishing);
		CommunityWallDetails again = Robolectric.buildActivity(CommunityWallDetails.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ListView comments = (ListView) again.findViewById(R.id.list);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("We'll bring popcorn", ((MyCircle) comments.getAdapter().getItem(0)).getDescription());

		// The chat room item swaps in ChatCommunityFragment, and its arguments carry the same
		// community id "2".
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_chat_room)));
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ChatCommunityFragment);
		assertEquals("2", main.getFragmentManager().findFragmentById(R.id.frame_container).getArguments().getString("CommunityID"));
	}

	@Test
	public void createACommunityThenEditItAndDeleteItFromMyCommunities() throws Exception {
		main.callCommunitiesFragment();
		// The list view must exist before the communities menu item is used.
		waitFor(() -> main.findViewById(R.id.list) != null);
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.community_create_new)));
		PostCommunity create = Robolectric.buildActivity(PostCommunity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) create.findViewById(R.id.txt_name)).setText("Hou");
		// "Hou" is refused with a dialog and the form stays open, so the same activity is filled
		// in further.
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a community name!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		((EditText) create.findViewById(R.id.txt_name)).setText("Houston Gardeners");
		((EditText) create.findViewById(R.id.txt_tagline)).setText("Grow food & flowers");
		((EditText) create.findViewById(R.id.txt_description)).setText("Community gardens in Houston.");
		((EditText) create.findViewById(R.id.txt_keywords)).setText("garden,houston");
		pickPhoto(create, R.id.btn_camera);
		offline(() -> { // a failed send keeps the form and says so
			create.findViewById(R.id.btn_submit).performClick();
			// Concatenating with "" turns a missing message into the text "null", so the
			// comparison keeps polling instead of throwing.
			waitFor(() -> "Your community could not be sent. Please try again."
					.equals("" + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()));
			assertFalse(create.isFinishing());
		});
		// After offline() returns, the same form is sent again with its fields and photo still in
		// place.
		create.findViewById(R.id.btn_submit).performClick();
		waitFor(create::isFinishing);
		// The new id is reused for the later queries and compared as text with the CommunityID
		// extra.
		Object id = scalar("SELECT ID FROM COMMUNITIES WHERE USER_ID = 1 AND NAME = 'Houston Gardeners'");
		assertEquals("Grow food & flowers", scalar("SELECT TAGLINE FROM COMMUNITIES WHERE ID = ?", id));
		assertTrue(((String) scalar("SELECT PHOTOLINK FROM COMMUNITIES WHERE ID = ?", id)).contains("/uploads/"));

		CommunityManage manage = myCommunities();
		ListView list = (ListView) manage.findViewById(R.id.list);
		waitFor(() -> titles(list).contains("Houston Gardeners"));
		// This row view is kept and reused for the delete below; its buttons stay bound to the
		// same community after the edit.
		View row = row(list, titles(list).indexOf("Houston Gardeners"));
		row.findViewById(R.id.btn_edit_community).performClick();
		Intent open = shadowOf(manage).getNextStartedActivity();
		assertEquals("" + id, open.getStringExtra("CommunityID"));
		EditCommunity edit = Robolectric.buildActivity(EditCommunity.class, open).setup().get();
		assertEquals("Houston Gardeners", ((EditText) edit.findViewById(R.id.txt_name)).getText().toString());
		((EditText) edit.findViewById(R.id.txt_tagline)).setText("Grow food together");
		edit.findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		assertEquals("Grow food together", scalar("SELECT TAGLINE FROM COMMUNITIES WHERE ID = ?", id));
		// Keywords set at creation survive an edit that changed only the tagline.
		assertEquals("garden,houston", scalar("SELECT KEYWORDS FROM COMMUNITIES WHERE ID = ?", id));

		// The manage screen finishes at once, but the database row goes away later, so the count
		// is polled.
		row.findViewById(R.id.btn_delete_community).performClick();
		assertTrue(manage.isFinishing());
		waitFor(() -> count("SELECT COUNT(*) FROM COMMUNITIES WHERE ID = " + id) == 0);
	}

	@Test
	public void theOwnerModeratesTheWallEditsAPostAndBlocksAMember() throws Exception {
		// Seeds two posts in community 3: one by user 2 for the owner to remove, one by user 1 to
		// be edited.
		update("INSERT INTO COMMUNITY_WALL (COMMUNITY_ID, USER_ID, DESCRIPTION) VALUES (3, 2, 'Selling beats, DM me')");
		update("INSERT INTO COMMUNITY_WALL (COMMUNITY_ID, USER_ID, DESCRIPTION) VALUES (3, 1, 'Rehearsal at noon')");
		CommunityManage manage = myCommunities();
		ListView list = (ListView) manage.findViewById(R.id.list);
		waitFor(() -> titles(list).contains("LA Creatives"));
		// One row serves both the wall moderation and the member buttons further down.
		View creatives = row(list, titles(list).indexOf("LA Creatives"));

		creatives.findViewById(R.id.btn_manage_items_community).performClick();
		CommunityWallModerate moderate = Robolectric.buildActivity(CommunityWallModerate.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		ListView posts = (ListView) moderate.findViewById(R.id.list);
		waitFor(() -> statuses(posts).contains("Selling beats, DM me"));
		// The size is taken before the removal, so the list must shrink by exactly one and the row
		// must be gone from the database.
		int before = statuses(posts).size();
		row(posts, statuses(posts).indexOf("Selling beats, DM me")).findViewById(R.id.btn_edit).performClick();
		waitFor(() -> statuses(posts).size() == before - 1);
		assertEquals(0, count("SELECT COUNT(*) FROM COMMUNITY_WALL WHERE DESCRIPTION = 'Selling beats, DM me'"));

		// Opens the wall of community 3, whose action_manage item leads to CommunityWallManage.
		main.callCommunityDetailsWall("3", "1", "LA Creatives");
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof CommunitiesDetailsWallFragment);
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_manage)));
		CommunityWallManage mine = Robolectric.buildActivity(CommunityWallManage.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView myPosts = (ListView) mine.findViewById(R.id.list);
		// This list must contain two known posts and must not contain a third.
		waitFor(() -> statuses(myPosts).contains("Rehearsal at noon"));
		assertTrue(statuses(myPosts).contains("Open mic next Friday, bring your best."));
		assertTrue(!statuses(myPosts).contains("Our short film screening, watch the trailer."));
		row(myPosts, statuses(myPosts).indexOf("Rehearsal at noon")).findViewById(R.id.btn_edit).performClick();
		EditCommunityWall edit = Robolectric.buildActivity(EditCommunityWall.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.txt_title);
		assertEquals("Rehearsal at noon", text.getText().toString());
		text.setText("Rehearsal moved to 2pm");
		edit.findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		// The updated text is polled in the database, stored under user 1.
		waitFor(() -> count("SELECT COUNT(*) FROM COMMUNITY_WALL WHERE USER_ID = 1 AND DESCRIPTION = 'Rehearsal moved to 2pm'") == 1);

		creatives.findViewById(R.id.btn_manage_members_community).performClick();
		CommunityMembersManage members = Robolectric.buildActivity(CommunityMembersManage.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		ListView people = (ListView) members.findViewById(R.id.list);
		// All three members must load; their titles are collected so rows can be addressed by name
		// whatever their order.
		waitFor(() -> people.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(((MyCircle) people.getAdapter().getItem(i)).getTitle());
		}
		// One member starts out blocked, so its button reads "Unblock", while the row of the
		// signed-in user shows no block button.
		assertEquals("Unblock", ((TextView) row(people, names.indexOf("Keisha Howard")).findViewById(R.id.btn_block)).getText());
		assertEquals(View.GONE, row(people, names.indexOf("Jordan Ellis")).findViewById(R.id.btn_block).getVisibility());
		// The first tap sets BLOCKED to "1" for user 2 and flips the label; the second tap sets it
		// back to "0".
		row(people, names.indexOf("Maya Brooks")).findViewById(R.id.btn_block).performClick();
		waitFor(() -> "1".equals(scalarQuietly("SELECT BLOCKED FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 3 AND USER_ID = 2")));
		// The row is rebuilt on every poll, because getView with a null convertView makes a fresh
		// view from the current item state.
		waitFor(() -> "Unblock".equals(((TextView) row(people, names.indexOf("Maya Brooks")).findViewById(R.id.btn_block)).getText()));
		row(people, names.indexOf("Maya Brooks")).findViewById(R.id.btn_block).performClick();
		waitFor(() -> "0".equals(scalarQuietly("SELECT BLOCKED FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 3 AND USER_ID = 2")));
	}

	@Test
	public void shortTextsAreRefusedAndOfflineThePostEditorOpensNointernet() throws Exception {
		// The editor is built directly with a CommunityID extra, without going through the wall.
		PostCommunityWall post = Robolectric.buildActivity(PostCommunityWall.class,
				new Intent().putExtra("CommunityID", "2")).setup().get();
		((EditText) post.findViewById(R.id.txt_title)).setText("Hi!");
		// "Hi!" is refused with a dialog and the editor stays open.
		post.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a title, caption or description!",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		assertTrue(!post.isFinishing());

		// EditID "4" targets an existing post; since "ok " is refused, its stored description must
		// be unchanged.
		Intent editPost = new Intent().putExtra("EditID", "4").putExtra("barTitle", "Edit Post");
		EditCommunityWall edit = Robolectric.buildActivity(EditCommunityWall.class, editPost).setup().get();
		((EditText) edit.findViewById(R.id.txt_title)).setText("ok ");
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals("You must enter a title!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		assertEquals("Open mic next Friday, bring your best.", scalar("SELECT DESCRIPTION FROM COMMUNITY_WALL WHERE ID = 4"));

		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device looks offline, so building the editor starts
		// Nointernet and finishes it.
		shadowOf(cm).setActiveNetworkInfo(null);
		EditCommunityWall offline = Robolectric.buildActivity(EditCommunityWall.class, editPost).setup().get();
		assertEquals(Nointernet.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		assertTrue(offline.isFinishing());
	}

	/**
	 * Opens the communities fragment, then follows its manage menu item to CommunityManage.
	 */
	private CommunityManage myCommunities() {
		main.callCommunitiesFragment();
		waitFor(() -> main.findViewById(R.id.list) != null);
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.community_manage)));
		return Robolectric.buildActivity(CommunityManage.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Answers the photo chooser that the button opens with a picture file. */
	private static void pickPhoto(Activity activity, int button) throws Exception {
		// A real 40 by 30 PNG is written so the activity has a readable image to upload.
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.findViewById(button).performClick();
		// The button launches the chooser for a result, so the intent is taken from the for-result
		// records.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// receiveResult hands RESULT_OK and the file Uri to the activity's result callback, as a
		// picker would.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private ListView wall() {
		return (ListView) main.findViewById(R.id.list);
	}

	/**
	 * A ListView with header or footer rows wraps its adapter, so the wrapped one is returned to
	 * index data items only.
	 */
	private static BaseAdapter rows(ListView list) {
		return (BaseAdapter) (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
	}

	/** A row of the list as its adapter makes it, with its buttons bound. */
	private static View row(ListView list, int position) {
		// indexOf gives -1 for a missing entry; this turns that into a clear failure instead of a
		// call to getView with -1.
		assertTrue(position >= 0);
		return rows(list).getView(position, null, list);
	}

	/**
	 * Built anew on each call, so every waitFor poll sees the adapter's current items.
	 */
	private static List<String> statuses(ListView list) {
		List<String> statuses = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			statuses.add(((FeedItem) rows(list).getItem(i)).getStatus());
		}
		return statuses;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			titles.add(((MyCommunities) rows(list).getItem(i)).getTitle());
		}
		return titles;
	}

	private static int count(String sql) {
		// COUNT(*) comes back as some Number type, so it is read through intValue.
		return ((Number) scalarQuietly(sql)).intValue();
	}

	/**
	 * Rethrows a failed query as AssertionError, so callers need not catch or declare it, as in
	 * the lambdas passed to waitFor.
	 */
	private static Object scalarQuietly(String sql) {
		try {
			return scalar(sql);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
