/*
 * Walks the trade wall from its drawer entry through a new post, the user's manage list and an
 * edit, checking each step against the TRADEWALL table. The post form, manage screen and edit form
 * are each built from intents captured from the screen before, so the order of clicks matters. The
 * feed-reading helpers come from SocialWallTest. A send while offline must keep the form open with
 * an error before the same form is sent again online.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.offline;
import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.SocialWallTest.open;
import static com.cysanix.africanamericansocialnetwork.SocialWallTest.position;
import static com.cysanix.africanamericansocialnetwork.SocialWallTest.posts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.data.FeedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(BackendTestRunner.class)
public class TradeWallTest {

	@Before
	public void signIn() {
		// Signs in as user 1 with no GPS position stored, unlike the exchange tests.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").commit();
	}

	@Test
	public void theTradeWallListsPostsWithMilesAndMyNewPostIsManagedAndEdited() throws Exception {
		MainActivity main = open("Trade Wall");
		assertEquals("Trade Wall", main.getActionBar().getTitle());
		ListView list = (ListView) main.findViewById(R.id.list);
		// The row view for post p is taken at p + 1, matching the 1 passed to posts, and its
		// feed_counts text shows the distance.
		List<FeedItem> posts = posts(list, 1);
		int p = position(posts, "Swap: handmade candles for photography of my products.");
		assertEquals("Maya Brooks", posts.get(p).getName());
		assertEquals("1936.8 miles", ((TextView) list.getAdapter().getView(p + 1, null, list)
				.findViewById(R.id.feed_counts)).getText().toString());

		shadowOf(main).clickMenuItem(R.id.search);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The add item starts PostTradeWall, which is built here from the captured intent.
		shadowOf(main).clickMenuItem(R.id.action_add);
		PostTradeWall post = Robolectric.buildActivity(PostTradeWall.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) post.findViewById(R.id.txt_title)).setText("Trading guitar lessons for tax help");
		post.findViewById(R.id.btn_camera).performClick();
		// The camera request is answered with RESULT_OK and an empty intent; the stored row must
		// later have an empty VIDEO and YOUTUBE "0".
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// The "" + prefix turns a null message into "null", so the wait keeps polling until the
		// error dialog appears.
		offline(() -> { // a failed send keeps the form and says so
			post.findViewById(R.id.btn_submit).performClick();
			waitFor(() -> "Your post could not be sent. Please try again."
					.equals("" + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()));
			assertFalse(post.isFinishing());
		});
		// Back online, the same form is submitted again and must leave exactly one matching row,
		// so the failed attempt stored nothing.
		post.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> post.isFinishing());
		assertEquals(1, ((Number) TestDb.scalar("SELECT COUNT(*) FROM TRADEWALL WHERE USER_ID = 1 AND DESCRIPTION = ?"
				+ " AND VIDEO = '' AND YOUTUBE = '0'", "Trading guitar lessons for tax help")).intValue());

		shadowOf(main).clickMenuItem(R.id.action_manage);
		Intent manage = shadowOf(main).getNextStartedActivity();
		TradeWallManage mine = Robolectric.buildActivity(TradeWallManage.class, manage).setup().get();
		ListView myList = (ListView) mine.findViewById(R.id.list);
		// The manage list must hold every TRADEWALL row of user 1, and the new post's miles read
		// "0".
		List<FeedItem> myPosts = posts(myList, 0);
		assertEquals(((Number) TestDb.scalar("SELECT COUNT(*) FROM TRADEWALL WHERE USER_ID = 1")).intValue(), myPosts.size());
		int m = position(myPosts, "Trading guitar lessons for tax help");
		assertEquals("0", myPosts.get(m).getMiles());

		// The edit button inside the row starts the edit form with PostModule "TradeWall"; the
		// changed title must be saved as DESCRIPTION for that post's ID.
		myList.getAdapter().getView(m, null, myList).findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		assertEquals("TradeWall", edit.getStringExtra("PostModule"));
		EditTradeSocialWall form = Robolectric.buildActivity(EditTradeSocialWall.class, edit).setup().get();
		EditText title = (EditText) form.findViewById(R.id.txt_title);
		assertEquals("Trading guitar lessons for tax help", title.getText().toString());
		title.setText("Trading guitar lessons for bookkeeping");
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("Trading guitar lessons for bookkeeping",
				TestDb.scalar("SELECT DESCRIPTION FROM TRADEWALL WHERE ID = ?", myPosts.get(m).getId()));
	}
}
