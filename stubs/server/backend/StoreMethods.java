// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Stores and products (mobile.cfc and the forms of PostStore, EditStore, PostProduct and EditProduct). */
final class StoreMethods {
    private StoreMethods() {}

    static void register(Map<String, Method> m) {
        m.put("getmystores", StoreMethods::getMyStores);
        m.put("getmystoreproducts", StoreMethods::getMyStoreProducts);
        m.put("checkstoreandfollow", StoreMethods::checkStoreAndFollow);
        m.put("storefollow", StoreMethods::storeFollow);
        m.put("storeaddlike", r -> r.update("UPDATE STORES SET LIKES = LIKES + 1 WHERE STORE_ID = ?", r.i("StoreID", 0)));
        m.put("storeproductaddlike", r -> r.update("UPDATE STORE_PRODUCTS SET LIKES = LIKES + 1 WHERE PRODUCT_ID = ?",
                r.i("ProductID", 0)));
        m.put("deletestore", StoreMethods::deleteStore);
        m.put("deleteproduct", r -> r.update("DELETE FROM STORE_PRODUCTS WHERE PRODUCT_ID = ? AND STORE_ID = ? AND USER_ID = ?",
                r.i("ProductID", 0), r.i("StoreID", 0), r.i("UserID", 0)));
        m.put("post_store_request.cfm", StoreMethods::postStore);
        m.put("edit_store_request.cfm", StoreMethods::editStore);
        m.put("post_product_request.cfm", StoreMethods::postProduct);
        m.put("edit_product_request.cfm", StoreMethods::editProduct);
    }

    /** The owner's name and photo; a store's PayPal, else the owner's primary payment email. */
    private static final String OWNER = " TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SCREENNAME, U.SOCIALPHOTO AS SENDERPHOTO,";
    private static final String PAYPAL = " COALESCE(NULLIF(S.PAYPAL, ''), (SELECT MAX(E.EMAIL) FROM PAYMENT_EMAILS E"
            + " WHERE E.USER_ID = S.USER_ID AND E.PRIMARYACCOUNT = 'Yes'), '') AS PAYPAL";

    /** The filters that were sent: each of the parameters (Status, StoreID, ...) on its column, locale, keyword. */
    private static String where(Req r, List<Object> args, String[] params, String... textColumns) {
        StringBuilder w = new StringBuilder(" WHERE 1 = 1");
        for (int k = 0; k < params.length; k += 2) {
            if (r.p(params[k], "").trim().isEmpty()) continue;
            w.append(" AND ").append(params[k + 1]).append(" = ?");
            args.add(r.i(params[k], 0));
        }
        if (r.p("locale") != null) {
            w.append(" AND S.LOCALE = ?");
            args.add(r.p("locale").trim());
        }
        String kw = r.p("keyword", "").trim();
        if (!kw.isEmpty()) {
            w.append(" AND (");
            for (int k = 0; k < textColumns.length; k++) {
                w.append(k == 0 ? "" : " OR ").append("LOWER(").append(textColumns[k]).append(") LIKE ?");
                args.add("%" + kw.toLowerCase() + "%");
            }
            w.append(')');
        }
        return w.toString();
    }

    /** Status, StoreID, UserID, locale, keyword: the stores, newest first; a public look at one store counts a view. */
    static Object getMyStores(Req r) throws Exception {
        if (r.p("StoreID") != null && r.i("Status", 0) == 1) {
            r.update("UPDATE STORES SET VIEWS = VIEWS + 1 WHERE STORE_ID = ?", r.i("StoreID", 0));
        }
        List<Object> args = new ArrayList<>();
        String w = where(r, args, new String[] {"Status", "S.STATUS", "StoreID", "S.STORE_ID", "UserID", "S.USER_ID"},
                "S.NAME", "S.TAGLINE", "S.DESCRIPTION", "S.KEYWORDS");
        return r.query("SELECT S.USER_ID, S.STORE_ID, (SELECT COUNT(*) FROM STORE_PRODUCTS P WHERE P.STORE_ID = S.STORE_ID"
                + " AND P.STATUS = 1) AS PRODUCTCOUNT, S.VIEWS, S.LIKES, S.NAME, S.TAGLINE, S.DESCRIPTION, S.KEYWORDS,"
                + " S.PHOTOLINK AS PHOTOLINK_THUMB, S.PHOTOLINK," + OWNER + " S.WEBSITE, S.TWITTER," + PAYPAL
                + " FROM STORES S LEFT JOIN USERS U ON U.ID = S.USER_ID" + w + " ORDER BY S.STORE_ID DESC", args.toArray());
    }

