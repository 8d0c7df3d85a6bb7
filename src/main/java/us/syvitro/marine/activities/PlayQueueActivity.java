/*
 * Drives the now-playing panel and the queue list on top of BaseMusicActivity, and gives
 * subclasses the song actions their lists share. onCreate binds to the playback service through
 * PlaybackController. When the service connects, and on each "player.refresh" or
 * "MusicService.META_CHANGED" broadcast while the screen is resumed, updateNowPlaying redraws the
 * panel from the controller's state. A subclass must set its layout and call initViews (or
 * setUpNowPlayingBar) before setupPanel and the other panel methods, because those methods use the
 * views that initViews finds. QueueLoaderTask loads the queued songs off the main thread and drops
 * queue entries whose songs are no longer returned. While the screen is resumed, a one-second
 * ticker runs QueueTimeUpdater.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ankit.musicplayer.pro.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.marine.adapters.ItemAdapter;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.FeatureChecker;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.marine.utils.PlaylistHelper;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MenuUtils;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;
import us.syvitro.utils.ThemeHelper;
import us.syvitro.utils.ToastUtils;

/**
 * Base of the screens with the now-playing panel: the playback controls, the play queue, the
 * drawer, the search action and the song actions shared by every list.
 */
public class PlayQueueActivity extends BaseMusicActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    /**
     * These four fields have package visibility, unlike the private views below. They stay null
     * until initViews runs.
     */
    SlidingUpPanelLayout slidingPanel;
    SeekBar progressBar;
    TextView currentTimeView;
    FloatingView floatingView;

    private View panelView;
    private View nowPlayingBar;
    private TextView titleView;
    private TextView artistView;
    private ImageButton playPauseButton;
    private View queueContainer;
    private RecyclerView queueView;
    private TrackAdapter queueAdapter;
    private DrawerLayout drawerLayout;
    private PlaybackController.PlaybackHandle playbackHandle;
    private BroadcastReceiver panelReceiver;
    /**
     * The handler is created with the activity, so the ticker and the time updater run on the main
     * thread.
     */
    private final Handler handler = new Handler();
    private final QueueTimeUpdater timeUpdater = new QueueTimeUpdater(this);
    // Posts the time updater once a second while the screen is in front.
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Posting the updater as its own message keeps the UI work out of the rescheduling
            // step.
            handler.post(timeUpdater);
            // The ticker reschedules itself without end; only handler.removeCallbacks(ticker) in
            // onPause stops it.
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Once the service is bound, the panel and the queue are redrawn. A disconnect leaves the
     * views as they are.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateNowPlaying();
            refreshQueue();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle is kept so that onDestroy can unbind the same connection.
        playbackHandle = PlaybackController.bind(this, connection, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in onPause, so the panel listens
        // for broadcasts only while the screen is in front.
        panelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNowPlaying();
            }
        };
        IntentFilter filter = new IntentFilter("player.refresh");
        filter.addAction("MusicService.META_CHANGED");
        registerReceiver(panelReceiver, filter);
        // progressBar is null until initViews has run, so a screen without the panel never starts
        // the ticker.
        if (progressBar != null) {
            handler.post(ticker);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(ticker);
        unregisterReceiver(panelReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a preference listener, so a later "theme" change no longer
        // calls recreate on a destroyed screen.
        Preferences.getInstance(this).getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Nulling the handle after unbinding makes a repeated onDestroy skip the unbind.
        if (playbackHandle != null) {
            PlaybackController.unbind(playbackHandle);
            playbackHandle = null;
        }
        super.onDestroy();
    }

    /**
     * Finds the panel's views and sets up the panel and the queue list. The layout must be set.
     */
    public void initViews() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        panelView = findViewById(R.id.panel);
        nowPlayingBar = findViewById(R.id.now_playing_bar);
        titleView = (TextView) findViewById(R.id.now_playing_title);
        artistView = (TextView) findViewById(R.id.now_playing_artist);
        playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        queueContainer = findViewById(R.id.queue_container);
        queueView = (RecyclerView) findViewById(R.id.queue_list);
        floatingView = (FloatingView) findViewById(R.id.floating_view);

        // Only the now-playing bar drags the panel, so touches in the queue list scroll the list
        // instead of moving the panel.
        slidingPanel.setDragView(nowPlayingBar);
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!slidingPanel.isPanelExpanded()) {
                    slidingPanel.expandPanel();
                }
                return true;
            }

            // A sideways fling skips: to the left plays the next song, to the right the previous.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A mostly vertical fling is left unhandled for the panel. For example, vx=200 and
                // vy=-900 returns false, while vx=-900 and vy=200 plays the next song.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    PlaybackController.next();
                } else {
                    PlaybackController.previous();
                }
                return true;
            }
        });
        nowPlayingBar.setOnTouchListener(new GestureTouchListener(this, detector));

        // The queue adapter starts empty; QueueLoaderTask fills it through setItems.
        queueAdapter = new TrackAdapter(this, new ArrayList<MediaItem>(), new QueueTrackAdapterListener(this));
        queueView.setLayoutManager(new LinearLayoutManager(this));
        queueView.setAdapter(queueAdapter);
        queueView.addOnScrollListener(new QueueScrollListener(this));
        // A tap on the floating button goes to onClick, which scrolls the queue to the current
        // entry.
        floatingView.setOnClickListener(this);
        updateThemeColor();
        updateAccentColor();
    }

    /**
     * Sets up the controls and shows what is playing.
     */
    public void setupPanel() {
        // The controls get their listeners before the first redraw.
        setupPlaybackControls();
        updateNowPlaying();
    }

    public void setUpNowPlayingBar() {
        initViews();
    }

    public void setupPlaybackControls() {
        // All four buttons share onClick, which switches on the view id.
        findViewById(R.id.btn_play_pause).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_previous).setOnClickListener(this);
        findViewById(R.id.btn_queue).setOnClickListener(this);
        ((SeekBar) findViewById(R.id.seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without the fromUser check, every progress update from the time updater or from
                // setMax would seek playback back to that same point.
                if (fromUser) {
                    PlaybackController.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Redraws the panel from the service: the current song, the play state and the progress. The
     * panel is hidden while nothing is queued.
     */
    public void updateNowPlaying() {
        // Broadcasts or the service connection can arrive before initViews has run; the method
        // does nothing until the panel exists.
        if (slidingPanel == null) {
            return;
        }
        // An empty queue hides the panel and skips the rest, so the views below are read only when
        // there is something to show.
        if (PlaybackController.getQueueSize() == 0) {
            slidingPanel.hidePanel();
            return;
        }
        if (slidingPanel.isPanelHidden()) {
            showPanel();
        }
        // If no song is found for the current id, the previous title and artist stay on screen.
        MediaItem song = MusicQueries.getSong(this, PlaybackController.getCurrentId());
        if (song != null) {
            titleView.setText(song.getTitle());
            artistView.setText(song.getArtist());
        }
        playPauseButton.setImageResource(PlaybackController.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Setting the maximum to the duration makes progress values use the same unit that seek
        // receives.
        progressBar.setMax(PlaybackController.getDuration());
        // The updater runs at once here, so the time does not wait for the next tick of the
        // ticker.
        timeUpdater.run();
        queueAdapter.setCurrentPosition(PlaybackController.getQueuePosition());
    }

    public void showPanel() {
        slidingPanel.showPanel();
    }

    public boolean isQueueVisible() {
        // Returns false before initViews, since queueContainer is still null.
        return queueContainer != null && queueContainer.getVisibility() == View.VISIBLE;
    }

    public void hideQueue() {
        queueContainer.setVisibility(View.GONE);
    }

    private void showQueue() {
        queueContainer.setVisibility(View.VISIBLE);
        refreshQueue();
    }

    public void refreshQueue() {
        // Each call starts a new task. On API 11 and above, execute runs tasks one at a time on
        // AsyncTask's serial executor, so refreshes queue up in order.
        new QueueLoaderTask().execute();
    }

    /**
     * Loads the songs of the service's queue for the queue list.
     */
    class QueueLoaderTask extends AsyncTask<Boolean, Void, List<MediaItem>> {
        /**
         * This snapshot of the queue ids, taken in the background, is compared with the service's
         * queue again on the main thread.
         */
        private long[] queue;

        @Override
        protected List<MediaItem> doInBackground(Boolean... params) {
            queue = PlaybackController.getQueue();
            // The pruning loop relies on the songs coming back in queue order, with any id that
            // has no song simply missing from the list.
            return MusicQueries.getSongs(PlayQueueActivity.this, queue);
        }

        @Override
        protected void onPostExecute(List<MediaItem> items) {
            // The result is dropped when the views were never set up or the activity is finishing.
            if (queueAdapter != null && !isFinishing()) {
                // If the queue changed while the songs were loading, this result is out of date; a
                // new load starts and this one is thrown away.
                if (!Arrays.equals(queue, PlaybackController.getQueue())) {
                    refreshQueue();
                    return;
                }
                // Songs deleted or blacklisted since they were queued leave the service's queue
                // too, so that its entries and the rows stay index for index.
                for (int i = queue.length - 1, row = items.size() - 1; i >= 0; i--) {
                    if (row >= 0 && items.get(row).getId() == queue[i]) {
                        row--;
                    } else {
                        PlaybackController.removeFromQueue(i);
                    }
                }
                // The rows are set only after pruning, so row n is queue entry n.
                queueAdapter.setItems(items);
                // Redraws the panel so the current song and the highlighted row match the pruned
                // queue.
                updateNowPlaying();
            }
        }
    }

    public void removeFromQueue(int position) {
        PlaybackController.removeFromQueue(position);
        // The rows are reloaded after the removal, so row indices again match the service's queue.
        refreshQueue();
    }

    /** Plays the queue entry at this index. */
    public void playItem(int position) {
        PlaybackController.setQueuePosition(position);
        // The highlight moves at once instead of waiting for the next panel redraw.
        queueAdapter.setCurrentPosition(position);
    }

    /** A tap on a queue row plays it. */
    public void onQueueViewClicked(View view) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is not bound, and that
        // case is ignored.
        int position = queueView.getChildAdapterPosition(view);
        if (position >= 0) {
            playItem(position);
        }
    }

    /**
     * The menu of a queue row; anchor is the id of the row's view it opens on.
     */
    public void showItemMenu(MediaItem item, int position, int anchor) {
        // A row that is off screen has no view holder, and then no menu opens.
        RecyclerView.ViewHolder holder = queueView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, holder.itemView.findViewById(anchor));
        Menu menu = popupMenu.getMenu();
        // Each item id is its own string resource id, so the listener can switch on it. Since all
        // items have order 1, they appear in the order they are added.
        menu.add(Menu.NONE, R.string.play, 1, R.string.play);
        menu.add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        menu.add(Menu.NONE, R.string.remove, 1, R.string.remove);
        menu.add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
        menu.add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
        menu.add(Menu.NONE, R.string.delete, 1, R.string.delete);
        menu.add(Menu.NONE, R.string.share, 1, R.string.share);
        // The click listener is attached only when MenuUtils reports that the menu was shown.
        if (MenuUtils.showPopupMenu(this, popupMenu)) {
            popupMenu.setOnMenuItemClickListener(new QueueItemMenuListener(this, item, position));
        }
    }

    /** Opens the panel when the activity was started from the playback notification. */
    public void handleNotification(boolean fromNotification) {
        if (fromNotification && slidingPanel != null) {
            if (slidingPanel.isPanelHidden()) {
                // A hidden panel is shown first and then expanded.
                showPanel();
            }
            slidingPanel.expandPanel();
        }
    }

    /**
     * Fills the drawer: a header row at position 0, then one row per title with its icon.
     */
    public void setupDrawer(final int[] icons, String[] titles) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        TextView header = (TextView) LayoutInflater.from(drawerList.getContext())
                .inflate(android.R.layout.simple_list_item_1, drawerList, false);
        header.setText(R.string.app_name);
        // Passing false makes the header unselectable. The header still takes list position 0, so
        // a click on titles[0] arrives as position 1.
        drawerList.addHeaderView(header, null, false);
        drawerList.setAdapter(new ArrayAdapter<String>(drawerList.getContext(), android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // getView positions belong to the adapter, which does not count the header, so
                // icons[position] lines up with titles[position]. icons needs at least as many
                // entries as titles.
                row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                row.setCompoundDrawablePadding(row.getPaddingLeft());
                return row;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The ListView position is passed on as it is, header included. Subclasses
                // override this empty hook.
                onDrawerItemSelected(position);
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the home button; onOptionsItemSelected turns a tap on it into opening the
            // drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void onDrawerItemSelected(int position) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.play_queue_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The listener gets the menu item as well as the query text.
        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchItem));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerLayout is set only by setupDrawer. Without it, the home tap goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks for a number of minutes after which the service stops playing. */
    public void showSleepTimer() {
        final EditText input = new EditText(this);
        // The numeric input type limits the keyboard to digits. An empty field is ignored when OK
        // is pressed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.minutes);
        MenuUtils.showDialog(this, new AlertDialog.Builder(this)
                .setTitle(R.string.sleep_timer)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        if (!text.isEmpty()) {
                            int minutes = Integer.parseInt(text);
                            PlaybackController.setSleepTimer(minutes);
                            ToastUtils.show(PlayQueueActivity.this,
                                    getString(R.string.sleep_timer_set, minutes), Toast.LENGTH_SHORT);
                        }
                    }
                })
                .create());
    }

    /**
     * Applies the stored colours, and in the light theme the chosen background image to the panel
     * and the queue.
     */
    public void applyTheme(int theme) {
        // For any theme value other than 2, and only when FeatureChecker.isSupported() is true,
        // the panel and the queue both get the stored background resource. The colours are applied
        // in every case.
        if (theme != 2 && FeatureChecker.isSupported()) {
            int background = Preferences.getInstance(this).getBackgroundResource(this);
            setPanelBackground(background);
            setQueueBackground(background);
        }
        updateThemeColor();
        updateAccentColor();
    }

    /** Colours the panel's now-playing bar with the theme colour. */
    public void updateThemeColor() {
        // This is a no-op before initViews has found the bar.
        if (nowPlayingBar != null) {
            nowPlayingBar.setBackgroundColor(ThemeHelper.getInstance().getThemeColor());
        }
    }

    /** Tints the progress bar and the floating button with the accent colour. */
    public void updateAccentColor() {
        // The progressBar check also covers floatingView, since initViews sets both.
        if (progressBar != null) {
            int accent = ThemeHelper.getInstance().getAccentColor();
            progressBar.getProgressDrawable().setColorFilter(accent, PorterDuff.Mode.SRC_IN);
            floatingView.setColorFilter(accent);
        }
    }

    public void setPanelBackground(int drawableRes) {
        panelView.setBackgroundResource(drawableRes);
    }

    public void setQueueBackground(int drawableRes) {
        queueContainer.setBackgroundResource(drawableRes);
    }

    /** Tells the user when the library holds no music. */
    public void checkForMusic() {
        // Counts only the rows that match the MusicQueries.MUSIC selection. A null cursor counts
        // as zero, so the toast is shown then too.
        Cursor cursor = getContentResolver().query(MusicQueries.SONGS, new String[]{"_id"},
                MusicQueries.MUSIC, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count == 0) {
            ToastUtils.show(this, R.string.no_tracks_found, Toast.LENGTH_LONG);
        }
    }

    /** A switch between the light and the dark theme rebuilds the screen with the other layout. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "theme" key rebuilds the activity; other preference changes are ignored here.
        if ("theme".equals(key)) {
            recreate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play_pause:
                PlaybackController.playOrPause();
                break;
            case R.id.btn_next:
                PlaybackController.next();
                break;
            case R.id.btn_previous:
                PlaybackController.previous();
                break;
            case R.id.btn_queue:
                // The queue button toggles the list, and showing it also reloads the queue.
                if (isQueueVisible()) {
                    hideQueue();
                } else {
                    showQueue();
                }
                break;
            case R.id.floating_view:
                queueView.scrollToPosition(PlaybackController.getQueuePosition());
                break;
            default:
                break;
        }
    }

    // Song actions shared by the list screens. Modes are those of PlaybackController.play.

    public static void playTrack(MediaItem item) {
        // Plays a one-song list from index 0 with mode 0, the same call that playFromPosition
        // makes for a whole list.
        PlaybackController.play(new long[]{item.getId()}, 0, 0);
    }

    public static void queueTrack(MediaItem item, int mode, int third) {
        PlaybackController.play(new long[]{item.getId()}, mode, third);
    }

    /** Replaces the queue with the list and plays from index. */
    public static void playFromPosition(int index, List<MediaItem> items, long id) {
        // getTrackIds may return null, and then nothing is played. The same check is used by
        // playList and enqueueList.
        long[] ids = MusicQueries.getTrackIds(items);
        if (ids != null) {
            PlaybackController.play(ids, 0, index);
        }
    }

    public void playList(List<MediaItem> items, int mode) {
        long[] ids = MusicQueries.getTrackIds(items);
        if (ids != null) {
            PlaybackController.play(ids, mode, 0);
        }
    }

    public void enqueueList(int mode, List<MediaItem> items, int third) {
        long[] ids = MusicQueries.getTrackIds(items);
        if (ids != null) {
            PlaybackController.play(ids, mode, third);
        }
    }

    /** Plays the songs that the screen's list (R.id.recyclerview_items) shows. */
    public void playAll() {
        // The screen's list adapter may be wrapped. The wrapped track adapter is searched for
        // first; if none is found, the adapter is treated as an ItemAdapter and its items field is
        // used.
        RecyclerView.Adapter adapter = ((RecyclerView) findViewById(R.id.recyclerview_items)).getAdapter();
        us.syvitro.marine.a.TrackAdapter tracks = WrapperAdapterUtils.findWrappedAdapter(adapter,
                us.syvitro.marine.a.TrackAdapter.class);
        playList(tracks != null ? tracks.getItems() : ((ItemAdapter) adapter).items, 0);
    }

    /**
     * count is only the starting capacity of the new list. The selection keeps the order of items,
     * and addToPlaylist passes 0 for count.
     */
    private static List<MediaItem> selected(int count, List<MediaItem> items) {
        List<MediaItem> selection = new ArrayList<>(count);
        for (MediaItem item : items) {
            if (item.isSelected()) {
                selection.add(item);
            }
        }
        return selection;
    }

    public void queueSelection(int count, List<MediaItem> items, int mode, int third) {
        enqueueList(mode, selected(count, items), third);
    }

    public void deleteSelection(int count, List<MediaItem> items) {
        confirmDelete(getString(R.string.delete_songs_question, count), selected(count, items));
    }

    /** The row menu's Exclude for each selected song; the rows leave the list when the selection ends. */
    public void excludeSelection(int count, List<MediaItem> items) {
        List<MediaItem> selection = selected(count, items);
        for (MediaItem item : selection) {
            // Each selected song is blacklisted through Preferences with false as the last
            // argument.
            Preferences.addToBlacklist(item, this, false);
        }
        // Removes the blacklisted songs from the caller's own list.
        items.removeAll(selection);
    }

    /** Adds the selection, or every item when none is selected (the options menu's entry). */
    public void addToPlaylist(List<MediaItem> items) {
        List<MediaItem> selection = selected(0, items);
        // With nothing selected, every item's id goes to the playlist picker.
        PlaylistHelper.addTracksToPlaylist(this, MusicQueries.getTrackIds(selection.isEmpty() ? items : selection));
    }

    public void shareTrack(MediaItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // The share stream is the song's MediaStore content Uri, built from its id.
        intent.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getId()));
        ActivityLauncher.startActivitySafely(this,
                Intent.createChooser(intent, getString(R.string.share_via)), R.string.no_app_found);
    }

    public void deleteTrack(MediaItem item) {
        List<MediaItem> items = new ArrayList<>();
        items.add(item);
        confirmDelete(getString(R.string.delete_song_question, item.getTitle()), items);
    }

    // Asks first; then deletes the files and their media rows and tells the service.
    private void confirmDelete(String question, final List<MediaItem> items) {
        MenuUtils.showDialog(this, new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (MediaItem item : items) {
                            // The file is deleted by its path first, then the MediaStore row by
                            // its id.
                            new File(item.getPath()).delete();
                            getContentResolver().delete(ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getId()), null, null);
                        }
                        // After the broadcast, refreshQueue reloads the queue, and QueueLoaderTask
                        // drops entries whose songs were deleted.
                        sendBroadcast(new Intent("MusicService.REFRESH"));
                        refreshQueue();
                    }
                })
                .create());
    }

    /**
     * Makes the song the default ringtone, or first asks for the permission to change settings.
     */
    public static void setAsRingtone(Context context, MediaItem item) {
        // From API 23 on, changing the ringtone needs the write-settings grant. Without it, the
        // settings screen opens and the method returns without setting anything, so the user has
        // to choose the action again.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK is added because the context does not have to be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getId()));
        ToastUtils.show(context, context.getString(R.string.ringtone_set, item.getTitle()), Toast.LENGTH_SHORT);
    }

    public void showTrackDetails(MediaItem item) {
        Intent intent = new Intent(this, EditInfoActivity.class);
        // The edit screen gets the song through the "id" extra.
        intent.putExtra("id", item.getId());
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    public void searchTrack(MediaItem item) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // The web search text is the title and the artist joined by a space.
        intent.putExtra("query", item.getTitle() + " " + item.getArtist());
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    public void goToAlbum(MediaItem item) {
        Intent intent = new Intent(this, BrowseTrackActivity.class);
        intent.putExtra("album_id", item.getAlbumId());
        intent.putExtra("album", item.getAlbum());
        intent.putExtra("artist", item.getArtist());
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    public void goToArtist(MediaItem item) {
        Intent intent = new Intent(this, BrowseAlbumActivity.class);
        intent.putExtra("artist_id", item.getArtistId());
        intent.putExtra("artist", item.getArtist());
        ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
    }

    /**
     * The queue's floating button: shown and hidden as the queue scrolls.
     */
    public static class FloatingView extends AppCompatImageButton {
        /**
         * The two-argument constructor lets this view be inflated from the layout, where initViews
         * finds it.
         */
        public FloatingView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void show() {
            setVisibility(VISIBLE);
        }

        public void hide() {
            setVisibility(GONE);
        }
    }
}
