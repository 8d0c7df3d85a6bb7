/*
 * A static front for PlaybackService shared by every screen. bind starts the service, so it stays
 * a started service after clients unbind, then binds it. On connection, the MusicService taken
 * from the binder is stored in the static field before the caller's own connection is told. Each
 * successful bind adds a handle to a list; unbind removes it and drops the service once the list
 * is empty. The other methods forward to the stored service, or return 0, false, -1 or an empty
 * array when none is stored.
 */
package us.syvitro.marine.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.PlaybackService;

/**
 * One shared handle on the bound playback service. Every call does nothing (or returns 0 / an
 * empty queue) while no service is bound.
 */
public final class PlaybackController {

    /**
     * Null before the first connection, after a disconnect, and after the last unbind.
     */
    private static MusicService service;
    /**
     * Live bindings; when the list becomes empty, unbind clears service. PlaybackHandle has no
     * equals, so removal matches the exact object.
     */
    private static final List<PlaybackHandle> handles = new ArrayList<>();

    private PlaybackController() {
    }

    /** Token returned by bind and given back to unbind. */
    public static final class PlaybackHandle {
        /**
         * The context that bound the service; unbindService must be called on that same context.
         */
        private final Context context;
        private final ServiceConnection connection;

        PlaybackHandle(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts and binds the playback service. The shared handle is set before the caller's
     * onServiceConnected runs. Returns null when the service cannot be bound.
     */
    public static PlaybackHandle bind(Context context, final ServiceConnection callback, Intent intent) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        // The service is started before binding so it keeps playing once every screen has unbound.
        context.startService(serviceIntent);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Stored before the caller is told, so the caller's onServiceConnected can already
                // use the static methods.
                service = MusicService.Stub.asInterface(binder);
                callback.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                callback.onServiceDisconnected(name);
            }
        };
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            // On failure no handle is recorded, but the service was still started above; callers
            // must handle null.
            return null;
        }
        PlaybackHandle handle = new PlaybackHandle(context, connection);
        handles.add(handle);
        return handle;
    }

    public static void unbind(PlaybackHandle handle) {
        // The caller's onServiceDisconnected is not called here; service is cleared only when this
        // was the last handle.
        handle.context.unbindService(handle.connection);
        handles.remove(handle);
        if (handles.isEmpty()) {
            service = null;
        }
    }

    /** Modes: 0 replace the queue and play from position, 1 play next, 2 add to the end, 3 shuffled. */
    public static void play(long[] ids, int mode, int position) {
        if (service != null) {
            service.play(ids, mode, position);
        }
    }

    public static int getQueueSize() {
        return service != null ? service.getQueueSize() : 0;
    }

    public static long[] getQueue() {
        return service != null ? service.getQueue() : new long[0];
    }

    public static int getQueuePosition() {
        return service != null ? service.getQueuePosition() : 0;
    }

    public static void setQueuePosition(int index) {
        if (service != null) {
            service.setQueuePosition(index);
        }
    }

    public static void removeFromQueue(int index) {
        if (service != null) {
            service.removeFromQueue(index);
        }
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static void playOrPause() {
        if (service != null) {
            service.playOrPause();
        }
    }

    public static void next() {
        if (service != null) {
            service.next();
        }
    }

    public static void previous() {
        if (service != null) {
            service.previous();
        }
    }

    public static int getPosition() {
        return service != null ? service.getPosition() : 0;
    }

    public static int getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    public static void seek(int ms) {
        if (service != null) {
            service.seek(ms);
        }
    }

    public static long getCurrentId() {
        return service != null ? service.getCurrentId() : -1;
    }

    public static int getAudioSessionId() {
        return service != null ? service.getAudioSessionId() : 0;
    }

    public static void setOption(String key, int value) {
        if (service != null) {
            service.setOption(key, value);
        }
    }

    public static void setSleepTimer(int minutes) {
        if (service != null) {
            service.setSleepTimer(minutes);
        }
    }
}
