// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Business directory: the Businesses tab's categories and subcategories, the listings by
 * subcategory, key term and distance, one business, the owner's businesses, the add/edit form
 * (android_business.cfm) and ratings (android_rating.cfm). getDeals, getEvents and their
 * subcategories are DealEventMethods'.
 */
final class BusinessMethods {
    private BusinessMethods() {}

    private static final String MILES = "CASE WHEN LATITUDE IS NULL THEN NULL ELSE ROUND(MILES(?, LATITUDE, LONGITUDE), 1) END AS MILES";
    private static final String MAINPICTURE = "REGEXP_REPLACE(PICTURES, ',.*', '')";
    private static final String LIST = "SELECT ID, " + MAINPICTURE + " AS MAINPICTURES, BUSINESSNAME, DESCRIPTION, PHONE,"
            + " EMAIL, WEBSITE, ADDRESS, CITY, STATE, ZIP, HOURS, MAINCATEGORY, CATEGORY, RATING, " + MILES
            + ", PICTURES FROM BUSINESSES";
    /** A subcategory's name within the ", "-separated CATEGORY text. */
    private static final String IN_SUBCATEGORY = "', ' || CATEGORY || ',' LIKE '%, ' || (SELECT NAME FROM BUSINESS_SUBCATEGORIES WHERE ID = ?) || ',%'";
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    static void register(Map<String, Method> m) {
        m.put("getbusinesses", BusinessMethods::getBusinesses);
        m.put("getbusiness", r -> r.query("SELECT ID, BUSINESSNAME, ADDRESS, ADDRESS2, CITY, STATE, ZIP, DESCRIPTION, KEYWORDS,"
                + " PHONE, EMAIL, WEBSITE, " + MILES + ", HOURS, PICTURES, " + MAINPICTURE + " AS MAINPICTURE, RATING,"
                + " MAINCATEGORY, CATEGORY, COUNTRY FROM BUSINESSES WHERE ID = ?", r.p("gps", ""), r.i("BusinessID", 0)));
        m.put("getcategories", r -> r.query("SELECT ID, NAME, PICTURE FROM BUSINESS_CATEGORIES ORDER BY ID"));
        m.put("getsubcategories", r -> r.query("SELECT ID AS SUBCATEGORY_ID, NAME FROM BUSINESS_SUBCATEGORIES"
                + " WHERE CATEGORY_ID = ? ORDER BY NAME", r.i("CategoryID", 0)));
        m.put("getcirclecategories", BusinessMethods::getCircleCategories);
        m.put("getsearchcategories", r -> categories(r, r.p("keyword", ""), "Businesses", "Deals", "Events"));
        m.put("android_business.cfm", BusinessMethods::saveBusiness);
        m.put("android_rating.cfm", BusinessMethods::rate);
    }

    /**
     * UserID: the owner's businesses, newest first. BusinessIDs: AccountMethods' alert list.
     * Else CategoryID, SubCategoryID (either may be empty) and keyterm (words split by commas, any
     * of them in the name, description, keywords or subcategories), nearest to gps first.
     */
    static Object getBusinesses(Req r) throws Exception {
        if (r.p("BusinessIDs") != null) return AccountMethods.getBusinesses(r);
        String gps = r.p("gps", "").trim();
        if (r.p("UserID") != null) return r.query(LIST + " WHERE USER_ID = ? ORDER BY ID DESC", gps, r.i("UserID", 0));
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        List<Object> args = new ArrayList<>();
        args.add(gps);
        if (r.i("CategoryID", 0) > 0) {
            where.append(" AND MAINCATEGORY = (SELECT NAME FROM BUSINESS_CATEGORIES WHERE ID = ?)");
            args.add(r.i("CategoryID", 0));
        }
        if (r.i("SubCategoryID", 0) > 0) {
            where.append(" AND ").append(IN_SUBCATEGORY);
            args.add(r.i("SubCategoryID", 0));
        }
        List<String> words = words(r.p("keyterm", ""));
        if (!words.isEmpty()) {
            where.append(" AND (1 = 0");
            for (String w : words) {
                where.append(" OR LOWER(BUSINESSNAME || ' ' || DESCRIPTION || ' ' || KEYWORDS || ' ' || CATEGORY) LIKE ?");
                args.add("%" + w.toLowerCase() + "%");
            }
            where.append(")");
        }
        return r.query(LIST + where + " ORDER BY MILES NULLS LAST, ID", args.toArray());
    }

    /** TabName (Businesses; Deals and Events: DealEventMethods' tables), keyword: the subcategories with their categories, grouped by tab. */
    static Object getCircleCategories(Req r) throws Exception {
        String tab = r.p("TabName", "Businesses");
        for (String known : List.of("Businesses", "Deals", "Events")) {
            if (known.equalsIgnoreCase(tab)) return categories(r, r.p("keyword", ""), known);
        }
        return new Cf(List.of("CATEGORY_ID", "SUBCATEGORY_ID", "CATEGORY", "SUBCATEGORY", "TABNAME"), List.of());
    }

