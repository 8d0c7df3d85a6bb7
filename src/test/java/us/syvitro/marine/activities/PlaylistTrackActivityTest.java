/*
 * Robolectric tests that drive PlaylistTrackActivity through its options menu, header buttons, row
 * gestures, row popup menus and selection mode. After each action they check the track order
 * shown, the action-bar title, the playback queue and the playlist rows stored in the media
 * provider. setUp fills a fresh media store through MediaFixture and registers the service binder
 * that the activity will bind to, so service.getQueue() reflects what the screen did. Most actions
 * are followed by idle() so that posted work is delivered before the assertions run.
 */
package us.syvitro.marine.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v7.view.ActionMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.PlaybackService;
import us.syvitro.testing.MediaFixture;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTrackActivityTest {
    private Application app;
    private MediaFixture media;
    private MusicService service;
    private PlaylistTrackActivity act;
    /**
     * Song ids a, b, c and playlist ids mix and other, set in setUp; mix holds c, a, b in play
     * order and other starts empty.
     */
    private long a, b, c, mix, other;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setTheme(2);
        media = new MediaFixture();
        // Each sort key gives a different order across the songs, and paths cross the titles: a's
        // file is /m/b.mp3 and c's is /m/a.mp3, so filename order is c, a, b.
        a = media.song("Apple", "Zed", 1, "Moe", 1, "/m/b.mp3", 3000, 1, 1);
        b = media.song("Berry", "Alp", 2, "Zoe", 2, "/m/c.mp3", 1000, 1, 3);
        c = media.song("Cherry", "Mid", 3, "Abe", 3, "/m/a.mp3", 2000, 1, 2);
        mix = media.playlist("Mix", c, a, b);
        other = media.playlist("Other");
        // The service is created directly and its binder is registered for PlaybackService's
        // component, so the activity's bindService gets this same binder and the test sees the
        // queue the activity builds.
        PlaybackService p = Robolectric.setupService(PlaybackService.class);
        service = MusicService.Stub.asInterface(p.onBind(new Intent(app, PlaybackService.class)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.asBinder());
    }

    /**
     * Runs the main looper 30 times with 5 ms sleeps between, about 150 ms in all, so that results
     * posted from other threads are delivered; a single idle could run before they arrive.
     */
    private static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { }
        }
    }

    /**
     * Replaces act with a set-up activity for one playlist id and name; the name starts the title,
     * e.g. "Mix - 3 songs".
     */
    private void open(long id, String name) {
        act = Robolectric.buildActivity(PlaylistTrackActivity.class, new Intent(app, PlaylistTrackActivity.class)
                .putExtra("playlist_id", id).putExtra("playlist", name)).setup().get();
        idle();
    }

    private long[] shown() {
        return MusicQueries.getTrackIds(act.trackAdapter.getItems());
    }

    private void menu(int id) {
        act.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and this then
     * throws, so only positions on screen can be used.
     */
    private View row(int pos, int id) {
        return ((RecyclerView) act.findViewById(R.id.recyclerview_items))
                .findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Clicks entry i of the popup menu on screen. */
    private static void pick(int i) {
        // The last registered root view is the newest window, which is the popup just opened.
        String[] n = WindowManagerGlobal.getInstance().getViewRootNames();
        list(WindowManagerGlobal.getInstance().getRootView(n[n.length - 1])).performItemClick(null, i, 0);
        idle();
    }

    /** Picks list entry i of the add-to-playlist dialog. */
    private static void choose(int i) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, 0);
        idle();
    }

    private String title() {
        return act.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void showsSongsInSortOrderAndSpecialLists() {
        Preferences.getInstance(app).putString("playlist_song_sort_order", "title_key");
        open(mix, "Mix");
        // Title order Apple, Berry, Cherry gives a, b, c, while mix's play order is c, a, b.
        assertArrayEquals(new long[]{a, b, c}, shown());
        assertEquals("Mix - 3 songs", title());
        int[] items = {R.id.menu_sort_by_default, R.id.menu_sort_by_za, R.id.menu_sort_by_artist,
                R.id.menu_sort_by_artist_za, R.id.menu_sort_by_album, R.id.menu_sort_by_album_za,
                R.id.menu_sort_by_duration, R.id.menu_sort_by_filename, R.id.menu_sort_by_az};
        // Traced from setUp: default keeps c, a, b; Z-A titles give c, b, a; artists Abe, Moe, Zoe
        // give c, a, b and reversed b, a, c; albums Alp, Mid, Zed give b, c, a and reversed a, c,
        // b; durations 3000, 2000, 1000 give a, c, b, longest first; paths give c, a, b.
        long[][] want = {{c, a, b}, {c, b, a}, {c, a, b}, {b, a, c}, {b, c, a}, {a, c, b}, {a, c, b}, {c, a, b},
                {a, b, c}};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertArrayEquals("item " + i, want[i], shown());
        }
        // Id -2 lists by date_added, newest first: b (3), c (2), a (1).
        open(-2, "Recent");
        assertArrayEquals(new long[]{b, c, a}, shown());
        // Id -1 lists every song; only the count and the membership are checked, not the order.
        open(-1, "All");
        assertEquals("All - 3 songs", title());
        long[] all = shown();
        Arrays.sort(all);
        assertArrayEquals(new long[]{a, b, c}, all);
    }

    @Test
    public void dragMovesAndSwipeRemoves() {
        Preferences.getInstance(app).putString("playlist_song_sort_order", "title_key");
        open(mix, "Mix");
        // In title order, positions 0 and 2 show a and c, which sit at play-order indexes 1 and 0;
        // moving a into c's slot stores a, c, b, so the move is applied to play order.
        act.trackAdapter.onMoveItem(0, 2);
        assertArrayEquals(new long[]{a, c, b}, MusicQueries.playlistSongs(app, mix));
        // In default order the display matches play order, so moving 0 to 2 turns a, c, b into c,
        // b, a on screen and in the provider.
        menu(R.id.menu_sort_by_default);
        act.trackAdapter.onMoveItem(0, 2);
        assertArrayEquals(new long[]{c, b, a}, shown());
        assertArrayEquals(new long[]{c, b, a}, MusicQueries.playlistSongs(app, mix));
        // A swipe in either direction removes the row from the playlist; here b at position 1
        // goes.
        act.trackAdapter.onSwipeItem(null, 1, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction();
        assertArrayEquals(new long[]{c, a}, shown());
        assertArrayEquals(new long[]{c, a}, MusicQueries.playlistSongs(app, mix));
        assertEquals("Mix - 2 songs", title());
        act.trackAdapter.onSwipeItem(null, 0, SwipeableItemConstants.RESULT_SWIPED_RIGHT).performAction();
        assertEquals("Mix - 1 song", title());
    }

    @Test
    public void removeDuplicatesKeepsFirstEntries() {
        // Play order b, a, b, c, a: the later b and a are dropped, the toast reports 2, and the
        // first occurrences keep their order.
        open(media.playlist("Dup", b, a, b, c, a), "Dup");
        menu(R.id.remove_duplicate);
        assertEquals(act.getString(R.string.dup_removed, 2), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new long[]{b, a, c}, shown());
    }

    @Test
    public void optionsAndHeaderActOnPlaylist() {
        open(mix, "Mix");
        // Queue trace: play gives c, a, b; add_to_queue appends another c, a, b; play_next inserts
        // a third copy after the current entry at index 0.
        menu(R.id.play);
        assertArrayEquals(new long[]{c, a, b}, service.getQueue());
        menu(R.id.add_to_queue);
        menu(R.id.play_next);
        assertArrayEquals(new long[]{c, c, a, b, a, b, c, a, b}, service.getQueue());
        menu(R.id.shuffle_all);
        long[] q = service.getQueue();
        Arrays.sort(q);
        assertArrayEquals(new long[]{a, b, c}, q);
        menu(R.id.playall);
        assertArrayEquals(new long[]{c, a, b}, service.getQueue());
        // Chooser entry 1 is other, whose members become mix's c, a, b.
        menu(R.id.add_to_playlist);
        choose(1);
        assertArrayEquals(new long[]{c, a, b}, MusicQueries.playlistSongs(app, other));
        // Header popup entry 2 appends three songs to the three that playall queued, making 6.
        act.findViewById(R.id.option).performClick();
        pick(2);
        assertEquals(6, service.getQueueSize());
        act.findViewById(R.id.albumart).performClick();
        idle();
        assertArrayEquals(new long[]{c, a, b}, service.getQueue());
    }

    @Test
    public void emptyPlaylistAddsTracksOrIsDeleted() {
        // Deleting needs the dialog's positive button; the playlist then leaves the provider and
        // the activity finishes.
        open(media.playlist("Gone"), "Gone");
        act.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(MusicQueries.getPlaylists(app).containsValue("Gone"));
        assertTrue(act.isFinishing());
        long empty = media.playlist("Empty");
        open(empty, "Empty");
        assertEquals(act.getString(R.string.no_tracks_found), ((TextView) act.findViewById(R.id.empty)).getText());
        // Robolectric only records startActivity, so the test builds AddTracksToPlaylistActivity
        // itself from the recorded intent.
        act.findViewById(R.id.btn_add_tracks).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(AddTracksToPlaylistActivity.class.getName(), started.getComponent().getClassName());
        AddTracksToPlaylistActivity add = Robolectric.buildActivity(AddTracksToPlaylistActivity.class, started)
                .setup().get();
        idle();
        ListView l = add.findViewById(R.id.list_items);
        // Positions 0 and 2 of the add list are a and c, as the shown order a, c confirms; Done
        // writes them and the first activity reloads.
        l.setItemChecked(0, true);
        l.setItemChecked(2, true);
        add.findViewById(R.id.btn_done).performClick();
        idle();
        assertTrue(add.isFinishing());
        assertArrayEquals(new long[]{a, c}, shown());
        assertEquals(View.GONE, act.findViewById(R.id.empty).getVisibility());
        // Once it has rows, the RecyclerView holds an adapter object other than trackAdapter
        // itself.
        assertNotSame(act.trackAdapter, ((RecyclerView) act.findViewById(R.id.recyclerview_items)).getAdapter());
        row(1, R.id.track_container).performClick();
        assertEquals(c, service.getCurrentId());
        // a, c becomes c, a; swiping away position 0 (c) leaves only a stored.
        act.trackAdapter.onMoveItem(0, 1);
        act.trackAdapter.onSwipeItem(null, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction();
        assertArrayEquals(new long[]{a}, MusicQueries.playlistSongs(app, empty));
    }

    /**
     * Reads the private fields actionModeHelper and actionMode by reflection; null means no
     * selection mode is open. Renaming either field breaks these tests.
     */
    private ActionMode mode() {
        Object h = ReflectionHelpers.getField(act, "actionModeHelper");
        return h == null ? null : (ActionMode) ReflectionHelpers.getField(h, "actionMode");
    }

    /** Long-clicks row p (if p >= 0), then takes the selection mode's action id. */
    private void sel(int p, int id) {
        if (p >= 0) row(p, R.id.track_container).performLongClick();
        mode().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void songMenuAndSelectionActOnRightSongs() {
        open(mix, "Mix");
        // The long-click selects c and sel adds b; add_to_queue queues them in display order and
        // closes the mode.
        row(0, R.id.track_container).performLongClick();
        sel(2, R.string.add_to_queue);
        assertNull(mode());
        assertArrayEquals(new long[]{c, b}, service.getQueue());
        // A new selection holding only a; play_next puts it after the current c.
        sel(1, R.string.play_next);
        assertArrayEquals(new long[]{c, a, b}, service.getQueue());
        row(0, R.id.track_container).performLongClick();
        sel(2, R.string.add_to_playlist);
        choose(1);
        assertArrayEquals(new long[]{c, b}, MusicQueries.playlistSongs(app, other));
        // select_all marks all three rows, so the mode title is 3; sel(-1, ...) acts on that
        // selection without another long-click and appends c, a, b.
        sel(0, R.string.select_all);
        assertEquals("3", mode().getTitle());
        sel(-1, R.string.add_to_queue);
        assertArrayEquals(new long[]{c, a, b, c, a, b}, service.getQueue());
        // Deleting the selected a, after confirming, leaves c, b.
        sel(1, R.string.delete);
        confirm();
        assertArrayEquals(new long[]{c, b}, shown());
        String r = "";
        // Popup entries of row 1, which now holds b; entries 4 and 6 are used later because they
        // remove rows. Each started intent adds one record to r in entry order, and entries that
        // start nothing add nothing.
        for (int i : new int[]{0, 1, 2, 3, 5, 7, 8, 9, 10, 11}) {
            row(1, R.id.track_menu).performClick();
            pick(i);
            // Entry 3 opens the playlist chooser, answered with other.
            if (i == 3) choose(1);
            Intent n = shadowOf(act).getNextStartedActivity();
            // A chooser intent carries the real intent in EXTRA_INTENT, so the inner one is
            // recorded.
            if (n != null && n.hasExtra(Intent.EXTRA_INTENT)) n = n.getParcelableExtra(Intent.EXTRA_INTENT);
            // substring(29) drops the 29 characters of "us.syvitro.marine.activities.", leaving
            // the simple class name; an intent with no component is recorded by its action.
            r += n == null ? "" : (n.getComponent() == null ? n.getAction()
                    : n.getComponent().getClassName().substring(29)) + n.getExtras() + ";";
        }
        assertEquals("android.intent.action.SENDBundle[{android.intent.extra.STREAM=content://media/external/audio/"
                + "media/" + b + "}];EditInfoActivityBundle[{id=" + b + "}];BrowseTrackActivityBundle[{artist=Zoe, "
                + "album=Alp, album_id=2}];BrowseAlbumActivityBundle[{artist=Zoe, artist_id=2}];android.intent.action."
                + "WEB_SEARCHBundle[{query=Berry Zoe}];", r);
        // The queue entries together leave b three times, other gains b after c, b, and b becomes
        // the ringtone (type 1 is RingtoneManager.TYPE_RINGTONE).
        assertArrayEquals(new long[]{b, b, b}, service.getQueue());
        assertArrayEquals(new long[]{c, b, b}, MusicQueries.playlistSongs(app, other));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, 1).toString().endsWith("/" + b));
        row(1, R.id.track_menu).performClick();
        // Entry 4 blacklists b: its row goes and its path, /m/c.mp3, enters the blacklist.
        pick(4);
        assertArrayEquals(new long[]{c}, shown());
        assertTrue(Preferences.getInstance(app).getBlacklist().contains("/m/c.mp3"));
        row(0, R.id.track_menu).performClick();
        // Entry 6 on row 0 (c) asks for confirmation, then removes it and empties the list.
        pick(6);
        confirm();
        assertEquals(0, shown().length);
        // Fig holds two new songs from the same album; blacklisting the selection removes both
        // rows, closes the mode and stores both paths.
        open(media.playlist("Fig", media.song("Date", "Alp", 2, "Zoe", 2, "/m/d.mp3", 1, 1, 4),
                media.song("Elder", "Alp", 2, "Zoe", 2, "/m/e.mp3", 1, 1, 5)), "Fig");
        row(0, R.id.track_container).performLongClick();
        sel(1, R.string.add_to_blacklist);
        assertNull(mode());
        assertEquals(0, shown().length);
        assertTrue(Preferences.getInstance(app).getBlacklist().containsAll(Arrays.asList("/m/d.mp3", "/m/e.mp3")));
    }

    @Test
    public void addTracksAppendsAfterMembers() {
        // Position 1 of the add list is b, which is appended after mix's three members. No idle
        // follows the click, so the write must be done when performClick returns.
        AddTracksToPlaylistActivity add = Robolectric.buildActivity(AddTracksToPlaylistActivity.class,
                new Intent().putExtra("playlist_id", mix)).setup().get();
        idle();
        ((ListView) add.findViewById(R.id.list_items)).setItemChecked(1, true);
        add.findViewById(R.id.btn_done).performClick();
        assertArrayEquals(new long[]{c, a, b, b}, MusicQueries.playlistSongs(app, mix));
    }
}
