// Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Music area: albums and their songs (GetMyMusicAlbums, getMyMusicAlbumSongs), the genres
 * (GetMyGenres), a new album posted with its songs and cover (android_music.cfm) and the radio
 * stations of a genre (GetRadioStations).
 */
final class MusicMethods {
    private MusicMethods() {}

    static void register(Map<String, Method> m) {
        m.put("getmymusicalbums", MusicMethods::getMyMusicAlbums);
        m.put("getmymusicalbumsongs", MusicMethods::getMyMusicAlbumSongs);
        m.put("getmygenres", MusicMethods::getMyGenres);
        m.put("getradiostations", MusicMethods::getRadioStations);
        m.put("android_music.cfm", MusicMethods::postAlbum);
    }

    /**
     * Albums, newest first. Status (the MUSIC tab sends 1: published), AlbumID (one album; the
     * UserID sent with it is the viewer's) or else UserID (that user's albums, to manage), keyword
     * (in name, keywords or description). The id comes first: the MUSIC tab reads it from cell 0.
     */
    static Object getMyMusicAlbums(Req r) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT A.ID AS ALBUM_ID, A.USER_ID, A.NAME, A.DESCRIPTION, A.KEYWORDS,"
                + " A.PHOTOLINK, A.PHOTOLINK_THUMB, A.STATUS, A.VIEWS, A.LIKES,"
                + " TRIM(U.FIRSTNAME || ' ' || U.LASTNAME) AS SCREENNAME, U.SOCIALPHOTO AS SENDERPHOTO"
                + " FROM MUSIC_ALBUMS A LEFT JOIN USERS U ON U.ID = A.USER_ID WHERE 1 = 1");
        List<Object> args = new ArrayList<>();
        String status = r.p("Status", "").trim();
        if (!status.isEmpty()) {
            sql.append(" AND A.STATUS = ?");
            args.add(status);
        }
        if (!r.p("AlbumID", "").trim().isEmpty()) {
            sql.append(" AND A.ID = ?");
            args.add(r.i("AlbumID", 0));
        } else if (!r.p("UserID", "").trim().isEmpty()) {
            sql.append(" AND A.USER_ID = ?");
            args.add(r.i("UserID", 0));
        }
        String keyword = r.p("keyword", "").trim();
        if (!keyword.isEmpty()) {
            sql.append(" AND (A.NAME LIKE ? OR A.KEYWORDS LIKE ? OR A.DESCRIPTION LIKE ?)");
            for (int k = 0; k < 3; k++) args.add("%" + keyword + "%");
        }
        return r.query(sql.append(" ORDER BY A.ID DESC").toString(), args.toArray());
    }

    /** AlbumID, keyword (in the song's name): the album's songs in their order. */
    static Object getMyMusicAlbumSongs(Req r) throws Exception {
        return r.query("SELECT ID AS SONG_ID, ALBUM_ID, USER_ID, NAME, DURATION, LINK FROM MUSIC_SONGS"
                + " WHERE ALBUM_ID = ? AND NAME LIKE ? ORDER BY ID", r.i("AlbumID", 0),
                "%" + r.p("keyword", "").trim() + "%");
    }

    /** The genres an album can be filed under, by name. */
    static Object getMyGenres(Req r) throws Exception {
        return r.query("SELECT ID, NAME FROM MUSIC_GENRES ORDER BY NAME");
    }

    /** Genre (its position in the RADIO tab's list): its stations by name. */
    static Object getRadioStations(Req r) throws Exception {
        return r.query("SELECT ID, NAME, STREAMLINK, PHOTOLINK FROM RADIO_STATIONS WHERE GENRE = ? ORDER BY NAME",
                r.i("Genre", -1));
    }

    /**
     * A new album (multipart): User_ID, SocialID, Category, Genre_ID, Name, ReleaseYear, Description,
     * Keywords, ReleaseType, locale, Status, os, network, the cover in userfile, and SongCount songs
     * as SongName1, SongNameLink1, Duration1, ... Returns the album's id.
     */
    static Object postAlbum(Req r) throws Exception {
        int user = r.i("User_ID", 0);
        String cover = r.file("userfile") == null ? "" : r.file("userfile");
        long album = r.insert("INSERT INTO MUSIC_ALBUMS (USER_ID, GENRE_ID, CATEGORY, NAME, RELEASEYEAR, RELEASETYPE,"
                + " DESCRIPTION, KEYWORDS, PHOTOLINK, PHOTOLINK_THUMB, SOCIALID, LOCALE, NETWORK, OS, STATUS)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                user, r.i("Genre_ID", 0), r.p("Category", ""), r.p("Name", ""), r.p("ReleaseYear", ""),
                r.p("ReleaseType", ""), r.p("Description", ""), r.p("Keywords", ""), cover, cover,
                r.p("SocialID", ""), r.p("locale", "us"), r.p("network", ""), r.p("os", ""), r.p("Status", "1"));
        for (int k = 1; k <= r.i("SongCount", 0); k++) {
            r.update("INSERT INTO MUSIC_SONGS (ALBUM_ID, USER_ID, NAME, DURATION, LINK) VALUES (?, ?, ?, ?, ?)",
                    album, user, r.p("SongName" + k, ""), r.p("Duration" + k, ""), r.p("SongNameLink" + k, ""));
        }
        return String.valueOf(album);
    }
}
