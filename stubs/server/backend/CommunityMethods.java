// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Communities (mobile.cfc and *.cfm): the communities with the asking user's membership, joining,
 * likes, the members, the community walls with their comments, and the posts that create and edit
 * communities and wall posts.
 */
final class CommunityMethods {
    private CommunityMethods() {}

    private static final String NAME = "TRIM(U.FIRSTNAME || ' ' || U.LASTNAME)";

    /** The wall columns, in the order the wall screens read them (column 0 is the post id). */
    private static final String WALL = "SELECT W.ID, " + NAME + " AS SCREENNAME, W.USER_ID, W.DESCRIPTION,"
            + " U.SOCIALPHOTO AS SENDERPHOTO, (SELECT COUNT(*) FROM COMMUNITY_WALL_COMMENTS K WHERE K.WALL_ID = W.ID)"
            + " AS COMMENTS, W.LIKES, W.DATEADDED, W.YOUTUBE, W.VIDEO, W.PHOTOSTATUS, W.PHOTO, W.VIDEOSTATUS"
            + " FROM COMMUNITY_WALL W JOIN USERS U ON U.ID = W.USER_ID WHERE (? = 0 OR W.COMMUNITY_ID = ?)"
            + " AND (? = 0 OR W.USER_ID = ?) AND (CARDINALITY(CAST(? AS INT ARRAY)) = 0"
            + " OR ARRAY_CONTAINS(CAST(? AS INT ARRAY), W.ID)) AND W.DESCRIPTION LIKE ? ORDER BY W.ID DESC LIMIT ?";

    static void register(Map<String, Method> m) {
        m.put("getmycommunities", CommunityMethods::getMyCommunities);
        m.put("communityfollow", CommunityMethods::communityFollow);
        m.put("communityaddlike", CommunityMethods::communityAddLike);
        m.put("getmycommunityproducts", CommunityMethods::getMyCommunityProducts);
        m.put("getcommunitywallmessages", r -> wall(r, 0));
        m.put("getmycommunitywallmessages", r -> wall(r, r.i("UserID", 0)));
        m.put("getcommunitywallcomments", r -> comments(r, r.i("CommunityWallID", 0)));
        m.put("communitywalladdcomment", CommunityMethods::communityWallAddComment);
        m.put("getcommunitymembers", CommunityMethods::getCommunityMembers);
        m.put("communityblockmember", CommunityMethods::communityBlockMember);
        m.put("deletecommunity", CommunityMethods::deleteCommunity);
        m.put("post_communitywall_request.cfm", CommunityMethods::postWall);
        m.put("edit_community_wall_request.cfm", CommunityMethods::editWall);
        m.put("post_community_request.cfm", CommunityMethods::postCommunity);
        m.put("edit_community_request.cfm", CommunityMethods::editCommunity);
    }

    /**
     * Status (1: active ones), keyword, locale, CommunityID (one community; opening it counts a view),
     * UserID (that owner's communities) and isUserID (or UserID): whose membership ISCOMMUNITYMEMBER
     * gives (1 member, 2 pending, 0 none).
     */
    static Object getMyCommunities(Req r) throws Exception {
        int owner = r.i("UserID", 0), me = r.i("isUserID", owner), id = r.i("CommunityID", 0);
        String k = "%" + r.p("keyword", "").trim() + "%", locale = r.p("locale", "").trim();
        if (id > 0 && owner == 0) r.update("UPDATE COMMUNITIES SET VIEWS = VIEWS + 1 WHERE ID = ?", id);
        return r.query("SELECT C.USER_ID, C.ID AS COMMUNITY_ID, (SELECT COUNT(*) FROM COMMUNITY_MEMBERS M"
                + " WHERE M.COMMUNITY_ID = C.ID AND M.STATUS = 1) AS PRODUCTCOUNT, C.VIEWS, C.LIKES,"
                + " COALESCE((SELECT M.STATUS FROM COMMUNITY_MEMBERS M WHERE M.COMMUNITY_ID = C.ID AND M.USER_ID = ?), 0)"
                + " AS ISCOMMUNITYMEMBER, C.NAME, C.TAGLINE, C.DESCRIPTION, C.KEYWORDS, C.PHOTOLINK_THUMB, C.PHOTOLINK, "
                + NAME + " AS SCREENNAME, U.SOCIALPHOTO AS SENDERPHOTO, C.WEBSITE, C.YOUTUBE"
                + " FROM COMMUNITIES C JOIN USERS U ON U.ID = C.USER_ID WHERE (? = 0 OR C.STATUS = ?)"
                + " AND (? = 0 OR C.USER_ID = ?) AND (? = 0 OR C.ID = ?) AND (? = '' OR C.LOCALE = ?)"
                + " AND (C.NAME LIKE ? OR C.TAGLINE LIKE ? OR C.DESCRIPTION LIKE ? OR C.KEYWORDS LIKE ?) ORDER BY C.ID",
                me, r.i("Status", 0), r.i("Status", 0), owner, owner, id, id, locale, locale, k, k, k, k);
    }

