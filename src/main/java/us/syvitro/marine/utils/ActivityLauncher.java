/*
 * Static helpers for starting activities. startActivitySafely turns an intent no app can handle,
 * or a start that is refused, into a short toast with the caller's message. openEqualizer starts
 * EqualizerActivity directly, without that catch.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.utils.ToastUtils;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /** Starts the activity, or shows msgRes when no app can handle the intent. */
    public static void startActivitySafely(Activity activity, Intent intent, int msgRes) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.show(activity, msgRes, Toast.LENGTH_SHORT);
        }
    }

    public static void openEqualizer(Activity activity) {
        activity.startActivity(new Intent(activity, EqualizerActivity.class));
    }
}
