package us.syvitro.utils;

import android.content.ContentUris;
import android.net.Uri;

import us.syvitro.models.MediaItem;

/**
 * Image addresses for ImageLoader: an album's art in the media store, or an image on the
 * artwork service whose base address is the "artwork_server" setting.
 */
public final class ImageUrlBuilder {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private ImageUrlBuilder() {
    }

    public static String buildAlbumUri(long albumId, String album, String artist) {
        return service("album").appendQueryParameter("id", String.valueOf(albumId))
                .appendQueryParameter("album", album)
                .appendQueryParameter("artist", artist).build().toString();
    }

    public static String buildArtistUri(long artistId, String artist) {
        return service("artist").appendQueryParameter("id", String.valueOf(artistId))
                .appendQueryParameter("artist", artist).build().toString();
    }

    public static String buildPlaylistUri(long playlistId) {
        return service("playlist").appendQueryParameter("id", String.valueOf(playlistId)).build().toString();
    }

    public static String buildGenreUri(long genreId) {
        return service("genre").appendQueryParameter("id", String.valueOf(genreId)).build().toString();
    }

    /** The song's album art: from the artwork service when fromService, else from the media store. */
    public static String forSong(boolean fromService, MediaItem item) {
        if (fromService) {
            return buildAlbumUri(item.getArtworkKey(), item.getAlbum(), item.getArtist());
        }
        return ContentUris.withAppendedId(ALBUM_ART, item.getAlbumId()).toString();
    }

    private static Uri.Builder service(String path) {
        return Uri.parse(Preferences.current().getString("artwork_server", "")).buildUpon().appendPath(path);
    }
}