    /** CommunityID, FollowUserID (who joins or leaves), Status: 1 joins, 0 leaves. Returns "1". */
    static Object communityFollow(Req r) throws Exception {
        int id = r.i("CommunityID", 0), who = r.i("FollowUserID", 0);
        if (r.i("Status", 1) == 1) {
            r.update("MERGE INTO COMMUNITY_MEMBERS (COMMUNITY_ID, USER_ID, STATUS) KEY (COMMUNITY_ID, USER_ID) VALUES (?, ?, 1)",
                    id, who);
        } else {
            r.update("DELETE FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = ? AND USER_ID = ?", id, who);
        }
        return "1";
    }

    /** Like (1), CommunityID: adds the like; returns the new count. */
    static Object communityAddLike(Req r) throws Exception {
        int id = r.i("CommunityID", 0);
        r.update("UPDATE COMMUNITIES SET LIKES = LIKES + ? WHERE ID = ?", r.i("Like", 1), id);
        return r.scalar("SELECT LIKES FROM COMMUNITIES WHERE ID = ?", id);
    }

    /** CommunityID, keyword, limit: the community's products. */
    static Object getMyCommunityProducts(Req r) throws Exception {
        return r.query("SELECT ID, COMMUNITY_ID, TITLE, PHOTOLINK FROM COMMUNITY_PRODUCTS WHERE COMMUNITY_ID = ?"
                + " AND TITLE LIKE ? ORDER BY ID LIMIT ?", r.i("CommunityID", 0),
                "%" + r.p("keyword", "").trim() + "%", r.i("limit", 120));
    }

    /** CommunityID (0: any), IDs (post ids, none: all), keyword, limit; user: only that user's posts (0: all). */
    private static Object wall(Req r, int user) throws Exception {
        int c = r.i("CommunityID", 0);
        Object[] ids = ids(r.p("IDs", ""));
        return r.query(WALL, c, c, user, user, ids, ids, "%" + r.p("keyword", "").trim() + "%", r.i("limit", 120));
    }

    /** The comments of one wall post, oldest first. */
    private static Cf comments(Req r, int post) throws Exception {
        return r.query("SELECT K.ID AS COMMENT_ID, K.USER_ID, " + NAME + " AS SCREENNAME, K.COMMENT, K.DATEADDED,"
                + " U.SOCIALPHOTO, K.LIKES FROM COMMUNITY_WALL_COMMENTS K JOIN USERS U ON U.ID = K.USER_ID"
                + " WHERE K.WALL_ID = ? ORDER BY K.ID", post);
    }

    /** UserID, comment, SocialWallID (the post), phone, SocialID, os, network: adds it; returns the post's comments. */
    static Object communityWallAddComment(Req r) throws Exception {
        int post = r.i("SocialWallID", 0);
        r.insert("INSERT INTO COMMUNITY_WALL_COMMENTS (WALL_ID, USER_ID, COMMENT, PHONE, SOCIALID, OS, NETWORK)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", post, r.i("UserID", 0), r.p("comment", "").trim(), r.p("phone", ""),
                r.p("SocialID", ""), r.p("os", ""), r.p("network", ""));
        return comments(r, post);
    }

    /**
     * CommunityID, Status, keyword; UserID when the owner asks (blocked members included), else isUserID
     * (blocked members left out).
     */
    static Object getCommunityMembers(Req r) throws Exception {
        int id = r.i("CommunityID", 0);
        Object owner = r.scalar("SELECT USER_ID FROM COMMUNITIES WHERE ID = ?", id);
        boolean all = owner != null && ((Number) owner).intValue() == r.i("UserID", -1);
        return r.query("SELECT U.ID AS USER_ID, " + NAME + " AS SENDERNAME, U.FIRSTNAME, U.LASTNAME, U.EMAIL, M.BLOCKED,"
                + " U.SOCIALPHOTO FROM COMMUNITY_MEMBERS M JOIN USERS U ON U.ID = M.USER_ID WHERE M.COMMUNITY_ID = ?"
                + " AND M.STATUS = ? AND (? OR M.BLOCKED = '0') AND " + NAME + " LIKE ? ORDER BY U.FIRSTNAME, U.ID",
                id, r.i("Status", 1), all, "%" + r.p("keyword", "").trim() + "%");
    }

    /** CommunityID, UserID (the owner), BlockUserID, Blocked (1 or 0): sets the member's flag. Returns "1" or "0". */
    static Object communityBlockMember(Req r) throws Exception {
        int n = r.update("UPDATE COMMUNITY_MEMBERS SET BLOCKED = ? WHERE COMMUNITY_ID = ? AND USER_ID = ?"
                + " AND COMMUNITY_ID IN (SELECT ID FROM COMMUNITIES WHERE USER_ID = ?)", r.i("Blocked", 1) == 1 ? "1" : "0",
                r.i("CommunityID", 0), r.i("BlockUserID", 0), r.i("UserID", 0));
        return n > 0 ? "1" : "0";
    }

