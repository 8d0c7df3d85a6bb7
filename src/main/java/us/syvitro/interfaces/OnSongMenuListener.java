package us.syvitro.interfaces;

import android.view.View;

import us.syvitro.models.ArtistItem;
import us.syvitro.models.MediaItem;

public interface OnSongMenuListener {
    void onItemMenuClick(View anchor, MediaItem item, int position);

    /** The album menu of the artist header; the item holds the album id and the artist name. */
    void showArtistMenu(View anchor, ArtistItem item);
}
