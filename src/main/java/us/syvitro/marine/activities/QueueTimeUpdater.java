package us.syvitro.marine.activities;

import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.utils.TimeFormatter;

/**
 * Updates the progress and the time with the current playback position
 */
final class QueueTimeUpdater implements Runnable {
    final PlayQueueActivity activity;

    QueueTimeUpdater(PlayQueueActivity playQueueActivity) {
        activity = playQueueActivity;
    }

    @Override
    public final void run() {
        // The same value drives both the progress bar and the time label, so the bar's maximum
        // must be in the same unit as getPosition(). This updates views, so it must run on the UI
        // thread.
        int position = PlaybackController.getPosition();
        activity.progressBar.setProgress(position);
        activity.currentTimeView.setText(TimeFormatter.format(position));
    }
}
