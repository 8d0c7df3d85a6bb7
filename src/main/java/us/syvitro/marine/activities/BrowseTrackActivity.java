/*
 * Shows the tracks of one album, artist, genre, playlist, folder or built-in list, chosen by
 * intent extras. onCreate parses those extras into the id fields and calls initLoader.
 * onCreateLoader then picks a built-in list loader or an AlbumLoader, and onLoadFinished builds a
 * fresh TrackAdapter2 with a header from createHeader. Sorting and the receiver's playlist and
 * refresh broadcasts all restart the same loader id, so the list is rebuilt the same way each
 * time. A long click starts action mode, during which item clicks toggle selection instead of
 * playing, and the scroll listener fades the toolbar as the list moves.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.ankit.musicplayer.pro.R;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.loaders.AlbumLoader;
import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.loaders.FolderLoader;
import us.syvitro.loaders.GenreLoader;
import us.syvitro.loaders.PlaylistLoader;
import us.syvitro.loaders.RecentTracksLoader;
import us.syvitro.models.MediaItem;
import us.syvitro.models.TrackHeader;
import us.syvitro.utils.ImageUrlBuilder;
import us.syvitro.utils.MenuUtils;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;
import us.syvitro.marine.adapters.TrackAdapter2;
import us.syvitro.marine.helpers.ActionModeHelper;
import us.syvitro.marine.utils.FeatureChecker;
import us.syvitro.marine.utils.PlaylistHelper;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.marine.utils.ShortcutUtils;

public class BrowseTrackActivity extends BaseBrowseActivity implements LoaderManager.LoaderCallbacks<List<MediaItem>>,
        ItemLongClickListener {
    private RecyclerView recyclerView;
    /**
     * The one loader id shared by initLoader, reloadTracks and sortTracks; restarting it drops the
     * old load and calls onCreateLoader again with the current field values.
     */
    private int loaderId = 0;
    /**
     * Each of these id fields stays null when its intent extra is absent or below its threshold;
     * the first non-null one decides the header, the title and the shortcut type.
     */
    private Long albumId;
    private Long artistId;
    private Long playlistId;
    private Long genreId;
    private String folderPath;
    private BroadcastReceiver receiver;
    protected ActionBar actionBar;
    /**
     * Unlike artistId, this keeps the raw "artist_id" extra, so it holds -1 rather than null when
     * the extra is absent, and it is passed only to AlbumLoader.
     */
    private Long artistIdExtra;
    /**
     * Non-null only while action mode is active; onItemClick checks it to choose between toggling
     * selection and starting playback.
     */
    private ActionModeHelper actionModeController;
    /**
     * Replaced by a new instance on every load result, so the callbacks below read this field each
     * time rather than keeping their own reference.
     */
    TrackAdapter2 trackAdapter;
    /**
     * Fades the toolbar by mapping how far the list has moved to an alpha from 255 at rest down to
     * 0.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                // The fade range is the first attached child's height minus the action bar height;
                // for example, a 600-pixel child under a 100-pixel bar gives 500.
                int headerHeight = view.getHeight() - (actionBar != null ? actionBar.getHeight
                        () : 0);
                View headerView = recyclerView.getChildAt(1);
                int scrollY = 0;
                // With no second child the list counts as fully scrolled, so the alpha ends at 0.
                if (headerView == null) {
                    scrollY = headerHeight;
                }
                else if (((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition()
                        == 0) {
                    // While position 0 is visible, the second child's top is the offset; otherwise
                    // its negated top is used, and either value is then clamped to
                    // 0..headerHeight.
                    scrollY = headerView.getTop();
                }
                else {
                    scrollY = -headerView.getTop();
                }
                scrollY = Math.max(scrollY,0);
                scrollY = Math.min(scrollY, headerHeight);
                // With headerHeight 500 and scrollY 250, newAlpha is 0.5, and the int cast turns
                // 127.5 into an alpha of 127.
                float newAlpha = 1 - (float) scrollY / headerHeight;

                int alpha = (int) (255 * newAlpha);
                setToolbarAlpha(alpha);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Adapter loading is paused only while the user drags and resumes on any other state,
            // idle or settling.
            if (trackAdapter != null) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    trackAdapter.pauseLoading();
                }
                else {
                    trackAdapter.resumeLoading();
                }
            }
        }
    };

    /**
     * Handles clicks on the header buttons; any id not listed here falls through to the base
     * activity.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // The popup is rebuilt on each click, and its actions run only when an adapter exists,
            // each over the adapter's full item list.
            case R.id.option:
                final PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.inflate(R.menu.activity_popup_menu);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (trackAdapter != null) {
                            switch (item.getItemId()) {
                                case R.id.play:
                                    playList(trackAdapter.getItems(),0);
                                    break;
                                // Play next and add to queue pass the same number pairs, 1,1 and
                                // 2,2, that the per-item menu and action mode use.
                                case R.id.play_next:
                                    enqueueList(1, trackAdapter.getItems(), 1);
                                    break;
                                case R.id.add_to_queue:
                                    enqueueList(2, trackAdapter.getItems(), 2);
                                    break;
                                case R.id.add_to_playlist:
                                    addAllToPlaylist();
                                    break;
                                default:
                                    Log.e("BrowseActivity", "Unknown menu item pressed");
                                    break;
                            }
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                break;
            // Tapping the art plays the whole list with 0 as the second argument, while the play
            // button passes 3.
            case R.id.albumart:
                if(trackAdapter != null){
                    playList(trackAdapter.getItems(),0);
                }
                break;
            case R.id.play:
                if(trackAdapter != null){
                    playList(trackAdapter.getItems(),3);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * This hands the ids of every loaded track to PlaylistHelper.addTracksToPlaylist.
     */
    protected void addAllToPlaylist() {
        if (trackAdapter != null) {
            PlaylistHelper.addTracksToPlaylist(this, MusicQueries.getTrackIds(trackAdapter.getItems()));
        }
    }

    /**
     * Reacts to the three actions registered in onCreate; the "id" extra is only logged and does
     * not change which branch runs.
     */
    private final class MetaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            long id = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            // Playlist-track updates and service refreshes both restart the loader, which rebuilds
            // the adapter from scratch.
            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                reloadTracks();
            }
            else if ("MusicService.REFRESH".equals(action)) {
                reloadTracks();
            }
            else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                // The meta-changed action is matched ignoring case, unlike the other two, and it
                // only lets the existing adapter refresh its rows without a reload.
                if (trackAdapter != null) {
                    trackAdapter.onMetaChanged(context);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNowPlaying();
    }

    /**
     * Public so that other code can force a reload; onCreateLoader runs again and reads the id
     * fields as they are now.
     */
    public void reloadTracks() {
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Order matters here. The layout and toolbar come first so that getSupportActionBar returns
     * the toolbar's bar. The RecyclerView must exist before initLoader because onLoadFinished sets
     * its adapter. The id fields must be parsed before initLoader because onCreateLoader reads
     * them.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen from the theme before any view lookup, and both layouts are then
        // searched for the same view ids.
        if(isDarkTheme()){
            setContentView(R.layout.activity_browse_dark);
        }
        else
            setContentView(R.layout.activity_browse);
        setupToolbar();
        ActivityStyler.applyStyle(this, null, findViewById(R.id.background));
        actionBar = getSupportActionBar();
        setupActionBar(actionBar);

        initLayout();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        setupList();
        recyclerView.addOnScrollListener(scrollListener);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        long extra = getIntent().getLongExtra("album_id", -1);
        albumId = extra < 0 ? null : extra;

        extra = getIntent().getLongExtra("artist_id", -1);
        artistId = extra < 0 ? null : extra;

        // Playlist ids keep negative values down to -9, which covers the built-in lists at -1 to
        // -5, while the default -10 turns a missing extra into null; for example, -3 stays -3.
        extra = getIntent().getLongExtra("playlist_id", -10);
        playlistId = extra < -9 ? null : extra;

        extra = getIntent().getLongExtra("genre_id", -1);
        genreId = extra < 0 ? null : extra;

        // A null folderPath still goes to AlbumLoader as it is; createHeader uses it only when
        // every id field is null.
        folderPath = getIntent().getStringExtra("folder_path");
        artistIdExtra = getIntent().getLongExtra("artist_id", -1);

        // Reuses a loader already held for this id, otherwise creates one through onCreateLoader.
        getSupportLoaderManager().initLoader(loaderId, null, this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        receiver = new MetaReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("Main1.UPDATE_PLAYLIST_TRACK");
        f.addAction("MusicService.REFRESH");
        f.addAction("MusicService.META_CHANGED");
        registerReceiver(receiver, f);
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        // Built-in ids -1 to -5 get their own loader; every other case, including null and other
        // negative playlist ids, falls back to AlbumLoader with all id fields. For example,
        // playlist_id -7 reaches AlbumLoader as playlistId -7.
        AsyncTaskLoader<List<MediaItem>> builtInList = playlistId != null ? builtInListLoader(this, playlistId) : null;
        return builtInList != null ? builtInList : new AlbumLoader(this, artistId, albumId, playlistId, genreId,
                artistIdExtra, folderPath);
    }

    /**
     * The loader of a built-in list, "playlist_id" -1 to -5; null for any other id. The list's
     * home-screen shortcut plays what this loader gives.
     */
    static AsyncTaskLoader<List<MediaItem>> builtInListLoader(Context context, long playlistId) {
        // The ids are compared in a fixed chain; -6 to -9 and every non-negative id reach the
        // final null.
        if (playlistId == -1L) {
            return new AllTracksLoader(context);
        }
        else if (playlistId == -2L) {
            return new RecentTracksLoader(context);
        }
        else if (playlistId == -3L) {
            return new FolderLoader(context, 0);
        }
        else if (playlistId == -4L) {
            return new PlaylistLoader(context, 0);
        }
        else if (playlistId == -5L) {
            return new GenreLoader(context);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        // A null or empty result still installs a fresh adapter with an empty list, a header
        // counting 0 and entity id -1, so the header stays visible and any earlier rows disappear.
        if (data == null || data.isEmpty()) {
            TrackHeader header = createHeader(0);
            trackAdapter = new TrackAdapter2(this, new ArrayList<MediaItem>(), header, -1, this);
            trackAdapter.setShowHeader(true);
            trackAdapter.setOnClickListener(this);
            recyclerView.setAdapter(trackAdapter);
            trackAdapter.notifyDataSetChanged();
            return;
        }

        TrackHeader header = createHeader(data.size());
        // The entity id prefers album, then artist, genre and playlist, and falls back to 0 for a
        // folder; the home-screen shortcut checks artist before album instead.
        long entityId = albumId != null ? albumId : artistId != null
                ? artistId : genreId != null ? genreId : playlistId != null ? playlistId : 0;
        // A new adapter is built on each load rather than refilling the old one, and it replaces
        // the previous adapter in the RecyclerView.
        trackAdapter = new TrackAdapter2(this, data, header, entityId, this);
        trackAdapter.setOnClickListener(this);
        trackAdapter.setShowHeader(true);
        recyclerView.setAdapter(trackAdapter);
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from the intent extras of the first non-null source, in the order album,
     * artist, genre, playlist, folder, and sets the action bar title to match. The shortcut later
     * reuses that title; with no source set, only the song count is filled.
     */
    @SuppressLint("DefaultLocale")
    private TrackHeader createHeader(int numberSongs) {
        TrackHeader header = new TrackHeader();
        if (albumId != null) {
            String albumName = getIntent().getStringExtra("album");
            header.setTitle(albumName);

            String artistName = getIntent().getStringExtra("artist");
            header.setSubtitle(artistName);
            header.setType(2);
            actionBar.setTitle(albumName);
        }
        else if (artistId != null) {
            String artistName = getIntent().getStringExtra("artist");
            header.setTitle(artistName);
            // Artist, genre and playlist subtitles join the "all songs of" string and the name
            // with a single space.
            header.setSubtitle(getResources().getString(R.string.all_songs_of) + " " + artistName);
            header.setType(3);

            actionBar.setTitle(artistName);
        }
        else if (genreId != null) {
            String genreName = getIntent().getStringExtra("genre");
            header.setTitle(genreName);
            header.setSubtitle(getResources().getString(R.string.all_songs_of) + " " + genreName);
            header.setType(4);

            actionBar.setTitle(genreName);
        }
        else if (playlistId != null) {
            String playlistName = getIntent().getStringExtra("playlist");
            header.setTitle(playlistName);
            header.setSubtitle(getResources().getString(R.string.all_songs_of) + " " + playlistName);
            header.setType(5);

            actionBar.setTitle(playlistName);
        }
        else if (folderPath != null) {
            String folderName = getIntent().getStringExtra("folder");
            header.setTitle(folderName);
            header.setSubtitle(folderPath);
            header.setType(6);

            actionBar.setTitle(folderName);
        }
        // Only counts above 1 use the plural string, so both 0 and 1 use the singular; for
        // example, 12 gives "12 " followed by the plural string.
        String songCount = numberSongs > 1 ? getString(R.string.songs) : getString(R.string.song);
        header.setSongCount(String.format("%d %s", numberSongs, songCount));

        return header;
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        // Clears the adapter's items when the loader's data is released; the adapter itself stays
        // attached to the list.
        if (trackAdapter != null) {
            trackAdapter.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate and runs before super.onDestroy.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored sliding panel; only with the panel
        // collapsed or absent does the default back handling run.
        if (slidingPanel != null
                && (slidingPanel.isPanelExpanded() || slidingPanel.isPanelAnchored())) {
            slidingPanel.collapsePanel();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The sort menu is always inflated, so its items reach onOptionsItemSelected whatever the
        // source.
        inflater.inflate(R.menu.album_song_sort_by, menu);
        // The home-screen item is added only when FeatureChecker reports shortcut support, so
        // menu_add_to_homescreen may be missing from the menu.
        if (FeatureChecker.isShortcutSupported(this)) {
            inflater.inflate(R.menu.add_to_homescreen, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The shortcut's id, mime type and image all follow the order artist, album, playlist,
            // genre. A folder view falls to 0, the generic audio type and a null image. Built-in
            // lists carry a playlist id, so they count as playlists here.
            case R.id.menu_add_to_homescreen:
            Long entityId =
                    artistId != null
                            ? artistId
                            : albumId != null ? albumId : playlistId != null ? playlistId : genreId != null
                            ? genreId : 0L;
            String mimeType =
                    artistId != null
                            ? "vnd.android.cursor.dir/artists"
                            : albumId != null
                            ? "vnd.android.cursor.dir/albums"
                            : playlistId != null
                            ? "vnd.android.cursor.dir/playlist"
                            : genreId != null
                            ? "vnd.android.cursor.dir/genre"
                            : "vnd.android.cursor.dir/audio";

            // The title comes from the action bar as createHeader set it; an album image is keyed
            // by one song id of the album from MusicQueries, plus the title and the "artist"
            // extra.
            ShortcutUtils.addShortcut(this, actionBar.getTitle().toString(),
                    artistId != null
                            ? ImageUrlBuilder.buildArtistUri(artistId, actionBar.getTitle().toString())
                            : albumId != null
                            ? ImageUrlBuilder.buildAlbumUri(MusicQueries.getSongIdForAlbum(albumId),
                            actionBar.getTitle().toString(), getIntent().getStringExtra("artist"))
                            : playlistId != null
                            ? ImageUrlBuilder.buildPlaylistUri(playlistId)
                            : genreId != null ? ImageUrlBuilder.buildGenreUri(genreId) : null,
                    entityId, mimeType);
            return true;

            // Each sort option stores a clause as it stands and reloads; for example, "track,
            // title_key" orders by track and then by title_key.
            case R.id.menu_sort_by_az:
            this.sortTracks("title_key");
            return true;

            case R.id.menu_sort_by_za:
            this.sortTracks("title_key DESC");
            return true;

            case R.id.playall:
            playAll();
            return true;

            // The toolbar's home button finishes the activity rather than navigating to a parent.
            case android.R.id.home:
            finish();
            return true;
            case R.id.menu_sort_by_track_list:
            this.sortTracks("track, title_key");
            return true;

            case R.id.menu_sort_by_filename:
            this.sortTracks("_data");
            return true;

            case R.id.menu_sort_by_duration:
            this.sortTracks("duration DESC");
            return true;

            default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the clause in preferences and restarts the loader so the list loads again. Built-in
     * lists fail the >= 0 test and store under the album key; for example, playlist -1 writes
     * "album_song_sort_order".
     */
    private void sortTracks(String sortOrder) {
        Preferences prefs = Preferences.getInstance(this);
        // A playlist's list is loaded with the playlist's own sort key.
        prefs.putString(playlistId != null && playlistId >= 0 ? "playlist_song_sort_order" : "album_song_sort_order",
                sortOrder);
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    /**
     * A long click selects the item and starts action mode. The controller is created lazily and
     * reused until onDestroyActionMode sets it back to null.
     */
    @Override
    public boolean onItemLongClick(int position) {
        if (trackAdapter == null) {
            return false;
        }
        // The pressed item is selected before the controller exists, so the first count update
        // already includes it.
        MediaItem item = trackAdapter.getItem(position);
        item.setSelected(true);
        trackAdapter.notifyItemChanged(position);

        if (actionModeController == null) {
            actionModeController = new ActionModeHelper(new ActionModeHelper.ActionModeCallback() {

                // Every handled action except select-all ends action mode after it runs; unhandled
                // ids return false.
                @Override
                public boolean onActionItemClicked(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.string.add_to_playlist:
                            if (trackAdapter != null) {
                                addToPlaylist(trackAdapter.getItems());
                            }
                            if (actionModeController != null) {
                                actionModeController.finish();
                            }
                            return true;
                        case R.string.select_all:
                            // Marks every row in the adapter's items field as selected and leaves
                            // action mode open.
                            for (MediaItem mediaItem : trackAdapter.items) {
                                mediaItem.setSelected(true);
                            }
                            trackAdapter.notifyDataSetChanged();
                            if (actionModeController != null) {
                                // After select-all, the count reported is the selected count.
                                actionModeController.update(BrowseTrackActivity.this, trackAdapter
                                        .getSelectedCount());
                            }
                            return true;
                        case R.string.play_next:
                            if (trackAdapter != null) {

                                // The queue actions pass the selected count with the full list and
                                // the same pairs as the header popup: 1,1 for play next and 2,2
                                // for add to queue.
                                queueSelection(trackAdapter.getSelectedCount(), trackAdapter.getItems(), 1, 1);
                            }
                            if (actionModeController != null) {
                                actionModeController.finish();
                            }
                            return true;
                        case R.string.add_to_queue:
                            if (trackAdapter != null) {
                                queueSelection(trackAdapter.getSelectedCount(), trackAdapter.getItems(), 2, 2);
                            }
                            if (actionModeController != null) {
                                actionModeController.finish();
                            }
                            return true;

                        case R.string.add_to_blacklist:
                            if (trackAdapter != null) {
                                excludeSelection(trackAdapter.getSelectedCount(), trackAdapter.getItems());
                            }
                            if (actionModeController != null) {
                                actionModeController.finish();
                            }
                            return true;
                        case R.string.delete:
                            if (trackAdapter != null) {
                                deleteSelection(trackAdapter.getSelectedCount(), trackAdapter.getItems());
                            }
                            if (actionModeController != null) {
                                actionModeController.finish();
                            }
                            return true;
                    }
                    return false;
                }

                // Clears every selection flag and nulls the controller, so the next long click
                // builds a new one and plain clicks play again.
                @Override
                public void onDestroyActionMode() {
                    if (trackAdapter != null) {
                        for (MediaItem mediaItem : trackAdapter.items) {
                            mediaItem.setSelected(false);
                        }
                        trackAdapter.notifyDataSetChanged();
                    }
                    actionModeController = null;
                }
            });
        }
        // Reports the current selected count, for example 1 right after the first long click.
        actionModeController.update(this, trackAdapter.getSelectedCount());
        return true;
    }

    @Override
    public void onItemClick(int position) {

        if (trackAdapter == null) {
            return;
        }
        // In action mode a click toggles the row's selection and refreshes the count; otherwise it
        // starts playback.
        if (actionModeController != null) {
            MediaItem item = trackAdapter.getItem(position);
            item.setSelected(!item.isSelected());
            trackAdapter.notifyItemChanged(position);
            actionModeController.update(this, trackAdapter.getSelectedCount());
        }
        else {
            // The list index is the adapter position minus one, while the item id uses the
            // unadjusted position; for example, a tap at position 3 plays from index 2.
            playFromPosition(position - 1, trackAdapter.getItems(), trackAdapter.getItemId(position));
        }
    }

    @Override
    public void onItemMenuClick(final View view, final MediaItem item, final int position) {
        // Menu items use string resource ids as their item ids, all with order 1, so the click
        // switch below matches on R.string values.
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, R.string.play, 1, R.string.play);
        menu.add(Menu.NONE, R.string.play_next, 1, R.string.play_next);
        menu.add(Menu.NONE, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        menu.add(Menu.NONE, R.string.add_to_blacklist, 1, R.string.add_to_blacklist);
        menu.add(Menu.NONE, R.string.share, 1, R.string.share);
        menu.add(Menu.NONE, R.string.delete, 1, R.string.delete);
        menu.add(Menu.NONE, R.string.details, 1, R.string.details);
        menu.add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
        menu.add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
        menu.add(Menu.NONE, R.string.ringtone, 1, R.string.ringtone);
        menu.add(Menu.NONE, R.string.action_search, 1, R.string.action_search);
        // The click listener is attached only when MenuUtils.showPopupMenu returns true.
        if (MenuUtils.showPopupMenu(this, popupMenu)) {
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.string.action_search:
                            searchTrack(item);
                            break;
                        case R.string.add_to_blacklist:
                            Preferences.addToBlacklist(item, BrowseTrackActivity.this,
                                    "plutopro".equalsIgnoreCase("pluto"));
                            // Blacklisting removes the row at the captured position at once,
                            // without reloading the list.
                            trackAdapter.removeItem(position);
                            break;
                        case R.string.add_to_playlist:
                            PlaylistHelper.addTrackToPlaylist(BrowseTrackActivity.this, item.getId());
                            break;
                        case R.string.add_to_queue:
                            queueTrack(item, 2, 2);
                            break;
                        case R.string.delete:
                            deleteTrack(item);
                            break;
                        case R.string.details:
                            showTrackDetails(item);
                            break;
                        case R.string.go_album:
                            goToAlbum(item);
                            break;
                        case R.string.go_artist:
                            goToArtist(item);
                            break;
                        case R.string.play:
                            playTrack(item);
                            break;
                        case R.string.play_next:
                            queueTrack(item, 1, 1);
                            break;
                        case R.string.ringtone:
                            setAsRingtone(BrowseTrackActivity.this, item);
                            break;
                        case R.string.share:
                            shareTrack(item);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the click unconsumed, as in the header popup.
                    return false;
                }
            });
        }
    }

}
