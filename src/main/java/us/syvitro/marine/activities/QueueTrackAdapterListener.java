package us.syvitro.marine.activities;

import android.view.View;

import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.models.MediaItem;

/**
 * Receives callbacks from the TrackAdapter and
 * delegates to the corresponding methods
 */
final class QueueTrackAdapterListener implements TrackAdapter.TrackAdapterListener {
    /**
     * Each adapter callback maps to one activity method, and positions are passed through
     * unchanged.
     */
    final PlayQueueActivity activity;

    QueueTrackAdapterListener(PlayQueueActivity playQueueActivity) {
        activity = playQueueActivity;
    }

    @Override
    public final void onItemRemoved(int position) {
        activity.removeFromQueue(position);
    }

    @Override
    public final void onItemSelected(int position) {
        activity.playItem(position);
    }

    @Override
    public final void onViewClicked(View view) {
        activity.onQueueViewClicked(view);
    }

    @Override
    public final void onMenuRequested(MediaItem item, int position,
                  int anchor) {
        activity.showItemMenu(item, position, anchor);
    }
}
