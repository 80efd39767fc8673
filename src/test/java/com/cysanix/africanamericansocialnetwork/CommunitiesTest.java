/*
 * Checks the communities screens inside the signed-in main activity: the intro, the list and its
 * search, a community's details with likes, sharing and members, joining and leaving, and what a
 * signed-out user gets. Each test moves between fragments in frame_container by drawer position, a
 * button or a direct MainActivity call, then waits with waitFor until the fragment or text
 * appears. Database state is arranged first through TestDb, such as removing or setting user 1's
 * membership, and checked afterwards, with scalarQuietly inside waiting conditions. Menus are
 * built by hand with a MenuBuilder passed to onCreatePanelMenu, since the search box lives in the
 * options menu.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.MyCircle;
import com.cysanix.africanamericansocialnetwork.model.MyCommunities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The communities: the intro, the list and its search, a community's details, joining, likes, sharing and members. */
@RunWith(BackendTestRunner.class)
public class CommunitiesTest {

	/**
	 * One activity per test, built after sign-in.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		// User 1 is signed in and RemoveAds is set before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("RemoveAds", "true").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theIntroOpensTheListWhichSearchNarrowsAndACommunityShowsItsDetailsLikesSharingAndMembers() throws Exception {
		// Removes any membership of user 1 in community 1 so the details screen starts from the
		// non-member state.
		update("DELETE FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 1 AND USER_ID = 1");
		// Read as Number since the column's Java type depends on the driver; this is the like
		// count before the tap.
		int likes = ((Number) scalar("SELECT LIKES FROM COMMUNITIES WHERE ID = 1")).intValue();
		ListView list = openList();
		assertTrue(titles(list).containsAll(Arrays.asList("Atlanta Entrepreneurs", "Chicago Family Circle", "LA Creatives")));

		Menu menu = new com.android.internal.view.menu.MenuBuilder(main);
		// Inflates the options menu into the hand-built menu so the search view can be reached.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		// Filtering ignores case: "famil" matches only "Chicago Family Circle" and "atlanta" only
		// "Atlanta Entrepreneurs".
		search.setQuery("famil", false);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Chicago Family Circle"), titles(list));
		search.setQuery("atlanta", false);
		waitFor(() -> titles(list).equals(Arrays.asList("Atlanta Entrepreneurs")));

		// Lays out the list's rows so that getChildAt(0) returns a clickable row.
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		waitFor(() -> shown() instanceof CommunitiesDetailsFragment);
		assertEquals("Atlanta Entrepreneurs", main.getActionBar().getTitle());
		assertEquals("Atlanta Entrepreneurs", text(R.id.community_title));
		assertEquals("Maya Brooks", text(R.id.community_profile_name));
		// The details show a profile name and the member count, three for this community.
		assertEquals("3 Members", text(R.id.community_product_count));

		main.findViewById(R.id.community_btn_foot_heart).performClick();
		// The heart shows the new count at once, while the stored count is checked by waiting.
		assertEquals("" + (likes + 1), text(R.id.community_btn_foot_heart));
		waitFor(() -> ((Number) scalarQuietly("SELECT LIKES FROM COMMUNITIES WHERE ID = 1")).intValue() == likes + 1);

		main.findViewById(R.id.community_btn_foot_share).performClick();
		// The started activity's intent wraps the send intent under EXTRA_INTENT, as a chooser
		// does.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text carries the community's id and its hyphenated title.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://socialhub.example/community/1/Atlanta-Entrepreneurs"));

		main.findViewById(R.id.community_details_members).performClick();
		waitFor(() -> shown() instanceof CommunityMembersFragment);
		ListView members = (ListView) main.findViewById(R.id.list);
		waitFor(() -> members.getAdapter().getCount() == 3);
		assertEquals("Keisha Howard", ((MyCircle) members.getAdapter().getItem(0)).getTitle());
		Menu membersMenu = new com.android.internal.view.menu.MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, membersMenu);
		((SearchView) membersMenu.findItem(R.id.search).getActionView()).setQuery("keisha", true);
		// The query was submitted; settle gives the background filter time to finish.
		settle();
		assertEquals(1, members.getAdapter().getCount());
		shadowOf(members).populateItems();
		members.getChildAt(0).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		// The matching member opens their profile with 4 as ReceiverID.
		assertEquals("4", profile.getStringExtra("ReceiverID"));
	}

	@Test
	public void joinMakesTheUserAMemberAndOpensTheWallWhereAMemberIsSentStraightOn() throws Exception {
		update("DELETE FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 1 AND USER_ID = 1");
		main.callCommunityDetails("1", "2", "Atlanta Entrepreneurs");
		// With the membership removed the button reads Join.
		waitFor(() -> "Join".equals(text(R.id.community_details_follow)));
		main.findViewById(R.id.community_details_follow).performClick();
		waitFor(() -> shown() instanceof CommunitiesDetailsWallFragment);
		// Joining moved straight to the wall and stored status 1 for the user.
		assertEquals(1, scalar("SELECT STATUS FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 1 AND USER_ID = 1"));

		main.callCommunityDetails("1", "2", "Atlanta Entrepreneurs");
		// Runs the main looper's pending tasks so the new details fragment starts.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> shown() instanceof CommunitiesDetailsWallFragment);
		// The wall received the community id as its argument.
		assertEquals("1", shown().getArguments().getString("CommunityID"));
	}

	@Test
	public void aPendingRequestJoinsOnTheNextTapAndTheTapAfterLeaves() throws Exception {
		// Upserts user 1's membership in community 4 with status 2, which the button shows as
		// Pending.
		update("MERGE INTO COMMUNITY_MEMBERS (COMMUNITY_ID, USER_ID, STATUS) KEY (COMMUNITY_ID, USER_ID) VALUES (4, 1, 2)");
		main.callCommunityDetails("4", "5", "Harlem Book Club");
		waitFor(() -> "Pending".equals(text(R.id.community_details_follow)));
		Button follow = (Button) main.findViewById(R.id.community_details_follow);
		int views = ((Number) scalar("SELECT VIEWS FROM COMMUNITIES WHERE ID = 4")).intValue();
		follow.performClick();
		// after the request the screen reads the community again, which counts a view
		waitFor(() -> ((Number) scalarQuietly("SELECT VIEWS FROM COMMUNITIES WHERE ID = 4")).intValue() == views + 1);
		// The tap turned status 2 into 1 and left the details screen in place.
		assertEquals(1, scalar("SELECT STATUS FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 4 AND USER_ID = 1"));
		assertTrue(shown() instanceof CommunitiesDetailsFragment);
		waitFor(() -> "Leave".equals(follow.getText().toString()));

		// the state was read again, so this tap leaves
		follow.performClick();
		waitFor(() -> scalarQuietly("SELECT STATUS FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = 4 AND USER_ID = 1") == null);
	}

	@Test
	public void signedOutTheIntroAndTheListsCreateItemOpenSignIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "").commit();
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Communities"));
		// Lets the fragment transaction run before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Signed out, the intro's button goes to Login and the intro stays.
		main.findViewById(R.id.profile_btn_follow).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shown() instanceof CommunitiesIntroFragment);

		main.callCommunitiesFragment();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.community_create_new)));
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the search item opens its box, not "create"
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.search)));
		// getNextStartedActivity already consumed the Login intent, so null here means the search
		// item started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private ListView openList() {
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf("Communities"));
		// Runs pending fragment work so the intro is in place before the title check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Groups & Communities", main.getActionBar().getTitle());
		// The intro's button opens the list.
		main.findViewById(R.id.profile_btn_follow).performClick();
		waitFor(() -> shown() instanceof CommunitiesFragment);
		ListView list = (ListView) main.findViewById(R.id.list);
		// At least the three communities the first test looks for.
		waitFor(() -> list.getAdapter().getCount() >= 3);
		return list;
	}

	private Fragment shown() {
		// Whatever fragment occupies the content frame.
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private String text(int id) {
		TextView view = (TextView) main.findViewById(id);
		// Null when the view is absent, so waiting conditions can run before the screen exists.
		return view == null ? null : view.getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter items are community models; titles come from them, not from built rows.
			titles.add(((MyCommunities) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Lets background work (such as a list filter) finish for half a second. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		// Passes only once half a second has gone by, using waitFor as the delay.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static Object scalarQuietly(String sql) {
		try {
			return scalar(sql);
		} catch (Exception e) {
			// Any exception from the query fails the test as an unchecked AssertionError, so
			// lambda conditions can call this.
			throw new AssertionError(e);
		}
	}
}
