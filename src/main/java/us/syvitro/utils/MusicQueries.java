package us.syvitro.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.syvitro.models.MediaItem;

/** Song queries on the media store. Blacklisted songs are left out of every result. */
public class MusicQueries {

    public static final Uri SONGS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final String MUSIC = "is_music != 0";
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    // Kept from the last call that had a Context, for getSongIdForAlbum, which gets none.
    private static Context appContext;

    /**
     * The songs of a media-store query, without blacklisted ones. Rows of playlist and genre
     * members are read by their audio_id.
     */
    public static List<MediaItem> querySongs(Context context, Uri uri, String selection, String[] args,
                                             String sortOrder) {
        appContext = context.getApplicationContext();
        String[] projection = MediaItem.COLUMNS.clone();
        if (!uri.equals(SONGS)) {
            projection[0] = "audio_id";
        }
        Set<String> blacklist = Preferences.getInstance(context).getBlacklist();
        List<MediaItem> songs = new ArrayList<>();
        Cursor c = context.getContentResolver().query(uri, projection, selection, args, sortOrder);
        if (c == null) {
            return songs;
        }
        while (c.moveToNext()) {
            MediaItem item = MediaItem.fromCursor(c);
            if (!blacklist.contains(item.getPath())) {
                songs.add(item);
            }
        }
        c.close();
        return songs;
    }

    public static Uri playlistMembers(long playlistId) {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    public static Uri genreMembers(long genreId) {
        return MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        return getTrackIds(querySongs(context, SONGS, MUSIC + " AND artist_id=?",
                new String[]{String.valueOf(artistId)}, "album, track"));
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        return getTrackIds(querySongs(context, SONGS, MUSIC + " AND album_id=?",
                new String[]{String.valueOf(albumId)}, "track, title_key"));
    }

    public static long[] genreSongs(Context context, long genreId) {
        return getTrackIds(querySongs(context, genreMembers(genreId), null, null, "title_key"));
    }

    public static long[] playlistSongs(Context context, long playlistId) {
        return getTrackIds(querySongs(context, playlistMembers(playlistId), null, null, "play_order"));
    }

    /** The members of the playlist named R.string.playlist_favorites; empty when there is none. */
    public static long[] favoriteSongs(Context context) {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name=?", new String[]{context.getString(R.string.playlist_favorites)}, null);
        long[] ids = new long[0];
        if (c != null) {
            if (c.moveToFirst()) {
                ids = playlistSongs(context, c.getLong(0));
            }
            c.close();
        }
        return ids;
    }

    /** Every song, newest first. */
    public static long[] lastAddedSongs(Context context) {
        return getTrackIds(querySongs(context, SONGS, MUSIC, null, "date_added DESC"));
    }

    public static long[] getTrackIds(List<MediaItem> songs) {
        if (songs == null) {
            return null;
        }
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    /** A song of the album (its artwork stands for the album), or -1. Uses the Context of an earlier call. */
    public static long getSongIdForAlbum(long albumId) {
        List<MediaItem> songs = querySongs(appContext, SONGS, "album_id=?", new String[]{String.valueOf(albumId)},
                "track");
        return songs.isEmpty() ? -1 : songs.get(0).getId();
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }

    /** The song with this id, or null. */
    public static MediaItem getSong(Context context, long id) {
        List<MediaItem> songs = querySongs(context, SONGS, "_id=?", new String[]{String.valueOf(id)}, null);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** The songs of ids in that order; ids the store does not know are skipped. */
    public static List<MediaItem> getSongs(Context context, long[] ids) {
        Map<Long, MediaItem> byId = new HashMap<>();
        for (MediaItem item : querySongs(context, SONGS, null, null, null)) {
            byId.put(item.getId(), item);
        }
        List<MediaItem> songs = new ArrayList<>();
        for (long id : ids) {
            MediaItem item = byId.get(id);
            if (item != null) {
                songs.add(item);
            }
        }
        return songs;
    }

    /** Playlist id to name, ordered by name. */
    public static LinkedHashMap<Long, String> getPlaylists(Context context) {
        appContext = context.getApplicationContext();
        LinkedHashMap<Long, String> playlists = new LinkedHashMap<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, "name");
        if (c != null) {
            while (c.moveToNext()) {
                playlists.put(c.getLong(0), c.getString(1));
            }
            c.close();
        }
        return playlists;
    }
}
