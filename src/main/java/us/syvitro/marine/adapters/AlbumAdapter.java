/*
 * Extends ItemAdapter for an artist's screen. Each time the header row binds, it shows the
 * artist's name, the track count with a singular or plural word, and a row of views for the
 * artist's albums queried from MediaStore; the first album also supplies the header art. Song rows
 * are drawn by ItemAdapter, but song taps and menu taps go to listeners set here instead of the
 * long-click listener given to the constructor. Each of those taps is ignored until its setter has
 * been called. Several public methods only forward to ItemAdapter's protected helpers.
 */
package us.syvitro.marine.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import java.util.List;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.interfaces.OnItemClickListener;
import us.syvitro.interfaces.OnSongMenuListener;
import us.syvitro.models.AlbumQuery;
import us.syvitro.models.ArtistItem;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.Preferences;

/**
 * The artist screen's list: a header with the artist name, the track count and the artist's
 * albums, then the artist's songs.
 */
public class AlbumAdapter extends ItemAdapter {
    /**
     * Must be non-null by the time the header row binds, because bindHeader reads it without a
     * check.
     */
    private AlbumQuery header;
    private OnItemClickListener itemClickListener;
    private OnSongMenuListener songMenuListener;
    private int position;

    public AlbumAdapter(Context context, List<MediaItem> items, AlbumQuery header,
                        ItemLongClickListener listener) {
        super(context, items, listener);
        this.header = header;
    }

    public AlbumQuery getHeader() {
        return header;
    }

    /**
     * Rebinds the whole list, because the header row's text and album views are all derived from
     * this object.
     */
    public void setHeaderItem(AlbumQuery header) {
        this.header = header;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnSongMenuListener(OnSongMenuListener songMenuListener) {
        this.songMenuListener = songMenuListener;
    }

    /** The position of the artist in the list that opened the screen. */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelection() {
        // Counts the selected songs in items, so the header row is never included.
        return countSelected();
    }

    public List<MediaItem> getSongList() {
        // Returns the adapter's own list reference; changes made through it appear only after the
        // next notify.
        return items;
    }

    /**
     * The context argument is ignored; the playing marker is refreshed from PlaybackController's
     * current id.
     */
    public void refreshNowPlaying(Context context) {
        updatePlaying();
    }

    public void pauseImageLoading() {
        // Pauses or resumes every Picasso request tagged with this adapter, which covers all
        // header and row art.
        pauseImages();
    }

    public void resumeImageLoading() {
        resumeImages();
    }

    @Override
    protected void onSongClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    protected void onSongMenu(View anchor, int position) {
        if (songMenuListener != null) {
            // getItem removes the header offset, but the position handed on stays the adapter
            // position.
            songMenuListener.onItemMenuClick(anchor, getItem(position), position);
        }
    }

    @Override
    protected void bindHeader(HeaderHolder holder) {
        int count = header.getTrackCount();
        holder.title.setText(header.getArtistName());
        holder.subtitle.setVisibility(View.GONE);
        // Any count above 1 takes the plural: 1 gives "1 song", 2 gives "2 songs", and 0 also
        // gives "0 song".
        holder.count.setText(count + " " + context.getString(count > 1 ? R.string.songs : R.string.song));
        // A bound header can be bound again after notifyDataSetChanged; without clearing, the
        // album views would pile up and stale art would show while the new art loads.
        holder.albums.removeAllViews();
        holder.art.setImageDrawable(null);
        // Selects the albums whose artist_id matches, ordered by the stored "album_sort_order"
        // preference (default "album_key"), which is passed as the sort clause unchanged.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album"}, "artist_id = ?",
                new String[]{String.valueOf(header.getArtistId())},
                Preferences.getInstance(context).getString("album_sort_order", "album_key"));
        // A null cursor adds no album views, so the strip is hidden below.
        if (cursor != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            while (cursor.moveToNext()) {
                // Declared final so the menu click listener can capture it.
                final long albumId = cursor.getLong(0);
                View view = inflater.inflate(R.layout.item_album, holder.albums, false);
                ((TextView) view.findViewById(R.id.album_name)).setText(cursor.getString(1));
                loadArt(albumId, (ImageView) view.findViewById(R.id.album_art));
                view.findViewById(R.id.album_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (songMenuListener != null) {
                            // The menu receives an ArtistItem built from this album's id and the
                            // artist's name.
                            songMenuListener.showArtistMenu(v, new ArtistItem(albumId, header.getArtistName()));
                        }
                    }
                });
                holder.albums.addView(view);
                // The first album in the query order also supplies the header art; with no albums
                // the art stays cleared.
                if (cursor.isFirst()) {
                    loadArt(albumId, holder.art);
                }
            }
            cursor.close();
        }
        // The strip is shown only when at least one album view was added.
        holder.albumsScroll.setVisibility(holder.albums.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