    /** The subcategories of the tabs whose name holds any word of keyword (all for none), grouped by tab. */
    private static Cf categories(Req r, String keyword, String... tabs) throws Exception {
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (String tab : tabs) {
            String table = tab.equals("Businesses") ? "BUSINESS" : tab.toUpperCase();
            sql.append(sql.length() == 0 ? "" : " UNION ALL ").append("SELECT C.ID AS CATEGORY_ID, S.ID AS SUBCATEGORY_ID,"
                    + " C.NAME AS CATEGORY, S.NAME AS SUBCATEGORY, CAST(? AS VARCHAR(20)) AS TABNAME FROM " + table
                    + "_SUBCATEGORIES S JOIN " + table + "_CATEGORIES C ON C.ID = S.CATEGORY_ID");
            args.add(tab);
            String join = " WHERE ";
            for (String w : words(keyword)) {
                sql.append(join).append("S.NAME LIKE ?");
                join = " OR ";
                // "barbers" finds "Barbers" and "barber" too
                args.add("%" + (w.length() > 3 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w) + "%");
            }
        }
        // the tabs' names sort as the tabs do: Businesses, Deals, Events
        return r.query(sql + " ORDER BY TABNAME, CATEGORY, SUBCATEGORY", args.toArray());
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.split("[,\\s]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        return words;
    }

    /**
     * The add/edit form: adds a business for User_ID, or with Action=edit changes editID if it is
     * User_ID's. Answers the business id, or an error text.
     */
    static Object saveBusiness(Req r) throws Exception {
        int user = r.i("User_ID", 0);
        String name = r.p("businessName", "").trim();
        if (user == 0) return "Please sign in";
        if (name.isEmpty()) return "The business name is missing";
        String maincategory = r.p("maincategory", "").trim();
        if (r.scalar("SELECT ID FROM BUSINESS_CATEGORIES WHERE NAME = ?", maincategory) == null) return "Unknown category";
        StringBuilder hours = new StringBuilder();
        for (String d : DAYS) {
            if (r.p(d + "_checkBox", "0").equals("1")) {
                hours.append(hours.length() == 0 ? "" : "\n").append(Character.toUpperCase(d.charAt(0))).append(d, 1, 3)
                        .append(" ").append(r.p(d + "btnfromTime", "")).append(" - ").append(r.p(d + "btntoTime", ""));
            }
        }
        String website = r.p("website", "").trim();
        Object[] values = {name, r.p("businessAddress", "").trim(), r.p("city", "").trim(), r.p("zip", "").trim(),
            r.p("state", ""), r.p("country", ""), maincategory, r.p("category", "").trim(), r.p("description", "").trim(),
            r.p("keywords", "").trim(), r.p("phone", "").trim(), r.p("email", "").trim(),
            website.equals("null") ? "" : website, hours.toString()};
        String columns = "BUSINESSNAME = ?, ADDRESS = ?, CITY = ?, ZIP = ?, STATE = ?, COUNTRY = ?, MAINCATEGORY = ?,"
                + " CATEGORY = ?, DESCRIPTION = ?, KEYWORDS = ?, PHONE = ?, EMAIL = ?, WEBSITE = ?, HOURS = ?";
        long id;
        if (r.p("Action", "").equalsIgnoreCase("edit")) {
            id = r.i("editID", 0);
            List<Object> args = new ArrayList<>(List.of(values));
            args.add(id);
            args.add(user);
            // with no day ticked (the form doesn't fill in the stored hours) the stored hours stay
            String edited = columns.replace("HOURS = ?", "HOURS = COALESCE(NULLIF(?, ''), HOURS)");
            if (r.update("UPDATE BUSINESSES SET " + edited + " WHERE ID = ? AND USER_ID = ?", args.toArray()) == 0) {
                return "No such business of yours";
            }
        } else {
            id = r.insert("INSERT INTO BUSINESSES (USER_ID) VALUES (?)", user);
            List<Object> args = new ArrayList<>(List.of(values));
            args.add(id);
            r.update("UPDATE BUSINESSES SET " + columns + " WHERE ID = ?", args.toArray());
            // placed at its zip's or city's known place, else at the owner's
            Cf place = r.query("SELECT LATITUDE, LONGITUDE, 0 AS K FROM PLACES WHERE ZIP <> '' AND ZIP = ? UNION ALL"
                    + " SELECT LATITUDE, LONGITUDE, 1 FROM PLACES WHERE CITY = ? UNION ALL"
                    + " SELECT LATITUDE, LONGITUDE, 2 FROM USERS WHERE ID = ? ORDER BY K LIMIT 1", values[3], values[2], user);
            if (place.size() > 0) {
                r.update("UPDATE BUSINESSES SET LATITUDE = ?, LONGITUDE = ? WHERE ID = ?", place.get(0, "LATITUDE"),
                        place.get(0, "LONGITUDE"), id);
            }
        }
        if (r.file("userfile") != null) r.update("UPDATE BUSINESSES SET PICTURES = ? WHERE ID = ?", r.file("userfile"), id);
        return String.valueOf(id);
    }

    /** ID, TabName (Businesses), callerid, Rating (0-5), Comment, locale: keeps the rating; the listing's rating becomes the average. */
    static Object rate(Req r) throws Exception {
        int id = r.i("ID", 0);
        double rating = r.d("Rating", -1);
        Object name = r.scalar("SELECT BUSINESSNAME FROM BUSINESSES WHERE ID = ?", id);
        if (name == null) return "Sorry, this listing was not found.";
        if (rating < 0 || rating > 5) return "Please choose a rating from 0 to 5 stars.";
        r.update("INSERT INTO BUSINESS_RATINGS (LISTING_ID, TABNAME, CALLERID, RATING, COMMENT, LOCALE) VALUES (?, ?, ?, ?, ?, ?)",
                id, "Businesses", r.p("callerid", ""), rating, r.p("Comment", ""), r.p("locale", ""));
        r.update("UPDATE BUSINESSES SET RATING = (SELECT ROUND(AVG(RATING), 1) FROM BUSINESS_RATINGS WHERE LISTING_ID = ?"
                + " AND TABNAME = 'Businesses') WHERE ID = ?", id, id);
        return "Thank you! You rated " + name + " " + rating + " stars.";
    }
}
