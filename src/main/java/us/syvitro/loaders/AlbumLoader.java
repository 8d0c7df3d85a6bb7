package us.syvitro.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;

/**
 * The songs of one scope: a playlist's or a genre's members, or the songs of an album, an artist
 * (artistIdExtra, the same extra kept raw with -1 for none, stands in when artistId is null) and a
 * folder, whichever are given. Sorted by "playlist_song_sort_order" for a playlist, else
 * "album_song_sort_order".
 */
public class AlbumLoader extends SongListLoader {

    private final Long artistId;
    private final Long albumId;
    private final Long playlistId;
    private final Long genreId;
    private final String folderPath;

    public AlbumLoader(Context context, Long artistId, Long albumId, Long playlistId, Long genreId,
                       Long artistIdExtra, String folderPath) {
        super(context);
        this.artistId = artistId != null ? artistId : artistIdExtra != null && artistIdExtra >= 0 ? artistIdExtra : null;
        this.albumId = albumId;
        this.playlistId = playlistId;
        this.genreId = genreId;
        this.folderPath = folderPath;
    }

    @Override
    public List<MediaItem> loadInBackground() {
        Context context = getContext();
        Preferences prefs = Preferences.getInstance(context);
        if (playlistId != null) {
            return MusicQueries.querySongs(context, MusicQueries.playlistMembers(playlistId), null, null,
                    prefs.getString("playlist_song_sort_order", "play_order"));
        }
        String sortOrder = prefs.getString("album_song_sort_order", "title_key");
        if (genreId != null) {
            return MusicQueries.querySongs(context, MusicQueries.genreMembers(genreId), null, null, sortOrder);
        }
        StringBuilder selection = new StringBuilder(MusicQueries.MUSIC);
        List<String> args = new ArrayList<>();
        if (albumId != null) {
            selection.append(" AND album_id=?");
            args.add(String.valueOf(albumId));
        }
        if (artistId != null) {
            selection.append(" AND artist_id=?");
            args.add(String.valueOf(artistId));
        }
        if (folderPath != null) {
            selection.append(" AND _data LIKE ?");
            args.add(folderPath + "/%");
        }
        return MusicQueries.querySongs(context, MusicQueries.SONGS, selection.toString(),
                args.toArray(new String[0]), sortOrder);
    }
}
