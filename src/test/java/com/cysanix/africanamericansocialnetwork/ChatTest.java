/*
 * Starts the one-to-one Chat activity with a receiver in its intent and checks that it loads the
 * conversation from the MESSAGES table, sends new rows, picks up incoming ones on later polls and
 * alerts once per new incoming message. open builds the activity and keeps its controller for the
 * teardown; shown and last read the list's message texts and are also used by ChatRoomsTest. Tests
 * change the table through TestDb and then wait with waitFor for the list to catch up, so they
 * depend on the activity polling on its own after setup.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class ChatTest {

	/**
	 * Null until open runs, which is why the teardown checks it.
	 */
	private ActivityController<Chat> controller;

	@Before
	public void signIn() {
		// Signs in as user 1 before any activity is built; each test opens its own chat.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
	}

	@After
	public void stopPolling() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** Opens the chat the way Profile and the inbox do. */
	private Chat open(String id, String name) {
		// Carries the extras Chat reads: the receiver's id, display name and photo address.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("ReceiverID", id)
				.putExtra("Receiver", name).putExtra("ReceiverPhoto", "http://www.appserver.example/images/avatar" + id + ".png");
		controller = Robolectric.buildActivity(Chat.class, intent).setup();
		return controller.get();
	}

	/** The messages as the list shows them. */
	static List<String> shown(ListView list) {
		List<String> texts = new ArrayList<String>();
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is built with getView and its txtMsg text read in adapter order, which
				// the tests treat as oldest first.
				texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMsg)).getText().toString());
			}
		}
		return texts;
	}

	static String last(List<String> texts) {
		// Null on an empty list keeps text.equals(last(...)) false instead of throwing.
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	@Test
	public void aSentMessageReachesTheBackendAndShowsOnTheNextPollAsDoesTheOtherUsersReply() throws Exception {
		Chat chat = open("2", "Maya Brooks");
		assertEquals("Maya Brooks", chat.getActionBar().getTitle());
		ListView list = (ListView) chat.findViewById(R.id.list_view_messages);
		waitFor(() -> !shown(list).isEmpty());
		// The list's last row must match the newest message between users 1 and 2 in either
		// direction, ordered by ID.
		assertEquals(scalar("SELECT MESSAGE FROM MESSAGES WHERE (SENDER_ID = 1 AND RECEIVER_ID = 2)"
				+ " OR (SENDER_ID = 2 AND RECEIVER_ID = 1) ORDER BY ID DESC LIMIT 1"), last(shown(list)));

		EditText input = (EditText) chat.findViewById(R.id.inputMsg);
		input.setText("Booked the table for the pop-up shop");
		chat.findViewById(R.id.btnSend).performClick();
		// An emptied input box shows the send was handled before the stored row is checked.
		waitFor(() -> input.getText().toString().isEmpty());
		assertNotNull(scalar("SELECT ID FROM MESSAGES WHERE SENDER_ID = 1 AND RECEIVER_ID = 2 AND MESSAGE = ?",
				"Booked the table for the pop-up shop"));
		waitFor(() -> "Booked the table for the pop-up shop".equals(last(shown(list))));

		update("INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (2, 1, 'Great, see you there!')");
		waitFor(() -> "Great, see you there!".equals(last(shown(list))));
		List<String> texts = shown(list);
		// The sent message is now second to last, under the reply.
		assertEquals("Booked the table for the pop-up shop", texts.get(texts.size() - 2));
	}

	@Test
	public void aNewMessageToTheUserAlertsOnceInAShortConversation() throws Exception {
		Chat chat = open("3", "Andre Coleman");
		ListView list = (ListView) chat.findViewById(R.id.list_view_messages);
		waitFor(() -> !shown(list).isEmpty());
		// Loading the existing conversation raised no alert.
		assertEquals(0, ShadowToast.shownToastCount());

		update("INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (3, 1, 'Bring the folding chairs')");
		waitFor(() -> "Bring the folding chairs".equals(last(shown(list))));
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Andre Coleman: Bring the folding chairs", ShadowToast.getTextOfLatestToast());
		Vibrator vibrator = (Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE);
		// The incoming message also vibrated for 100 milliseconds.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());

		controller.pause().resume(); // polls again at once: the same message alerts no more
		// Sent by user 1 itself, so it shows but does not alert.
		update("INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (1, 3, 'Will do')");
		waitFor(() -> "Will do".equals(last(shown(list))));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aLongConversationShowsTheNewest30AndPagesOnFromLastID() throws Exception {
		// Odd i is sent from user 1 to user 4, even i from 4 to 1, giving 35 rows in ID order.
		for (int i = 1; i <= 35; i++) {
			update("INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE, ISREAD) VALUES (?, ?, ?, 1)",
					i % 2 == 0 ? 4 : 1, i % 2 == 0 ? 1 : 4, "Planning note " + i);
		}
		Chat chat = open("4", "Keisha Howard");
		ListView list = (ListView) chat.findViewById(R.id.list_view_messages);
		// With 35 rows only the newest 30 load: notes 6 to 35.
		waitFor(() -> shown(list).size() == 30);
		assertEquals("Planning note 6", shown(list).get(0));
		assertEquals("Planning note 35", last(shown(list)));
		// lastID holds the ID of the oldest shown message, note 6, the point from which older
		// pages continue.
		assertEquals(String.valueOf(scalar("SELECT ID FROM MESSAGES WHERE MESSAGE = 'Planning note 6'")), chat.lastID);

		update("INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (4, 1, 'Planning note 36')");
		waitFor(() -> "Planning note 36".equals(last(shown(list))));
		// The new row is appended to the 30, giving 31, while the first row stays note 6.
		assertEquals(31, shown(list).size());
		assertEquals("Planning note 6", shown(list).get(0));
		assertEquals("Keisha Howard: Planning note 36", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoNetworkTheChatOpensTheNoInternetScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Leaves the device with no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		Chat chat = open("2", "Maya Brooks");
		// Opening the chat starts the no-internet screen instead.
		assertEquals(Nointernet.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}
}
