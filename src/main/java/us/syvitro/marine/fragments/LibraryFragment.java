package us.syvitro.marine.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.utils.ThemeHelper;

/**
 * The library: the built-in sections (all songs, recently added, folders, playlists, genres),
 * drawn in the accent colour, followed by the artists.
 */
public class LibraryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /** BrowseTrackActivity's "playlist_id" of each section, in the order of SECTION_NAMES. */
    private static final long[] SECTION_IDS = {-1, -2, -3, -4, -5};
    private static final int[] SECTION_NAMES = {R.string.library_all_songs, R.string.library_recently_added,
            R.string.library_folders, R.string.library_playlists, R.string.library_genres};

    private final List<Long> artistIds = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ListView list;
    private int accentColor;
    private ColorStateList defaultColors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accentColor = ThemeHelper.getInstance().getAccentColor();
        rows.clear();
        artistIds.clear();
        for (int name : SECTION_NAMES) {
            rows.add(getString(name));
        }
        Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                null, null, MediaStore.Audio.Artists.ARTIST);
        if (c != null) {
            while (c.moveToNext()) {
                artistIds.add(c.getLong(0));
                rows.add(c.getString(1));
            }
            c.close();
        }
        list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (defaultColors == null) {
                    defaultColors = view.getTextColors();
                }
                if (position < SECTION_IDS.length) {
                    view.setTextColor(accentColor);
                } else {
                    view.setTextColor(defaultColors);
                }
                return view;
            }
        });
        list.setOnItemClickListener(this);
        onThemeColorChanged();
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (position < SECTION_IDS.length) {
            intent = new Intent(getActivity(), BrowseTrackActivity.class)
                    .putExtra("playlist_id", SECTION_IDS[position])
                    .putExtra("playlist", rows.get(position));
        } else {
            intent = new Intent(getActivity(), BrowseAlbumActivity.class)
                    .putExtra("artist_id", artistIds.get(position - SECTION_IDS.length))
                    .putExtra("artist", rows.get(position));
        }
        startActivity(intent);
    }

    /** The dividers take the theme colour. */
    public void onThemeColorChanged() {
        list.setDivider(new ColorDrawable(ThemeHelper.getInstance().getThemeColor()));
        list.setDividerHeight(1);
    }

    /** The section names take the accent colour. */
    public void onAccentColorChanged(int color) {
        accentColor = color;
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
    }
}
