package us.syvitro.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/** The songs of every playlist, playlist by playlist (by name), each in play order. The int is unused (callers pass 0). */
public class PlaylistLoader extends SongListLoader {

    public PlaylistLoader(Context context, int unused) {
        super(context);
    }

    @Override
    public List<MediaItem> loadInBackground() {
        List<MediaItem> songs = new ArrayList<>();
        for (long id : MusicQueries.getPlaylists(getContext()).keySet()) {
            songs.addAll(MusicQueries.querySongs(getContext(), MusicQueries.playlistMembers(id), null, null,
                    "play_order"));
        }
        return songs;
    }
}
