/*
 * Flattens all genres into one song list. It queries the media store's genre table for ids ordered
 * by name, then appends each genre's members sorted by title_key. A song that belongs to two
 * genres therefore appears twice.
 */
package us.syvitro.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/** The songs of every genre, genre by genre (by name), each by title. */
public class GenreLoader extends SongListLoader {

    public GenreLoader(Context context) {
        super(context);
    }

    @Override
    public List<MediaItem> loadInBackground() {
        List<MediaItem> songs = new ArrayList<>();
        Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, null, null, "name");
        // With no cursor the result is an empty list, not null.
        if (c == null) {
            return songs;
        }
        // One MusicQueries query per genre, so ten genres cost eleven queries in all.
        while (c.moveToNext()) {
            songs.addAll(MusicQueries.querySongs(getContext(), MusicQueries.genreMembers(c.getLong(0)), null, null,
                    "title_key"));
        }
        // Closed only after every genre has been read, since the loop reads the id from this
        // cursor.
        c.close();
        return songs;
    }
}
