package us.syvitro.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Reports the scroll direction (onShow when scrolling up, onHide when scrolling down) and the
 * start and end of a scroll.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {
    private boolean scrolling;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            onHide();
        } else if (dy < 0) {
            onShow();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrolling) {
                scrolling = false;
                onScrollStopped();
            }
        } else if (!scrolling) {
            scrolling = true;
            onScrollStarted();
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onScrollStarted() {
    }

    public void onScrollStopped() {
    }
}
