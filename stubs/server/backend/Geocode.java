// Part of the plain stand-ins: Google's geocoding service (https://maps.googleapis.com/maps/api/geocode/json),
// which can't be had here. stubs/hosts points maps.googleapis.com at 127.0.0.1; this HTTPS server answers
// there with the certificate in stubs/server/geocode.p12, which the tests' JVM trusts (surefire's argLine).
// The same listener serves the backend (Backend.java) to the backend hosts that the app calls over HTTPS.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers /maps/api/geocode/json from the PLACES table, in the shape of Google's answer:
 * latlng=LAT,LNG gives the nearest place; address=TEXT gives the place whose zip or city name the
 * text holds. No match: {"results":[],"status":"ZERO_RESULTS"}.
 */
public final class Geocode {
    static final String PASSWORD = "geocode";
    private static HttpsServer server;
    private static ExecutorService pool;

    private Geocode() {}

    /** Starts the HTTPS listener once (127.0.0.1, port -Dgeocode.port, 443). */
    static synchronized void start() throws Exception {
        if (server != null) return;
        Path store = Paths.get(System.getProperty("backend.dir", "stubs/server"), "geocode.p12").toAbsolutePath();
        // The JDK's own TLS, whatever providers the tests' sandbox adds.
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("geocode.port", 443);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 20);
        } catch (java.net.BindException e) {
            System.err.println("geocode: port " + port + " is in use; no geocoding stand-in"); // the backend still runs
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Backend.requestPool("backend-https"); // requests at once, as on the backend's HTTP listener
        s.setExecutor(pool);
        s.createContext("/maps/api/geocode/json", Geocode::serve);
        s.createContext("/youtube/v3/search", YoutubeSearch::serve); // the YouTube search stand-in (YoutubeSearch.java)
        s.createContext("/", Backend::serve); // the backend's hosts that the app calls over HTTPS
        Thread starter = new Thread(s::start, "geocode-start"); // daemon, as in Backend.start
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = s;
    }

    /** Stops the HTTPS listener; start() starts it again. */
    static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    private static void serve(HttpExchange ex) {
        try (ex) {
            Map<String, String> params = new LinkedHashMap<>();
            Backend.parseForm(ex.getRequestURI().getRawQuery(), params);
            sendJson(ex, answer(params.getOrDefault("latlng", ""), params.getOrDefault("address", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Answers 200 with a JSON body (also for YoutubeSearch, on this listener). */
    static void sendJson(HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static String answer(String latlng, String address) throws Exception {
        String sql = "SELECT CITY, STATE, STATE_ABR, ZIP, COUNTRY, COUNTRY_ABR, LATITUDE, LONGITUDE FROM PLACES";
        Cf places;
        Req r = new Req("/maps/api/geocode/json", "maps.googleapis.com", new LinkedHashMap<>(), new LinkedHashMap<>());
        try {
            if (latlng.contains(",")) {
                places = r.query(sql + " ORDER BY MILES(?, LATITUDE, LONGITUDE) LIMIT 1", latlng);
            } else {
                // the zip or the city name as whole words of the address
                String a = " " + address.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim() + " ";
                places = r.query(sql + " WHERE (ZIP <> '' AND LOCATE(' ' || LOWER(ZIP) || ' ', ?) > 0)"
                        + " OR LOCATE(' ' || LOWER(CITY) || ' ', ?) > 0 ORDER BY ID LIMIT 1", a, a);
            }
        } finally {
            r.close();
        }
        if (places.size() == 0) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        String city = s(places.get(0, "CITY")), state = s(places.get(0, "STATE")), abr = s(places.get(0, "STATE_ABR"));
        String zip = s(places.get(0, "ZIP")), country = s(places.get(0, "COUNTRY")), cabr = s(places.get(0, "COUNTRY_ABR"));
        StringBuilder c = new StringBuilder();
        c.append(component(city, city, "locality", "political")).append(',')
                .append(component(state, abr, "administrative_area_level_1", "political"));
        if (!zip.isEmpty()) c.append(',').append(component(zip, zip, "postal_code"));
        c.append(',').append(component(country, cabr, "country", "political"));
        String formatted = city + ", " + abr + (zip.isEmpty() ? "" : " " + zip) + ", " + country;
        return "{\"results\":[{\"address_components\":[" + c + "],\"formatted_address\":" + Cf.quote(formatted)
                + ",\"geometry\":{\"location\":{\"lat\":" + places.get(0, "LATITUDE") + ",\"lng\":"
                + places.get(0, "LONGITUDE") + "}}}],\"status\":\"OK\"}";
    }

    private static String component(String longName, String shortName, String... types) {
        StringBuilder t = new StringBuilder();
        for (String type : types) t.append(t.length() == 0 ? "" : ",").append(Cf.quote(type));
        return "{\"long_name\":" + Cf.quote(longName) + ",\"short_name\":" + Cf.quote(shortName) + ",\"types\":[" + t + "]}";
    }

    private static String s(Object v) {
        return v == null ? "" : v.toString();
    }
}
