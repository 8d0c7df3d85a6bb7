package us.syvitro.interfaces;

import android.view.View;

import us.syvitro.models.MediaItem;

/**
 * Row callbacks of the song lists. Positions are adapter positions.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(int position);

    default void onItemClick(int position) {
    }

    default void onItemMenuClick(View anchor, MediaItem item, int position) {
    }

    default void onItemSwipe(int position) {
    }
}
