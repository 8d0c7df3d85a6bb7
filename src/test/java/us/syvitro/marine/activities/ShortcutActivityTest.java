/*
 * Robolectric tests for ShortcutActivity. Each intent, either a voice search or a shortcut naming
 * a MIME type and an id, should queue songs in the shared PlaybackService and finish the activity.
 * It should also open MainActivity with FLAG_ACTIVITY_CLEAR_TOP, or start nothing when open_audio
 * is false. setUp builds three songs, two playlists and a genre, and registers the binder the
 * activity will bind to. run() drives one intent to completion and returns the queue; the exact
 * expected arrays show that each call replaces the queue rather than extending it.
 */
package us.syvitro.marine.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.PlaybackService;
import us.syvitro.testing.MediaFixture;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    private Application app;
    private MusicService service;
    /**
     * Song ids, the Road playlist, the Rock genre, and album 10, which holds morning and evening.
     */
    private long morning, evening, night, album, genre, playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaFixture media = new MediaFixture();
        morning = media.song("Morning Song", "Blue Album", 10, "Sky Band", 20, "/music/m.mp3", 1000, 1, 1);
        evening = media.song("Evening Tune", "Blue Album", 10, "Sky Band", 20, "/music/e.mp3", 1000, 2, 2);
        night = media.song("Night Call", "Red Record", 11, "Rain Crew", 21, "/music/n.mp3", 1000, 1, 3);
        playlist = media.playlist("Road", evening, night);
        media.playlist("Favorites", night, morning);
        genre = media.genre("Rock", night);
        // The fixture passes album ids in rather than generating them, so Blue Album's id is 10.
        album = 10;
        PlaybackService playback = Robolectric.setupService(PlaybackService.class);
        service = MusicService.Stub.asInterface(playback.onBind(new Intent(app, PlaybackService.class)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.asBinder());
    }

    /** Runs the screen until it finishes and returns the queue it left behind. */
    private long[] run(Intent intent, boolean opensMain) throws InterruptedException {
        ActivityController<ShortcutActivity> controller = Robolectric.buildActivity(ShortcutActivity.class, intent).setup();
        ShortcutActivity activity = controller.get();
        // Idles up to 200 times with 10 ms sleeps, about 2 s at most, and stops once the activity
        // finishes; the assertion below fails if it never does.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (opensMain) {
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        } else {
            assertNull(started);
        }
        controller.destroy();
        return service.getQueue();
    }

    private Intent search(String query) {
        return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra("query", query);
    }

    private Intent shortcut(String type, long id) {
        return new Intent(Intent.ACTION_VIEW).putExtra("mime_type", type).putExtra("id", id);
    }

    @Test
    public void voiceSearchPlaysSongAlbumArtistOrFavorites() throws InterruptedException {
        // The queries match a song title, an album name and an artist name in turn; Sky Band's
        // match lists morning, then evening.
        assertArrayEquals(new long[]{evening}, run(search("evening tune"), true));
        assertArrayEquals(new long[]{night}, run(search("red record"), true));
        assertArrayEquals(new long[]{morning, evening}, run(search("sky band"), true));
        // A playlist name also matches; with open_audio false nothing is started, and the
        // playlist's first song, night, is current.
        assertArrayEquals(new long[]{night, morning}, run(search("favorites").putExtra("open_audio", false), false));
        assertEquals(night, service.getCurrentId());
    }

    @Test
    public void shortcutExtrasQueueTheirSongs() throws InterruptedException {
        // An audio shortcut with open_audio false leaves the queue empty.
        assertEquals(0, run(shortcut("vnd.android.cursor.dir/audio", evening).putExtra("open_audio", false), false).length);
        assertArrayEquals(new long[]{morning, evening}, run(shortcut("vnd.android.cursor.dir/artists", 20), true));
        assertArrayEquals(new long[]{morning, evening}, run(shortcut("vnd.android.cursor.dir/albums", album), true));
        assertArrayEquals(new long[]{night}, run(shortcut("vnd.android.cursor.dir/genre", genre), true));
        assertArrayEquals(new long[]{evening, night}, run(shortcut("vnd.android.cursor.dir/playlist", playlist), true));
        // The Favorites and Last added types are passed id 0; Last added lists by date_added,
        // newest first: night (3), evening (2), morning (1).
        assertArrayEquals(new long[]{night, morning}, run(shortcut("Favorites", 0), true));
        assertArrayEquals(new long[]{night, evening, morning}, run(shortcut("Last added", 0), true));
    }
}
