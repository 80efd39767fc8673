// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.Map;

/** Methods the app calls as it starts: sign-in, push registration, unread message count (mobile.cfc). */
final class StartMethods {
    private StartMethods() {}

    static void register(Map<String, Method> m) {
        m.put("loginuser", StartMethods::loginUser);
        m.put("insertgcmregistrations", StartMethods::insertGcmRegistrations);
        m.put("checkmessages", StartMethods::checkMessages);
    }

    /** FirstName, LastName, Email, GID, GPhoto: the user's id, found by email (else GID) or newly added. */
    static Object loginUser(Req r) throws Exception {
        String email = r.p("Email", "").trim();
        String gid = r.p("GID", "").trim();
        String photo = r.p("GPhoto", "").trim();
        Object id = null;
        if (!email.isEmpty()) {
            id = r.scalar("SELECT MIN(ID) FROM USERS WHERE LOWER(EMAIL) = LOWER(?)", email);
        } else if (!gid.isEmpty()) {
            id = r.scalar("SELECT MIN(ID) FROM USERS WHERE GID = ?", gid);
        }
        if (id == null) {
            return r.insert("INSERT INTO USERS (FIRSTNAME, LASTNAME, EMAIL, GID, SOCIALPHOTO) VALUES (?, ?, ?, ?, ?)",
                    r.p("FirstName", "").trim(), r.p("LastName", "").trim(), email, gid, photo);
        }
        r.update("UPDATE USERS SET GID = COALESCE(NULLIF(?, ''), GID), SOCIALPHOTO = COALESCE(NULLIF(?, ''), SOCIALPHOTO)"
                + " WHERE ID = ?", gid, photo, id);
        return id;
    }

    /** Stores the device's push registration and location: one row per user. Returns "1". */
    static Object insertGcmRegistrations(Req r) throws Exception {
        int user = r.i("User_ID", 0);
        Double lat = number(r, "latitude"), lng = number(r, "longitude");
        Object[] values = {
            r.p("Email", ""), r.p("Phone", ""), r.p("campaign_referrer", ""), r.p("registrationid", ""), lat, lng,
            r.p("state", ""), r.p("state_abr", ""), r.p("city", ""), r.p("zip", ""), r.p("country", ""),
            r.p("country_abr", ""), r.p("locale", ""), r.p("Network", ""), r.p("Status", ""), user,
        };
        int n = r.update("UPDATE REGISTRATIONS SET EMAIL = ?, PHONE = ?, CAMPAIGN_REFERRER = ?, REGISTRATIONID = ?,"
                + " LATITUDE = ?, LONGITUDE = ?, STATE = ?, STATE_ABR = ?, CITY = ?, ZIP = ?, COUNTRY = ?,"
                + " COUNTRY_ABR = ?, LOCALE = ?, NETWORK = ?, STATUS = ?, DATEADDED = CURRENT_TIMESTAMP"
                + " WHERE USER_ID = ?", values);
        if (n == 0) {
            r.update("INSERT INTO REGISTRATIONS (EMAIL, PHONE, CAMPAIGN_REFERRER, REGISTRATIONID, LATITUDE, LONGITUDE,"
                    + " STATE, STATE_ABR, CITY, ZIP, COUNTRY, COUNTRY_ABR, LOCALE, NETWORK, STATUS, USER_ID)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        }
        return "1";
    }

    /** ReceiverID: the number of unread user-to-user messages sent to that user. */
    static Object checkMessages(Req r) throws Exception {
        return r.scalar("SELECT COUNT(*) FROM MESSAGES WHERE RECEIVER_ID = ? AND ISREAD = 0", r.i("ReceiverID", 0));
    }

    private static Double number(Req r, String name) {
        double d = r.d(name, Double.NaN);
        return Double.isNaN(d) ? null : d;
    }
}
