/*
 * Robolectric tests for the queue operations behind MusicService.play(ids, mode, position), called
 * through the binder that PlaybackService returns from onBind. The assertions show how the second
 * argument picks the operation. With 0 the queue is replaced and play starts at the given
 * position; 1 inserts after the current entry; 2 appends; 3 replaces the queue with a shuffled
 * order that starts at index 0.
 */
package us.syvitro.marine.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import us.syvitro.testing.MediaFixture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    private Application app;
    private MusicService service;
    private long a, b, c, d;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaFixture media = new MediaFixture();
        // The fixture registers each path with ShadowMediaPlayer, so the service's player can open
        // these songs.
        a = media.song("A", "One", 1, "X", 1, "/music/a.mp3", 60000, 1, 1);
        b = media.song("B", "One", 1, "X", 1, "/music/b.mp3", 60000, 2, 2);
        c = media.song("C", "One", 1, "X", 1, "/music/c.mp3", 60000, 3, 3);
        d = media.song("D", "Two", 2, "Y", 2, "/music/d.mp3", 60000, 1, 4);
        PlaybackService playback = Robolectric.setupService(PlaybackService.class);
        service = MusicService.Stub.asInterface(playback.onBind(new Intent(app, PlaybackService.class)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.asBinder());
    }

    /**
     * True if any broadcast sent through the application so far carries the META_CHANGED action.
     */
    private boolean metaChangedSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("MusicService.META_CHANGED".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void replacePlaysFromPosition() {
        // Replacing with a, b, c from position 1 makes b current and playing; next() then moves to
        // c.
        service.play(new long[]{a, b, c}, 0, 1);
        assertEquals(3, service.getQueueSize());
        assertEquals(1, service.getQueuePosition());
        assertEquals(b, service.getCurrentId());
        assertTrue(service.isPlaying());
        assertTrue(metaChangedSent());
        service.next();
        assertEquals(c, service.getCurrentId());
    }

    @Test
    public void playNextInsertsAfterCurrentAndAppendAddsAtEnd() {
        service.play(new long[]{a, b, c}, 0, 0);
        // With a current at 0, d goes in at index 1; appending b afterwards leaves the current
        // entry unchanged.
        service.play(new long[]{d}, 1, 1);
        assertArrayEquals(new long[]{a, d, b, c}, service.getQueue());
        service.play(new long[]{b}, 2, 0);
        assertArrayEquals(new long[]{a, d, b, c, b}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        assertEquals(a, service.getCurrentId());
    }

    @Test
    public void shuffleReplacesQueueAndPlaysFirst() {
        service.play(new long[]{d}, 0, 0);
        // Shuffling over a queue that held d: d is gone, the three songs appear in some order, and
        // the first one is current.
        service.play(new long[]{a, b, c}, 3, 0);
        long[] queue = service.getQueue();
        assertEquals(queue[0], service.getCurrentId());
        assertEquals(0, service.getQueuePosition());
        Arrays.sort(queue);
        assertArrayEquals(new long[]{a, b, c}, queue);
        assertTrue(service.isPlaying());
    }
}
