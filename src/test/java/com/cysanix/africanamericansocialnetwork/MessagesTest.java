/*
 * Records which of user 1's messages are unread, signs in with that count stored, and checks the
 * drawer badge. It then opens the inbox and checks its rows against the MESSAGES table, waits for
 * the backend to mark everything read and opens one chat. A finally block restores the recorded
 * unread flags whether or not the assertions pass.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.africanamericansocialnetwork.model.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class MessagesTest {

	@Test
	public void theInboxListsConversationsWithTheUnreadMarkOpensTheChatAndClearsTheUnreadCount() throws Exception {
		// The ids are kept so the finally block can reset exactly these rows.
		List<Integer> unread = new ArrayList<Integer>();
		try (Connection c = backend.Backend.db();
				ResultSet rs = c.createStatement().executeQuery("SELECT ID FROM MESSAGES WHERE RECEIVER_ID = 1 AND ISREAD = 0")) {
			while (rs.next()) unread.add(rs.getInt(1));
		}
		// The seed must contain unread messages, or the badge and mark-read checks would prove
		// nothing.
		assertTrue(unread.size() > 0);
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com")
				.putString("MessageCount", "" + unread.size()).commit(); // as the home screen stores it
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			int entry = Arrays.asList(MainActivity.navMenuTitles).indexOf("Messages");
			ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
			// The badge for the Messages entry shows the string stored under MessageCount.
			assertEquals("" + unread.size(), ((NavDrawerItem) drawer.getAdapter().getItem(entry)).getCount());

			main.displayView(entry);
			// findViewById returns null until the inbox fragment's view exists, so the test polls
			// for a list that also has rows.
			waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter().getCount() > 0);
			ListView list = (ListView) main.findViewById(R.id.list);
			assertEquals("Messages", main.getActionBar().getTitle());
			int maya = -1;
			// Each row is built with no convertView. The row whose title is user 2's display name
			// is the conversation the test follows.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Maya Brooks")) {
					maya = i;
					// The preview must be the newest message in either direction between users 1
					// and 2, found by highest ID.
					assertEquals(scalar("SELECT MESSAGE FROM MESSAGES WHERE (SENDER_ID = 1 AND RECEIVER_ID = 2)"
							+ " OR (SENDER_ID = 2 AND RECEIVER_ID = 1) ORDER BY ID DESC LIMIT 1"),
							((TextView) row.findViewById(R.id.description)).getText().toString());
					// That conversation had unread messages when the inbox opened, so its
					// new-message mark shows.
					assertEquals(View.VISIBLE, row.findViewById(R.id.newmessage).getVisibility());
				}
			}
			assertTrue(maya >= 0);
			// The list holds one row per conversation partner; the CASE picks the other party of
			// each message. For example, messages 1→2, 2→1 and 1→5 give partners 2 and 5, so 2
			// rows.
			assertEquals(list.getAdapter().getCount(),
					((Number) scalar("SELECT COUNT(DISTINCT CASE WHEN SENDER_ID = 1 THEN RECEIVER_ID ELSE SENDER_ID END)"
							+ " FROM MESSAGES WHERE SENDER_ID = 1 OR RECEIVER_ID = 1")).intValue());

			// Opening the inbox marks the messages read on the backend asynchronously, so the
			// count is polled until it reaches zero.
			waitFor(() -> {
				try {
					return ((Number) scalar("SELECT COUNT(*) FROM MESSAGES WHERE RECEIVER_ID = 1 AND ISREAD = 0")).intValue() == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The backend's CheckMessages call for receiver 1 must now also report zero.
			assertEquals("0", new MyUtilities().getUrlHttpData(Globals.webservice_url + "mobile.cfc",
					"wsdl&method=CheckMessages&ReceiverID=1&Network=CysaNix&Status=1"));

			// The click passes the row view, its position and the same value as the id, as a tap
			// would.
			list.performItemClick(list.getAdapter().getView(maya, null, list), maya, maya);
			Intent chat = shadowOf(main).getNextStartedActivity();
			assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
			// The chat receives the partner's id, name and photo link as string extras.
			assertEquals("2", chat.getStringExtra("ReceiverID"));
			assertEquals("Maya Brooks", chat.getStringExtra("Receiver"));
			assertEquals("http://www.appserver.example/images/avatar2.png", chat.getStringExtra("ReceiverPhoto"));
		} finally {
			// This runs even after a failure, so later tests see the seeded unread state.
			for (int id : unread) update("UPDATE MESSAGES SET ISREAD = 0 WHERE ID = ?", id); // leave the seed as it was
		}
	}
}
