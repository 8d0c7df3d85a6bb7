/*
 * Adds songs to MediaStore playlists and deletes playlists through AlertDialogs.
 * addTracksToPlaylist, and the track, artist and album shortcuts that feed it, list the existing
 * playlists plus a create row. Choosing a playlist calls addMembers directly; choosing the create
 * row goes through showCreateDialog, which inserts a playlist row and passes the new id to
 * addMembers. addMembers and the delete dialog both end with notifyPlaylistChanged so content
 * observers reload. Dialogs are shown on the calling activity, so calls belong on the UI thread.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ankit.musicplayer.pro.R;

import java.util.LinkedHashMap;

import us.syvitro.utils.MusicQueries;

/** The add-to-playlist and delete-playlist dialogs, writing MediaStore playlist rows. */
public final class PlaylistHelper {

    private PlaylistHelper() {
    }

    public interface PlaylistCallback {
        void onDone();
    }

    public static void addTrackToPlaylist(Activity activity, long id) {
        addTracksToPlaylist(activity, new long[]{id});
    }

    public static void addArtistToPlaylist(Activity activity, long artistId) {
        // The artist's song ids come from MusicQueries and go to the same chooser dialog.
        addTracksToPlaylist(activity, MusicQueries.getSongListForArtist(activity, artistId));
    }

    public static void addAlbumToPlaylist(Activity activity, long albumId) {
        addTracksToPlaylist(activity, MusicQueries.getSongListForAlbum(activity, albumId));
    }

    /** Lists the playlists and a last entry that creates a new one; the chosen one gets the songs. */
    public static void addTracksToPlaylist(final Activity activity, final long[] ids) {
        LinkedHashMap<Long, String> playlists = MusicQueries.getPlaylists(activity);
        // Keys and values of one LinkedHashMap come out in the same order, so names[i] labels
        // playlistIds[i].
        final Long[] playlistIds = playlists.keySet().toArray(new Long[0]);
        // The array has one more slot than there are playlists; toArray fills the first slots, and
        // the next line puts the create entry last. With 3 playlists, names has 4 slots and
        // names[3] is the create row.
        String[] names = playlists.values().toArray(new String[playlists.size() + 1]);
        names[playlistIds.length] = activity.getString(R.string.create_new_playlist);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A row below the playlist count is an existing playlist, and the last row
                        // opens the create dialog; with no playlists, only the create row is
                        // listed.
                        if (which < playlistIds.length) {
                            addMembers(activity, playlistIds[which], ids);
                        } else {
                            showCreateDialog(activity, ids);
                        }
                    }
                })
                .show();
    }

    private static void showCreateDialog(final Activity activity, final long[] ids) {
        final EditText name = new EditText(activity);
        name.setHint(R.string.playlist_name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.create_new_playlist)
                .setView(name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, name.getText().toString());
                        // insert returns the new playlist's uri, and parseId reads the id at its
                        // end for addMembers.
                        Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        addMembers(activity, ContentUris.parseId(uri), ids);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Appends the songs to the playlist, numbering play_order after its current members. */
    public static void addMembers(Context context, long playlistId, long[] ids) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Only the row count is used; it becomes the base for the new play_order values.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        int base = 0;
        // If the query returns no cursor, numbering starts at 0.
        if (cursor != null) {
            base = cursor.getCount();
            cursor.close();
        }
        ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            // Numbering continues after the existing members: with 5 members, adding 2 songs gives
            // play_order 5 and 6.
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        // All rows go in one bulkInsert call.
        context.getContentResolver().bulkInsert(uri, rows);
        notifyPlaylistChanged(context);
    }

    /**
     * Tells observers of the media store that the playlists changed. Screens that reload on
     * "Main1.UPDATE_PLAYLIST_TRACK" send that broadcast themselves.
     */
    public static void notifyPlaylistChanged(Context context) {
        // Observers registered on the playlists uri are notified; the second argument is null, so
        // no observer is excluded.
        context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
    }

    /** Asks, then deletes the playlist and calls callback.onDone(). */
    public static Dialog createDeleteDialog(final Activity activity, final Long playlistId, String playlistName,
                                            final PlaylistCallback callback) {
        // The dialog is returned without being shown, so the caller must show it.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.delete_playlist_question, playlistName))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the row whose _ID matches is deleted; the id is passed as a
                        // selection argument.
                        activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
                        notifyPlaylistChanged(activity);
                        // The callback runs after the delete and the notify, so the caller reloads
                        // the updated data; it must be non-null.
                        callback.onDone();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