    /** Status, StoreID, ProductID, UserID, keyword, limit: the products, newest first; a public look at one counts a view. */
    static Object getMyStoreProducts(Req r) throws Exception {
        if (r.p("ProductID") != null && r.i("Status", 0) == 1) {
            r.update("UPDATE STORE_PRODUCTS SET VIEWS = VIEWS + 1 WHERE PRODUCT_ID = ?", r.i("ProductID", 0));
        }
        List<Object> args = new ArrayList<>();
        String w = where(r, args, new String[] {"Status", "P.STATUS", "StoreID", "P.STORE_ID", "UserID", "P.USER_ID",
                "ProductID", "P.PRODUCT_ID"}, "P.NAME", "P.DESCRIPTION", "P.KEYWORDS", "P.SKU");
        args.add(r.i("limit", 1000));
        return r.query("SELECT P.PRODUCT_ID, P.PRICE, P.QUANTITY, P.STATUS, P.FLAG_EXTERNAL, P.USER_ID, P.STORE_ID, P.VIEWS,"
                + " P.LIKES, P.NAME, P.SKU, P.CONDITION, P.DESCRIPTION, P.KEYWORDS, P.PHOTOLINK AS PHOTOLINK_THUMB, P.PHOTOLINK,"
                + OWNER + " P.EXTERNALLINK," + PAYPAL + ", S.TWITTER, P.SHIPPING, P.DISCOUNT_DOLLAR, P.DISCOUNT_PERCENT"
                + " FROM STORE_PRODUCTS P JOIN STORES S ON S.STORE_ID = P.STORE_ID LEFT JOIN USERS U ON U.ID = P.USER_ID"
                + w + " ORDER BY P.PRODUCT_ID DESC LIMIT ?", args.toArray());
    }

    /** StoreID, FUserID: whether FUserID follows the store, and whether FUserID and its owner are friends (1 or 0). */
    static Object checkStoreAndFollow(Req r) throws Exception {
        int store = r.i("StoreID", 0), me = r.i("FUserID", 0);
        return r.query("SELECT CASE WHEN EXISTS (SELECT 1 FROM STORE_FOLLOWS WHERE STORE_ID = ? AND USER_ID = ?) THEN 1 ELSE 0 END"
                + " AS ISFOLLOWING, CASE WHEN EXISTS (SELECT 1 FROM FRIENDS F JOIN STORES S ON S.STORE_ID = ? WHERE"
                + " (F.USER_ID = ? AND F.FRIEND_USER_ID = S.USER_ID) OR (F.USER_ID = S.USER_ID AND F.FRIEND_USER_ID = ?))"
                + " THEN 1 ELSE 0 END AS ISFRIEND", store, me, store, me, me);
    }

    /** StoreID, FollowUserID, Status: 1 follows the store, 0 stops following. */
    static Object storeFollow(Req r) throws Exception {
        int store = r.i("StoreID", 0), me = r.i("FollowUserID", 0);
        if (r.i("Status", 1) == 1) {
            return r.update("MERGE INTO STORE_FOLLOWS (STORE_ID, USER_ID) KEY (STORE_ID, USER_ID) VALUES (?, ?)", store, me);
        }
        return r.update("DELETE FROM STORE_FOLLOWS WHERE STORE_ID = ? AND USER_ID = ?", store, me);
    }

