/*
 * Builds a flat ListView from two parallel lists, rows for the labels and targets for the Intents,
 * filled in one order: fixed sections, artists, genres, folders holding songs, then playlists. A
 * tap starts the Intent at the tapped index. Section rows are drawn in the accent colour, and
 * every other row uses the default text colours captured from the first row view. Both lists are
 * rebuilt on each onCreateView. onThemeColorChanged and onAccentColorChanged recolour the dividers
 * and the section rows.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.ThemeHelper;

/**
 * The library: the built-in sections (all songs, recently added, folders, playlists, genres),
 * drawn in the accent colour, followed by the artists, the genres, the folders that hold songs
 * and the playlists. A tap opens the row's list.
 */
public class LibraryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /** BrowseTrackActivity's "playlist_id" of each section, in the order of SECTION_NAMES. */
    private static final long[] SECTION_IDS = {-1, -2, -3, -4, -5};
    /**
     * Must have the same length and order as SECTION_IDS, because the loop in onCreateView indexes
     * both with the same i.
     */
    private static final int[] SECTION_NAMES = {R.string.library_all_songs, R.string.library_recently_added,
            R.string.library_folders, R.string.library_playlists, R.string.library_genres};

    /**
     * Entry i is the Intent for rows entry i; add() is the only place that appends to either list,
     * and it appends to both.
     */
    private final List<Intent> targets = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ListView list;
    private int accentColor;
    /**
     * Captured from the first row view before any recolouring, so the non-section rows can be
     * reset to the theme's own colours.
     */
    private ColorStateList defaultColors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accentColor = ThemeHelper.getInstance().getAccentColor();
        // Cleared so that recreating the view does not append a second copy of every row.
        rows.clear();
        targets.clear();
        for (int i = 0; i < SECTION_IDS.length; i++) {
            // Each section passes its negative id as a long under "playlist_id" and its name under
            // "playlist".
            add(getString(SECTION_NAMES[i]), BrowseTrackActivity.class, "playlist_id", SECTION_IDS[i], "playlist");
        }
        // Artists open BrowseAlbumActivity with the MediaStore artist id as "artist_id".
        addAll(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST,
                BrowseAlbumActivity.class, "artist_id", "artist");
        addAll(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME,
                BrowseTrackActivity.class, "genre_id", "genre");
        // The LinkedHashSet keeps each parent folder once, in the order the songs are returned.
        Set<String> folders = new LinkedHashSet<>();
        for (MediaItem song : MusicQueries.querySongs(getActivity(), MusicQueries.SONGS, MusicQueries.MUSIC, null,
                "_data")) {
            folders.add(new File(song.getPath()).getParent());
        }
        for (String folder : folders) {
            // The row shows only the folder's last path segment; the full path goes as a String
            // under "folder_path".
            add(new File(folder).getName(), BrowseTrackActivity.class, "folder_path", folder, "folder");
        }
        // Playlists use the same "playlist_id" key as the sections, with their store ids as longs.
        for (Map.Entry<Long, String> playlist : MusicQueries.getPlaylists(getActivity()).entrySet()) {
            add(playlist.getValue(), BrowseTrackActivity.class, "playlist_id", playlist.getKey(), "playlist");
        }
        // Every background that the settings offer is dark, in either theme: the rows are drawn light.
        list = new ListView(new ContextThemeWrapper(getActivity(), R.style.ThemeOverlay_AppCompat_Dark));
        // The adapter works over the rows list itself, so rows must not change after this without
        // a notify.
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Captured once, from the first view created.
                if (defaultColors == null) {
                    defaultColors = view.getTextColors();
                }
                // The first SECTION_IDS.length rows, the five fixed sections, take the accent
                // colour.
                if (position < SECTION_IDS.length) {
                    view.setTextColor(accentColor);
                } else {
                    // Reset explicitly, because a recycled view that last showed a section row
                    // would otherwise keep the accent colour.
                    view.setTextColor(defaultColors);
                }
                return view;
            }
        });
        list.setOnItemClickListener(this);
        // Applies the divider colour once when the list is first built.
        onThemeColorChanged();
        return list;
    }

    /** A row that opens screen with the id and the name as extras. */
    private void add(String name, Class<?> screen, String idKey, Object id, String nameKey) {
        rows.add(name);
        Intent intent = new Intent(getActivity(), screen).putExtra(nameKey, name);
        // A Long id goes in as a long extra, and any other id is cast to String; an id of another
        // type would throw ClassCastException.
        targets.add(id instanceof Long ? intent.putExtra(idKey, (Long) id) : intent.putExtra(idKey, (String) id));
    }

    /** A row for each _id and name of the store's table, ordered by name. */
    private void addAll(Uri table, String name, Class<?> screen, String idKey, String nameKey) {
        // The projection puts _id at column 0 and the name at column 1, and the store sorts the
        // rows by name.
        Cursor c = getActivity().getContentResolver().query(table, new String[]{BaseColumns._ID, name}, null, null,
                name);
        // A null cursor adds no rows.
        if (c != null) {
            while (c.moveToNext()) {
                add(c.getString(1), screen, idKey, c.getLong(0), nameKey);
            }
            c.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight to targets, since the list has no header rows.
        startActivity(targets.get(position));
    }

    /** The dividers take the theme colour. */
    public void onThemeColorChanged() {
        // Only valid after onCreateView has created the list.
        list.setDivider(new ColorDrawable(ThemeHelper.getInstance().getThemeColor()));
        // setDivider takes its height from the drawable, and a ColorDrawable has none, so the
        // height is set to 1 pixel again after each call.
        list.setDividerHeight(1);
    }

    /** The section names take the accent colour. */
    public void onAccentColorChanged(int color) {
        // Stored first, because getView reads the field when the rows are redrawn.
        accentColor = color;
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
    }
}
