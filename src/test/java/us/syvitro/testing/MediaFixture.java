/*
 * Registers MediaStoreProvider under the media authority and inserts songs, playlists and genres
 * through the application's ContentResolver, returning the ids the provider assigns. Each new
 * instance registers the provider again, so every test builds its library from scratch; create it
 * before anything queries the store.
 */
package us.syvitro.testing;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import us.syvitro.stubs.MediaStoreProvider;

/** Registers the media-store stand-in and fills it with the test's own songs, playlists and genres. */
public class MediaFixture {

    private final ContentResolver resolver;

    public MediaFixture() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Inserts a song and announces its path to ShadowMediaPlayer; returns its id. */
    public long song(String title, String album, long albumId, String artist, long artistId, String path,
                     int duration, int track, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        // title_key is the lowercased title, so sorting on it ignores case.
        v.put("title_key", title.toLowerCase());
        v.put("album", album);
        v.put("album_id", albumId);
        v.put("artist", artist);
        v.put("artist_id", artistId);
        v.put("_data", path);
        v.put("duration", duration);
        v.put("track", track);
        // Every song gets year 2000, which the albums view reads as min(year).
        v.put("year", 2000);
        v.put("date_added", dateAdded);
        v.put("mime_type", "audio/mpeg");
        v.put("is_music", 1);
        // ShadowMediaPlayer cannot prepare a path that has no media info; the song's duration is
        // reused, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        // The provider returns the insert URI with the new row id appended, and parseId reads that
        // id back.
        return ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** A playlist holding the songs in this play order; returns its id. */
    public long playlist(String name, long... songIds) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v));
        for (int i = 0; i < songIds.length; i++) {
            v = new ContentValues();
            v.put("audio_id", songIds[i]);
            // play_order is the argument index, so playlist("Mix", c, a, b) reads back as c, a, b;
            // no ids gives an empty playlist.
            v.put("play_order", i);
            // The playlist id travels in the members URI, and the provider writes it into
            // playlist_id.
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), v);
        }
        return id;
    }

    /** A genre holding the songs; returns its id. */
    public long genre(String name, long... songIds) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v));
        for (long songId : songIds) {
            v = new ContentValues();
            v.put("audio_id", songId);
            // Genre members carry no order column, unlike playlist members.
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", id), v);
        }
        return id;
    }
}
