// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * The backend: an H2 in-memory database filled from sql/*.sql, and an HTTP server that dispatches
 * *.cfc requests by their "method" parameter and *.cfm requests by their file name.
 */
public final class Backend {
    /** Classes whose static register(Map&lt;String, Method&gt;) fills the method table; missing ones are skipped. */
    private static final String[] REGISTRARS = {
        "backend.StartMethods", "backend.ChatMethods", "backend.AccountMethods", "backend.ReferralMethods",
        "backend.BusinessMethods", "backend.DealEventMethods", "backend.WallMethods", "backend.CommunityMethods",
        "backend.MarketMethods", "backend.StoreMethods", "backend.MusicMethods", "backend.ShowMethods",
    };

    static final String URL = "jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";

    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
    private static Connection keeper;
    private static HttpServer server;
    private static ExecutorService pool;

    private Backend() {}

    /** Starts the database and the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            Path dir = Paths.get(System.getProperty("backend.dir", "stubs/server")).toAbsolutePath();
            if (keeper == null) {
                keeper = DriverManager.getConnection(URL);
                try (Statement st = keeper.createStatement()) {
                    st.execute("CREATE ALIAS IF NOT EXISTS MILES FOR 'backend.Backend.miles'");
                    for (Path sql : sqlFiles(dir.resolve("sql"))) {
                        st.execute("RUNSCRIPT FROM '" + sql.toString().replace("'", "''") + "' CHARSET 'UTF-8'");
                    }
                }
                Map<String, Method> m = new LinkedHashMap<>();
                for (String name : REGISTRARS) {
                    Class<?> c;
                    try {
                        c = Class.forName(name);
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    java.lang.reflect.Method reg = c.getDeclaredMethod("register", Map.class);
                    reg.setAccessible(true);
                    reg.invoke(null, m);
                }
                m.forEach(Backend::add);
            }
            int port = Integer.getInteger("backend.port", 80);
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (BindException e) {
                throw new IllegalStateException("backend: port " + port + " is in use", e);
            }
            pool = requestPool("backend-http");
            s.setExecutor(pool);
            s.createContext("/", Backend::serve);
            // The server's dispatcher thread takes the daemon flag of the thread that starts it:
            // start it from a daemon thread so that it never keeps the JVM alive.
            Thread starter = new Thread(s::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            Geocode.start(); // the geocoding stand-in's HTTPS listener (Geocode.java)
            System.err.println("backend: listening on 127.0.0.1:" + port + ", " + METHODS.size() + " methods");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("backend: could not start: " + e, e);
        }
    }

    /** Stops the HTTP server (the database and its data stay); start() starts it again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Threads that answer requests at once, and never keep the JVM alive (also for Geocode's listener). */
    static ExecutorService requestPool(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Stops both listeners, as when the backend can't be reached; start() starts them again. */
    public static synchronized void stopAll() {
        stop();
        Geocode.stop();
    }

    /** A new connection to the backend's database (close it when done). */
    public static Connection db() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    /** Adds or replaces a handler: name is a .cfc method name or "name.cfm", any case. */
    public static void add(String name, Method m) {
        METHODS.put(name.toLowerCase(Locale.ROOT), m);
    }

    /** Miles between gps ("lat,lng"; unparsable: 34.1012181,-118.325739) and lat/lng, by haversine. Also SQL MILES(gps, lat, lng). */
    public static double miles(String gps, double lat, double lng) {
        double glat = 34.1012181, glng = -118.325739;
        if (gps != null) {
            String[] parts = gps.split(",");
            if (parts.length == 2) {
                try {
                    double a = Double.parseDouble(parts[0].trim()), b = Double.parseDouble(parts[1].trim());
                    if (!Double.isNaN(a) && !Double.isNaN(b)) {
                        glat = a;
                        glng = b;
                    }
                } catch (NumberFormatException ignored) {
                    // keep the default point
                }
            }
        }
        double dLat = Math.toRadians(lat - glat), dLng = Math.toRadians(lng - glng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(glat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static List<Path> sqlFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) throw new IOException("no folder " + dir + " (set -Dbackend.dir)");
        try (Stream<Path> s = Files.list(dir)) {
            List<Path> l = new ArrayList<>();
            s.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".sql")).sorted().forEach(l::add);
            return l;
        }
    }

