// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.Map;

/** Entertainment shows (mobile.cfc): the shows of a type, their comments, and their views (sql/90-shows.sql). */
final class ShowMethods {
    private ShowMethods() {}

    static void register(Map<String, Method> m) {
        m.put("getshows", ShowMethods::getShows);
        m.put("getshowcomments", ShowMethods::getShowComments);
        m.put("showaddcomment", ShowMethods::showAddComment);
        m.put("contentaddviews", ShowMethods::contentAddViews);
    }

    /** ShowType_ID: the shows of that type, newest first. */
    static Object getShows(Req r) throws Exception {
        return r.query("SELECT PHOTOLINK, ID AS SHOW_ID, NAME, RATING, RUNTIME, VIEWS FROM SHOWS"
                + " WHERE SHOWTYPE_ID = ? ORDER BY DATEADDED DESC, ID DESC", r.i("ShowType_ID", 0));
    }

    /** ShowID: the show's comments, oldest first, with the commenter's photo. */
    static Object getShowComments(Req r) throws Exception {
        return r.query("SELECT C.ID, C.COMMENT, U.SOCIALPHOTO AS PICTURES FROM SHOW_COMMENTS C"
                + " JOIN USERS U ON U.ID = C.USER_ID WHERE C.SHOW_ID = ? ORDER BY C.ID", r.i("ShowID", 0));
    }

    /** ShowID, UserID, Comment: adds the comment; returns its id. */
    static Object showAddComment(Req r) throws Exception {
        return r.insert("INSERT INTO SHOW_COMMENTS (SHOW_ID, USER_ID, COMMENT) VALUES (?, ?, ?)",
                r.i("ShowID", 0), r.i("UserID", 0), r.p("Comment", ""));
    }

    /** ShowID: counts a view of the show. */
    static Object contentAddViews(Req r) throws Exception {
        return r.update("UPDATE SHOWS SET VIEWS = VIEWS + 1 WHERE ID = ?", r.i("ShowID", 0));
    }
}
