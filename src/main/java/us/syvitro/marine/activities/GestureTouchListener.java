package us.syvitro.marine.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch events to the gesture detector
 */
final class GestureTouchListener implements View.OnTouchListener {
    final PlayQueueActivity activity;
    final GestureDetector gestureDetector;

    GestureTouchListener(PlayQueueActivity playQueueActivity, GestureDetector gestureDetector) {
        activity = playQueueActivity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The view consumes the event only when the gesture detector does.
        return gestureDetector.onTouchEvent(event);
    }
}
