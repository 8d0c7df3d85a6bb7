package us.syvitro.marine.helpers;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ankit.musicplayer.pro.R;

/**
 * The selection mode of the song lists: a support action mode whose item ids are the string ids
 * of their titles, with the selected count as its title.
 */
public class ActionModeHelper implements ActionMode.Callback {
    private static final int[] ITEMS = {R.string.play_next, R.string.add_to_queue,
            R.string.add_to_playlist, R.string.delete, R.string.select_all, R.string.add_to_blacklist};

    private final ActionModeCallback callback;
    private ActionMode actionMode;

    public ActionModeHelper(ActionModeCallback callback) {
        this.callback = callback;
    }

    /** Starts the mode on the first call and shows the selected count. */
    public void update(AppCompatActivity activity, int count) {
        if (actionMode == null) {
            actionMode = activity.startSupportActionMode(this);
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(count));
        }
    }

    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        for (int id : ITEMS) {
            menu.add(Menu.NONE, id, Menu.NONE, id);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        callback.onDestroyActionMode();
    }

    public interface ActionModeCallback {
        boolean onActionItemClicked(MenuItem item);

        void onDestroyActionMode();
    }
}
