// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.math.BigDecimal;
import java.util.Map;

/** Referrals, the user's bank balance and credits, payout emails, and the EULA (mobile.cfc, android.cfc). */
final class ReferralMethods {
    private ReferralMethods() {}

    static void register(Map<String, Method> m) {
        m.put("geteula", ReferralMethods::getEula);
        m.put("getuserbankbalance", ReferralMethods::getUserBankBalance);
        m.put("getusercredits", ReferralMethods::getUserCredits);
        m.put("addpaymentemail", ReferralMethods::addPaymentEmail);
        m.put("getpaymentemails", ReferralMethods::getPaymentEmails);
        m.put("getreferrals", ReferralMethods::getReferrals);
    }

    /** Network: the EULA's HTML ("" when the network has none). */
    static Object getEula(Req r) throws Exception {
        Object body = r.scalar("SELECT BODY FROM EULA WHERE NETWORK = ? ORDER BY ID DESC", r.p("Network", "CysaNix"));
        if (body instanceof java.sql.Clob) {
            java.sql.Clob clob = (java.sql.Clob) body;
            return clob.getSubString(1, (int) clob.length());
        }
        return body;
    }

    /** UserID: the balance as a plain number, e.g. 12.50. */
    static Object getUserBankBalance(Req r) throws Exception {
        return plain(r.scalar("SELECT BALANCE FROM USER_BANK WHERE USER_ID = ?", r.i("UserID", 0)));
    }

    /** UserID: the credits as a plain number. */
    static Object getUserCredits(Req r) throws Exception {
        return plain(r.scalar("SELECT CREDITS FROM USER_BANK WHERE USER_ID = ?", r.i("UserID", 0)));
    }

    /** UserID, Email, AccountType: adds a payout email (the user's first is primary); returns its id. */
    static Object addPaymentEmail(Req r) throws Exception {
        int user = r.i("UserID", 0);
        Object others = r.scalar("SELECT COUNT(*) FROM PAYMENT_EMAILS WHERE USER_ID = ?", user);
        return r.insert("INSERT INTO PAYMENT_EMAILS (USER_ID, EMAIL, ACCOUNTTYPE, PRIMARYACCOUNT) VALUES (?, ?, ?, ?)",
                user, r.p("Email", "").trim(), r.p("AccountType", "Paypal"),
                ((Number) others).intValue() == 0 ? "Yes" : "No");
    }

    /** UserID: the user's payout emails, oldest first. */
    static Object getPaymentEmails(Req r) throws Exception {
        return r.query("SELECT ID, USER_ID, EMAIL, VERIFIED, PRIMARYACCOUNT, DATEADDED FROM PAYMENT_EMAILS"
                + " WHERE USER_ID = ? ORDER BY ID", r.i("UserID", 0));
    }

    /** UserID: the people this user referred, newest first. */
    static Object getReferrals(Req r) throws Exception {
        return r.query("SELECT U.ID AS USER_ID, TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SENDERNAME, U.SOCIALPHOTO"
                + " FROM REFERRALS R JOIN USERS U ON U.ID = R.USER_ID WHERE R.REFERRER_ID = ?"
                + " ORDER BY R.DATEADDED DESC", r.i("UserID", 0));
    }

    private static String plain(Object amount) {
        return amount == null ? "0" : ((BigDecimal) amount).toPlainString();
    }
}
