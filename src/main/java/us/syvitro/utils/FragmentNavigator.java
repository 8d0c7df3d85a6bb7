/*
 * Swaps the fragment shown in the activity's container with a plain replace and commit, adding
 * nothing to the back stack, so Back does not return to the previous fragment.
 */
package us.syvitro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ankit.musicplayer.pro.R;

public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    /** Replaces the fragment in R.id.container. */
    public static void show(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
