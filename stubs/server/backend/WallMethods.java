// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The social wall (posts, comments, likes), the trade wall and My Circle (mobile.cfc and the *.cfm posts). */
final class WallMethods {
    private WallMethods() {}

    static void register(Map<String, Method> m) {
        m.put("getsocialwallmessages", r -> socialWall(r, false));
        m.put("getmysocialwallmessages", r -> socialWall(r, true));
        m.put("getwallmessages", r -> tradeWall(r, false));
        m.put("getmywallmessages", r -> tradeWall(r, true));
        m.put("getsocialwallcomments", WallMethods::getSocialWallComments);
        m.put("socialwalladdcomment", WallMethods::socialWallAddComment);
        m.put("socialwalladdlike", WallMethods::socialWallAddLike);
        m.put("getcircle", WallMethods::getCircle);
        m.put("post_socialwall_request.cfm", r -> post(r, "SOCIALWALL"));
        m.put("post_wall_request.cfm", r -> post(r, "TRADEWALL"));
        m.put("edit_social_wall_request.cfm", r -> edit(r, "SOCIALWALL"));
        m.put("edit_trade_wall_request.cfm", r -> edit(r, "TRADEWALL"));
    }

    /**
     * keyword, IDs (a comma list, "" for all), locale, limit; mine: UserID's posts only. Newest first.
     * PHOTOSTATUS and VIDEOSTATUS are "1" when the post has a photo or a video.
     */
    static Object socialWall(Req r, boolean mine) throws Exception {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT W.ID, TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SCREENNAME, W.USER_ID, W.DESCRIPTION,"
                + " U.SOCIALPHOTO AS SENDERPHOTO, (SELECT COUNT(*) FROM SOCIALWALL_COMMENTS C WHERE C.SOCIALWALL_ID = W.ID)"
                + " AS COMMENTS, W.LIKES, W.DATEADDED, W.YOUTUBE, W.VIDEO,"
                + " CASE WHEN W.PHOTO <> '' THEN '1' ELSE '0' END AS PHOTOSTATUS, W.PHOTO,"
                + " CASE WHEN W.YOUTUBE = '1' AND W.VIDEO <> '' THEN '1' ELSE '0' END AS VIDEOSTATUS"
                + " FROM SOCIALWALL W JOIN USERS U ON U.ID = W.USER_ID" + where(r, mine, args);
        return r.query(sql + " ORDER BY W.DATEADDED DESC, W.ID DESC LIMIT ?", plus(args, r.i("limit", 120)));
    }

    /** As socialWall, on the trade wall, with MILES: the writer's distance from UserID. */
    static Object tradeWall(Req r, boolean mine) throws Exception {
        List<Object> args = new ArrayList<>();
        args.add(gps(r));
        String sql = "SELECT W.ID, TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SCREENNAME, W.USER_ID, W.DESCRIPTION,"
                + " U.SOCIALPHOTO AS SENDERPHOTO, W.DATEADDED, W.YOUTUBE, W.VIDEO, W.PHOTO,"
                + " ROUND(MILES(?, U.LATITUDE, U.LONGITUDE), 1) AS MILES"
                + " FROM TRADEWALL W JOIN USERS U ON U.ID = W.USER_ID" + where(r, mine, args);
        return r.query(sql + " ORDER BY W.DATEADDED DESC, W.ID DESC LIMIT ?", plus(args, r.i("limit", 120)));
    }

    private static String where(Req r, boolean mine, List<Object> args) {
        StringBuilder w = new StringBuilder(" WHERE 1 = 1");
        if (mine) {
            w.append(" AND W.USER_ID = ?");
            args.add(r.i("UserID", 0));
        }
        String keyword = r.p("keyword", "").trim();
        if (!keyword.isEmpty()) {
            w.append(" AND (W.DESCRIPTION LIKE ? OR U.FIRSTNAME || ' ' || U.LASTNAME LIKE ?)");
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");
        }
        String ids = r.p("IDs", "").trim();
        if (!ids.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (String id : ids.split(",")) {
                if (id.trim().matches("\\d+")) list.add(Integer.valueOf(id.trim()));
            }
            w.append(" AND ARRAY_CONTAINS(CAST(? AS INT ARRAY), W.ID)");
            args.add(list.toArray());
        }
        String locale = r.p("locale", "").trim();
        if (!locale.isEmpty()) {
            w.append(" AND W.LOCALE = ?");
            args.add(locale);
        }
        return w.toString();
    }

    /** UserID, SocialWallID: the post's comments, oldest first. */
    static Object getSocialWallComments(Req r) throws Exception {
        return r.query("SELECT C.ID AS COMMENT_ID, C.USER_ID, TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SCREENNAME,"
                + " C.COMMENT, C.DATEADDED, U.SOCIALPHOTO, C.LIKES FROM SOCIALWALL_COMMENTS C JOIN USERS U ON U.ID = C.USER_ID"
                + " WHERE C.SOCIALWALL_ID = ? ORDER BY C.ID", r.i("SocialWallID", 0));
    }

    /** UserID, phone, SocialID, comment, os, network, SocialWallID: adds the comment; answers the post's comments. */
    static Object socialWallAddComment(Req r) throws Exception {
        String comment = r.p("comment", "").trim();
        if (!comment.isEmpty() && r.i("SocialWallID", 0) > 0) {
            r.insert("INSERT INTO SOCIALWALL_COMMENTS (SOCIALWALL_ID, USER_ID, COMMENT, PHONE, SOCIALID, OS, NETWORK)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?)", r.i("SocialWallID", 0), r.i("UserID", 0), comment,
                    r.p("phone", ""), r.p("SocialID", ""), r.p("os", ""), r.p("network", ""));
        }
        return getSocialWallComments(r);
    }

