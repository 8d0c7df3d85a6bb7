/*
 * Serves as the base adapter for song lists. items holds the songs, and a flag adds one header row
 * at position 0 whose content subclasses bind. Each position-to-item mapping subtracts offset() (1
 * with the header, 0 without), so counts, view types, lookups and removals stay consistent when
 * the header is toggled. Song rows show title, artist, album art loaded through Picasso with this
 * adapter as tag, a marker for the song whose id matches PlaybackController's current id, and a
 * grey tint when selected. Row taps, long presses and menu taps go through overridable onSongClick
 * and onSongMenu to the listener, while header taps go to a separate click listener.
 */
package us.syvitro.marine.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.models.MediaItem;

/**
 * Song list with an optional header row at position 0. Positions passed to the listeners are
 * adapter positions, so they include the header.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns this only for positions below offset(), which means position 0 while
     * the header is shown.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SONG = 1;
    /**
     * Base URI for album art; loadArt appends the album id to it.
     */
    private static final Uri ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Public and replaced as a whole by clear(); subclasses read it directly.
     */
    public List<MediaItem> items;
    protected final Context context;
    protected final ItemLongClickListener listener;
    protected View.OnClickListener onClickListener;
    private boolean showHeader;
    /**
     * Starts at -1 and is set from PlaybackController in the constructor; a row shows the playing
     * marker when its id equals this.
     */
    private long playingId = -1;

    ItemAdapter(Context context, List<MediaItem> items, ItemLongClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // A snapshot taken at construction; later track changes show only after updatePlaying.
        playingId = PlaybackController.getCurrentId();
    }

    /** Binds the header row. */
    protected abstract void bindHeader(HeaderHolder holder);

    private int offset() {
        return showHeader ? 1 : 0;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        // Every song row shifts by one position when the header is toggled, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    /** Receives the clicks on the header's play, option and albumart views. */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public MediaItem getItem(int position) {
        // Example: with the header shown, position 1 gives items[0]. Callers must not pass the
        // header position, which would ask the list for index -1.
        return items.get(position - offset());
    }

    public void clear() {
        // Assigns a new list instead of emptying the old one, so a list a caller holds (for
        // example from getSongList) keeps its contents.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position - offset());
        // Removes by item index but notifies with the adapter position: with the header shown,
        // removeItem(3) drops items[2] and animates row 3 away.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : TYPE_SONG;
    }

    @Override
    public long getItemId(int position) {
        // The header row reports -1; song rows report their MediaItem's id.
        return position < offset() ? -1 : getItem(position).getId();
    }

    protected int countSelected() {
        // Scans the whole list each call.
        int count = 0;
        for (MediaItem item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    protected void updatePlaying() {
        playingId = PlaybackController.getCurrentId();
        // A full refresh, because the old and new playing rows can be anywhere in the list.
        notifyDataSetChanged();
    }

    protected void pauseImages() {
        Picasso.with(context).pauseTag(this);
    }

    protected void resumeImages() {
        Picasso.with(context).resumeTag(this);
    }

    protected void loadArt(long albumId, ImageView view) {
        // The tag groups every request from this adapter so pauseTag and resumeTag act on all of
        // them together.
        Picasso.with(context).load(ContentUris.withAppendedId(ART_URI, albumId)).tag(this).into(view);
    }

    protected void onSongClick(int position) {
        // Default routing; subclasses such as AlbumAdapter override it to use their own listeners.
        listener.onItemClick(position);
    }

    protected void onSongMenu(View anchor, int position) {
        listener.onItemMenuClick(anchor, getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.header_list, parent, false));
        }
        return new SongHolder(inflater.inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is told apart by holder class, so it never reaches getItem.
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
            return;
        }
        SongHolder songHolder = (SongHolder) holder;
        MediaItem item = getItem(position);
        songHolder.title.setText(item.getTitle());
        songHolder.artist.setText(item.getArtist());
        // Set in both directions because holders are reused; without the GONE branch a recycled
        // row could keep the marker.
        songHolder.playing.setVisibility(item.getId() == playingId ? View.VISIBLE : View.GONE);
        // Selected rows get a translucent grey (alpha 0x40 over 0x808080) and all others are reset
        // to transparent for the same reuse reason.
        songHolder.itemView.setBackgroundColor(item.isSelected() ? 0x40808080 : Color.TRANSPARENT);
        loadArt(item.getAlbumId(), songHolder.art);
    }

    /**
     * Looks up the header_list views once. Taps on the art, play and option views all reach
     * onClickListener, which receives the tapped view and so can tell them apart by id.
     */
    protected final class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView art;
        final TextView title;
        final TextView subtitle;
        final TextView count;
        final View albumsScroll;
        final ViewGroup albums;

        HeaderHolder(View view) {
            super(view);
            art = (ImageView) view.findViewById(R.id.albumart);
            title = (TextView) view.findViewById(R.id.header_title);
            subtitle = (TextView) view.findViewById(R.id.header_subtitle);
            count = (TextView) view.findViewById(R.id.header_count);
            albumsScroll = view.findViewById(R.id.header_albums_scroll);
            albums = (ViewGroup) view.findViewById(R.id.header_albums);
            art.setOnClickListener(this);
            view.findViewById(R.id.play).setOnClickListener(this);
            view.findViewById(R.id.option).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, header taps are ignored.
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    }

    /**
     * Holds one song row's views and attaches its tap, long-press and menu handlers once, at
     * creation.
     */
    private final class SongHolder extends RecyclerView.ViewHolder {
        final ImageView art;
        final TextView title;
        final TextView artist;
        final View playing;

        SongHolder(View view) {
            super(view);
            art = (ImageView) view.findViewById(R.id.song_art);
            title = (TextView) view.findViewById(R.id.song_title);
            artist = (TextView) view.findViewById(R.id.song_artist);
            playing = view.findViewById(R.id.song_playing);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is NO_POSITION while the row is being removed or the
                    // data changed before the next layout; such taps are dropped instead of being
                    // sent with a stale position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onSongClick(getAdapterPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press counts as handled only when the listener returns true;
                    // without a valid position it returns false and the view treats the press as
                    // not handled.
                    return getAdapterPosition() != RecyclerView.NO_POSITION
                            && listener.onItemLongClick(getAdapterPosition());
                }
            });
            view.findViewById(R.id.song_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The menu button itself is passed as the anchor view.
                        onSongMenu(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
