/*
 * Builds one mixed result list for a search string. Matching songs come from MusicQueries,
 * followed by album rows and then artist rows read straight from the media store. Each album and
 * artist row is wrapped in a MediaItem, so one list can hold all three kinds.
 */
package us.syvitro.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/**
 * Songs whose title contains the query, then albums whose name contains it (rows holding only the
 * album), then artists (rows holding only the artist).
 */
public class SearchLoader extends SongListLoader {

    private final String query;

    public SearchLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public List<MediaItem> loadInBackground() {
        // One argument array serves all three queries. The query is wrapped in % so LIKE matches
        // it anywhere: "love" becomes "%love%" and matches "Lovely". A % or _ typed by the user
        // also acts as a wildcard.
        String[] args = {"%" + query + "%"};
        List<MediaItem> rows = MusicQueries.querySongs(getContext(), MusicQueries.SONGS,
                MusicQueries.MUSIC + " AND title LIKE ?", args, "title_key");
        Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album"}, "album LIKE ?", args, "album_key");
        // A null cursor skips the albums without failing the whole search.
        if (c != null) {
            while (c.moveToNext()) {
                // The album's id goes into both the first and fourth slots, next to its name; the
                // remaining slots stay null or 0.
                rows.add(new MediaItem(c.getLong(0), null, c.getString(1), c.getLong(0), null, 0, null, 0));
            }
            c.close();
        }
        c = getContext().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist"}, "artist LIKE ?", args, "artist_key");
        // Artist rows are appended after all the albums, so the order is songs, then albums, then
        // artists.
        if (c != null) {
            while (c.moveToNext()) {
                // The artist's id goes into both the first and sixth slots, next to its name; the
                // remaining slots stay null or 0.
                rows.add(new MediaItem(c.getLong(0), null, null, 0, c.getString(1), c.getLong(0), null, 0));
            }
            c.close();
        }
        return rows;
    }
}
