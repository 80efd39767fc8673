// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Account area: the profile edit (updateUser), the background business alerts
 * (getBackgroundBusinesses, getBusinesses with BusinessIDs) and the location-based ads
 * (AutoMobileAdvertising). getUserProfile is ChatMethods'.
 */
final class AccountMethods {
    private AccountMethods() {}

    /** Businesses within this many miles of the device raise a background alert. */
    static final double ALERT_MILES = 10;

    static final String BUSINESS_COLUMNS = "SELECT ID, BUSINESSNAME, ADDRESS, CITY, STATE, ZIP, DESCRIPTION,"
            + " ROUND(MILES(?, LATITUDE, LONGITUDE), 1) AS MILES, PICTURES FROM BUSINESSES";

    static void register(Map<String, Method> m) {
        m.put("updateuser", AccountMethods::updateUser);
        m.put("getbackgroundbusinesses", AccountMethods::getBackgroundBusinesses);
        m.put("getbusinesses", AccountMethods::getBusinesses);
        m.put("automobileadvertising", AccountMethods::autoMobileAdvertising);
    }

    /** User_ID, Action=edit and the profile fields (BirthDay MM/dd/yyyy): writes the user's row. Returns "1". */
    static Object updateUser(Req r) throws Exception {
        int user = r.i("User_ID", 0);
        Object birthday = null;
        String b = r.p("BirthDay", "").trim();
        if (b.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] p = b.split("/");
            birthday = java.sql.Timestamp.valueOf(String.format("%s-%02d-%02d 00:00:00", p[2],
                    Integer.parseInt(p[0]), Integer.parseInt(p[1])));
        }
        int n = r.update("UPDATE USERS SET FIRSTNAME = ?, LASTNAME = ?, CITY = ?, ZIP = ?, COMPANYNAME = ?, COUNTRY = ?,"
                + " PHONE = ?, GENDER = ?, BIRTHDAY = COALESCE(?, BIRTHDAY), INTEREST = ?, RELATIONSHIP = ?,"
                + " ENTREPRENEUR = ?, CELL = ?, EMAIL = ? WHERE ID = ?",
                r.p("FirstName", ""), r.p("LastName", ""), r.p("city", ""), r.p("zip", ""), r.p("companyname", ""),
                r.p("country", ""), r.p("phone", ""), r.p("Gender", ""), birthday, r.p("Interest", ""),
                r.p("Relationship", ""), entrepreneur(r.p("Entrepreneur", "")), r.p("cell", ""), r.p("email", ""), user);
        return n > 0 ? "1" : "0";
    }

    /** The app sends YES/NO and reads "true" back. */
    private static String entrepreneur(String v) {
        if (v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("true")) return "true";
        if (v.equalsIgnoreCase("NO") || v.equalsIgnoreCase("false")) return "false";
        return v;
    }

    /**
     * gps and, from the alerts list, BusinessIDs: those businesses with their distance; without
     * BusinessIDs, the businesses within ALERT_MILES of gps, nearest first.
     */
    static Object getBackgroundBusinesses(Req r) throws Exception {
        String gps = r.p("gps", "");
        if (r.p("BusinessIDs") != null) return byIds(r, gps, r.p("BusinessIDs"));
        return r.query(BUSINESS_COLUMNS + " WHERE MILES(?, LATITUDE, LONGITUDE) <= ? ORDER BY MILES, ID",
                gps, gps, ALERT_MILES);
    }

    /** BusinessIDs (a comma list, empty for none), gps: those businesses. */
    static Object getBusinesses(Req r) throws Exception {
        return byIds(r, r.p("gps", ""), r.p("BusinessIDs", ""));
    }

    private static Cf byIds(Req r, String gps, String list) throws Exception {
        List<Object> ids = new ArrayList<>();
        for (String s : list.split(",")) {
            if (s.trim().matches("\\d+")) ids.add(Integer.valueOf(s.trim()));
        }
        return r.query(BUSINESS_COLUMNS + " WHERE ARRAY_CONTAINS(CAST(? AS INT ARRAY), ID) ORDER BY MILES, ID",
                gps, ids.toArray());
    }

    /**
     * UserID, gps, Device (phone/tablet), network, lastID: the active ads whose area holds gps, made
     * for that device or for all, newer than lastID.
     */
    static Object autoMobileAdvertising(Req r) throws Exception {
        String gps = r.p("gps", "");
        return r.query("SELECT ID, CAMPAIGN_ID, USER_ID, ADCAPTION, STREAMINGAUDIOURL, STREAMINGVIDEOURL, DURATION,"
                + " THUMBNAILURL, ADMEDIATYPE, DEVICE, WEBSITE, STATUS, ADMINSTATUS, YOUTUBE, DATEADDED FROM ADVERTISING"
                + " WHERE STATUS = '1' AND ADMINSTATUS = '1' AND (DEVICE = 'all' OR DEVICE = ?)"
                + " AND (? = '' OR NETWORK = ?) AND ID > ? AND MILES(?, LATITUDE, LONGITUDE) <= RADIUS ORDER BY ID",
                r.p("Device", ""), r.p("network", ""), r.p("network", ""), r.i("lastID", 0), gps);
    }
}