    // ---- HTTP ----

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String lower = path.toLowerCase(Locale.ROOT);
            String verb = ex.getRequestMethod();
            if (Boolean.getBoolean("backend.log")) System.err.println("backend: " + verb + " " + path + (query == null ? "" : "?" + query));
            if (lower.endsWith(".cfc") || lower.endsWith(".cfm")) {
                dispatch(ex, path, lower, query);
            } else if (verb.equals("GET") && lower.startsWith("/uploads/")) {
                sendFile(ex, uploads(), decode(path.substring("/uploads/".length())));
            } else if (verb.equals("GET") && lower.startsWith("/images/")) {
                Path images = Paths.get(System.getProperty("backend.dir", "stubs/server"), "images").toAbsolutePath();
                sendFile(ex, images, decode(path.substring("/images/".length())));
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t.getMessage()));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void dispatch(HttpExchange ex, String path, String lower, String query) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> files = new LinkedHashMap<>();
        parseForm(query, params);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) host = "127.0.0.1";
        if (ex.getRequestMethod().equals("POST")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (t.startsWith("multipart/form-data")) {
                parseMultipart(body, type, host, params, files);
            } else if (t.isEmpty() || t.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            }
        }
        String name;
        if (lower.endsWith(".cfc")) {
            name = params.getOrDefault("method", "").split(",")[0].trim().toLowerCase(Locale.ROOT); // sent twice: once
        } else {
            name = lower.substring(lower.lastIndexOf('/') + 1);
        }
        Method m = METHODS.get(name);
        if (m == null) {
            System.err.println("backend: no method '" + name + "' for " + ex.getRequestMethod() + " " + path
                    + (query == null ? "" : "?" + query));
            // An unknown method name gets an empty 200 reply here, whereas ColdFusion answers a
            // call to a method that a component lacks with an error.
            send(ex, 200, "text/plain", "");
            return;
        }
        Req r = new Req(path, host, params, files);
        Object out;
        try {
            out = m.handle(r);
        } finally {
            r.close();
        }
        if (out instanceof Cf) send(ex, 200, "application/json", out.toString());
        else send(ex, 200, "text/plain", out == null ? "" : out.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        sendBytes(ex, code, b);
    }

    private static void sendBytes(HttpExchange ex, int code, byte[] b) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    private static void sendFile(HttpExchange ex, Path root, String rel) throws IOException {
        Path f = root.resolve(rel).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found: " + rel);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        sendBytes(ex, 200, Files.readAllBytes(f));
    }

    private static Path uploads() {
        return Paths.get(System.getProperty("backend.uploads", "target/uploads")).toAbsolutePath().normalize();
    }

    // ---- parameters ----

    /** Parses "a=1&b&c=x%20y" into lower-case keys; a repeated name joins its values with ",". */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            put(into, k, v);
        }
    }

    private static void put(Map<String, String> into, String k, String v) {
        if (k.isEmpty()) return;
        into.merge(k, v, (a, b) -> a + "," + b);
    }

    /**
     * URL-decodes leniently: "+" is a space, a bad %-escape stays as it is, the bytes are read as UTF-8.
     * s holds raw bytes as ISO-8859-1 chars (as the JDK server reads a request line).
     */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        if (b >= '0' && b <= '9') return b - '0';
        if (b >= 'a' && b <= 'f') return b - 'a' + 10;
        if (b >= 'A' && b <= 'F') return b - 'A' + 10;
        return -1;
    }

    /** Reads multipart/form-data: text fields into params, files saved under uploads/<random>/ with their URL in files. */
    private static void parseMultipart(byte[] body, String type, String host, Map<String, String> params,
                                       Map<String, String> files) throws IOException {
        String boundary = attr(type, "boundary");
        if (boundary == null || boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start = skipLine(body, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) break;
            String disposition = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line;
            }
            String name = disposition == null ? null : attr(disposition, "name");
            String filename = disposition == null ? null : attr(disposition, "filename");
            if (name != null) {
                String key = name.trim().toLowerCase(Locale.ROOT);
                if (filename != null) {
                    if (!filename.isEmpty() || next > dataStart) {
                        String url = saveUpload(body, dataStart, next - dataStart, filename, host);
                        files.put(key, url);
                        put(params, key, url);
                    }
                } else {
                    put(params, key, new String(body, dataStart, next - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String saveUpload(byte[] body, int off, int len, String filename, String host) throws IOException {
        String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.isEmpty() || base.startsWith(".")) base = "file" + base;
        String rnd = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Path dir = uploads().resolve(rnd);
        Files.createDirectories(dir);
        Path f = dir.resolve(base);
        try (OutputStream os = Files.newOutputStream(f)) {
            os.write(body, off, len);
        }
        return "http://" + host + "/uploads/" + rnd + "/" + base;
    }

    /** The value of attribute a in a header value like: form-data; name="x"; filename="y". */
    private static String attr(String header, String a) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(a)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int i) {
        while (i < b.length && b[i] != '\n') i++;
        return i + 1;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
