package us.syvitro.marine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The playback service's interface, in the AIDL style. The service runs in the app's process, so
 * asInterface hands back the local binder itself and nothing is marshalled.
 */
public interface MusicService extends IInterface {

    void play(long[] ids, int mode, int position);

    int getQueueSize();

    long[] getQueue();

    int getQueuePosition();

    void setQueuePosition(int index);

    void removeFromQueue(int index);

    boolean isPlaying();

    void playOrPause();

    void next();

    void previous();

    int getPosition();

    int getDuration();

    void seek(int ms);

    long getCurrentId();

    int getAudioSessionId();

    void setOption(String key, int value);

    void setSleepTimer(int minutes);

    abstract class Stub extends Binder implements MusicService {

        private static final String DESCRIPTOR = "us.syvitro.marine.service.MusicService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (MusicService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
