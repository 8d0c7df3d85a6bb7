/*
 * Serves as the adapter for the play queue: each row shows a song's title and artist, and only the
 * row at currentPosition shows the playing marker. The row, its remove button and its menu button
 * share one click handler that tells them apart by view id and reports to TrackAdapterListener
 * with the adapter position. setItems and setCurrentPosition both refresh the whole list.
 */
package us.syvitro.marine.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import java.util.List;

import us.syvitro.models.MediaItem;

/**
 * The play queue: one row per queued song, the current one marked.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.Holder> {
    private final Context context;
    private final TrackAdapterListener listener;
    private List<MediaItem> items;
    /**
     * -1 matches no row, so no marker shows until setCurrentPosition is called.
     */
    private int currentPosition = -1;

    public TrackAdapter(Context context, List<MediaItem> items, TrackAdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items) {
        // Keeps the given list reference; positions reported to the listener index this list.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // A full refresh, since both the previously marked row and the new one need rebinding.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.artist.setText(item.getArtist());
        // INVISIBLE keeps the marker's space in the layout, so marked and unmarked rows stay the
        // same width.
        holder.playing.setVisibility(position == currentPosition ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * One handler serves the whole row and its two buttons.
     */
    final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final View playing;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.queue_title);
            artist = (TextView) view.findViewById(R.id.queue_artist);
            playing = view.findViewById(R.id.queue_playing);
            view.setOnClickListener(this);
            view.findViewById(R.id.queue_remove).setOnClickListener(this);
            view.findViewById(R.id.queue_menu).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Drops taps that arrive while the row has no adapter position, such as during
            // removal.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap on any other view, in practice the row itself, selects the song.
            if (v.getId() == R.id.queue_remove) {
                listener.onItemRemoved(position);
            } else if (v.getId() == R.id.queue_menu) {
                // The anchor argument is the menu button's id, not the view.
                listener.onMenuRequested(items.get(position), position, R.id.queue_menu);
            } else {
                listener.onItemSelected(position);
            }
        }
    }

    public interface TrackAdapterListener {
        void onItemRemoved(int position);

        void onItemSelected(int position);

        void onViewClicked(View view);

        /** anchor is the id of the row's menu button (R.id.queue_menu). */
        void onMenuRequested(MediaItem item, int position, int anchor);
    }
}
