// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A query result in ColdFusion's JSON shape: {"COLUMNS":["ID",...],"DATA":[[1,...],...]}.
 * Column names are upper-case, in SELECT order. toString() renders the JSON.
 */
public final class Cf {
    private static final DateTimeFormatter CF_DATE =
            DateTimeFormatter.ofPattern("MMMM, dd yyyy HH:mm:ss", Locale.US);

    private final List<String> columns;
    private final List<Object[]> rows;

    public Cf(List<String> columns, List<Object[]> rows) {
        this.columns = Collections.unmodifiableList(new ArrayList<>(columns));
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
    }

    /** Reads a whole result set. Null strings become "", null numbers stay null. */
    static Cf of(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        List<String> cols = new ArrayList<>();
        boolean[] numeric = new boolean[n];
        for (int c = 1; c <= n; c++) {
            cols.add(md.getColumnLabel(c).toUpperCase(Locale.ROOT));
            numeric[c - 1] = isNumeric(md.getColumnType(c));
        }
        List<Object[]> data = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[n];
            for (int c = 1; c <= n; c++) {
                Object v = rs.getObject(c);
                if (v instanceof java.sql.Clob) {
                    java.sql.Clob clob = (java.sql.Clob) v;
                    v = clob.getSubString(1, (int) clob.length());
                }
                row[c - 1] = v == null && !numeric[c - 1] ? "" : v;
            }
            data.add(row);
        }
        return new Cf(cols, data);
    }

    private static boolean isNumeric(int t) {
        switch (t) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
            case Types.BOOLEAN: case Types.BIT:
                return true;
            default:
                return false;
        }
    }

    public List<String> columns() { return columns; }
    public List<Object[]> rows() { return rows; }
    public int size() { return rows.size(); }

    /** The value of a column (any case) in a row, or null when the column is unknown. */
    public Object get(int row, String column) {
        int c = columns.indexOf(column.toUpperCase(Locale.ROOT));
        return c < 0 ? null : rows.get(row)[c];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{\"COLUMNS\":[");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(quote(columns.get(i)));
        }
        sb.append("],\"DATA\":[");
        for (int r = 0; r < rows.size(); r++) {
            if (r > 0) sb.append(',');
            sb.append('[');
            Object[] row = rows.get(r);
            for (int c = 0; c < row.length; c++) {
                if (c > 0) sb.append(',');
                sb.append(value(row[c]));
            }
            sb.append(']');
        }
        return sb.append("]}").toString();
    }

    /** One value as JSON, the way ColdFusion writes it in a query. */
    public static String value(Object v) {
        if (v == null) return "null";
        if (v instanceof Boolean) return v.toString();
        if (v instanceof BigDecimal) return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) return "null";
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
            return Double.toString(d);
        }
        if (v instanceof Number) return v.toString();
        if (v instanceof java.sql.Timestamp) return quote(CF_DATE.format(((java.sql.Timestamp) v).toLocalDateTime()));
        if (v instanceof java.sql.Date) return quote(CF_DATE.format(((java.sql.Date) v).toLocalDate().atStartOfDay()));
        if (v instanceof LocalDateTime) return quote(CF_DATE.format((LocalDateTime) v));
        if (v instanceof LocalDate) return quote(CF_DATE.format(((LocalDate) v).atStartOfDay()));
        if (v instanceof OffsetDateTime) return quote(CF_DATE.format(((OffsetDateTime) v).toLocalDateTime()));
        if (v instanceof java.util.Date) return quote(new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss", Locale.US).format(v));
        return quote(v.toString());
    }

    /** A JSON string literal. */
    public static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
