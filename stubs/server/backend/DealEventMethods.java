// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Deals and events: their listings (by category, subcategory and keyterm with MILES from gps,
 * or the owner's by UserID), categories, subcategories, one row for the edit forms, and the add/edit
 * posts android_deals.cfm and android_events.cfm (which answer the row's id).
 */
final class DealEventMethods {
    private DealEventMethods() {}

    private static final String MILES = "CASE WHEN LATITUDE IS NULL THEN NULL ELSE ROUND(MILES(?, LATITUDE, LONGITUDE), 1) END AS MILES";
    private static final String MAINPICTURES = "REGEXP_REPLACE(PICTURES, ',.*', '') AS MAINPICTURES";
    private static final String DEAL_LIST = "SELECT ID, " + MAINPICTURES + ", PRICE, NAME, DESCRIPTION, TERMS, STARTDATE,"
            + " ENDDATE, PHONE, EMAIL, WEBSITE, ADDRESS, CITY, STATE, ZIP, HOURS, MAINCATEGORY, CATEGORY, RATING, " + MILES
            + ", PICTURES FROM DEALS";
    private static final String EVENT_LIST = "SELECT ID, " + MAINPICTURES + ", PRICE, AGE, VENUE, OCCURRENCE, NAME, DESCRIPTION,"
            + " '' AS TERMS, STARTDATE, ENDDATE, STARTTIME, ENDTIME, PHONE, EMAIL, WEBSITE, ADDRESS, CITY, STATE, ZIP, HOURS,"
            + " MAINCATEGORY, CATEGORY, RATING, " + MILES + ", PICTURES FROM EVENTS";

    static void register(Map<String, Method> m) {
        m.put("getdeals", r -> listing(r, "DEALS", DEAL_LIST));
        m.put("getevents", r -> listing(r, "EVENTS", EVENT_LIST));
        m.put("getdealscategories", r -> r.query("SELECT ID, NAME FROM DEALS_CATEGORIES ORDER BY ID"));
        m.put("geteventscategories", r -> r.query("SELECT ID, NAME FROM EVENTS_CATEGORIES ORDER BY ID"));
        m.put("getdealssubcategories", r -> r.query("SELECT ID AS SUBCATEGORY_ID, NAME FROM DEALS_SUBCATEGORIES"
                + " WHERE CATEGORY_ID = ? ORDER BY ID", r.i("CategoryID", 0)));
        m.put("geteventssubcategories", r -> r.query("SELECT ID AS SUBCATEGORY_ID, NAME FROM EVENTS_SUBCATEGORIES"
                + " WHERE CATEGORY_ID = ? ORDER BY ID", r.i("CategoryID", 0)));
        m.put("getdeal", r -> r.query("SELECT ID, NAME, ADDRESS, CITY, STATE, ZIP, DESCRIPTION, KEYWORDS, PHONE, EMAIL, WEBSITE,"
                + " HOURS, PICTURES, MAINCATEGORY, CATEGORY, PRICE, TERMS, STARTDATE, ENDDATE, COUNTRY FROM DEALS WHERE ID = ?",
                r.i("DealsID", 0)));
        m.put("getevent", r -> r.query("SELECT ID, NAME, ADDRESS, CITY, STATE, ZIP, DESCRIPTION, KEYWORDS, PHONE, EMAIL, WEBSITE,"
                + " HOURS, PICTURES, MAINCATEGORY, CATEGORY, PRICE, AGE, OCCURRENCE, STARTDATE, ENDDATE, STARTTIME, ENDTIME,"
                + " VENUE, COUNTRY FROM EVENTS WHERE ID = ?", r.i("EventsID", 0)));
        m.put("android_deals.cfm", r -> save(r, false));
        m.put("android_events.cfm", r -> save(r, true)); // android_Events.cfm too: .cfm names are matched in lower case
    }

    /**
     * UserID: the owner's rows, newest first. Otherwise CategoryID, SubCategoryID (0 or absent: all),
     * keyterm (comma list: any term in the name, description or keywords), gps: nearest first.
     */
    static Object listing(Req r, String table, String select) throws Exception {
        String gps = r.p("gps", "").trim();
        List<Object> args = new ArrayList<>();
        args.add(gps);
        if (r.p("UserID") != null) {
            args.add(r.i("UserID", 0));
            return r.query(select + " WHERE USER_ID = ? ORDER BY ID DESC", args.toArray());
        }
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        if (r.i("CategoryID", 0) > 0) {
            where.append(" AND MAINCATEGORY = (SELECT NAME FROM ").append(table).append("_CATEGORIES WHERE ID = ?)");
            args.add(r.i("CategoryID", 0));
        }
        if (r.i("SubCategoryID", 0) > 0) {
            where.append(" AND ', ' || CATEGORY || ',' LIKE '%, ' || (SELECT NAME FROM ").append(table)
                    .append("_SUBCATEGORIES WHERE ID = ?) || ',%'");
            args.add(r.i("SubCategoryID", 0));
        }
        List<String> terms = new ArrayList<>();
        for (String t : r.p("keyterm", "").split(",")) {
            if (!t.trim().isEmpty()) terms.add("%" + t.trim() + "%");
        }
        if (!terms.isEmpty()) {
            where.append(" AND (1 = 0");
            for (String t : terms) {
                where.append(" OR NAME LIKE ? OR DESCRIPTION LIKE ? OR KEYWORDS LIKE ?");
                args.add(t);
                args.add(t);
                args.add(t);
            }
            where.append(")");
        }
        return r.query(select + where + " ORDER BY MILES NULLS LAST, ID", args.toArray());
    }

    /**
     * The add form's fields (StartDate/EndDate MM/dd/yyyy, StartTime/EndTime hh:mm a, "null" for none) and,
     * with Action=edit, editID of the poster's row; a picked photo replaces the pictures. Answers the id.
     */
    static Object save(Req r, boolean events) throws Exception {
        String table = events ? "EVENTS" : "DEALS";
        int user = r.i("User_ID", 0);
        String city = v(r, "city"), zip = v(r, "zip");
        Object[] place = place(r, zip, city, user);
        String picture = r.file("userfile"); // do_file_http_postdata's field
        String[] names = {"NAME", "ADDRESS", "CITY", "ZIP", "STATE", "COUNTRY", "MAINCATEGORY", "CATEGORY", "DESCRIPTION",
            "KEYWORDS", "PHONE", "EMAIL", "WEBSITE", "PRICE", "LOCALE", "CALLERID", events ? "VENUE" : "TERMS"};
        List<Object> values = new ArrayList<>();
        for (String n : new String[] {"Name", "Address", "city", "zip", "state", "country", "maincategory", "category",
            "description", "keywords", "phone", "email", "website", "price", "locale", "callerid", events ? "venue" : "terms"}) {
            values.add(v(r, n));
        }
        List<String> cols = new ArrayList<>(List.of(names));
        cols.addAll(List.of("STARTDATE", "ENDDATE", "LATITUDE", "LONGITUDE"));
        values.add(time(v(r, "StartDate"), "MM/dd/yyyy"));
        values.add(time(v(r, "EndDate"), "MM/dd/yyyy"));
        values.add(place[0]);
        values.add(place[1]);
        if (events) {
            cols.addAll(List.of("AGE", "OCCURRENCE", "STARTTIME", "ENDTIME"));
            values.add(v(r, "age"));
            values.add(v(r, "occurrence"));
            values.add(time(v(r, "StartTime"), "hh:mm a"));
            values.add(time(v(r, "EndTime"), "hh:mm a"));
        }
        if (r.p("Action", "").equalsIgnoreCase("edit")) {
            int id = r.i("editID", 0);
            values.add(picture);
            values.add(id);
            values.add(user);
            int n = r.update("UPDATE " + table + " SET " + String.join(" = ?, ", cols) + " = ?, PICTURES = COALESCE(?, PICTURES)"
                    + " WHERE ID = ? AND USER_ID = ?", values.toArray());
            return n > 0 ? String.valueOf(id) : "No such listing of yours";
        }
        cols.addAll(List.of("USER_ID", "PICTURES"));
        values.add(user);
        values.add(picture == null ? "" : picture);
        return String.valueOf(r.insert("INSERT INTO " + table + " (" + String.join(", ", cols) + ") VALUES ("
                + "?, ".repeat(cols.size() - 1) + "?)", values.toArray()));
    }

    /** A form value: "" for absent or the literal "null" that the forms send for none. */
    private static String v(Req r, String name) {
        String s = r.p(name, "").trim();
        return s.equals("null") ? "" : s;
    }

    private static Timestamp time(String text, String pattern) {
        try {
            return new Timestamp(new SimpleDateFormat(pattern, Locale.US).parse(text).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Latitude and longitude of the zip, else the city, else the poster's own place (nulls when none). */
    private static Object[] place(Req r, String zip, String city, int user) throws Exception {
        Object lat = r.scalar("SELECT LATITUDE FROM PLACES WHERE ZIP <> '' AND ZIP = ? UNION ALL"
                + " SELECT LATITUDE FROM PLACES WHERE CITY = ?", zip, city);
        if (lat != null) {
            return new Object[] {lat, r.scalar("SELECT LONGITUDE FROM PLACES WHERE ZIP <> '' AND ZIP = ? UNION ALL"
                    + " SELECT LONGITUDE FROM PLACES WHERE CITY = ?", zip, city)};
        }
        return new Object[] {r.scalar("SELECT LATITUDE FROM USERS WHERE ID = ?", user),
            r.scalar("SELECT LONGITUDE FROM USERS WHERE ID = ?", user)};
    }
}
