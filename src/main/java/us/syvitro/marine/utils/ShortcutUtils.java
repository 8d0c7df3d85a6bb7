package us.syvitro.marine.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.ankit.musicplayer.pro.R;

import us.syvitro.marine.activities.ShortcutActivity;

public final class ShortcutUtils {

    private ShortcutUtils() {
    }

    /**
     * Asks the launcher to pin a shortcut that starts ShortcutActivity with "mime_type" and "id".
     * The shortcut shows the app icon; image is not used.
     */
    public static void addShortcut(Activity activity, String label, String image, Long id, String mimeType) {
        Intent intent = new Intent(activity, ShortcutActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("mime_type", mimeType);
        intent.putExtra("id", id);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, mimeType + "/" + id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.alive))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }
}
