// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The trade exchange (mobile.cfc and *.cfm posts): items for sale, items wanted, services offered
 * and services needed, their lists, the owner's posts, one post to edit, their categories, and
 * the add and edit forms of each module.
 */
final class MarketMethods {
    private MarketMethods() {}

    /** Method or form name -> module; the forms are post_X_request.cfm (add) and edit_X_request.cfm. */
    private static final String[][] MODULES = {
        {"getitemsforsell", "item_for_sell", "ItemsForSell"},
        {"getitemswanted", "item_wanted", "ItemsWanted"},
        {"getservicesforsell", "service_for_sell", "ServicesOffered"},
        {"getserviceswanted", "service_wanted", "ServicesNeeded"},
    };

    static void register(Map<String, Method> m) {
        for (String[] mod : MODULES) {
            String module = mod[2];
            m.put(mod[0], r -> posts(r, module));
            m.put("post_" + mod[1] + "_request.cfm", r -> add(r, module));
            m.put("edit_" + mod[1] + "_request.cfm", r -> edit(r, module));
        }
        m.put("getitemcategories", r -> categories(r, "Items"));
        m.put("getservicecategories", r -> categories(r, "Services"));
    }

    /**
     * ID (with the owner's UserID): that post, for the edit screen. Otherwise the module's posts,
     * filtered by UserID (the owner's), CategoryID, keyword and IDs (comma list), nearest to GPS
     * first, at most limit.
     */
    static Object posts(Req r, String module) throws Exception {
        String gps = r.p("GPS", "");
        StringBuilder sql = new StringBuilder("SELECT P.ID, TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SCREENNAME, P.USER_ID,"
                + " P.TITLE, P.PRICE, P.DESCRIPTION, U.SOCIALPHOTO AS SENDERPHOTO, P.DATEADDED, C.NAME AS CATEGORY,"
                + " P.CATEGORY_ID, P.PHOTO, ROUND(MILES(?, P.LATITUDE, P.LONGITUDE), 1) AS MILES, P.CITY, P.ZIP"
                + " FROM MARKET_POSTS P JOIN USERS U ON U.ID = P.USER_ID LEFT JOIN MARKET_CATEGORIES C ON C.ID = P.CATEGORY_ID"
                + " WHERE P.MODULE = ?");
        List<Object> args = new ArrayList<>(List.of(gps, module));
        if (!r.p("ID", "").isEmpty()) {
            sql.append(" AND P.ID = ? AND P.USER_ID = ?");
            args.add(r.i("ID", 0));
            args.add(r.i("UserID", 0));
            return r.query(sql.toString(), args.toArray());
        }
        if (!r.p("UserID", "").isEmpty()) {
            sql.append(" AND P.USER_ID = ?");
            args.add(r.i("UserID", 0));
        }
        if (!r.p("CategoryID", "").isEmpty()) {
            sql.append(" AND P.CATEGORY_ID = ?");
            args.add(r.i("CategoryID", 0));
        }
        String keyword = r.p("keyword", "").trim().toLowerCase();
        if (!keyword.isEmpty()) {
            sql.append(" AND LOWER(P.TITLE || ' ' || P.DESCRIPTION) LIKE ?");
            args.add("%" + keyword + "%");
        }
        List<Object> ids = new ArrayList<>();
        for (String s : r.p("IDs", "").split(",")) {
            if (s.trim().matches("\\d+")) ids.add(Integer.valueOf(s.trim()));
        }
        if (!ids.isEmpty()) {
            sql.append(" AND ARRAY_CONTAINS(CAST(? AS INT ARRAY), P.ID)");
            args.add(ids.toArray());
        }
        sql.append(" ORDER BY MILES, P.ID DESC LIMIT ?");
        args.add(r.i("limit", 120));
        return r.query(sql.toString(), args.toArray());
    }

    /** The categories of a kind ('Items' or 'Services'): ID, NAME. */
    static Object categories(Req r, String kind) throws Exception {
        return r.query("SELECT ID, NAME FROM MARKET_CATEGORIES WHERE KIND = ? ORDER BY NAME", kind);
    }

    /**
     * The add form: UserID, price, title, text, CategoryID, city, zip, phone, SocialID, locale;
     * files userfile, userfile2, userfile3. The post is placed at its zip's place, else at the
     * user's. Returns the new post's id.
     */
    static Object add(Req r, String module) throws Exception {
        int user = r.i("UserID", 0);
        String zip = r.p("zip", "").trim();
        return r.insert("INSERT INTO MARKET_POSTS (MODULE, USER_ID, TITLE, PRICE, DESCRIPTION, CATEGORY_ID, CITY, ZIP, PHONE,"
                + " SOCIALID, LOCALE, PHOTO, PHOTO2, PHOTO3, LATITUDE, LONGITUDE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + " COALESCE((SELECT MAX(LATITUDE) FROM PLACES WHERE ZIP = ?), (SELECT LATITUDE FROM USERS WHERE ID = ?)),"
                + " COALESCE((SELECT MAX(LONGITUDE) FROM PLACES WHERE ZIP = ?), (SELECT LONGITUDE FROM USERS WHERE ID = ?)))",
                module, user, r.p("title", "").trim(), r.p("price", "").trim(), r.p("text", "").trim(), r.i("CategoryID", 0),
                r.p("city", "").trim(), zip, r.p("phone", ""), r.p("SocialID", ""), r.p("locale", "us"),
                r.p("userfile", ""), r.p("userfile2", ""), r.p("userfile3", ""), zip, user, zip, user);
    }

    /**
     * The edit form: the add form's fields and EditID; only the owner's post changes, its photos
     * only where a new one is sent. Returns the post's id, or 0 when nothing changed.
     */
    static Object edit(Req r, String module) throws Exception {
        int id = r.i("EditID", 0);
        String zip = r.p("zip", "").trim();
        int n = r.update("UPDATE MARKET_POSTS SET TITLE = ?, PRICE = ?, DESCRIPTION = ?, CATEGORY_ID = ?, CITY = ?, ZIP = ?,"
                + " LOCALE = ?, PHOTO = COALESCE(?, PHOTO), PHOTO2 = COALESCE(?, PHOTO2), PHOTO3 = COALESCE(?, PHOTO3),"
                + " LATITUDE = COALESCE((SELECT MAX(LATITUDE) FROM PLACES WHERE ZIP = ?), LATITUDE),"
                + " LONGITUDE = COALESCE((SELECT MAX(LONGITUDE) FROM PLACES WHERE ZIP = ?), LONGITUDE)"
                + " WHERE ID = ? AND USER_ID = ? AND MODULE = ?",
                r.p("title", "").trim(), r.p("price", "").trim(), r.p("text", "").trim(), r.i("CategoryID", 0),
                r.p("city", "").trim(), zip, r.p("locale", "us"), r.file("userfile"), r.file("userfile2"), r.file("userfile3"),
                zip, zip, id, r.i("UserID", 0), module);
        return n > 0 ? String.valueOf(id) : "0";
    }
}
