package us.syvitro.marine.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;

/**
 * Base of the browse screens: a list under a header, with an action bar that fades in as the
 * header scrolls away.
 */
public class BaseBrowseActivity extends PlayQueueActivity {
    private ColorDrawable toolbarBackground;

    protected void setupActionBar() {
        setupActionBar(getSupportActionBar());
    }

    protected void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        styleActionBar(actionBar);
    }

    /**
     * Gives the action bar the theme colour, fully transparent until the list scrolls.
     */
    protected void styleActionBar(ActionBar actionBar) {
        toolbarBackground = new ColorDrawable(themeColor());
        toolbarBackground.setAlpha(0);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(toolbarBackground);
        }
    }

    /** Sets the action bar background's alpha, 0 (clear) to 255 (opaque). */
    protected void setToolbarAlpha(int alpha) {
        if (toolbarBackground != null) {
            toolbarBackground.setAlpha(alpha);
        }
    }

    protected void setupListeners() {
        initViews();
    }

    protected void initLayout() {
        initViews();
    }

    protected void setupList() {
        setupPlaybackControls();
    }

    /** The id of the artist of this name in the media store, -1 when there is none. */
    public static long getArtistId(Context context, String artistName) {
        long id = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID}, MediaStore.Audio.Artists.ARTIST + " = ?",
                new String[]{artistName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }
}
