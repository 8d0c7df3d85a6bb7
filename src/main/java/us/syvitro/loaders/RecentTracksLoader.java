/*
 * Loads all music rows through MusicQueries sorted by date_added descending, so the newest files
 * come first. There is no limit on the number of rows.
 */
package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/** Every song, the last added first. */
public class RecentTracksLoader extends SongListLoader {

    public RecentTracksLoader(Context context) {
        super(context);
    }

    @Override
    public List<MediaItem> loadInBackground() {
        return MusicQueries.querySongs(getContext(), MusicQueries.SONGS, MusicQueries.MUSIC, null, "date_added DESC");
    }
}
