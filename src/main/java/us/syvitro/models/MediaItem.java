package us.syvitro.models;

import android.database.Cursor;

/**
 * A song of the media store. Search rows fill only what they matched: an album row only the album
 * (its id is the album id), an artist row only the artist (its id is the artist id).
 */
public class MediaItem {

    /** Columns read by fromCursor, in this order; the first is the song id. */
    public static final String[] COLUMNS = {"_id", "title", "album", "album_id", "artist", "artist_id", "_data",
            "duration"};

    private final long id;
    private final String title;
    private final String album;
    private final long albumId;
    private final String artist;
    private final long artistId;
    private final String path;
    private final long duration;
    private boolean selected;

    public MediaItem(long id, String title, String album, long albumId, String artist, long artistId, String path,
                     long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.albumId = albumId;
        this.artist = artist;
        this.artistId = artistId;
        this.path = path;
        this.duration = duration;
    }

    /** Reads a row whose columns come in the order of COLUMNS (the id column may be audio_id). */
    public static MediaItem fromCursor(Cursor c) {
        return new MediaItem(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getString(4),
                c.getLong(5), c.getString(6), c.getLong(7));
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /** Album artwork is keyed by the album id. */
    public long getArtworkKey() {
        return albumId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
