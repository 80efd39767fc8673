/*
 * Robolectric tests of the Profile screen, opened the way a people list opens it: id, name and
 * photo URL as string extras, with user 1 signed in before each test. The tests check the
 * displayed name, location and view count against the backend. A follow click writes or removes a
 * FOLLOWS row, and the screen then finishes and starts itself again with PlayAnimation "1". They
 * also check that the chat and photo buttons pass on the photo URL with "?size=300" appended.
 * TestDb.update and TestDb.scalar seed and read the database directly around each step.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


@RunWith(BackendTestRunner.class)
public class ProfileTest {

	private static final String AVATAR2 = "http://www.appserver.example/images/avatar2.png";

	@Before
	public void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
	}

	/** The profile as a list of people opens it: ids and names as text. */
	private static Intent profileOf(String id, String name, String photo) {
		// Every extra is text, including the numeric id.
		return new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("ReceiverID", id)
				.putExtra("Receiver", name).putExtra("ReceiverPhoto", photo);
	}

	private static Profile open(Intent intent) {
		Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
		// Profile data arrives asynchronously, so a non-empty name marks the end of loading.
		waitFor(() -> ((TextView) profile.findViewById(R.id.profile_name)).getText().length() > 0);
		return profile;
	}

	@Test
	public void aProfileShowsTheUserFollowsOpensTheChatAndShowsThePhotoFullScreen() throws Exception {
		// Deleting the row first makes the test start from "not following", whatever the seed data
		// or an earlier run left behind.
		update("DELETE FROM FOLLOWS WHERE USER_ID = 1 AND FOLLOW_USER_ID = 2");
		Profile profile = open(profileOf("2", "Maya Brooks", AVATAR2));
		assertEquals("Maya Brooks", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
		assertEquals("Atlanta, GA", ((TextView) profile.findViewById(R.id.profile_location)).getText().toString());
		// The expected count is read from the database so the test does not depend on a fixed
		// number of views.
		assertEquals(scalar("SELECT VIEWS FROM USERS WHERE ID = 2") + " Views",
				((TextView) profile.findViewById(R.id.profile_views)).getText().toString());
		assertEquals("Maya Brooks", profile.getActionBar().getTitle());

		// Follow: stored before the screen starts again, which then reads Following.
		profile.findViewById(R.id.profile_btn_follow).performClick();
		// The follow request completes before the activity finishes, so waiting for isFinishing
		// also means the row is written.
		waitFor(profile::isFinishing);
		assertNotNull(scalar("SELECT 1 FROM FOLLOWS WHERE USER_ID = 1 AND FOLLOW_USER_ID = 2"));
		assertTrue(profile.isFinishing());
		Intent again = shadowOf(profile).getNextStartedActivity();
		assertEquals("1", again.getStringExtra("PlayAnimation"));
		Profile following = open(again);
		Button follow = (Button) following.findViewById(R.id.profile_btn_follow);
		// On the restarted screen the button text is set after loading, so this waits until it
		// reads Following.
		waitFor(() -> follow.getText().toString().equals("Following"));

		following.findViewById(R.id.profile_btn_chat).performClick();
		Intent chat = shadowOf(following).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("ReceiverID"));
		assertEquals("Maya Brooks", chat.getStringExtra("Receiver"));
		// The chat receives the photo URL with a size query appended, not the URL it was given.
		assertEquals(AVATAR2 + "?size=300", chat.getStringExtra("ReceiverPhoto"));

		following.findViewById(R.id.profile_image).performClick();
		Intent photo = shadowOf(following).getNextStartedActivity();
		assertEquals(ImageFullScreen.class.getName(), photo.getComponent().getClassName());
		assertEquals(AVATAR2 + "?size=300", photo.getStringExtra("photo"));
		ImageFullScreen full = Robolectric.buildActivity(ImageFullScreen.class, photo).setup().get();
		ImageView image = (ImageView) full.findViewById(R.id.imgDisplay);
		// The full-screen image loads asynchronously, so this waits for a drawable before closing.
		waitFor(() -> image.getDrawable() != null);
		full.findViewById(R.id.btnClose).performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void followingAgainStopsFollowing() throws Exception {
		// MERGE with KEY inserts the pair only when absent, so user 1 follows user 3 however often
		// the test runs.
		update("MERGE INTO FOLLOWS (USER_ID, FOLLOW_USER_ID) KEY (USER_ID, FOLLOW_USER_ID) VALUES (1, 3)");
		// The doubled space in the city is expected to show as a single space.
		update("UPDATE USERS SET CITY = 'Los  Angeles' WHERE ID = 3");
		Profile profile;
		try {
			profile = open(profileOf("3", "Andre Coleman", "http://www.appserver.example/images/avatar3.png"));
		} finally {
			// The city is restored right after loading, even on failure, because the screen has
			// already shown it.
			update("UPDATE USERS SET CITY = 'Chicago' WHERE ID = 3");
		}
		assertEquals("Los Angeles, IL", ((TextView) profile.findViewById(R.id.profile_location)).getText().toString());
		Button follow = (Button) profile.findViewById(R.id.profile_btn_follow);
		waitFor(() -> follow.getText().toString().equals("Following"));
		follow.performClick();
		waitFor(profile::isFinishing);
		// scalar yields null when no row matches, so clicking Following removed the follow.
		assertEquals(null, scalar("SELECT 1 FROM FOLLOWS WHERE USER_ID = 1 AND FOLLOW_USER_ID = 3"));
		Profile after = open(shadowOf(profile).getNextStartedActivity());
		assertEquals("Andre Coleman", ((TextView) after.findViewById(R.id.profile_name)).getText().toString());
		// The restarted screen must not read Following any more.
		assertFalse(((Button) after.findViewById(R.id.profile_btn_follow)).getText().toString().equals("Following"));
	}
}
