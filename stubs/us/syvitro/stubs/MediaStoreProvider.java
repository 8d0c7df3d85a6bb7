// Stand-in for the device's media store (authority "media") for Robolectric runs; see the class comment.
package us.syvitro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store, authority "media", for Robolectric runs. An in-memory
 * SQLite database answers the audio URIs the app uses, with the caller's selection and sort order.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String AUDIO_COLUMNS = "title, title_key, album, album_id, artist, artist_id, _data, "
            + "duration, track, year, date_added, mime_type, is_music";
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, album TEXT, album_id INTEGER, "
                    + "artist TEXT, artist_id INTEGER, _data TEXT, duration INTEGER, track INTEGER, year INTEGER, "
                    + "date_added INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, genre_id INTEGER, audio_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, "
                    + "play_order INTEGER)",
            "CREATE TABLE albumart (_id INTEGER PRIMARY KEY, album_id INTEGER, _data TEXT)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, lower(album) AS album_key, artist, "
                    + "artist_id, count(*) AS numsongs, min(year) AS minyear FROM audio GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key FROM audio "
                    + "GROUP BY artist_id",
            "CREATE VIEW genre_members AS SELECT a._id AS _id, audio_id, genre_id, " + AUDIO_COLUMNS
                    + " FROM genre_map JOIN audio a ON a._id = audio_id",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, audio_id, playlist_id, play_order, " + AUDIO_COLUMNS
                    + " FROM playlist_map m JOIN audio a ON a._id = m.audio_id"};

    // Per UriMatcher code: the table read, the table written, the column the URI's id selects.
    private static final String[] PATHS = {"audio/media", "audio/media/#", "audio/albums", "audio/albums/#",
            "audio/artists", "audio/artists/#", "audio/genres", "audio/genres/#",
            "audio/genres/#/members", "audio/playlists", "audio/playlists/#", "audio/playlists/#/members",
            "audio/playlists/#/members/#", "audio/albumart", "audio/albumart/#",
            "images/media", "images/media/#"};
    private static final String[] READ = {"audio", "audio", "albums", "albums", "artists", "artists", "genres",
            "genres", "genre_members", "playlists", "playlists", "playlist_members", "playlist_members", "albumart",
            "albumart", "images", "images"};
    private static final String[] WRITE = {"audio", "audio", null, null, null, null, "genres", "genres",
            "genre_map", "playlists", "playlists", "playlist_map", "playlist_map", "albumart", "albumart",
            "images", "images"};
    private static final String[] ID_COLUMN = {null, "_id", null, "_id", null, "_id", null, "_id",
            "genre_id", null, "_id", "playlist_id", "playlist_id", null, "album_id", null, "_id"};
    private static final int MEMBER = 12;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < PATHS.length; i++) {
            matcher.addURI("media", "*/" + PATHS[i], i);
        }
        // A null database name gives an in-memory SQLite database, so rows last only as long as
        // this provider instance; the device media store keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = matcher.match(uri);
        List<String> args = new ArrayList<>();
        String where = where(uri, code, selection, selectionArgs, args);
        return db.query(READ[code], projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = matcher.match(uri);
        values = new ContentValues(values);
        if (ID_COLUMN[code] != null) {
            values.put(ID_COLUMN[code], Long.parseLong(uri.getPathSegments().get(3)));
        }
        return ContentUris.withAppendedId(uri, db.insert(WRITE[code], null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        List<String> args = new ArrayList<>();
        String where = where(uri, code, selection, selectionArgs, args);
        return db.delete(WRITE[code], where, args.toArray(new String[0]));
    }

    /** Besides plain updates, the move that Playlists.Members.moveItem sends: .../members/{from}?move=true, play_order = to. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        if (code == MEMBER && "true".equals(uri.getQueryParameter("move"))) {
            return move(uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()),
                    values.getAsInteger("play_order"));
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, code, selection, selectionArgs, args);
        return db.update(WRITE[code], values, where, args.toArray(new String[0]));
    }

    /** The file that the row's _data names (album art, images), opened for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform media provider answers a MIME type, such as
        // vnd.android.cursor.dir/audio, for its audio URIs.
        return null;
    }

    private String where(Uri uri, int code, String selection, String[] selectionArgs, List<String> args) {
        String scope = null;
        if (ID_COLUMN[code] != null) {
            scope = ID_COLUMN[code] + "=?";
            args.add(uri.getPathSegments().get(3));
        }
        if (code == MEMBER) {
            scope += " AND _id=?";
            args.add(uri.getLastPathSegment());
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        if (scope == null) {
            return selection;
        }
        return scope + (selection == null ? "" : " AND (" + selection + ")");
    }

    // Moves the member at index from (in play order) to index to and numbers the play order afresh.
    private int move(String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.query("playlist_map", new String[]{"_id"}, "playlist_id=?", new String[]{playlistId}, null,
                null, "play_order");
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        ids.add(to, ids.remove(from));
        ContentValues values = new ContentValues();
        for (int i = 0; i < ids.size(); i++) {
            values.put("play_order", i);
            db.update("playlist_map", values, "_id=?", new String[]{String.valueOf(ids.get(i))});
        }
        return 1;
    }
}
