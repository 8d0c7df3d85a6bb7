package us.syvitro.marine.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.marine.utils.PlaylistHelper;
import us.syvitro.models.MediaItem;

/**
 * Lists the library's songs with check boxes. Done appends the checked ones to the
 * playlist of the "playlist_id" extra and closes the screen.
 */
public class AddTracksToPlaylistActivity extends BaseMusicActivity
        implements LoaderManager.LoaderCallbacks<List<MediaItem>>, View.OnClickListener {
    private final List<MediaItem> tracks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_list);
        setupToolbar();
        setupHomeButton();
        getSupportActionBar().setTitle(R.string.add_tracks_title);
        ActivityStyler.applyStyle(this, getSupportActionBar(), findViewById(R.id.background));

        list = findViewById(R.id.list_items);
        TextView empty = findViewById(R.id.empty);
        empty.setText(R.string.no_tracks_found);
        list.setEmptyView(empty);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        View done = findViewById(R.id.btn_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        return new AllTracksLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        tracks.clear();
        adapter.clear();
        if (data == null) {
            return;
        }
        tracks.addAll(data);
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
        List<Long> ids = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < tracks.size(); i++) {
            if (checked.get(i)) {
                ids.add(tracks.get(i).getId());
            }
        }
        if (!ids.isEmpty()) {
            addToPlaylist(getIntent().getLongExtra("playlist_id", -1), ids);
            sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Appends the songs after the playlist's current members. */
    private void addToPlaylist(long playlistId, List<Long> ids) {
        ContentResolver resolver = getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        Cursor c = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        if (c != null) {
            base = c.getCount();
            c.close();
        }
        ContentValues[] values = new ContentValues[ids.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids.get(i));
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        resolver.bulkInsert(uri, values);
        PlaylistHelper.notifyPlaylistChanged(this);
    }
}
