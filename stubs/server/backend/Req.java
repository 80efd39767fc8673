// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * One request as a handler sees it: its parameters (names without regard to case, from the query
 * string and the body), its uploaded files, and parameterized SQL on the backend's database.
 */
public final class Req {
    private final String path;
    private final String host;
    private final Map<String, String> params;
    private final Map<String, String> files;
    private Connection conn;

    Req(String path, String host, Map<String, String> params, Map<String, String> files) {
        this.path = path;
        this.host = host;
        this.params = params;
        this.files = files;
    }

    /** The request path, e.g. "/cfc/mobile.cfc". */
    public String path() { return path; }

    /** The Host header ("127.0.0.1" when absent), e.g. to build URLs of served files. */
    public String host() { return host; }

    /** All parameters, keys in lower case. */
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    /** A parameter (any case), or null when absent. A repeated name gives the values joined by ",". */
    public String p(String name) {
        return params.get(name.toLowerCase(Locale.ROOT));
    }

    public String p(String name, String dflt) {
        String v = p(name);
        return v == null ? dflt : v;
    }

    /** An int parameter, read leniently ("3", " 3 ", "3.0"); dflt when absent or not a number. */
    public int i(String name, int dflt) {
        String v = p(name);
        if (v == null) return dflt;
        v = v.trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e2) {
                return dflt;
            }
        }
    }

    /** A double parameter, read leniently; dflt when absent or not a number. */
    public double d(String name, double dflt) {
        String v = p(name);
        if (v == null) return dflt;
        try {
            double d = Double.parseDouble(v.trim());
            return Double.isNaN(d) ? dflt : d;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The URL of the file uploaded in a multipart field (any case), or null. */
    public String file(String field) {
        return files.get(field.toLowerCase(Locale.ROOT));
    }

    /** A SELECT, as ColdFusion query JSON. */
    public Cf query(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, false, args); ResultSet rs = st.executeQuery()) {
            return Cf.of(rs);
        }
    }

    /** An INSERT/UPDATE/DELETE; returns the number of rows changed. */
    public int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, false, args)) {
            return st.executeUpdate();
        }
    }

    /** The first column of the first row, or null when there is no row. */
    public Object scalar(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, false, args); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** An INSERT; returns the generated key (-1 when there is none). */
    public long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, true, args)) {
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : -1;
            }
        }
    }

    /** This request's connection (opened on first use, closed after the handler returns). */
    public Connection connection() throws SQLException {
        if (conn == null) conn = Backend.db();
        return conn;
    }

    private PreparedStatement prepare(String sql, boolean keys, Object[] args) throws SQLException {
        PreparedStatement st = keys
                ? connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : connection().prepareStatement(sql);
        for (int k = 0; k < args.length; k++) st.setObject(k + 1, args[k]);
        return st;
    }

    void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignored) {
                // nothing to do: the in-memory database stays open
            }
            conn = null;
        }
    }
}
