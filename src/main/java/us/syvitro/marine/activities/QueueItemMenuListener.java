package us.syvitro.marine.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.ankit.musicplayer.pro.R;

import us.syvitro.marine.utils.PlaylistHelper;
import us.syvitro.models.MediaItem;

/**
 * Receives clicks in PopupMenus and delegates to the corresponding responsible methods
 */
final class QueueItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlayQueueActivity activity;
    final MediaItem mediaItem;
    final int position;

    QueueItemMenuListener(PlayQueueActivity playQueueActivity, MediaItem mediaItem, int position) {
        activity = playQueueActivity;
        this.mediaItem = mediaItem;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Item IDs are string resource IDs, so the popup menu must be built with these same IDs
        // for the cases to match.
        switch (item.getItemId()) {
            case R.string.play:
                PlayQueueActivity.playTrack(mediaItem);
                break;
            case R.string.add_to_playlist:
                PlaylistHelper.addTrackToPlaylist(activity, mediaItem.getId());
                break;
            case R.string.remove:
                // 从队列中删除指定位置的歌曲
                activity.removeFromQueue(position);
                break;
            case R.string.go_album:
				activity.goToAlbum(mediaItem);
                break;
            case R.string.go_artist:
				activity.goToArtist(mediaItem);
                break;
            case R.string.delete:
                activity.deleteTrack(mediaItem);
                break;
            case R.string.share:
                activity.shareTrack(mediaItem);
				break;
            default:
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }
}
