// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.Map;

/**
 * Profiles, chat and messages (mobile.cfc): a user's profile, follows, the one-to-one chat (MESSAGES), the
 * chat rooms and the general chat (ROOM_CHAT_MESSAGES, room NULL is the general chat), the communities'
 * chats, and the messages inbox. The chat lists answer the 30-row window the app pages with: lastID 0
 * gives the newest 30 messages, any other lastID every message from that id on; oldest first.
 */
final class ChatMethods {
    private ChatMethods() {}

    private static final String NAME = "TRIM(%1$s.FIRSTNAME || ' ' || %1$s.LASTNAME)";

    /** The chat columns, in the order the chat screens read them (column 0 is the message id). */
    private static final String CHAT_COLUMNS = "M.ID, M.SENDER_ID, " + String.format(NAME, "S") + " AS SENDERNAME,"
            + " M.MESSAGE AS TEXT, COALESCE(CAST(M.RECEIVER_ID AS VARCHAR), '') AS RECEIVER_ID, %s AS ISNEWMESSAGE, "
            + String.format(NAME, "R") + " AS RECEIVERNAME, M.DATEADDED, S.SOCIALPHOTO AS SENDERPHOTO";

    static void register(Map<String, Method> m) {
        m.put("getuserprofile", ChatMethods::getUserProfile);
        m.put("checkfriendandfollow", ChatMethods::checkFriendAndFollow);
        m.put("userfollow", ChatMethods::userFollow);
        m.put("addchatmessage", ChatMethods::addChatMessage);
        m.put("getchatmessages", ChatMethods::getChatMessages);
        m.put("getchatrooms", ChatMethods::getChatRooms);
        m.put("addchatmessagegeneral", ChatMethods::addChatMessageGeneral);
        m.put("getchatmessagesgeneral", ChatMethods::getChatMessagesGeneral);
        m.put("addchatmessagecommunity", ChatMethods::addChatMessageCommunity);
        m.put("getchatmessagescommunity", ChatMethods::getChatMessagesCommunity);
        m.put("getusermessages", ChatMethods::getUserMessages);
        m.put("markreadall", ChatMethods::markReadAll);
    }

    /** UserID: the user's profile, one row with the columns of both profile screens; counts a view. */
    static Object getUserProfile(Req r) throws Exception {
        int user = r.i("UserID", 0);
        r.update("UPDATE USERS SET VIEWS = VIEWS + 1 WHERE ID = ?", user);
        return r.query("SELECT ID, ID AS USER_ID, FIRSTNAME, LASTNAME, COMPANYNAME, ADDRESS, ADDRESS2, CITY, STATE, ZIP,"
                + " PHONE, EMAIL, VIEWS, SOCIALPHOTO, PICTURE1, TWITTER, FACEBOOK, GOOGLEPLUS, COUNTRY, BIRTHDAY, GENDER,"
                + " INTEREST, RELATIONSHIP, ENTREPRENEUR FROM USERS WHERE ID = ?", user);
    }

    /** UserID, FUserID: whether UserID follows FUserID, and whether the two are friends (1 or 0). */
    static Object checkFriendAndFollow(Req r) throws Exception {
        int me = r.i("UserID", 0), other = r.i("FUserID", 0);
        return r.query("SELECT CASE WHEN EXISTS (SELECT 1 FROM FOLLOWS WHERE USER_ID = ? AND FOLLOW_USER_ID = ?)"
                + " THEN 1 ELSE 0 END AS ISFOLLOWING, CASE WHEN EXISTS (SELECT 1 FROM FRIENDS WHERE"
                + " (USER_ID = ? AND FRIEND_USER_ID = ?) OR (USER_ID = ? AND FRIEND_USER_ID = ?))"
                + " THEN 1 ELSE 0 END AS ISFRIEND", me, other, me, other, other, me);
    }

    /** UserID, FollowUserID, Status: 1 follows, 0 stops following. Returns "1". */
    static Object userFollow(Req r) throws Exception {
        int me = r.i("UserID", 0), other = r.i("FollowUserID", 0);
        if (r.i("Status", 1) == 1) {
            r.update("MERGE INTO FOLLOWS (USER_ID, FOLLOW_USER_ID) KEY (USER_ID, FOLLOW_USER_ID) VALUES (?, ?)", me, other);
        } else {
            r.update("DELETE FROM FOLLOWS WHERE USER_ID = ? AND FOLLOW_USER_ID = ?", me, other);
        }
        return "1";
    }

    /** SenderID, ReceiverID, Text: a one-to-one message; returns its id. */
    static Object addChatMessage(Req r) throws Exception {
        return r.insert("INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE) VALUES (?, ?, ?)",
                r.i("SenderID", 0), r.i("ReceiverID", 0), r.p("Text", ""));
    }

    /** SenderID, ReceiverID, lastID: the messages between the two users, in the 30-row window. */
    static Object getChatMessages(Req r) throws Exception {
        int me = r.i("SenderID", 0), other = r.i("ReceiverID", 0);
        return window(r, "SELECT " + String.format(CHAT_COLUMNS, "CASE WHEN M.ISREAD = 0 THEN 1 ELSE 0 END")
                + " FROM MESSAGES M LEFT JOIN USERS S ON S.ID = M.SENDER_ID LEFT JOIN USERS R ON R.ID = M.RECEIVER_ID"
                + " WHERE ((M.SENDER_ID = ? AND M.RECEIVER_ID = ?) OR (M.SENDER_ID = ? AND M.RECEIVER_ID = ?))",
                me, other, other, me);
    }

