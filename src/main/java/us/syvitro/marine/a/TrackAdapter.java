/*
 * Backs a RecyclerView of songs that can be reordered by dragging a handle, removed by swiping
 * sideways, selected, and marked as playing. Drags and swipes go to a TrackAdapterListener when
 * one is set, and that listener then owns the change to the list; without one, the adapter edits
 * its own list. Stable ids come from the song ids, and those ids are compared with
 * PlaybackController's current id to show the playing mark. pauseUpdates and resumeUpdates hold
 * that mark back during scrolling and defer one full refresh.
 */
package us.syvitro.marine.a;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.util.List;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.models.MediaItem;

/**
 * The playlist editor's songs. Rows are dragged by their handle and removed by a horizontal
 * swipe; both are reported to the TrackAdapterListener, which changes the playlist.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.Holder>
        implements DraggableItemAdapter<TrackAdapter.Holder>, SwipeableItemAdapter<TrackAdapter.Holder> {
    private final Context context;
    /**
     * Used without a null check by the row long-press and menu handlers, so the constructor needs
     * a non-null listener.
     */
    private final ItemLongClickListener longClickListener;
    /**
     * Null means drags and swipes edit items directly through moveItem and removeItem.
     */
    private TrackAdapterListener listener;
    /**
     * Kept by reference and changed in place by moveItem and removeItem, so the caller's list
     * changes too and must be mutable.
     */
    private List<MediaItem> items;
    /**
     * Id of the song to mark as playing; bound rows compare their item id with it.
     */
    private long playingId;
    private boolean paused;
    /**
     * Set when a playing change arrives while paused, so resumeUpdates knows a redraw is owed.
     */
    private boolean updatePending;

    public TrackAdapter(Context context, List<MediaItem> items, ItemLongClickListener longClickListener) {
        this.context = context;
        this.items = items;
        this.longClickListener = longClickListener;
        // Read here so the first binding already marks the playing song.
        playingId = PlaybackController.getCurrentId();
        // Stable ids let the drag and swipe library follow rows as they move; each id is the song
        // id returned by getItemId.
        setHasStableIds(true);
    }

    public void setListener(TrackAdapterListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public MediaItem getItem(int position) {
        return items.get(position);
    }

    public long getTrackId(int position) {
        return items.get(position).getId();
    }

    /** Moves the song in the list; the drag has already moved the row. */
    public void moveItem(MediaItem item, int from, int to) {
        // Removing and then inserting at to shifts the songs in between. For example, moving from
        // 1 to 3 in A,B,C,D gives A,C,D,B. There is no notify here because the drag has already
        // moved the row on screen.
        items.remove(from);
        items.add(to, item);
    }

    public void removeItem(int position) {
        items.remove(position);
        // Notifies only the removed position, so the rows after it animate up rather than the
        // whole list rebinding.
        notifyItemRemoved(position);
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean selected) {
        // The selected flag lives on each MediaItem, not in the adapter; every row is then rebound
        // to show or clear the grey tint.
        for (MediaItem item : items) {
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int count = 0;
        // Walks the whole list on each call, so the cost grows with the number of songs.
        for (MediaItem item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /** Holds back the playing mark while the list scrolls. */
    public void pauseUpdates() {
        // Only sets a flag, which updatePlayingItem checks before touching any row.
        paused = true;
    }

    public void resumeUpdates() {
        paused = false;
        // A single full redraw happens only if a playing change was held back while paused.
        if (updatePending) {
            updatePending = false;
            notifyDataSetChanged();
        }
    }

    /** Marks the playing song on the rows on screen. */
    public void updatePlayingItem(Context context, RecyclerView recyclerView) {
        // The id is updated even while paused, so any later bind or resume draws the current song.
        playingId = PlaybackController.getCurrentId();
        if (paused) {
            updatePending = true;
            return;
        }
        // Only attached rows are touched here; rows bound later get the mark from
        // onBindViewHolder.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            // Compares the holder's stable id, which is the song id, with the playing id.
            if (holder instanceof Holder) {
                ((Holder) holder).playing.setVisibility(holder.getItemId() == playingId ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_playlist_track, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.artist.setText(item.getArtist());
        holder.playing.setVisibility(item.getId() == playingId ? View.VISIBLE : View.GONE);
        // 0x40808080 is mid-grey with alpha 0x40, which is 64 of 255 or about a quarter opaque,
        // drawn behind a selected row.
        holder.container.setBackgroundColor(item.isSelected() ? 0x40808080 : Color.TRANSPARENT);
    }

    @Override
    public boolean onCheckCanStartDrag(Holder holder, int position, int x, int y) {
        View container = holder.container;
        // x and y are in item-view coordinates; subtracting the container's position and its swipe
        // translation brings them into the space where the handle's bounds are compared. A touch
        // at x=30 on a container at left 0 slid 10 to the right gives left=20, which lies inside a
        // handle spanning 0 to 48.
        int left = x - container.getLeft() - (int) container.getTranslationX();
        int top = y - container.getTop() - (int) container.getTranslationY();
        View handle = holder.handle;
        return left >= handle.getLeft() && left < handle.getRight()
                && top >= handle.getTop() && top < handle.getBottom();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(Holder holder, int position) {
        // Null sets no range limit on where a row may be dragged.
        return null;
    }

    @Override
    public void onMoveItem(int from, int to) {
        // With a listener, the adapter changes nothing itself; the listener gets the item and both
        // positions and must update the list.
        if (listener != null) {
            listener.onItemMoved(items.get(from), from, to);
        } else {
            moveItem(items.get(from), from, to);
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public int onGetSwipeReactionType(Holder holder, int position, int x, int y) {
        // A touch on the handle blocks swiping so that it can start a drag; a touch anywhere else
        // lets the row swipe either way.
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_BOTH_H;
        }
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSwipeItemStarted(Holder holder, int position) {
    }

    @Override
    public void onSetSwipeBackground(Holder holder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(Holder holder, int position, int result) {
        // Only a completed swipe left or right removes the row; any other result keeps it through
        // the default action.
        if (result == SwipeableItemConstants.RESULT_SWIPED_LEFT
                || result == SwipeableItemConstants.RESULT_SWIPED_RIGHT) {
            // The position is captured now and used later by onPerformAction.
            return new DismissAction(this, position);
        }
        return new SwipeResultActionDefault();
    }

    /** Removes the swiped row through the listener's onItemDismissed. */
    private static final class DismissAction extends SwipeResultActionRemoveItem {
        /**
         * Not final, so onCleanUp can drop the adapter reference once the action has run.
         */
        private TrackAdapter adapter;
        private final int position;

        DismissAction(TrackAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            // A listener must remove the song and notify the adapter itself; without one,
            // removeItem does both.
            if (adapter.listener != null) {
                adapter.listener.onItemDismissed(position);
            } else {
                adapter.removeItem(position);
            }
        }

        @Override
        protected void onCleanUp() {
            adapter = null;
        }
    }

    /**
     * An inner class because its click handlers read the adapter's listener, items and
     * longClickListener.
     */
    final class Holder extends AbstractDraggableSwipeableItemViewHolder {
        final View container;
        final View handle;
        final TextView title;
        final TextView artist;
        final View playing;

        Holder(final View view) {
            super(view);
            container = view.findViewById(R.id.track_container);
            handle = view.findViewById(R.id.track_handle);
            title = (TextView) view.findViewById(R.id.track_title);
            artist = (TextView) view.findViewById(R.id.track_artist);
            playing = view.findViewById(R.id.track_playing);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the row view, not a position, so the listener must find the
                        // position itself.
                        listener.onItemClick(view);
                    }
                }
            });
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // NO_POSITION, seen during a removal or layout change, ignores the press and
                    // reports it as unhandled.
                    return getAdapterPosition() != RecyclerView.NO_POSITION
                            && longClickListener.onItemLongClick(getAdapterPosition());
                }
            });
            view.findViewById(R.id.track_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Looks up the item when pressed, so a row reused or moved still gives its
                        // current song.
                        longClickListener.onItemMenuClick(v, items.get(position), position);
                    }
                }
            });
        }

        @Override
        public View getSwipeableContainerView() {
            // The container is the part that slides on a swipe; onCheckCanStartDrag subtracts its
            // translation.
            return container;
        }
    }

    /**
     * Set through setListener. Once set, moves and swipe dismissals reach it instead of changing
     * items here.
     */
    public interface TrackAdapterListener {
        void onItemClick(View view);

        void onItemDismissed(int position);

        void onItemRemoved(int position);

        void onItemMoved(MediaItem item, int fromPosition, int toPosition);
    }
}
