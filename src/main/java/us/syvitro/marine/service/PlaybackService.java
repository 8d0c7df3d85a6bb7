/*
 * Keeps the play queue as an array of song ids plus an index, and plays the song at that index
 * with one MediaPlayer. ServiceBinder carries out the MusicService calls by changing queue or
 * index through playAt, insert and notifyChange. playAt reads the song through MusicQueries,
 * prepares synchronously and starts. notifyChange rebuilds the notification and broadcasts
 * META_CHANGED with the current id, or -1 for an empty queue. The prepared flag guards the player
 * calls that need a loaded song, onCompletion advances until the last song, and a REFRESH
 * broadcast rereads the current song's tags.
 */
package us.syvitro.marine.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ankit.musicplayer.pro.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import us.syvitro.marine.activities.MainActivity;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;

/**
 * Plays the queue with a MediaPlayer. Each change of track or play state is announced with the
 * global broadcast "MusicService.META_CHANGED" and shown in a notification that opens MainActivity.
 */
public class PlaybackService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String META_CHANGED = "MusicService.META_CHANGED";
    public static final String REFRESH = "MusicService.REFRESH";
    private static final String CHANNEL_ID = "playback";
    /**
     * A single id, so each update replaces the same notification and onDestroy can cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new ServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Colour options from MainActivity; "theme_color_new" tints the notification.
    private final Map<String, Integer> options = new HashMap<>();
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Starts empty; index points at a song only while queue.length > 0.
     */
    private long[] queue = new long[0];
    private int index;
    private MediaItem current;

    // Posted on the main looper, so the sleep timer still runs while the screen is off.
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            // Only a playing player is paused; if the timer fires while paused or unloaded,
            // nothing changes.
            if (isPlaying()) {
                player.pause();
                notifyChange();
            }
        }
    };

    // The song's tags may have been edited: read the current track again.
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the song's data and notification are refreshed; playback is not restarted.
            if (queue.length > 0) {
                current = MusicQueries.getSong(PlaybackService.this, queue[index]);
                updateNotification();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(refreshReceiver, new IntentFilter(REFRESH));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // A pending sleep task is removed so it cannot run against the player released below.
        handler.removeCallbacks(sleepTask);
        unregisterReceiver(refreshReceiver);
        player.release();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The queue does not wrap at its end: with 3 songs, finishing index 2 only announces the
        // stopped state. next() does wrap.
        if (index < queue.length - 1) {
            playAt(index + 1);
        } else {
            notifyChange();
        }
    }

    private boolean isPlaying() {
        // prepared is false until a prepare succeeds, so a song that failed to load reads as not
        // playing.
        return prepared && player.isPlaying();
    }

    /**
     * position must lie in 0..queue.length-1. index is set before loading, so a song that fails
     * still becomes the current position. The player is reset to idle before a new data source is
     * set. A missing song leaves current null, and updateNotification then removes the
     * notification.
     */
    private void playAt(int position) {
        index = position;
        current = MusicQueries.getSong(this, queue[index]);
        player.reset();
        prepared = false;
        if (current != null) {
            try {
                player.setDataSource(current.getPath());
                // prepare is synchronous, so the calling thread waits while the file is opened.
                player.prepare();
                prepared = true;
                player.start();
            } catch (IOException e) {
                // On failure prepared stays false, and the notifyChange below still announces the
                // new position.
                Log.e("PlaybackService", "Cannot play " + current.getPath(), e);
            }
        }
        notifyChange();
    }

    /**
     * at must lie in 0..queue.length; the old queue is split at that point around the new ids. For
     * example, [a,b,c] with [x,y] at 2 gives [a,b,x,y,c]. index is left unchanged and nothing
     * starts playing.
     */
    private void insert(long[] ids, int at) {
        long[] grown = new long[queue.length + ids.length];
        System.arraycopy(queue, 0, grown, 0, at);
        System.arraycopy(ids, 0, grown, at, ids.length);
        System.arraycopy(queue, at, grown, at + ids.length, queue.length - at);
        queue = grown;
        notifyChange();
    }

    private void notifyChange() {
        updateNotification();
        Intent intent = new Intent(META_CHANGED);
        // An empty queue is sent as -1, the same value getCurrentId returns.
        intent.putExtra("id", queue.length > 0 ? queue[index] : -1L);
        sendBroadcast(intent);
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // An empty queue, a missing song or a cleared queue leaves current null, and the
        // notification is removed.
        if (current == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Notification channels exist from API 26; low importance keeps updates silent.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notify", true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.alive)
                .setContentTitle(current.getTitle())
                .setContentText(current.getArtist())
                .setOngoing(isPlaying())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The tint is set only after setOption has stored "theme_color_new".
        Integer color = options.get("theme_color_new");
        if (color != null) {
            builder.setColor(color);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private final class ServiceBinder extends MusicService.Stub {

        @Override
        public void play(long[] ids, int mode, int position) {
            // A null or empty ids array leaves the queue and playback untouched in every mode.
            if (ids == null || ids.length == 0) {
                return;
            }
            switch (mode) {
                case 1:
                    // Mode 1 inserts after the current song: [a,b,c] at index 0 with [x] becomes
                    // [a,x,b,c]. On an empty queue the ids go first, but playback waits for
                    // playOrPause.
                    insert(ids, queue.length == 0 ? 0 : index + 1);
                    break;
                case 2:
                    // Mode 2 appends to the end without starting playback.
                    insert(ids, queue.length);
                    break;
                case 3:
                    // The copy is shuffled with Fisher–Yates, so the caller's array is untouched;
                    // position is ignored and play starts from the first shuffled song.
                    long[] shuffled = ids.clone();
                    Random random = new Random();
                    for (int i = shuffled.length - 1; i > 0; i--) {
                        int j = random.nextInt(i + 1);
                        long t = shuffled[i];
                        shuffled[i] = shuffled[j];
                        shuffled[j] = t;
                    }
                    queue = shuffled;
                    playAt(0);
                    break;
                default:
                    // Mode 0 and any other value replace the queue with a copy; position must be a
                    // valid index into ids.
                    queue = ids.clone();
                    playAt(position);
            }
        }

        @Override
        public int getQueueSize() {
            return queue.length;
        }

        @Override
        public long[] getQueue() {
            // A copy is returned, so callers cannot change the queue.
            return queue.clone();
        }

        @Override
        public int getQueuePosition() {
            return index;
        }

        @Override
        public void setQueuePosition(int position) {
            // The chosen song plays at once, even when the player is paused.
            playAt(position);
        }

        @Override
        public void removeFromQueue(int position) {
            // position must be a valid index. For [a,b,c,d] at index 2, removing 0 gives [b,c,d]
            // with index 1, so c stays current.
            long[] shrunk = new long[queue.length - 1];
            System.arraycopy(queue, 0, shrunk, 0, position);
            System.arraycopy(queue, position + 1, shrunk, position, shrunk.length - position);
            queue = shrunk;
            if (position < index) {
                index--;
            } else if (position == index) {
                // The removed song was the current one: the song that took its place plays.
                if (queue.length > 0) {
                    // index now points at the song after the removed one. If the removed song was
                    // last, min picks the new last song: [a,b,c] at index 2, removing 2, plays
                    // index 1.
                    playAt(Math.min(index, queue.length - 1));
                    return;
                }
                // The queue is now empty, so the player is stopped and current cleared; the
                // notifyChange below then cancels the notification.
                player.reset();
                prepared = false;
                current = null;
                index = 0;
            }
            notifyChange();
        }

        @Override
        public boolean isPlaying() {
            return PlaybackService.this.isPlaying();
        }

        @Override
        public void playOrPause() {
            // Three cases: pause a playing player, resume a prepared one, or reload the current
            // song when nothing is loaded, such as on first play or after a failed load.
            if (PlaybackService.this.isPlaying()) {
                player.pause();
                notifyChange();
            } else if (prepared) {
                player.start();
                notifyChange();
            } else if (queue.length > 0) {
                playAt(index);
            }
        }

        @Override
        public void next() {
            if (queue.length > 0) {
                // Wraps around: with 3 songs, index 2 goes to 0.
                playAt((index + 1) % queue.length);
            }
        }

        @Override
        public void previous() {
            if (queue.length > 0) {
                // Adding queue.length keeps the value non-negative: with 3 songs, index 0 gives
                // (−1+3)%3 = 2.
                playAt((index - 1 + queue.length) % queue.length);
            }
        }

        @Override
        public int getPosition() {
            // Reads 0 until a song is prepared.
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public int getDuration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public void seek(int ms) {
            if (prepared) {
                player.seekTo(ms);
            }
        }

        @Override
        public long getCurrentId() {
            return queue.length > 0 ? queue[index] : -1;
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }

        @Override
        public void setOption(String key, int value) {
            options.put(key, value);
            // The notification is redrawn so a new tint shows at once.
            updateNotification();
        }

        @Override
        public void setSleepTimer(int minutes) {
            // Any earlier timer is cancelled first, so a value of 0 or less only cancels.
            handler.removeCallbacks(sleepTask);
            if (minutes > 0) {
                // The long multiplier avoids int overflow: 30 minutes gives 1,800,000 ms.
                handler.postDelayed(sleepTask, minutes * 60000L);
            }
        }
    }
}
