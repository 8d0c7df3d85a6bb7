package us.syvitro.marine.adapters;

import android.content.Context;

import java.util.List;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.models.MediaItem;
import us.syvitro.models.TrackHeader;

/**
 * The track lists: a header with title, subtitle and song count, then the songs.
 */
public class TrackAdapter2 extends ItemAdapter {
    private final TrackHeader header;
    private final long entityId;

    /** entityId is the album, artist, genre or playlist id the list shows (header type 2 is an album). */
    public TrackAdapter2(Context context, List<MediaItem> items, TrackHeader header, long entityId,
                         ItemLongClickListener listener) {
        super(context, items, listener);
        this.header = header;
        this.entityId = entityId;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getSelectedCount() {
        return countSelected();
    }

    public void onMetaChanged(Context context) {
        updatePlaying();
    }

    public void pauseLoading() {
        pauseImages();
    }

    public void resumeLoading() {
        resumeImages();
    }

    @Override
    protected void bindHeader(HeaderHolder holder) {
        holder.title.setText(header.getTitle());
        holder.subtitle.setText(header.getSubtitle());
        holder.count.setText(header.getSongCount());
        if (header.getType() == 2) {
            loadArt(entityId, holder.art);
        } else if (!items.isEmpty()) {
            loadArt(items.get(0).getAlbumId(), holder.art);
        }
    }
}
