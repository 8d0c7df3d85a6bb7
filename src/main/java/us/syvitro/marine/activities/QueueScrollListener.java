package us.syvitro.marine.activities;

import us.syvitro.listeners.ScrollListener;

/**
 * Shows or hides the floating view when the list is scrolled
 */
final class QueueScrollListener extends ScrollListener {
    final PlayQueueActivity activity;

    QueueScrollListener(PlayQueueActivity playQueueActivity) {
        activity = playQueueActivity;
    }

    @Override
    public final void onShow() {
        // floatingView may be null, in which case showing and hiding do nothing.
        if (activity.floatingView != null) {
            activity.floatingView.show();
        }
    }

    @Override
    public final void onHide() {
        if (activity.floatingView != null) {
            activity.floatingView.hide();
        }
    }
}
