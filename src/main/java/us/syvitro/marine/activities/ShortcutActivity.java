/*
 * Turns a launch intent into a playback request and then closes itself. onCreate binds to the
 * playback service through PlaybackController and title-cases the "query" extra. Once
 * onServiceConnected fires, a media-search action starts a SearchLoader whose callbacks choose
 * song ids, while an intent carrying extras resolves ids on a TaskRunner task according to its
 * "mime_type" extra. The search, extras and plain branches all end in playAndFinish, which plays
 * selectedIds from position zero when any were found, optionally brings MainActivity forward, and
 * finishes; onDestroy releases the binding.
 */
package us.syvitro.marine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.loaders.SearchLoader;
import us.syvitro.loaders.TaskRunner;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MusicQueries;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.marine.service.MusicService;

public class ShortcutActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; the extras branch is
     * taken only while it is non-null.
     */
    protected MusicService musicService;
    private PlaybackController.PlaybackHandle playbackHandle;
    private Intent launchIntent;
    private boolean isCategory;
    /**
     * Song ids handed to playback; null until a branch fills it, and a value already set is kept
     * over the search result in onLoadFinished.
     */
    private long[] selectedIds;
    /**
     * Title-cased form of the "query" extra, read by the loader and by the favorites fallback.
     */
    private String searchQuery;

    private final ArrayList<MediaItem> songs = new ArrayList<>();
    private final LoaderManager.LoaderCallbacks<List<MediaItem>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<MediaItem>>() {

        @Override
        public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
            // The loader reads searchQuery when it is created, so onCreate must have set the query
            // before the service connects.
            return new SearchLoader(ShortcutActivity.this, searchQuery);
        }

        @Override
        public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
            // A non-empty result is copied into songs, and its first entry decides what gets
            // played.
            if (data != null && !data.isEmpty()) {
                songs.clear();
                for (MediaItem item : data) {
                    songs.add(item);
                }

                String song = songs.get(0).getTitle();
                String album = songs.get(0).getAlbum();
                String artist = songs.get(0).getArtist();
                long songId = songs.get(0).getId();
                // The checks run in order song, album, artist, and each applies only while
                // selectedIds is still null; e.g. a first match with a non-null title yields a
                // one-element array holding that song's id.
                if (selectedIds == null && song != null) {
                    selectedIds = new long[]{songId};
                }
                else if (selectedIds == null && album != null) {
                    selectedIds = MusicQueries.getSongListForAlbum(ShortcutActivity.this, songId);
                }
                else if (selectedIds == null && artist != null) {
                    selectedIds = MusicQueries.getSongListForArtist(ShortcutActivity.this, songId);
                }
                playAndFinish();
            }
            else {
                // With no match, the query is compared to both favorites playlist names, and a
                // match starts those songs directly; playAndFinish still runs to open the UI and
                // finish.
                if (searchQuery.equals(getString(R.string.playlist_favorites)) || searchQuery.equals(getString(R.string.playlist_favorite))) {
                    PlaybackController.play(MusicQueries.favoriteSongs(ShortcutActivity.this), 0, 0);
                }
                playAndFinish();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<MediaItem>> loader) {
            // Drops the copied results when the loader is reset.
            songs.clear();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // This activity is its own ServiceConnection, so everything that needs the service waits
        // for onServiceConnected.
        playbackHandle = PlaybackController.bind(this, this, getIntent());

        this.launchIntent = getIntent();

        String query = launchIntent.getStringExtra("query");
        // Capitalizes the first letter of each whitespace-separated word, e.g. "play rock music"
        // becomes "Play Rock Music"; a null or empty query passes through unchanged.
        if (!TextUtils.isEmpty(query)) {
            final char[] chars = query.toCharArray();
            boolean capitalizeNext = true;
            for (int i = 0; i < chars.length; i++) {
                final char c = chars[i];
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                else if (capitalizeNext) {
                    chars[i] = Character.toTitleCase(c);
                    capitalizeNext = false;
                }
            }
            query = new String(chars);
        }
        searchQuery = query;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        musicService = MusicService.Stub.asInterface(service);

        // A media-search intent goes through the search loader; any other intent with extras looks
        // up ids by its mime_type inside a TaskRunner task.
        if (launchIntent.getAction() != null && launchIntent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        }
        else if (launchIntent.getExtras() != null && musicService != null) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // An unmatched type leaves selectedIds null, so playAndFinish plays nothing
                    // but still opens the UI unless told not to.
                    String type = launchIntent.getExtras().getString("mime_type");
                    if ("vnd.android.cursor.dir/artists".equals(type)) {
                        isCategory = true;
                        selectedIds = MusicQueries.getSongListForArtist(ShortcutActivity.this, launchIntent.getExtras().getLong("id"));
                    } else if ("vnd.android.cursor.dir/albums".equals(type)) {
                        isCategory = true;
                        selectedIds = MusicQueries.getSongListForAlbum(ShortcutActivity.this, launchIntent.getExtras().getLong("id"));
                    } else if ("vnd.android.cursor.dir/genre".equals(type)) {
                        isCategory = true;
                        selectedIds = MusicQueries.genreSongs(ShortcutActivity.this, launchIntent.getExtras().getLong("id"));
                    } else if ("vnd.android.cursor.dir/playlist".equals(type)) {
                        isCategory = false;
                        long id = launchIntent.getExtras().getLong("id");
                        // A negative id is a built-in list of the library: its songs as its list shows them.
                        selectedIds = id < 0 ? MusicQueries.getTrackIds(BrowseTrackActivity.builtInListLoader(
                                ShortcutActivity.this, id).loadInBackground())
                                : MusicQueries.playlistSongs(ShortcutActivity.this, id);
                    } else if (getString(R.string.playlist_favorites).equals(type)) {
                        isCategory = false;
                        selectedIds = MusicQueries.favoriteSongs(ShortcutActivity.this);
                    } else if (getString(R.string.playlist_last_added).equals(type)) {
                        isCategory = false;
                        selectedIds = MusicQueries.lastAddedSongs(ShortcutActivity.this);
                    }
                    playAndFinish();
                }
            });
        }
        else {
            playAndFinish();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        musicService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep unbind from running twice for the same handle.
        if (playbackHandle != null) {
            PlaybackController.unbind(playbackHandle);
            playbackHandle = null;
        }
    }

    private void playAndFinish() {
        // The "open_audio" extra defaults to true, so MainActivity opens unless a caller passes
        // false.
        boolean intentOpenAudio = launchIntent.getBooleanExtra("open_audio", true);
        if(selectedIds != null && selectedIds.length > 0) {
            PlaybackController.play(selectedIds, 0, 0);
        }

        if(intentOpenAudio) {
            final Intent intent = new Intent(ShortcutActivity.this, MainActivity.class);
            // With CLEAR_TOP, a MainActivity already in the task is brought forward and the
            // activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }
}
