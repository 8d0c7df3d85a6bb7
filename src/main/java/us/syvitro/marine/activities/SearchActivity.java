/*
 * Runs a SearchLoader for the "query" extra and shows one text row per result, with the matching
 * MediaItem kept in a separate list. onCreate sets up the list screen and starts loader 0.
 * onLoadFinished rebuilds both lists in the same order, so a tapped position indexes results
 * directly. The kind of result is read from which fields are null: a title marks a song, otherwise
 * an album name marks an album, otherwise it is an artist.
 */
package us.syvitro.marine.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loaders.SearchLoader;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/**
 * Shows the songs, albums and artists matching the "query" extra.
 * A tap plays: a song that song, an album or artist row its songs.
 */
public class SearchActivity extends BaseMusicActivity
        implements LoaderManager.LoaderCallbacks<List<MediaItem>>, AdapterView.OnItemClickListener {
    /**
     * Runs parallel to the adapter's rows, index for index.
     */
    private final List<MediaItem> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setupListScreen(R.string.search_results_title, R.string.no_tracks_found, adapter).setOnItemClickListener(this);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("query"));
        // initLoader reuses an existing loader with id 0 if there is one, so results already
        // loaded are delivered again instead of searching anew.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        return new SearchLoader(this, getIntent().getStringExtra("query"));
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        // Both lists are cleared before the null check, so null data leaves an empty screen rather
        // than old results.
        results.clear();
        adapter.clear();
        if (data == null) {
            return;
        }
        results.addAll(data);
        for (MediaItem item : data) {
            if (item.getTitle() != null) {
                adapter.add(item.getTitle() + " - " + item.getArtist());
            } else if (item.getAlbum() != null) {
                adapter.add(getString(R.string.search_album_prefix) + ": " + item.getAlbum());
            } else {
                adapter.add(getString(R.string.search_artist_prefix) + ": " + item.getArtist());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        results.clear();
        adapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = results.get(position);
        // The same null tests as in onLoadFinished choose the ids. For example, a result with no
        // title and an album name plays every id that getSongListForAlbum returns for
        // item.getId().
        long[] ids = item.getTitle() != null ? new long[]{item.getId()}
                : item.getAlbum() != null ? MusicQueries.getSongListForAlbum(this, item.getId())
                : MusicQueries.getSongListForArtist(this, item.getId());
        PlaybackController.play(ids, 0, 0);
    }
}
