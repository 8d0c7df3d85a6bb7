package us.syvitro.marine.utils;

import android.content.Context;
import android.support.v4.content.pm.ShortcutManagerCompat;

public final class FeatureChecker {

    private FeatureChecker() {
    }

    /** Whether the launcher accepts pinned shortcuts. */
    public static boolean isShortcutSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Whether a background image can be used; every supported SDK can. */
    public static boolean isSupported() {
        return true;
    }
}
