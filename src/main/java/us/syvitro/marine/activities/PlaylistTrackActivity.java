/*
 * Shows the songs of one MediaStore playlist, or of the all-tracks list (id -1) or the
 * recent-tracks list (id -2), in a RecyclerView whose adapter is wrapped for drag-and-drop and
 * swipe. onCreate builds the list and its touch, swipe and drag managers. It then reads playlistId
 * from the intent, and only after that starts loader 0, because onCreateLoader picks its loader
 * from playlistId. onLoadFinished either fills the adapter or shows the empty-state buttons.
 * Drags, swipes and removals change the adapter first and then the playlist's Members table
 * through the ContentResolver. Sort changes, the remove-duplicates task and two of the three
 * broadcast actions restart the same loader, while metadata changes only refresh the playing row.
 */
package us.syvitro.marine.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ankit.musicplayer.pro.R;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.loaders.AlbumLoader;
import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.loaders.RecentTracksLoader;
import us.syvitro.models.MediaItem;
import us.syvitro.listeners.ScrollListener;
import us.syvitro.utils.DeviceUtils;
import us.syvitro.utils.MenuUtils;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;
import us.syvitro.utils.ThemeHelper;
import us.syvitro.utils.ToastUtils;
import us.syvitro.marine.a.TrackAdapter;
import us.syvitro.marine.helpers.ActionModeHelper;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.marine.utils.PlaylistHelper;

/**
 * Lint suppressions for touch handling on views and for String.format with the default locale,
 * used by updateTitleWithCount.
 */
@SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
public class PlaylistTrackActivity extends PlayQueueActivity
        implements LoaderManager.LoaderCallbacks<List<MediaItem>>, View.OnClickListener, ItemLongClickListener {

    // Package-private and set in onCreate from a local of the same name. onDestroy sets it to
    // null, which is why the scroll listener, the receiver and the menu handlers null-check it
    // before use.
    TrackAdapter trackAdapter;
    // Null when the intent's id is below -2. -1 and -2 select the special lists, and any other
    // value is a MediaStore playlist id. Calls such as Members.getContentUri and moveItem unbox it
    // to long.
    Long playlistId;

    private RecyclerView recyclerView;

    // The adapter the RecyclerView actually holds: the swipe wrapper around the drag wrapper
    // around trackAdapter, built by setupWrappedAdapter and released in onDestroy.
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private ActionModeHelper actionModeHelper;
    // Registered at the end of onCreate and unregistered in onDestroy, so it is live for the
    // activity's whole created lifetime.
    private BroadcastReceiver updateReceiver;
    // Stays 0 throughout, so initLoader, restartLoader in reloadTracks and setSortOrder all
    // address the same loader.
    private int loaderId = 0;

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        Loader<List<MediaItem>> loader;
        if (playlistId != null && playlistId == -1) {
            loader = new AllTracksLoader(this);
        } else if (playlistId != null && playlistId == -2) {
            loader = new RecentTracksLoader(this);
        } else {
            loader = new AlbumLoader(this, null, null, playlistId, null, null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> items) {

        // A null result counts as zero songs, so the title reads "0 songs" instead of failing.
        updateTitleWithCount(items != null ? items.size() : 0);

        TextView noTracksText = (TextView) findViewById(R.id.empty);
        AppCompatButton btnDelete = (AppCompatButton) findViewById(R.id.btn_delete);
        AppCompatButton btnAddTrack = (AppCompatButton) findViewById(R.id.btn_add_tracks);

        // An empty result empties the wrapped adapter and shows the add and delete buttons. A
        // later non-empty load updates the same adapter through setItems below.
        if (items == null || items.isEmpty()) {
            trackAdapter.setItems(new ArrayList<MediaItem>());
            noTracksText.setText(getString(R.string.no_tracks_found));
            noTracksText.setTextColor(ThemeHelper.getInstance().getAccentColor());
            noTracksText.setVisibility(View.VISIBLE);

            // Both empty-state buttons get a background tint in the theme's accent colour,
            // matching the empty text's colour.
            btnDelete.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getInstance().getAccentColor()));
            btnAddTrack.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getInstance().getAccentColor()));

            btnAddTrack.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            btnAddTrack.setOnClickListener(this);
            btnDelete.setOnClickListener(this);

            return;
        } else {
            // Hides the empty-state views so that they do not linger after a previous empty load
            // once tracks arrive.
            noTracksText.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnAddTrack.setVisibility(View.GONE);
        }

        // Builds a new adapter and wrapper chain only when none exists. This new adapter gets this
        // activity as its long-click listener but not the TrackAdapterListener set up in onCreate.
        if (trackAdapter == null) {
            trackAdapter = new TrackAdapter(this, items, this);

            setupWrappedAdapter(trackAdapter);
            recyclerView.setAdapter(wrappedAdapter);
        } else {
            this.trackAdapter.setItems(items);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        // Do nothing
    }

    // Setup order matters. The layout and toolbar come first, then the list managers and the
    // wrapped adapter, then the managers are attached to the RecyclerView. Only after that are
    // playlistId read and the loader started, and the update receiver registered last.
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint({"NewApi", "InlinedApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isDarkTheme()) {
            setContentView(R.layout.activity_browse_playlist_dark);
        } else {
            setContentView(R.layout.activity_browse_playlist);
        }
        setupToolbar();

        ActivityStyler.applyStyle(this, getSupportActionBar(), findViewById(R.id.background));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setUpNowPlayingBar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);

        // touch guard manager
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while an item animation runs, so a swipe or drag animation is
        // not interrupted by a scroll.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        // drag & drop manager
        dragDropManager = new RecyclerViewDragDropManager();
        // The material shadow drawn under a row while it is being dragged. The cast requires the
        // resource to be a nine-patch.
        NinePatchDrawable shadowDrawable = (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3);
        dragDropManager.setDraggingItemShadowDrawable(shadowDrawable);

        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        TrackAdapter trackAdapter = new TrackAdapter(this, new ArrayList<MediaItem>(), this);
        TrackAdapter.TrackAdapterListener trackAdapterListener = new TrackAdapter.TrackAdapterListener() {
            @Override
            public void onItemClick(View view) {
                onRowClick(view);
            }

            @Override
            public void onItemDismissed(int position) {
                removeTrackFromList(position);
            }

            @Override
            public void onItemRemoved(int position) {
                removeTrack(position);
            }

            @Override
            public void onItemMoved(MediaItem item, int fromPosition, int toPosition) {
                // Reads the target id before moveItem, because after the move the position
                // toPosition holds the dragged item itself.
                long target = PlaylistTrackActivity.this.trackAdapter.getItem(toPosition).getId();
                PlaylistTrackActivity.this.trackAdapter.moveItem(item, fromPosition, toPosition);
                // Under another sort the adapter positions are not play order: the song then
                // moves to the play-order place of the song it was dropped on (first entries).
                if (!"play_order".equals(Preferences.getInstance(PlaylistTrackActivity.this)
                        .getString("playlist_song_sort_order", "play_order"))) {
                    // Scans backwards, so when an id occurs more than once the lowest index is the
                    // one that sticks. For example, with ids [5, 9, 5, 7], item 5 and target 7,
                    // i=3 sets toPosition to 3, i=2 sets fromPosition to 2, and i=0 sets
                    // fromPosition to 0. The move is then 0 to 3. An id that is not found leaves
                    // the adapter position in place.
                    long[] order = MusicQueries.playlistSongs(PlaylistTrackActivity.this, playlistId);
                    for (int i = order.length - 1; i >= 0; i--) {
                        if (order[i] == item.getId()) fromPosition = i;
                        if (order[i] == target) toPosition = i;
                    }
                }
                // Persists the move to the MediaStore playlist. playlistId is unboxed to long
                // here, so it must not be null.
                MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), playlistId, fromPosition, toPosition);
            }
        };

        trackAdapter.setListener(trackAdapterListener);
        this.trackAdapter = trackAdapter;

        setupWrappedAdapter(trackAdapter);

        GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        // Devices with view elevation get their row shadow from the rows themselves. Older devices
        // get a drawn nine-patch shadow decoration instead.
        if (!DeviceUtils.supportsElevation()) {
            // additional decorations
            recyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));
        }
        // Draws a divider between rows using the list_divider drawable.
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.list_divider), true));

        // Attaches the managers in the order touch guard, swipe, drag-drop. Each must be attached
        // after the wrapped adapter was created from it.
        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);

        setupPlaybackControls();

        // Pauses the adapter's updates while the list scrolls and resumes them when scrolling
        // stops. The null checks cover callbacks that arrive after onDestroy has cleared the
        // field.
        this.recyclerView.addOnScrollListener(new ScrollListener() {
            @Override
            public void onScrollStarted() {
                if (PlaylistTrackActivity.this.trackAdapter != null) {
                    PlaylistTrackActivity.this.trackAdapter.pauseUpdates();
                }
            }

            @Override
            public void onScrollStopped() {
                if (PlaylistTrackActivity.this.trackAdapter != null) {
                    PlaylistTrackActivity.this.trackAdapter.resumeUpdates();
                }
            }
        });

        // A missing extra falls back to -3. That maps to a null playlistId, so the loader gets no
        // playlist and updateTitleWithCount leaves the title unchanged.
        long id = getIntent().getLongExtra("playlist_id", -3L);

        // -1 and -2 select the special lists, anything lower means no playlist
        this.playlistId = (id < -2) ? null : id;
        getSupportLoaderManager().initLoader(this.loaderId, null, this);

        // Makes the hardware volume keys adjust music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver reloads the tracks on the first two actions and only refreshes the playing
        // row on META_CHANGED.
        filter.addAction("Main1.UPDATE_PLAYLIST_TRACK");

        filter.addAction("MusicService.REFRESH");
        filter.addAction("MusicService.META_CHANGED");

        registerReceiver(this.updateReceiver, filter);

    }

    // Drag-drop must wrap the raw adapter and swipe must wrap that result. The method overwrites
    // wrappedAdapter without attaching it, so the caller must pass it to setAdapter.
    private void setupWrappedAdapter(TrackAdapter trackAdapter) {
        wrappedAdapter = dragDropManager.createWrappedAdapter(trackAdapter);  // wrap for dragging
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);
    }

    // getChildAdapterPosition is negative for a view that is no longer bound, for example during a
    // removal animation, so such clicks are ignored. The whole adapter list is passed together
    // with the clicked position and track id.
    protected final void onRowClick(View track) {
        if (trackAdapter != null) {
            int position = recyclerView.getChildAdapterPosition(track);
            if (position >= 0) {
                playFromPosition(position, trackAdapter.getItems(), trackAdapter.getTrackId(position));
            }
        }
    }

    // Looks the item up before removeItem, because its position no longer refers to it afterwards.
    // The delete matches on audio_id, so every entry of that track in the playlist is removed, not
    // only the one at position.
    public final void removeTrack(int position) {
        MediaItem item = trackAdapter.getItem(position);
        trackAdapter.removeItem(position);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        getContentResolver().delete(uri, "audio_id=" + item.getId(), null);
        PlaylistHelper.notifyPlaylistChanged(this);
        // The count comes from the adapter after removal, not from a fresh query.
        updateTitleWithCount(trackAdapter.getItemCount());
    }

    // Performs the same steps as removeTrack, deleting by audio_id from the Members table. It is
    // reached when a row is swiped away, whereas removeTrack is reached through onItemRemoved.
    public final void removeTrackFromList(int position) {
        MediaItem item = trackAdapter.getItem(position);
        trackAdapter.removeItem(position);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        getContentResolver().delete(uri, "audio_id=" + item.getId(), null);
        PlaylistHelper.notifyPlaylistChanged(this);
        updateTitleWithCount(trackAdapter.getItemCount());
    }

    @Override
    protected void onResume() {
        // Refreshes the now-playing bar, which can have changed while another screen was in front.
        super.onResume();
        updateNowPlaying();

    }

    // Restarts loader 0, so the current playlistId and the stored sort order are applied again and
    // onLoadFinished runs with fresh data.
    public final void reloadTracks() {
        getSupportLoaderManager().restartLoader(this.loaderId, null, this);
    }

    @Override
    protected void onPause() {
        // Cancels any drag in progress before the activity leaves the foreground, so a
        // half-finished drag does not persist.
        dragDropManager.cancelDrag();

        super.onPause();
    }

    @Override
    public final void onItemMenuClick(View v, final MediaItem item, final int position) {
        PopupMenu popupMenu = new PopupMenu(this, v);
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

        // When the helper reports that the menu could not be shown, no click listener is attached.
        if (!MenuUtils.showPopupMenu(this, popupMenu))
            return;

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.string.play:
                        playTrack(item);
                        break;
                    case R.string.play_next:
                        // The pair 1, 1 goes with "play next" and the pair 2, 2 with "add to
                        // queue", the same pairs used by queueTracks and queueSelection.
                        queueTrack(item, 1, 1);
                        break;
                    case R.string.add_to_queue:
                        queueTrack(item, 2, 2);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistHelper.addTrackToPlaylist(PlaylistTrackActivity.this, item.getId());
                        break;
                    case R.string.add_to_blacklist:
                        Preferences.addToBlacklist(item, PlaylistTrackActivity.this, "plutopro".equalsIgnoreCase("pluto"));

                        // Blacklisting only removes the row from the adapter. The playlist's
                        // Members table is not changed here.
                        PlaylistTrackActivity.this.trackAdapter.removeItem(position);
                        break;
                    case R.string.share:
                        shareTrack(item);
                        break;
                    case R.string.delete:
                        deleteTrack(item);
                        break;
                    case R.string.ringtone:
                        setAsRingtone(PlaylistTrackActivity.this, item);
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
                    case R.string.action_search:
                        searchTrack(item);
                        break;
                }
                // Returns false for every item, including the ones it handled.
                return false;
            }
        });
    }

    @Override
    public final void onItemSwipe(int position) {

    }

    @Override
    public final boolean onItemLongClick(final int position) {
        if (trackAdapter == null) {
            return false;
        }

        MediaItem item = trackAdapter.getItem(position);
        item.setSelected(true);
        trackAdapter.notifyItemChanged(position);

        if (actionModeHelper == null) {
            actionModeHelper = new ActionModeHelper(new ActionModeHelper.ActionModeCallback() {
                @Override
                public boolean onActionItemClicked(MenuItem item) {
                    boolean result = true;
                    switch (item.getItemId()) {
                        case R.string.select_all:
                            PlaylistTrackActivity.this.trackAdapter.selectAll();
                            if (actionModeHelper != null) {
                                // After select all, the helper is updated with the total item
                                // count, since every row is now selected.
                                actionModeHelper.update(PlaylistTrackActivity.this, PlaylistTrackActivity.this.trackAdapter.getItemCount());
                            }
                            break;
                        case R.string.add_to_playlist:
                            addSelectionToPlaylist();
                            if (actionModeHelper != null) {
                                actionModeHelper.finish();
                            }
                            break;
                        case R.string.add_to_blacklist:
                            if (PlaylistTrackActivity.this.trackAdapter != null)
                                PlaylistTrackActivity.this.excludeSelection(trackAdapter.getSelectedCount(), PlaylistTrackActivity.this.trackAdapter.getItems());
                            if (actionModeHelper != null) {
                                actionModeHelper.finish();
                            }
                            break;
                        case R.string.add_to_queue:
                            if (PlaylistTrackActivity.this.trackAdapter != null)
                                PlaylistTrackActivity.this.queueSelection(trackAdapter.getSelectedCount(), PlaylistTrackActivity.this.trackAdapter.getItems(), 2, 2);
                            if (actionModeHelper != null) {
                                actionModeHelper.finish();
                            }
                            break;
                        case R.string.play_next:
                            if (PlaylistTrackActivity.this.trackAdapter != null)
                                PlaylistTrackActivity.this.queueSelection(trackAdapter.getSelectedCount(), PlaylistTrackActivity.this.trackAdapter.getItems(), 1, 1);
                            if (actionModeHelper != null) {
                                actionModeHelper.finish();
                            }
                            break;
                        case R.string.delete:
                            if (PlaylistTrackActivity.this.trackAdapter != null)
                                PlaylistTrackActivity.this.deleteSelection(trackAdapter.getSelectedCount(), PlaylistTrackActivity.this.trackAdapter.getItems());
                            if (actionModeHelper != null) {
                                actionModeHelper.finish();
                            }
                            break;
                        default:
                            result = false;
                            break;
                    }

                    return result;
                }

                @Override
                public void onDestroyActionMode() {
                    if (PlaylistTrackActivity.this.trackAdapter != null) {
                        PlaylistTrackActivity.this.trackAdapter.clearSelection();
                    }
                    actionModeHelper = null;
                }
            });
        }

        actionModeHelper.update(this, trackAdapter.getSelectedCount());
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_tracks:
                launchAddTracks();
                break;
            case R.id.btn_delete:
                MenuUtils.showDialog(this, PlaylistHelper.createDeleteDialog(this, playlistId, getIntent().getStringExtra("playlist"), new PlaylistHelper.PlaylistCallback() {
                    @Override
                    public void onDone() {
                        PlaylistTrackActivity.this.finish();
                    }
                }));
                break;
            default:
                super.onClick(v);
        }
    }

    // Not an override. For the option view it shows a popup and attaches its listener after
    // show(). The play view starts the list with 3 as the second argument, and the album art
    // starts it with 0.
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.option:
                PopupMenu popup = new PopupMenu(this, v);
                popup.inflate(R.menu.activity_popup_menu);
                popup.show();

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.play:
                                        if (trackAdapter != null) {
                                            playList(PlaylistTrackActivity.this.trackAdapter.getItems(), 0);
                                        }
                                        break;
                                    case R.id.play_next:
                                        if (trackAdapter != null) {
                                            enqueueList(1, trackAdapter.getItems(), 1);
                                        }
                                        break;
                                    case R.id.add_to_queue:
                                        if (trackAdapter != null) {
                                            enqueueList(2, PlaylistTrackActivity.this.trackAdapter.getItems(), 2);
                                        }
                                        break;
                                    case R.id.add_to_playlist:
                                        if (trackAdapter != null) {
                                            PlaylistHelper.addTracksToPlaylist(PlaylistTrackActivity.this, MusicQueries.getTrackIds(trackAdapter.getItems()));
                                        }
                                        break;
                                    default:
                                        Log.e("BrowseActivity", "Unknown menu item pressed");
                                }
                                return false;
                            }
                        }
                );
                break;

            case R.id.play:
                if (trackAdapter != null) {
                    playList(trackAdapter.getItems(), 3);
                }
                break;

            case R.id.albumart:
                if (trackAdapter != null) {
                    playList(trackAdapter.getItems(), 0);
                }
                break;

        }
    }

    @SuppressLint("DefaultLocale")
    private boolean updateTitleWithCount(int itemCount) {

        boolean success = false;

        if (playlistId != null) {
            String playlistName = getIntent().getStringExtra("playlist");
            String title = String.format("%d %s", itemCount, (itemCount == 1) ?
                    getString(R.string.song) : getString(R.string.songs));

            getSupportActionBar().setTitle(playlistName + " - " + title);
            success = true;
        }

        return success;
    }

    @Override
    public void onDestroy() {
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        trackAdapter = null;
        unregisterReceiver(this.updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.add_song, menu);
        inflater.inflate(R.menu.song_sort_by, menu);
        inflater.inflate(R.menu.playlist_fragment_menu2, menu);
        inflater.inflate(R.menu.remove_duplicate, menu);

        return true;

    }

    @Override
    public void onBackPressed() {
        if (slidingPanel != null && (slidingPanel.isPanelExpanded() || slidingPanel.isPanelAnchored())) {
            slidingPanel.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    // Opens the add-tracks screen for this playlist, passing playlistId under the same
    // "playlist_id" key this activity reads.
    private void launchAddTracks() {
        // Switch to activity for adding tracks
        Intent intent = new Intent(this, AddTracksToPlaylistActivity.class).putExtra("playlist_id", playlistId);

        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    // Passes the adapter's full item list to addToPlaylist.
    private void addSelectionToPlaylist() {
        if (trackAdapter != null) {
            addToPlaylist(trackAdapter.getItems());
        }
    }

    // Converts the items to a track-id array and hands it to PlaybackController with the given
    // mode and position. A null array starts nothing.
    private static void queueTracks(List<MediaItem> trackList, int mode, int position) {

        long[] list = MusicQueries.getTrackIds(trackList);

        if (list != null)
            PlaybackController.play(list, mode, position);

    }

    // Like queueTracks, but always passes position 0.
    private static void playTracks(List<MediaItem> trackList, int mode) {
        long[] tracks = MusicQueries.getTrackIds(trackList);

        if (tracks != null)
            PlaybackController.play(tracks, mode, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        if (trackAdapter != null) {

            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menu_add_song:
                    launchAddTracks();
                    break;
                case R.id.menu_sort_by_default:
                    // Each sort option stores an ORDER BY term in preferences and restarts the
                    // loader. "play_order" is also the value onItemMoved checks to tell whether
                    // adapter positions match the playlist's own order.
                    setSortOrder("play_order");
                    break;
                case R.id.menu_sort_by_az:
                    setSortOrder("title_key");
                    break;
                case R.id.menu_sort_by_za:
                    setSortOrder("title_key DESC");
                    break;
                case R.id.remove_duplicate:
                    // Runs the duplicate scan off the main thread, since it queries and deletes
                    // rows through the ContentResolver.
                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            int count = 0;
                            String[] selectionArgs = new String[1];
                            Cursor cursor;
                            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", PlaylistTrackActivity.this.playlistId);
                            // Reads each member row's track id and member _id. The sort order is
                            // null, so "first" below means first in the provider's default order.
                            cursor = getContentResolver().query(uri, new String[]{"audio_id", "_id"}, null, null, null);
                            if (cursor == null) {
                                Log.e("count", " 0");
                            } else {
                                // keep the first entry of each track and delete later duplicates
                                Map<Long, Integer> map = new HashMap<>();
                                // For example, the rows (_id 10, audio 5), (_id 11, audio 7), (_id
                                // 12, audio 5) keep 10 and 11, delete row 12 by its _id, and count
                                // 1. A null cursor returns a count of 0.
                                while (cursor.moveToNext()) {
                                    long id = cursor.getLong(cursor.getColumnIndex("audio_id"));
                                    if (map.containsKey(id)) {
                                        ContentResolver resolver = getContentResolver();
                                        long memberId = cursor.getLong(cursor.getColumnIndex("_id"));
                                        selectionArgs[0] = Long.toString(memberId);
                                        String selection = "_id = ? ";
                                        count += resolver.delete(uri, selection, selectionArgs);
                                    } else {
                                        map.put(id, 1);
                                    }
                                }
                                cursor.close();
                                Log.e("count", " " + count);
                            }

                            return count;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // Runs on the main thread. It shows the count, and the broadcast it
                            // sends is caught by this activity's own receiver, which reloads the
                            // list.
                            Integer count = (Integer) result;
                            super.onPostExecute(count);
                            ToastUtils.show(PlaylistTrackActivity.this, getString(R.string.dup_removed, count), Toast.LENGTH_LONG);
                            Intent intent = new Intent("Main1.UPDATE_PLAYLIST_TRACK");
                            sendBroadcast(intent);
                            PlaylistHelper.notifyPlaylistChanged(PlaylistTrackActivity.this);

                        }
                    }.execute();
                    break;
                case R.id.menu_sort_by_artist:
                    setSortOrder("artist");
                    break;
                case R.id.menu_sort_by_artist_za:
                    setSortOrder("artist DESC");
                    break;
                case R.id.menu_sort_by_album:
                    setSortOrder("album");
                    break;
                case R.id.menu_sort_by_album_za:
                    setSortOrder("album DESC");
                    break;
                case R.id.menu_sort_by_year:
                    setSortOrder("year DESC");
                    break;
                case R.id.menu_sort_by_duration:
                    setSortOrder("duration DESC");
                    break;
                case R.id.menu_sort_by_filename:
                    setSortOrder("_data");
                    break;
                case R.id.play:
                    playTracks(trackAdapter.getItems(), 0);
                    break;
                case R.id.shuffle_all:
                    playTracks(trackAdapter.getItems(), 3);
                    break;
                case R.id.playall:
                    playAll();
                    break;
                case R.id.add_to_playlist:
                    addSelectionToPlaylist();
                    break;
                case R.id.play_next:
                    queueTracks(trackAdapter.getItems(), 1, 1);
                    break;
                case R.id.add_to_queue:
                    queueTracks(trackAdapter.getItems(), 2, 2);
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;

    }

    // Stores the sort term under the key that onItemMoved also reads, then restarts loader 0 so
    // the list is re-read.
    private void setSortOrder(String sortOrder) {
        Preferences.getInstance(this).putString("playlist_song_sort_order", sortOrder);
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    // Two of the actions trigger a full reload. META_CHANGED is matched case-insensitively and
    // only redraws the playing row, without querying again. The "id" extra, -1 when absent, is
    // only logged.
    private final class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            long id = intent.getLongExtra("id", -1);

            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);

            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                reloadTracks();
            } else if ("MusicService.REFRESH".equals(action)) {
                reloadTracks();
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                if (trackAdapter != null) {
                    trackAdapter.updatePlayingItem(PlaylistTrackActivity.this, PlaylistTrackActivity.this.recyclerView);
                }
            }

        }
    }

}
