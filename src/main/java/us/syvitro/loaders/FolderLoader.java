package us.syvitro.loaders;

import android.content.Context;

import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/** Every song ordered by its path, so the songs of a folder come together. The int is unused (callers pass 0). */
public class FolderLoader extends SongListLoader {

    public FolderLoader(Context context, int unused) {
        super(context);
    }

    @Override
    public List<MediaItem> loadInBackground() {
        return MusicQueries.querySongs(getContext(), MusicQueries.SONGS, MusicQueries.MUSIC, null, "_data");
    }
}
