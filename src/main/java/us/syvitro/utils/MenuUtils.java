package us.syvitro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.PopupMenu;

public final class MenuUtils {

    private MenuUtils() {
    }

    /** Shows the popup unless the activity is finishing; returns whether it was shown. */
    public static boolean showPopupMenu(Activity activity, PopupMenu popupMenu) {
        if (activity.isFinishing()) {
            return false;
        }
        popupMenu.show();
        return true;
    }

    public static void showDialog(Activity activity, Dialog dialog) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
