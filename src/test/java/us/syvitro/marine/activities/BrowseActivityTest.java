/*
 * Runs the artist screen and the track-list screen against four fake songs and a real
 * PlaybackService, checking headers, sorts, menus, multi-selection, shortcuts and the toolbar
 * fade. Rows are read by adapter position after a fixed-size layout, with the header always at 0
 * and songs from 1. Every action is followed by idle() so loaders and service calls finish before
 * the queue, the Road playlist or the started activities are checked. songMenu and selection each
 * run once per screen class.
 */
package us.syvitro.marine.activities;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.ankit.musicplayer.pro.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import us.syvitro.marine.service.*;
import us.syvitro.testing.MediaFixture;
import us.syvitro.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    private Application app;
    /**
     * Talks to the same binder the activities get, so their queue changes show up here.
     */
    private MusicService s;
    private MediaFixture m;
    private BaseBrowseActivity a;
    private RecyclerView rv;
    private long bee, ant, cat, dog, road, rock;
    /**
     * seen counts Road entries toRoad has already returned, starting at the two added in setUp; h
     * is the height row() lays the list out at.
     */
    private int seen = 2, h;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setTheme(2);
        m = new MediaFixture();
        // Sky (20) owns Bee and Ant in Zed (10) and Cat in Art (11); Dog alone is Rain's (21). Bee
        // is stored first, and the expected intents assume its id is 1.
        bee = m.song("Bee", "Zed", 10, "Sky", 20, "/m/z/b.mp3", 3000, 1, 1);
        ant = m.song("Ant", "Zed", 10, "Sky", 20, "/m/z/a.mp3", 2000, 2, 2);
        cat = m.song("Cat", "Art", 11, "Sky", 20, "/m/c.mp3", 1000, 1, 3);
        dog = m.song("Dog", "Red", 12, "Rain", 21, "/m/d.mp3", 4000, 1, 4);
        road = m.playlist("Road", dog, bee);
        rock = m.genre("Rock", cat, dog);
        s = MusicService.Stub.asInterface(Robolectric.setupService(PlaybackService.class).onBind(null));
        // Registers that binder for PlaybackService so the activity's bindService reaches the same
        // instance s uses.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                s.asBinder());
    }

    private void start(Class<?> c, Object... x) throws Exception {
        Intent i = new Intent();
        // Extras come as key/value pairs: Long values go in as longs, and anything else is cast to
        // String.
        for (int k = 0; k < x.length; k += 2) {
            if (x[k + 1] instanceof Long) i.putExtra((String) x[k], (Long) x[k + 1]);
            else i.putExtra((String) x[k], (String) x[k + 1]);
        }
        a = (BaseBrowseActivity) Robolectric.buildActivity((Class<Activity>) c, i).setup().get();
        rv = a.findViewById(R.id.recyclerview_items);
        idle(5000);
    }

    private void artist(Class<?> c) throws Exception {
        start(c, "artist_id", 20L, "artist", "Sky");
    }

    /**
     * Thirty rounds of running due main-looper tasks, with short real sleeps for background
     * threads; the height is only stored for later layouts.
     */
    private void idle(int height) throws Exception {
        for (int k = 0; k < 30; k++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        h = height;
    }

    private View row(int p) {
        // 1 << 30 is MeasureSpec.EXACTLY, fixing the list at 480 by h px; laying out before each
        // lookup binds the holder at that position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, 1 << 30), View.MeasureSpec.makeMeasureSpec(h, 1 << 30));
        rv.layout(0, 0, 480, h);
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String titles() {
        String r = "";
        for (int k = 1; k < rv.getAdapter().getItemCount(); k++) r += text(row(k), R.id.song_title) + ",";
        return r;
    }

    private String head() {
        return text(row(0), R.id.header_title) + "|" + text(row(0), R.id.header_subtitle) + "|"
                + text(row(0), R.id.header_count) + "|" + titles();
    }

    private ViewGroup albums() {
        return row(0).findViewById(R.id.header_albums);
    }

    private String albumNames() {
        String r = "";
        for (int k = 0; k < albums().getChildCount(); k++) r += text(albums().getChildAt(k), R.id.album_name) + ",";
        return r;
    }

    private void pick(int id) throws Exception {
        // The menu popup's content is a ListView of MenuItems; every item whose id matches is
        // clicked.
        ListView l = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int k = 0; k < l.getCount(); k++) {
            if (((MenuItem) l.getItemAtPosition(k)).getItemId() == id) l.performItemClick(null, k, k);
        }
        idle(5000);
    }

    private void click(View v, int id) throws Exception {
        v.findViewById(id).performClick();
        idle(5000);
    }

    private void menu(int id) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        idle(5000);
    }

    private String next() {
        // Shares go through a chooser, so the wrapped intent is reported instead.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i != null && i.hasExtra(Intent.EXTRA_INTENT)) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        // Class names lose the 29-character "us.syvitro.marine.activities." prefix and implicit
        // intents show their action, then the extras and a semicolon follow; nothing started gives
        // an empty string.
        return i == null || i.hasExtra("") ? "" : (i.getComponent() == null ? i.getAction()
                : i.getComponent().getClassName().substring(29)) + i.getExtras() + ";";
    }

    private long[] toRoad() throws Exception {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        long[] r = MusicQueries.playlistSongs(app, road);
        long[] t = Arrays.copyOfRange(r, seen, r.length);
        seen = r.length;
        return t;
    }

    private void confirm() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(5000);
    }

    private ActionMode mode() {
        // The mode sits in a private helper whose field name differs by screen; no helper, or a
        // cleared actionMode, means no mode.
        Object h = ReflectionHelpers.getField(a, a instanceof BrowseAlbumActivity ? "actionModeHelper" : "actionModeController");
        return h == null ? null : (ActionMode) ReflectionHelpers.getField(h, "actionMode");
    }

    private void act(int p, int id) throws Exception {
        // A positive position is long-clicked first, which starts selection or adds that row; 0
        // acts on the selection as it stands.
        if (p > 0) row(p).performLongClick();
        mode().getMenu().performIdentifierAction(id, 0);
        idle(5000);
    }

    private long[] sorted() {
        // Sorting by id lets a queue whose order varies, such as the header play button's, be
        // checked by content.
        long[] q = s.getQueue();
        Arrays.sort(q);
        return q;
    }

    @Test
    public void artistScreenShowsHeaderSongsAndPlays() throws Exception {
        artist(BrowseAlbumActivity.class);
        // Songs sort by title and albums come Art then Zed; the artist screen has no subtitle.
        assertEquals("Sky||3 songs|Ant,Bee,Cat,|Art,Zed,", head() + "|" + albumNames());
        row(2).performClick();
        assertArrayEquals(new long[]{ant, bee, cat}, s.getQueue());
        assertEquals(bee, s.getCurrentId());
        click(row(0), R.id.play);
        assertArrayEquals(new long[]{bee, ant, cat}, sorted());
        click(row(0), R.id.albumart);
        assertEquals("BrowseTrackActivityBundle[{artist=Sky, artist_id=20}];", next());
    }

    @Test
    public void artistOptionAndAlbumMenusActOnTheirSongs() throws Exception {
        artist(BrowseAlbumActivity.class);
        int[] ids = {R.id.play, R.id.play_next, R.id.add_to_queue, R.id.add_to_playlist, R.id.go_artist};
        // Header options: play gives Cat, Bee, Ant; play next puts a copy after the current Cat;
        // add to queue appends a third copy; the fourth pick adds the three to Road.
        for (int k = 0; k < 4; k++) {
            click(row(0), R.id.option);
            pick(ids[k]);
        }
        assertArrayEquals(new long[]{cat, cat, bee, ant, bee, ant, cat, bee, ant}, s.getQueue());
        assertArrayEquals(new long[]{cat, bee, ant}, toRoad());
        // Album Zed's menu does the same for Bee, Ant, and its fifth item opens the artist screen.
        for (int id : ids) {
            click(albums().getChildAt(1), R.id.album_menu);
            pick(id);
        }
        assertArrayEquals(new long[]{bee, bee, ant, ant, bee, ant}, s.getQueue());
        assertArrayEquals(new long[]{bee, ant}, toRoad());
        assertEquals("BrowseAlbumActivityBundle[{artist=Sky, artist_id=20}];", next());
        // Without extras, three steps leave six ids, two songs each, since play replaces the
        // queue.
        start(BrowseAlbumActivity.class);
        for (int k = 0; k < 3; k++) {
            click(row(0), R.id.option);
            pick(ids[k]);
        }
        assertEquals(6, s.getQueueSize());
    }

    @Test
    public void artistSortsPlayAllAndShortcut() throws Exception {
        artist(BrowseAlbumActivity.class);
        // Giving Zed a year puts it first in the year sort, as in the song-count sort, where it
        // has two songs to Art's one.
        android.content.ContentValues y = new android.content.ContentValues();
        y.put("year", 2005);
        app.getContentResolver().update(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, y, "album_id = ?",
                new String[]{"10"});
        String r = "";
        for (int id : new int[]{R.id.menu_sort_by_za, R.id.menu_sort_by_az, R.id.menu_sort_by_year,
                R.id.menu_sort_by_number_of_songs}) {
            menu(id);
            r += albumNames();
        }
        assertEquals("Zed,Art,Art,Zed,Zed,Art,Zed,Art,", r);
        menu(R.id.playall);
        assertArrayEquals(new long[]{ant, bee, cat}, s.getQueue());
        menu(R.id.menu_add_to_homescreen);
        // The pinned artist shortcut queues Cat, Bee, Ant, the header play option's order.
        assertArrayEquals(new long[]{cat, bee, ant}, launch("vnd.android.cursor.dir/artists/20"));
    }

    /** Starts the pinned shortcut with this id as the launcher does; returns the queue it leaves. */
    private long[] launch(String id) throws Exception {
        for (ShortcutInfo i : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (i.getId().equals(id)) Robolectric.buildActivity(ShortcutActivity.class, i.getIntent()).setup();
        }
        idle(5000);
        return s.getQueue();
    }

    @Test
    public void trackListsShowTheirScopeAndPinTheirType() throws Exception {
        Object[][] t = {{"album_id", 10L, "album", "Zed", "artist", "Sky", "Zed|Sky|2 songs|Ant,Bee,"},
                {"artist_id", 21L, "artist", "Rain", "Rain|All songs of Rain|1 song|Dog,"},
                {"genre_id", rock, "genre", "Rock", "Rock|All songs of Rock|2 songs|Cat,Dog,"},
                {"playlist_id", road, "playlist", "Road", "Road|All songs of Road|2 songs|Dog,Bee,"},
                {"folder_path", "/m/z", "folder", "z", "z|/m/z|2 songs|Ant,Bee,"}};
        for (Object[] r : t) {
            start(BrowseTrackActivity.class, Arrays.copyOf(r, r.length - 1));
            menu(R.id.menu_add_to_homescreen);
            assertEquals(r[r.length - 1], head());
        }
        Set<String> types = new TreeSet<>();
        for (ShortcutInfo i : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            // Keeps what follows the 23-character "vnd.android.cursor.dir/" plus the id extra (9
            // if absent); the folder list pins as audio with id 0.
            types.add(i.getIntent().getStringExtra("mime_type").substring(23) + i.getIntent().getLongExtra("id", 9));
        }
        assertEquals("[albums10, artists21, audio0, genre" + rock + ", playlist" + road + "]", types.toString());
        String[] special = {"Ant,Bee,Cat,Dog,", "Dog,Cat,Ant,Bee,", "Cat,Dog,Ant,Bee,", "Dog,Bee,", "Cat,Dog,"};
        // Each negative playlist id gives a fixed list, and its pinned shortcut must queue the
        // same songs in the same order.
        for (int k = 0; k < 5; k++) {
            start(BrowseTrackActivity.class, "playlist_id", -1L - k, "playlist", "L");
            assertEquals(special[k], titles());
            menu(R.id.menu_add_to_homescreen);
            String q = "";
            for (us.syvitro.models.MediaItem i : MusicQueries.getSongs(app, launch("vnd.android.cursor.dir/playlist/"
                    + (-1 - k)))) q += i.getTitle() + ",";
            assertEquals(special[k], q);
        }
    }

    @Test
    public void trackListSortsAndHeaderButtons() throws Exception {
        start(BrowseTrackActivity.class, "playlist_id", -1L, "playlist", "All");
        String r = "";
        for (int id : new int[]{R.id.menu_sort_by_track_list, R.id.menu_sort_by_za, R.id.menu_sort_by_duration,
                R.id.menu_sort_by_filename, R.id.menu_sort_by_az}) {
            menu(id);
            r += titles() + "|";
        }
        // Duration sort follows the fixture's seventh values downwards (Dog 4000, Bee 3000, Ant
        // 2000, Cat 1000); file-name sort follows full paths, so /m/c and /m/d come before /m/z.
        assertEquals("Bee,Cat,Dog,Ant,|Dog,Cat,Bee,Ant,|Dog,Bee,Ant,Cat,|Cat,Dog,Ant,Bee,|Ant,Bee,Cat,Dog,|", r);
        start(BrowseTrackActivity.class, "playlist_id", road, "playlist", "Road");
        menu(R.id.menu_sort_by_az);
        assertEquals("Bee,Dog,", titles());
        start(BrowseTrackActivity.class, "genre_id", rock, "genre", "Rock");
        click(row(0), R.id.play);
        assertArrayEquals(new long[]{cat, dog}, sorted());
        click(row(0), R.id.albumart);
        // Play gives Cat, Dog; play next and add to queue give the six ids below; the last pick
        // adds Cat, Dog to Road.
        for (int id : new int[]{R.id.play, R.id.play_next, R.id.add_to_queue, R.id.add_to_playlist}) {
            click(row(0), R.id.option);
            pick(id);
        }
        assertArrayEquals(new long[]{cat, cat, dog, dog, cat, dog}, s.getQueue());
        assertArrayEquals(new long[]{cat, dog}, toRoad());
    }

    private void songMenu(Class<?> c) throws Exception {
        artist(c);
        String r = "";
        for (int id : new int[]{R.string.play, R.string.play_next, R.string.add_to_queue, R.string.add_to_playlist,
                R.string.share, R.string.details, R.string.go_album, R.string.go_artist, R.string.action_search,
                R.string.ringtone}) {
            // Row 2 is Bee each time; picks that start nothing add an empty string, leaving only
            // share, details, go album, go artist and search in r.
            click(row(2), R.id.song_menu);
            pick(id);
            r += next();
        }
        assertEquals("android.intent.action.SENDBundle[{android.intent.extra.STREAM=content://media/external/audio/"
                + "media/1}];EditInfoActivityBundle[{id=1}];BrowseTrackActivityBundle[{artist=Sky, album=Zed, "
                + "album_id=10}];BrowseAlbumActivityBundle[{artist=Sky, artist_id=20}];android.intent.action."
                + "WEB_SEARCHBundle[{query=Bee Sky}];", r);
        assertArrayEquals(new long[]{bee, bee, bee}, s.getQueue());
        assertArrayEquals(new long[]{bee}, toRoad());
        // Type 1 is RingtoneManager.TYPE_RINGTONE, which must now point at Bee.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, 1).toString().endsWith("/" + bee));
        click(row(2), R.id.song_menu);
        pick(R.string.add_to_blacklist);
        assertEquals("Ant,Cat,", titles());
        click(row(1), R.id.song_menu);
        pick(R.string.delete);
        confirm();
        assertEquals("Cat,", titles());
    }

    @Test
    public void artistSongMenu() throws Exception {
        songMenu(BrowseAlbumActivity.class);
    }

    @Test
    public void trackListSongMenu() throws Exception {
        songMenu(BrowseTrackActivity.class);
    }

    private void selection(Class<?> c) throws Exception {
        artist(c);
        // A long-click on Ant starts selection and a click on Cat adds it, so the title counts 2.
        row(1).performLongClick();
        row(3).performClick();
        assertEquals("2", mode().getTitle());
        act(0, R.string.add_to_queue);
        assertNull(mode());
        assertArrayEquals(new long[]{ant, cat}, s.getQueue());
        // With Ant current, play next puts Bee right after it.
        act(2, R.string.play_next);
        assertArrayEquals(new long[]{ant, bee, cat}, s.getQueue());
        // Select all, then deselecting Bee, leaves Ant and Cat for the playlist add.
        act(1, R.string.select_all);
        assertEquals("3", mode().getTitle());
        row(2).performClick();
        act(0, R.string.add_to_playlist);
        assertArrayEquals(new long[]{ant, cat}, toRoad());
        act(3, R.string.delete);
        confirm();
        assertEquals("Ant,Bee,", titles());
        s.play(new long[]{bee}, 0, 0);
        idle(5000);
        // 8 is GONE and 0 VISIBLE: only the playing Bee row shows its indicator.
        assertEquals("80", "" + row(1).findViewById(R.id.song_playing).getVisibility()
                + row(2).findViewById(R.id.song_playing).getVisibility());
        row(1).performLongClick();
        act(2, R.string.add_to_blacklist);
        assertNull(mode());
        assertEquals("", titles());
        assertEquals(new HashSet<>(Arrays.asList("/m/z/a.mp3", "/m/z/b.mp3")), Preferences.getInstance(app).getBlacklist());
        // Twenty new songs in album Zed, announced by the refresh broadcast, make the list scroll
        // inside an 800 px height.
        for (int k = 0; k < 20; k++) m.song("S" + k, "Zed", 10, "Sky", 20, "/m/s" + k, 1, 9, 9);
        app.sendBroadcast(new Intent("MusicService.REFRESH"));
        idle(800);
        assertEquals(20, rv.getAdapter().getItemCount() - 1);
        ColorDrawable d = ReflectionHelpers.getField(a, "toolbarBackground");
        String r = d.getAlpha() + ",";
        for (int dy : new int[]{100, 5000, -9000}) {
            rv.scrollBy(0, dy);
            r += d.getAlpha() + ",";
        }
        // The toolbar is transparent at the top, partly opaque after 100 px, opaque once well
        // scrolled, and transparent again back at the top.
        assertTrue(r, r.matches("0,[1-9]\\d?,255,0,"));
    }

    @Test
    public void artistSelectionBroadcastsAndFade() throws Exception {
        selection(BrowseAlbumActivity.class);
    }

    @Test
    public void trackListSelectionBroadcastsAndFade() throws Exception {
        selection(BrowseTrackActivity.class);
    }
}
