// Part of the plain stand-ins: YouTube's search API (https://www.googleapis.com/youtube/v3/search), which
// can't be had here. stubs/hosts points www.googleapis.com at 127.0.0.1, where the geocoding stand-in's
// HTTPS listener (Geocode.java) serves this too; its certificate in stubs/server/geocode.p12 names both hosts.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers /youtube/v3/search (q, maxResults) from the YOUTUBE_VIDEOS table (sql/50-walls.sql) in the
 * shape of YouTube's answer: the videos whose title holds any word of q, most words first (all
 * videos for a q without words).
 */
final class YoutubeSearch {
    private YoutubeSearch() {}

    static void serve(HttpExchange ex) {
        try (ex) {
            Map<String, String> params = new LinkedHashMap<>();
            Backend.parseForm(ex.getRequestURI().getRawQuery(), params);
            int max = 5;
            try {
                max = Integer.parseInt(params.getOrDefault("maxresults", "5").trim());
            } catch (NumberFormatException ignored) {
                // YouTube's default
            }
            Geocode.sendJson(ex, answer(params.getOrDefault("q", ""), max));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String answer(String q, int max) throws Exception {
        StringBuilder score = new StringBuilder("0");
        List<Object> args = new ArrayList<>();
        for (String word : q.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (word.length() < 2) continue;
            score.append(" + CASE WHEN LOCATE(?, LOWER(TITLE)) > 0 THEN 1 ELSE 0 END");
            args.add(word);
        }
        boolean words = !args.isEmpty();
        String sql = "SELECT VIDEO_ID, TITLE, DESCRIPTION, CHANNEL, THUMBNAIL FROM (SELECT V.*, " + score
                + " AS SCORE FROM YOUTUBE_VIDEOS V) WHERE " + (words ? "SCORE > 0" : "1 = 1") + " ORDER BY SCORE DESC, ID LIMIT ?";
        args.add(Math.max(0, Math.min(max, 50)));
        Req r = new Req("/youtube/v3/search", "www.googleapis.com", new LinkedHashMap<>(), new LinkedHashMap<>());
        Cf videos;
        try {
            videos = r.query(sql, args.toArray());
        } finally {
            r.close();
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            String thumb = Cf.quote(String.valueOf(videos.get(i, "THUMBNAIL")));
            items.append(i == 0 ? "" : ",").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":")
                    .append(Cf.quote(String.valueOf(videos.get(i, "VIDEO_ID")))).append("},\"snippet\":{\"title\":")
                    .append(Cf.quote(String.valueOf(videos.get(i, "TITLE")))).append(",\"description\":")
                    .append(Cf.quote(String.valueOf(videos.get(i, "DESCRIPTION")))).append(",\"channelTitle\":")
                    .append(Cf.quote(String.valueOf(videos.get(i, "CHANNEL")))).append(",\"thumbnails\":{\"default\":{\"url\":")
                    .append(thumb).append("},\"high\":{\"url\":").append(thumb).append("}}}}");
        }
        return "{\"kind\":\"youtube#searchListResponse\",\"pageInfo\":{\"totalResults\":" + videos.size()
                + ",\"resultsPerPage\":" + videos.size() + "},\"items\":[" + items + "]}";
    }
}
