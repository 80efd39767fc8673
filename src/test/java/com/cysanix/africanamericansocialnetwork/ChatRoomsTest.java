/*
 * Drives the signed-in main activity through the chat room list, the general chat and a community
 * chat, checking each against rows the test reads or writes through TestDb. Each test reaches a
 * list or chat by a drawer title, a menu item or a direct call on MainActivity, then waits with
 * waitFor until the polled list shows an expected message. The helpers share the one activity in
 * main: chatShowing and sendAndSee look the message list up by id, and aMessageToTheUserAlerts
 * inserts a row and waits for the toast that names its sender. Every chat test ends by checking
 * that the user's own sent message added no second toast.
 */
package com.cysanix.africanamericansocialnetwork;

import static com.cysanix.africanamericansocialnetwork.BackendTestRunner.waitFor;
import static com.cysanix.africanamericansocialnetwork.ChatTest.last;
import static com.cysanix.africanamericansocialnetwork.ChatTest.shown;
import static com.cysanix.africanamericansocialnetwork.TestDb.scalar;
import static com.cysanix.africanamericansocialnetwork.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.Window;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(BackendTestRunner.class)
public class ChatRoomsTest {

	/**
	 * Kept so the teardown can run the activity's later lifecycle steps.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void signInAndStart() {
		// The sign-in values are committed before setup, so the activity starts as user 1 with
		// access granted; commit writes them synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySharedLoginDataFile", Context.MODE_PRIVATE).edit()
				.putString("access", "true").putString("User_ID", "1").putString("email", "jordan@example.com").commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void stopPolling() {
		// Pauses, stops and destroys the activity after each test, so its callbacks run before the
		// next test builds a new one.
		controller.pause().stop().destroy();
	}

	private void tapDrawer(String title) {
		// Turns a drawer title into its position in navMenuTitles, the index displayView takes; a
		// title not in the array gives -1.
		main.displayView(Arrays.asList(MainActivity.navMenuTitles).indexOf(title));
	}

	private List<String> rooms(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is checked on every pass, so a list without an adapter yields an empty list
		// instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Builds each row with getView and reads its listingTitle text, which needs no layout
			// pass.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listingTitle)).getText().toString());
		}
		return names;
	}

	/** Waits for the chat's list, sends text and waits for the next poll to show it. */
	private ListView sendAndSee(String text) {
		ListView list = (ListView) main.findViewById(R.id.list_view_messages);
		((EditText) main.findViewById(R.id.inputMsg)).setText(text);
		main.findViewById(R.id.btnSend).performClick();
		// last returns null for an empty list, so the condition stays false until a poll brings
		// the sent text to the end.
		waitFor(() -> text.equals(last(shown(list))));
		return list;
	}

	private ListView chatShowing(String message) {
		// The list is looked up again on each check because the chat's view may not exist yet when
		// waiting starts.
		waitFor(() -> main.findViewById(R.id.list_view_messages) != null
				&& shown((ListView) main.findViewById(R.id.list_view_messages)).contains(message));
		return (ListView) main.findViewById(R.id.list_view_messages);
	}

	/** Stores a message from Keisha to the user while the chat shows; the next poll alerts with a toast. */
	private static void aMessageToTheUserAlerts(String insert, String text) throws Exception {
		update(insert, text);
		// The toast is the sender's display name, a colon and the message, so it proves the poll
		// picked up this very row.
		waitFor(() -> ("Keisha Howard: " + text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theRoomListComesFromTheBackendAndARoomOpensItsChat() throws Exception {
		tapDrawer("Chat Rooms");
		waitFor(() -> main.findViewById(android.R.id.list) != null
				&& !rooms((ListView) main.findViewById(android.R.id.list)).isEmpty());
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The exact order of the four rooms the backend returns.
		assertEquals(Arrays.asList("Entrepreneurs Lounge", "Music and Arts", "Faith and Family", "Sports Talk"), rooms(list));
		assertEquals("Rooms", ((TextView) main.findViewById(R.id.textSubcategory)).getText().toString());

		// Clicks the first row, which opens that room's chat.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ListView chat = chatShowing("Yes, I have a table for my candles.");
		assertEquals("Entrepreneurs Lounge", main.getActionBar().getTitle());
		// A message stored in another room must not appear here, so the chat is filtered by room.
		assertFalse(shown(chat).contains("New jazz night downtown on Friday."));
		// Sender 4 to receiver 1 in room 1, so the signed-in user is the receiver and gets the
		// alert.
		aMessageToTheUserAlerts("INSERT INTO ROOM_CHAT_MESSAGES (ROOM_ID, SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (1, 4, 1, ?)",
				"Are you coming to the market?");

		sendAndSee("I will bring samples to the market");
		assertNotNull(scalar("SELECT ID FROM ROOM_CHAT_MESSAGES WHERE ROOM_ID = 1 AND SENDER_ID = 1 AND MESSAGE = ?",
				"I will bring samples to the market"));
		// Only the incoming message toasted; the user's own sent message added none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void theGeneralChatShowsItsOwnMessagesWithTheirSendersAndSends() throws Exception {
		tapDrawer("General Chat");
		ListView chat = chatShowing("Morning! Who is going to the expo?");
		assertEquals("General Chat", main.getActionBar().getTitle());
		// General chat rows are those with no ROOM_ID, so a room's message is absent.
		assertFalse(shown(chat).contains("Yes, I have a table for my candles."));
		// The newest row is the last adapter position; its sender label must be filled in and
		// visible.
		View newest = chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat);
		assertEquals("Keisha Howard", ((TextView) newest.findViewById(R.id.lblMsgFrom)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.lblMsgFrom).getVisibility());
		// No ROOM_ID column is given, so the row lands in the general chat.
		aMessageToTheUserAlerts("INSERT INTO ROOM_CHAT_MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (4, 1, ?)",
				"Jordan, are you going?");

		sendAndSee("Count me in for the expo");
		assertNotNull(scalar("SELECT ID FROM ROOM_CHAT_MESSAGES WHERE ROOM_ID IS NULL AND SENDER_ID = 1 AND MESSAGE = ?",
				"Count me in for the expo"));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void theGeneralChatsChatRoomsItemOpensTheRoomList() {
		tapDrawer("General Chat");
		chatShowing("Morning! Who is going to the expo?");
		// True means the activity handled the chat room item.
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_chat_room)));
		waitFor(() -> main.findViewById(android.R.id.list) != null
				&& rooms((ListView) main.findViewById(android.R.id.list)).contains("Sports Talk"));
		assertEquals("Chat Rooms", main.getActionBar().getTitle());
	}

	@Test
	public void aCommunityChatShowsAndTakesThatCommunitysMessages() throws Exception {
		// Opens community 1's chat directly, without the drawer.
		main.callChatCommunityFragment("1", "Natural Hair Care");
		ListView chat = chatShowing("Glad to be here.");
		assertEquals("Natural Hair Care", main.getActionBar().getTitle());
		// A message of another community must be absent.
		assertFalse(shown(chat).contains("Meeting moved to Thursday."));
		aMessageToTheUserAlerts("INSERT INTO COMMUNITY_CHAT_MESSAGES (COMMUNITY_ID, SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (1, 4, 1, ?)",
				"Jordan, welcome aboard!");

		sendAndSee("Any tips for the summer heat?");
		assertNotNull(scalar("SELECT ID FROM COMMUNITY_CHAT_MESSAGES WHERE COMMUNITY_ID = 1 AND SENDER_ID = 1 AND MESSAGE = ?",
				"Any tips for the summer heat?"));
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