    /** UserID, SocialWallID, Like: adds Like (1) to the post's likes; answers the new count. */
    static Object socialWallAddLike(Req r) throws Exception {
        int post = r.i("SocialWallID", 0);
        r.update("UPDATE SOCIALWALL SET LIKES = LIKES + ? WHERE ID = ?", r.i("Like", 1), post);
        return String.valueOf(r.scalar("SELECT LIKES FROM SOCIALWALL WHERE ID = ?", post));
    }

    /**
     * Multipart: UserID, phone, SocialID, text, video, youtube, locale, os, network and the photo
     * userfile (or userfile2, userfile3).
     * Answers the new post's id.
     */
    static Object post(Req r, String table) throws Exception {
        String photo = r.file("userfile") != null ? r.file("userfile")
                : r.file("userfile2") != null ? r.file("userfile2") : r.file("userfile3");
        return String.valueOf(r.insert("INSERT INTO " + table + " (USER_ID, DESCRIPTION, YOUTUBE, VIDEO, PHOTO, PHONE,"
                + " SOCIALID, LOCALE, OS, NETWORK) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", r.i("UserID", 0),
                text(r, "text"), r.p("youtube", "0"), text(r, "video"), photo == null ? "" : photo, text(r, "phone"),
                text(r, "SocialID"), text(r, "locale").isEmpty() ? "us" : text(r, "locale"), r.p("os", ""), r.p("network", "")));
    }

    /** Multipart: UserID, title, Action=Edit, EditID (and a new photo userfile): edits the user's own post; "1" or "0". */
    static Object edit(Req r, String table) throws Exception {
        if (!"Edit".equalsIgnoreCase(r.p("Action", ""))) return "0";
        int n = r.update("UPDATE " + table + " SET DESCRIPTION = ?, PHOTO = COALESCE(?, PHOTO) WHERE ID = ? AND USER_ID = ?",
                text(r, "title"), r.file("userfile"), r.i("EditID", 0), r.i("UserID", 0));
        return n > 0 ? "1" : "0";
    }

    /**
     * UserID, keyword and the browse settings: country, city, miles (from UserID's place), gender,
     * age_from, age_to, interest, relationship, entrepreneur; "" (and "Both", entrepreneur "NO")
     * leave a setting out. The other members, nearest first.
     */
    static Object getCircle(Req r) throws Exception {
        List<Object> args = new ArrayList<>();
        String gps = gps(r);
        StringBuilder w = new StringBuilder(" WHERE ID <> ?");
        args.add(gps);
        args.add(r.i("UserID", 0));
        String keyword = r.p("keyword", "").trim();
        if (!keyword.isEmpty()) {
            w.append(" AND (FIRSTNAME || ' ' || LASTNAME LIKE ? OR EMAIL LIKE ?)");
            args.add("%" + keyword + "%");
            args.add("%" + keyword + "%");
        }
        equal(w, args, "COUNTRY", r.p("country", ""));
        equal(w, args, "CITY", r.p("city", ""));
        if (r.d("miles", 0) > 0) {
            w.append(" AND MILES(?, LATITUDE, LONGITUDE) <= ?");
            args.add(gps);
            args.add(r.d("miles", 0));
        }
        equal(w, args, "GENDER", r.p("gender", "").equalsIgnoreCase("Both") ? "" : r.p("gender", ""));
        if (r.i("age_from", 0) > 0) {
            w.append(" AND (BIRTHDAY IS NULL OR BIRTHDAY <= DATEADD(YEAR, ?, CURRENT_DATE))");
            args.add(-r.i("age_from", 0));
        }
        if (r.i("age_to", 0) > 0) {
            w.append(" AND (BIRTHDAY IS NULL OR BIRTHDAY > DATEADD(YEAR, ?, CURRENT_DATE))");
            args.add(-r.i("age_to", 0) - 1);
        }
        equal(w, args, "INTEREST", r.p("interest", "").equalsIgnoreCase("Both") ? "" : r.p("interest", ""));
        equal(w, args, "RELATIONSHIP", r.p("relationship", ""));
        if (r.p("entrepreneur", "").equalsIgnoreCase("YES")) w.append(" AND ENTREPRENEUR = 'true'");
        return r.query("SELECT ID AS USER_ID, TRIM(FIRSTNAME || ' ' || LASTNAME) AS SENDERNAME, FIRSTNAME, LASTNAME,"
                + " EMAIL, SOCIALPHOTO, MILES(?, LATITUDE, LONGITUDE) AS MILES FROM USERS" + w + " ORDER BY MILES, ID",
                args.toArray());
    }

    private static void equal(StringBuilder w, List<Object> args, String column, String value) {
        if (value.trim().isEmpty()) return;
        w.append(" AND ").append(column).append(" = ?");
        args.add(value.trim());
    }

    /** UserID's place as "lat,lng" ("" when unknown). */
    private static String gps(Req r) throws Exception {
        Object g = r.scalar("SELECT LATITUDE || ',' || LONGITUDE FROM USERS WHERE ID = ?", r.i("UserID", 0));
        return g == null ? "" : g.toString();
    }

    private static String text(Req r, String name) {
        return r.p(name, "").trim();
    }

    private static Object[] plus(List<Object> args, Object last) {
        args.add(last);
        return args.toArray();
    }
}
