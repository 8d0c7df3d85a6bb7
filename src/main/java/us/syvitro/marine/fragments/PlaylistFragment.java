/*
 * Shows the device's playlists as a plain list whose rows are tinted with the accent colour, and
 * opens PlaylistTrackActivity for the tapped row. onCreateView builds the list and adapter, and
 * onResume refills both the adapter and the ids list in step, so one position indexes both and
 * onItemClick depends on that. onAccentColorChanged only asks the adapter to redraw, because
 * getView reads the colour from ThemeHelper each time a row is drawn.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.syvitro.marine.activities.PlaylistTrackActivity;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.ThemeHelper;

/**
 * The playlists, drawn in the accent colour. A tap opens the playlist's screen.
 */
public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Playlist ids in the same order as the adapter's names, so index i in both refers to the same
     * playlist.
     */
    private final List<Long> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // simple_list_item_1 rows are TextViews, so the cast holds; the colour is read for
                // every row, so a changed accent appears on the next redraw.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(ThemeHelper.getInstance().getAccentColor());
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    /** Reloaded on every resume, so playlists made or deleted elsewhere show up. */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists here because onCreateView runs before onResume. Both lists are
        // cleared and then filled from one pass over the map, so they keep the same length and
        // order.
        ids.clear();
        adapter.clear();
        for (Map.Entry<Long, String> playlist : MusicQueries.getPlaylists(getActivity()).entrySet()) {
            ids.add(playlist.getKey());
            adapter.add(playlist.getValue());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid for both the ids list and the adapter because onResume fills them
        // together.
        startActivity(new Intent(getActivity(), PlaylistTrackActivity.class)
                .putExtra("playlist_id", ids.get(position))
                .putExtra("playlist", adapter.getItem(position)));
    }

    /** The rows are redrawn with the accent colour now stored. */
    public void onAccentColorChanged() {
        adapter.notifyDataSetChanged();
    }
}
