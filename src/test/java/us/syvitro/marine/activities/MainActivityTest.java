/*
 * Drives MainActivity end to end with Robolectric against a real PlaybackService that has been
 * bound through a shadow. The fixture holds three songs: a and b share album 10 and artist 20, and
 * c has album 11 and artist 21. The tests cover library rows, the sliding now-playing panel, the
 * queue list, item menus, the drawer, search, back handling and song actions. Helpers pump the
 * main looper, measure and lay out the queue RecyclerView on demand, and drive AlertDialogs.
 * Results are always checked through the service queue, the media store queries or the next
 * started intent.
 */
package us.syvitro.marine.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.ColorUtils;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.PlaybackService;
import us.syvitro.models.MediaItem;
import us.syvitro.testing.MediaFixture;
import us.syvitro.utils.Preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static us.syvitro.utils.MusicQueries.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private MusicService service;
    private MediaFixture media;
    private long a, b, c;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Theme 2 is the default here; tests that need another theme set it before start().
        Preferences.getInstance(app).setTheme(2);
        media = new MediaFixture();
        a = media.song("Morning Song", "Blue Album", 10, "Sky Band", 20, "/music/m.mp3", 90000, 1, 1);
        b = media.song("Evening Tune", "Blue Album", 10, "Sky Band", 20, "/music/e.mp3", 90000, 2, 2);
        c = media.song("Night Call", "Red Record", 11, "Rain Crew", 21, "/music/n.mp3", 90000, 1, 3);
        // Binding with a null intent is enough here; the returned binder is then registered so the
        // activity's bindService reaches this same service.
        service = MusicService.Stub.asInterface(Robolectric.setupService(PlaybackService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.asBinder());
    }

    /**
     * Thirty rounds of idling with 5 ms sleeps between them give work running off the main thread
     * time to post back, which a single idle() could miss.
     */
    private void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Lets the panel's slide animation run to its end. */
    private void settle() {
        // Each of the 40 steps advances the clock by 50 ms and draws the whole window into a
        // 480x800 bitmap, 2 s of frames in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
    }

    private void start() {
        start(new Intent(app, MainActivity.class));
    }

    /**
     * For intents with no component (chooser, web search) returns the action. Otherwise it returns
     * the simple class name, because the greedy ".*\\." strips the package, then ":" and the named
     * extra. Example: "BrowseTrackActivity:11".
     */
    private String started(String extra) {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", "") + ":" + i.getExtras().get(extra);
    }

    private void click(ListView list, int position) {
        list.performItemClick(null, position, 0);
        idle();
    }

    private void press(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Fragment fragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Measures the queue list exactly 480 wide and height tall and lays it out, so view holders
     * exist for visible positions. A negative position returns the RecyclerView itself. Height 800
     * fits all three rows; height 60 leaves room to scroll.
     */
    private View row(int position, int height) {
        RecyclerView rv = main.findViewById(R.id.queue_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return position < 0 ? rv : rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void pick(int position) {
        click(((AlertDialog) getLatestDialog()).getListView(), position);
    }

    private void ok() {
        ((AlertDialog) getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches depth first, children before the view itself, and returns the first EditText found,
     * or null when there is none.
     */
    private static EditText edit(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    private void touch(View v, int action, int x, int t) {
        // Down time 0, event time t and a fixed y of 20, so a gesture is built from calls with
        // rising t and changing x.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 20, 0));
    }

    @Test
    public void opensLibraryAndSectionOpensItsScreen() {
        long rock = media.genre("Rock", c), road = media.playlist("Road", a);
        ListView list = null;
        for (int theme = 1; theme <= 2; theme++) {
            Preferences.getInstance(app).setTheme(theme);
            start();
            list = (ListView) fragment().getView();
            int background = ((BitmapDrawable) main.findViewById(R.id.foreground).getBackground()).getBitmap().getPixel(0, 0);
            for (int k = 0; k < list.getCount(); k++) {
                TextView row = (TextView) list.getAdapter().getView(k, null, list);
                assertTrue(row.getText() + " " + theme, ColorUtils.calculateContrast(row.getCurrentTextColor(), background) > 3);
            }
        }
        String r = "";
        for (int k : new int[]{0, 5, 7, 8, 9}) {
            click(list, k);
            r += shadowOf(app).getNextStartedActivity().getExtras() + ";";
        }
        assertEquals("Bundle[{playlist_id=-1, playlist=All songs}];Bundle[{artist=Rain Crew, artist_id=21}];Bundle[{genre=Rock, "
                + "genre_id=" + rock + "}];Bundle[{folder=music, folder_path=/music}];Bundle[{playlist_id=" + road + ", playlist=Road}];", r);
    }

    @Test
    public void panelShowsSongControlsGesturesAndTime() {
        service.play(new long[]{a, b, c}, 0, 1);
        start();
        assertEquals("Evening Tune", text(R.id.now_playing_title));
        press(R.id.btn_next);
        assertEquals("Night Call", text(R.id.now_playing_title));
        press(R.id.btn_previous);
        assertEquals(b, service.getCurrentId());
        View bar = main.findViewById(R.id.now_playing_bar);
        touch(bar, MotionEvent.ACTION_DOWN, 400, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 300, 10);
        touch(bar, MotionEvent.ACTION_UP, 100, 20);
        assertEquals(c, service.getCurrentId());
        touch(bar, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bar, MotionEvent.ACTION_UP, 100, 150);
        settle();
        assertTrue(main.slidingPanel.isPanelExpanded());
        press(R.id.btn_play_pause);
        assertFalse(service.isPlaying());
        service.seek(61000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1:01", main.currentTimeView.getText().toString());
        assertEquals(61000, main.progressBar.getProgress());
    }

    @Test
    public void queueLoadsTapPlaysRemoveRemoves() {
        service.play(new long[]{a, b, c}, 0, 0);
        start();
        press(R.id.btn_queue);
        row(2, 800).performClick();
        assertEquals(c, service.getCurrentId());
        assertEquals(View.VISIBLE, row(2, 800).findViewById(R.id.queue_playing).getVisibility());
        row(0, 800).findViewById(R.id.queue_remove).performClick();
        idle();
        assertArrayEquals(new long[]{b, c}, service.getQueue());
        assertEquals("Evening Tune", ((TextView) row(0, 800).findViewById(R.id.queue_title)).getText());
        controller.pause();
        service.play(new long[]{a}, 2, 0);
        controller.resume();
        idle();
        assertEquals(3, ((RecyclerView) row(-1, 800)).getAdapter().getItemCount());
        row(-1, 60).scrollBy(0, 30);
        assertEquals(View.GONE, main.floatingView.getVisibility());
        row(-1, 60).scrollBy(0, -30);
        assertEquals(View.VISIBLE, main.floatingView.getVisibility());
        main.deleteTrack(getSong(app, c));
        ok();
        assertArrayEquals(new long[]{b, a}, service.getQueue());
        assertEquals("Morning Song", text(R.id.now_playing_title));
        Preferences.addToBlacklist(getSong(app, b), main, false);
        controller.pause().resume();
        idle();
        row(0, 800).performClick();
        assertArrayEquals(new long[]{a}, service.getQueue());
        assertEquals("Morning Song", ((TextView) row(0, 800).findViewById(R.id.queue_title)).getText());
    }

    @Test
    public void itemMenuEntriesDoTheirJobs() {
        long road = media.playlist("Road", a);
        service.play(new long[]{a, b, c}, 0, 0);
        start();
        press(R.id.btn_queue);
        row(2, 800).findViewById(R.id.queue_menu).performClick();
        QueueItemMenuListener menu = new QueueItemMenuListener(main, getSong(app, c), 2);
        menu.onMenuItemClick(new RoboMenuItem(R.string.add_to_playlist));
        pick(0);
        assertArrayEquals(new long[]{a, c}, playlistSongs(app, road));
        menu.onMenuItemClick(new RoboMenuItem(R.string.go_album));
        assertEquals("BrowseTrackActivity:11", started("album_id"));
        menu.onMenuItemClick(new RoboMenuItem(R.string.go_artist));
        assertEquals("BrowseAlbumActivity:21", started("artist_id"));
        menu.onMenuItemClick(new RoboMenuItem(R.string.share));
        assertEquals(Intent.ACTION_CHOOSER, started(null));
        menu.onMenuItemClick(new RoboMenuItem(R.string.remove));
        assertArrayEquals(new long[]{a, b}, service.getQueue());
        menu.onMenuItemClick(new RoboMenuItem(R.string.play));
        assertArrayEquals(new long[]{c}, service.getQueue());
        menu.onMenuItemClick(new RoboMenuItem(R.string.delete));
        ok();
        assertNull(getSong(app, c));
        assertTrue(shadowOf(app).getBroadcastIntents().toString().contains("act=MusicService.REFRESH"));
        assertEquals(0, service.getQueueSize());
    }

    @Test
    public void drawerShowsPanelLibraryAndPlaylists() {
        long road = media.playlist("Road", a);
        start();
        assertTrue(main.slidingPanel.isPanelHidden());
        ListView drawer = main.findViewById(R.id.drawer_list);
        click(drawer, 1);
        assertEquals(main.getString(R.string.nothing_is_playing_or_queued_play_songs_to_see_this), ShadowToast.getTextOfLatestToast());
        service.play(new long[]{a}, 0, 0);
        idle();
        assertEquals("Morning Song", text(R.id.now_playing_title));
        click(drawer, 1);
        settle();
        assertTrue(main.slidingPanel.isPanelExpanded());
        click(drawer, 3);
        click((ListView) fragment().getView(), 0);
        assertEquals("PlaylistTrackActivity:" + road, started("playlist_id"));
        click(drawer, 2);
        assertTrue(fragment() instanceof LibraryFragment);
    }

    private ListView search(String query, String expect) {
        // Fills a fresh MenuBuilder through onCreateOptionsMenu and submits the query from its
        // SearchView, then builds SearchActivity from the intent that started.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(query, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expect, intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        return search.findViewById(R.id.list_items);
    }

    @Test
    public void searchOpensResultsAndATapPlays() {
        start();
        ListView results = search("night", "SearchActivity");
        assertEquals("Night Call - Rain Crew", results.getAdapter().getItem(0));
        click(results, 0);
        assertArrayEquals(new long[]{c}, service.getQueue());
        Preferences.getInstance(app).put("use_old_search", true);
        click(search("blue", "LegacySearchActivity"), 0);
        assertArrayEquals(new long[]{a, b}, service.getQueue());
        click(search("rain", "LegacySearchActivity"), 0);
        assertArrayEquals(new long[]{c}, service.getQueue());
    }

    @Test
    public void notifyExpandsAndBackStepsOut() {
        Preferences.getInstance(app).setTheme(1);
        service.play(new long[]{a}, 0, 0);
        start(new Intent(app, MainActivity.class).putExtra("notify", true));
        settle();
        assertTrue(main.slidingPanel.isPanelExpanded());
        main.onBackPressed();
        settle();
        assertFalse(main.slidingPanel.isPanelExpanded());
        press(R.id.btn_queue);
        main.onBackPressed();
        assertFalse(main.isQueueVisible() || main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void songActionsActOnQueueStoreAndScreens() {
        start();
        List<MediaItem> songs = getSongs(app, new long[]{a, b, c});
        PlayQueueActivity.playFromPosition(1, songs, b);
        assertEquals(b, service.getCurrentId());
        PlayQueueActivity.queueTrack(songs.get(0), 1, 1);
        main.enqueueList(2, songs.subList(2, 3), 2);
        assertArrayEquals(new long[]{a, b, a, c, c}, service.getQueue());
        main.playList(songs.subList(0, 1), 0);
        songs.get(2).setSelected(true);
        main.queueSelection(1, songs, 2, 2);
        assertArrayEquals(new long[]{a, c}, service.getQueue());
        // Dialog entry 0 leads to an EditText for a new playlist name. "Mix" is then the only
        // playlist, and it holds just c, the song marked selected.
        main.addToPlaylist(songs);
        pick(0);
        edit(getLatestDialog().getWindow().getDecorView()).setText("Mix");
        ok();
        long mix = getPlaylists(app).keySet().iterator().next();
        assertEquals("Mix", getPlaylists(app).get(mix));
        assertArrayEquals(new long[]{c}, playlistSongs(app, mix));
        main.showTrackDetails(songs.get(0));
        assertEquals("EditInfoActivity:" + a, started("id"));
        main.searchTrack(songs.get(0));
        assertEquals(Intent.ACTION_WEB_SEARCH, started(null));
        // The default ringtone becomes the media store content URI with a's id appended.
        PlayQueueActivity.setAsRingtone(main, songs.get(0));
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + a,
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
        // The selected song c is deleted after confirmation; playTrack(b) then replaces the queue
        // with b alone.
        main.deleteSelection(1, songs);
        ok();
        assertNull(getSong(app, c));
        PlayQueueActivity.playTrack(songs.get(1));
        assertArrayEquals(new long[]{b}, service.getQueue());
    }
}
