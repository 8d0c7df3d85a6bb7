/*
 * Shows the paths on the blacklist as a sorted list, and a tap on a row removes that path from the
 * blacklist. onCreate hands an empty adapter to setupListScreen and then fills it through refresh.
 * Each click removes the tapped path from Preferences and rebuilds the whole list from the stored
 * blacklist.
 */
package us.syvitro.marine.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.syvitro.utils.Preferences;

/**
 * Lists the excluded songs' paths. Tapping one takes it off the blacklist.
 */
public class ExcludedPathActivity extends BaseMusicActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setupListScreen(R.string.excluded_songs_title, R.string.excluded_songs_empty, adapter).setOnItemClickListener(this);
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the exact stored path string, so it can be passed straight to
        // removeFromBlacklist before the rows are rebuilt.
        Preferences.getInstance(this).removeFromBlacklist(adapter.getItem(position));
        refresh();
    }

    private void refresh() {
        // Sorting a copy leaves the stored blacklist untouched, and the rows follow this sorted
        // order, so a click position maps directly to an adapter item.
        List<String> paths = new ArrayList<>(Preferences.getInstance(this).getBlacklist());
        Collections.sort(paths);
        adapter.clear();
        adapter.addAll(paths);
    }
}