    /** UserID, StoreID: deletes the user's store with its products and follows. */
    static Object deleteStore(Req r) throws Exception {
        int store = r.i("StoreID", 0);
        if (r.update("DELETE FROM STORES WHERE STORE_ID = ? AND USER_ID = ?", store, r.i("UserID", 0)) > 0) {
            r.update("DELETE FROM STORE_PRODUCTS WHERE STORE_ID = ?", store);
            r.update("DELETE FROM STORE_FOLLOWS WHERE STORE_ID = ?", store);
        }
        return "1";
    }

    /** The store's fields of the form, in the order of STORE_COLUMNS. */
    private static final String STORE_COLUMNS = "NAME = ?, TAGLINE = ?, DESCRIPTION = ?, KEYWORDS = ?, WEBSITE = ?, TWITTER = ?, PAYPAL = ?";

    private static Object[] storeFields(Req r, Object... more) {
        List<Object> l = new ArrayList<>(List.of(r.p("Name", "").trim(), r.p("TagLine", "").trim(), r.p("Description", "").trim(),
                r.p("Keywords", "").trim(), r.p("Website", "").trim(), r.p("Twitter", "").trim(), r.p("PayPal", "").trim()));
        l.addAll(Arrays.asList(more));
        return l.toArray();
    }

    /** UserID, the store's fields, locale, userfile (photo): a new open store; returns its id. */
    static Object postStore(Req r) throws Exception {
        return r.insert("INSERT INTO STORES SET " + STORE_COLUMNS + ", USER_ID = ?, LOCALE = ?, PHOTOLINK = ?",
                storeFields(r, r.i("UserID", 0), r.p("locale", "us"), r.file("userfile") == null ? "" : r.file("userfile")));
    }

    /** StoreID, UserID, the store's fields, userfile (a new photo, else the old one stays). */
    static Object editStore(Req r) throws Exception {
        return r.update("UPDATE STORES SET " + STORE_COLUMNS + ", PHOTOLINK = COALESCE(?, PHOTOLINK) WHERE STORE_ID = ? AND USER_ID = ?",
                storeFields(r, r.file("userfile"), r.i("StoreID", 0), r.i("UserID", 0)));
    }

    private static final String PRODUCT_COLUMNS = "NAME = ?, SKU = ?, CONDITION = ?, DESCRIPTION = ?, KEYWORDS = ?,"
            + " EXTERNALLINK = ?, FLAG_EXTERNAL = ?, PRICE = ?, SHIPPING = ?, QUANTITY = ?";

    private static Object[] productFields(Req r, Object... more) {
        String link = r.p("ExternalLink", "").trim();
        List<Object> l = new ArrayList<>(List.of(r.p("Name", "").trim(), r.p("SKU", "").trim(), r.p("Condition", "").trim(),
                r.p("Description", "").trim(), r.p("Keywords", "").trim(), link, link.isEmpty() ? 0 : 1,
                r.d("Price", 0), r.d("Shipping", 0), r.i("Quantity", 1)));
        l.addAll(Arrays.asList(more));
        return l.toArray();
    }

    /** UserID, StoreID (the user's), the product's fields, userfile (photo): a new product; returns its id. */
    static Object postProduct(Req r) throws Exception {
        int store = r.i("StoreID", 0), user = r.i("UserID", 0);
        if (r.scalar("SELECT 1 FROM STORES WHERE STORE_ID = ? AND USER_ID = ?", store, user) == null) return "0";
        return r.insert("INSERT INTO STORE_PRODUCTS SET " + PRODUCT_COLUMNS + ", STORE_ID = ?, USER_ID = ?, PHOTOLINK = ?",
                productFields(r, store, user, r.file("userfile") == null ? "" : r.file("userfile")));
    }

    /** ProductID, StoreID, UserID, the product's fields, userfile (a new photo, else the old one stays). */
    static Object editProduct(Req r) throws Exception {
        return r.update("UPDATE STORE_PRODUCTS SET " + PRODUCT_COLUMNS + ", PHOTOLINK = COALESCE(?, PHOTOLINK)"
                + " WHERE PRODUCT_ID = ? AND STORE_ID = ? AND USER_ID = ?",
                productFields(r, r.file("userfile"), r.i("ProductID", 0), r.i("StoreID", 0), r.i("UserID", 0)));
    }
}
