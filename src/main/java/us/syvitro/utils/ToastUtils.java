/*
 * Shows a toast straight away from either a string resource id or literal text, passing the
 * caller's duration through to Toast.makeText unchanged.
 */
package us.syvitro.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