    /** UserID (the owner), CommunityID: deletes the community with its members and wall. Returns "1" or "0". */
    static Object deleteCommunity(Req r) throws Exception {
        int id = r.i("CommunityID", 0);
        if (r.update("DELETE FROM COMMUNITIES WHERE ID = ? AND USER_ID = ?", id, r.i("UserID", 0)) == 0) return "0";
        r.update("DELETE FROM COMMUNITY_MEMBERS WHERE COMMUNITY_ID = ?", id);
        r.update("DELETE FROM COMMUNITY_WALL_COMMENTS WHERE WALL_ID IN (SELECT ID FROM COMMUNITY_WALL WHERE COMMUNITY_ID = ?)", id);
        r.update("DELETE FROM COMMUNITY_WALL WHERE COMMUNITY_ID = ?", id);
        return "1";
    }

    /** UserID, CommunityID, text, youtube ("1": video is a YouTube link), video, userfile, ...: a wall post; returns its id. */
    static Object postWall(Req r) throws Exception {
        String photo = r.file("userfile");
        boolean video = "1".equals(r.p("youtube", ""));
        return r.insert("INSERT INTO COMMUNITY_WALL (COMMUNITY_ID, USER_ID, DESCRIPTION, PHOTO, PHOTOSTATUS, VIDEO, VIDEOSTATUS,"
                + " YOUTUBE, PHONE, SOCIALID, LOCALE, OS, NETWORK) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                r.i("CommunityID", 0), r.i("UserID", 0), text(r, "text"), photo == null ? "" : photo, photo == null ? "0" : "1",
                video ? text(r, "video") : "", video ? "1" : "0", video ? "1" : "0", text(r, "phone"), text(r, "SocialID"),
                r.p("locale", ""), r.p("os", ""), r.p("network", ""));
    }

    /**
     * UserID, Action, EditID: Edit sets the post's text (title) and photo (userfile) when the poster asks;
     * Delete removes it when the poster or the community's owner asks. Returns "1" or "0".
     */
    static Object editWall(Req r) throws Exception {
        int id = r.i("EditID", 0), user = r.i("UserID", 0);
        if (r.p("Action", "").equalsIgnoreCase("Delete")) {
            int n = r.update("DELETE FROM COMMUNITY_WALL WHERE ID = ? AND (USER_ID = ? OR COMMUNITY_ID IN"
                    + " (SELECT ID FROM COMMUNITIES WHERE USER_ID = ?))", id, user, user);
            if (n > 0) r.update("DELETE FROM COMMUNITY_WALL_COMMENTS WHERE WALL_ID = ?", id);
            return n > 0 ? "1" : "0";
        }
        String photo = r.file("userfile");
        int n = r.update("UPDATE COMMUNITY_WALL SET DESCRIPTION = ?, PHOTO = COALESCE(?, PHOTO), PHOTOSTATUS ="
                + " CASE WHEN ? IS NULL THEN PHOTOSTATUS ELSE '1' END WHERE ID = ? AND USER_ID = ?",
                text(r, "title"), photo, photo, id, user);
        return n > 0 ? "1" : "0";
    }

    /** UserID, name, tagline, description, keywords, website, locale, userfile (the photo): a community; returns its id. */
    static Object postCommunity(Req r) throws Exception {
        String photo = r.file("userfile");
        int user = r.i("UserID", 0);
        long id = r.insert("INSERT INTO COMMUNITIES (USER_ID, NAME, TAGLINE, DESCRIPTION, KEYWORDS, WEBSITE, PHOTOLINK,"
                + " PHOTOLINK_THUMB, LOCALE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", user, text(r, "name"), text(r, "tagline"),
                text(r, "description"), text(r, "keywords"), text(r, "website"), photo == null ? "" : photo,
                photo == null ? "" : photo, r.p("locale", "us"));
        r.update("INSERT INTO COMMUNITY_MEMBERS (COMMUNITY_ID, USER_ID, STATUS) VALUES (?, ?, 1)", id, user);
        return id;
    }

    /** UserID (the owner), EditID, Action=Edit and the fields of postCommunity: updates it. Returns "1" or "0". */
    static Object editCommunity(Req r) throws Exception {
        String photo = r.file("userfile");
        int n = r.update("UPDATE COMMUNITIES SET NAME = ?, TAGLINE = ?, DESCRIPTION = ?, KEYWORDS = ?, WEBSITE = ?,"
                + " PHOTOLINK = COALESCE(?, PHOTOLINK), PHOTOLINK_THUMB = COALESCE(?, PHOTOLINK_THUMB) WHERE ID = ? AND USER_ID = ?",
                text(r, "name"), text(r, "tagline"), text(r, "description"), text(r, "keywords"), text(r, "website"),
                photo, photo, r.i("EditID", 0), r.i("UserID", 0));
        return n > 0 ? "1" : "0";
    }

    /** A form field as the user typed it, trimmed. */
    private static String text(Req r, String name) {
        return r.p(name, "").trim();
    }

    private static Object[] ids(String list) {
        List<Object> ids = new ArrayList<>();
        for (String s : list.split(",")) {
            if (s.trim().matches("\\d+")) ids.add(Integer.valueOf(s.trim()));
        }
        return ids.toArray();
    }
}
