/*
 * Loads every music row through MusicQueries on the loader's background thread. Rows are ordered
 * by the album_song_sort_order preference, with title_key when none is stored.
 */
package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;

/** Every song, sorted by "album_song_sort_order" (the track screen's sort menu). */
public class AllTracksLoader extends SongListLoader {

    public AllTracksLoader(Context context) {
        super(context);
    }

    @Override
    public List<MediaItem> loadInBackground() {
        // Read on each background load, so a changed sort applies to the next real load, not to a
        // result already kept by SongListLoader.
        String sortOrder = Preferences.getInstance(getContext()).getString("album_song_sort_order", "title_key");
        return MusicQueries.querySongs(getContext(), MusicQueries.SONGS, MusicQueries.MUSIC, null, sortOrder);
    }
}
