/*
 * Base of the song loaders. It keeps the last delivered list in result, so a restarted loader
 * hands that list back at once instead of querying again. Only a reset clears it, which forces a
 * fresh load on the next start.
 */
package us.syvitro.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import us.syvitro.models.MediaItem;

/** Loads a song list once and hands the kept result to later starts. */
abstract class SongListLoader extends AsyncTaskLoader<List<MediaItem>> {

    private List<MediaItem> result;

    SongListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A kept list is delivered again without touching the media store.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<MediaItem> data) {
        result = data;
        // A result that arrives while the loader is stopped is kept but not delivered; the next
        // onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any load that is still running.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Cleared after cancelling, so the next start runs loadInBackground again.
        result = null;
    }
}