    /** UserID, keyword: the chat rooms whose name holds the keyword. */
    static Object getChatRooms(Req r) throws Exception {
        return r.query("SELECT ID, NAME FROM CHAT_ROOMS WHERE NAME LIKE ? ORDER BY ID", "%" + r.p("keyword", "").trim() + "%");
    }

    /** SenderID, ReceiverID, RoomID (not a room id, as "null": the general chat), Text: returns the id. */
    static Object addChatMessageGeneral(Req r) throws Exception {
        return r.insert("INSERT INTO ROOM_CHAT_MESSAGES (ROOM_ID, SENDER_ID, RECEIVER_ID, MESSAGE, NETWORK, OS)"
                + " VALUES (?, ?, ?, ?, ?, ?)", id(r, "RoomID"), r.i("SenderID", 0), id(r, "ReceiverID"),
                r.p("Text", ""), r.p("Network", ""), r.p("OS", ""));
    }

    /** RoomID (as above), lastID: the room's messages in the 30-row window. */
    static Object getChatMessagesGeneral(Req r) throws Exception {
        return window(r, "SELECT " + String.format(CHAT_COLUMNS, "0") + " FROM ROOM_CHAT_MESSAGES M"
                + " LEFT JOIN USERS S ON S.ID = M.SENDER_ID LEFT JOIN USERS R ON R.ID = M.RECEIVER_ID"
                + " WHERE M.ROOM_ID IS NOT DISTINCT FROM ?", id(r, "RoomID"));
    }

    /** SenderID, ReceiverID, CommunityID, Text: a message in the community's chat; returns its id. */
    static Object addChatMessageCommunity(Req r) throws Exception {
        return r.insert("INSERT INTO COMMUNITY_CHAT_MESSAGES (COMMUNITY_ID, SENDER_ID, RECEIVER_ID, MESSAGE, NETWORK, OS)"
                + " VALUES (?, ?, ?, ?, ?, ?)", r.i("CommunityID", 0), r.i("SenderID", 0), id(r, "ReceiverID"),
                r.p("Text", ""), r.p("Network", ""), r.p("OS", ""));
    }

    /** CommunityID, lastID: the community's chat in the 30-row window. */
    static Object getChatMessagesCommunity(Req r) throws Exception {
        return window(r, "SELECT " + String.format(CHAT_COLUMNS, "0") + " FROM COMMUNITY_CHAT_MESSAGES M"
                + " LEFT JOIN USERS S ON S.ID = M.SENDER_ID LEFT JOIN USERS R ON R.ID = M.RECEIVER_ID"
                + " WHERE M.COMMUNITY_ID = ?", r.i("CommunityID", 0));
    }

    /**
     * UserID: the inbox, one row per user met in MESSAGES, newest conversation first: that user, the last
     * message, and how many of theirs are unread (ISNEWMESSAGE).
     */
    static Object getUserMessages(Req r) throws Exception {
        int me = r.i("UserID", 0);
        return r.query("SELECT C.OTHER_ID AS USER_ID, " + String.format(NAME, "U") + " AS SENDERNAME, M.MESSAGE AS MESSAGES,"
                + " U.SOCIALPHOTO, (SELECT COUNT(*) FROM MESSAGES N WHERE N.SENDER_ID = C.OTHER_ID AND N.RECEIVER_ID = ?"
                + " AND N.ISREAD = 0) AS ISNEWMESSAGE, M.DATEADDED AS MESSAGEDATE"
                + " FROM (SELECT OTHER_ID, MAX(ID) AS LAST_ID FROM (SELECT ID, CASE WHEN SENDER_ID = ? THEN RECEIVER_ID"
                + " ELSE SENDER_ID END AS OTHER_ID FROM MESSAGES WHERE SENDER_ID = ? OR RECEIVER_ID = ?) T GROUP BY OTHER_ID) C"
                + " JOIN MESSAGES M ON M.ID = C.LAST_ID JOIN USERS U ON U.ID = C.OTHER_ID ORDER BY M.ID DESC", me, me, me, me);
    }

    /** ReceiverID: marks every message to that user read; returns how many were unread. */
    static Object markReadAll(Req r) throws Exception {
        return r.update("UPDATE MESSAGES SET ISREAD = 1 WHERE RECEIVER_ID = ? AND ISREAD = 0", r.i("ReceiverID", 0));
    }

    /** The 30-row window of a chat query (select ... where ...), oldest first. */
    private static Cf window(Req r, String select, Object... args) throws Exception {
        int lastId = r.i("lastID", 0);
        Object[] all = new Object[args.length + 2];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = lastId;
        all[args.length + 1] = lastId > 0 ? Integer.MAX_VALUE : 30;
        return r.query("SELECT * FROM (" + select + " AND M.ID >= ? ORDER BY M.ID DESC LIMIT ?) W ORDER BY ID", all);
    }

    /** An id parameter, or null when it is not a number (the app sends "null" for none). */
    private static Integer id(Req r, String name) {
        int v = r.i(name, 0);
        return v > 0 ? v : null;
    }
}
