/*
 * Shows every library song as a checkable "title - artist" line and, on Done, adds the checked
 * songs to one playlist. AllTracksLoader fills tracks and the adapter's strings in the same order,
 * so a list position maps straight to a MediaItem. Done collects the checked positions, writes
 * them through PlaylistHelper, broadcasts Main1.UPDATE_PLAYLIST_TRACK, and then closes.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.marine.utils.PlaylistHelper;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/**
 * Lists the library's songs with check boxes. Done appends the checked ones to the
 * playlist of the "playlist_id" extra and closes the screen.
 */
public class AddTracksToPlaylistActivity extends BaseMusicActivity
        implements LoaderManager.LoaderCallbacks<List<MediaItem>>, View.OnClickListener {
    /**
     * Parallel to the adapter's strings: index i in both lists is the same song.
     */
    private final List<MediaItem> tracks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        list = setupListScreen(R.string.add_tracks_title, R.string.no_tracks_found, adapter);
        // Multiple choice keeps a checked state for each position, which onClick reads back.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        View done = findViewById(R.id.btn_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        // Loader id 0 is the screen's only loader; a kept result is reused when the activity is
        // recreated.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        return new AllTracksLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        // Both lists are cleared together to keep positions aligned; a null result leaves the
        // screen showing the empty text.
        tracks.clear();
        adapter.clear();
        if (data == null) {
            return;
        }
        tracks.addAll(data);
        // ArrayAdapter.add notifies by default, so the list redraws as each line is added.
        for (MediaItem item : data) {
            adapter.add(item.getTitle() + " - " + item.getArtist());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        tracks.clear();
        adapter.clear();
    }

    @Override
    public void onClick(View v) {
        List<MediaItem> chosen = new ArrayList<>();
        // Positions that were never touched read as false from get.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < tracks.size(); i++) {
            if (checked.get(i)) {
                chosen.add(tracks.get(i));
            }
        }
        // If nothing is checked there is no write and no broadcast, but the screen still closes.
        if (!chosen.isEmpty()) {
            // A missing playlist_id extra gives -1, which is passed on unchanged.
            PlaylistHelper.addMembers(this, getIntent().getLongExtra("playlist_id", -1), MusicQueries.getTrackIds(chosen));
            sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        }
        finish();
    }
}
