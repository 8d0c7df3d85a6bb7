/*
 * Builds and shows a two-button dialog saying a feature needs the paid version. The buy button
 * opens this app's own store page through StoreLinks, and cancel has no listener, so it only
 * dismisses the dialog.
 */
package us.syvitro;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ankit.musicplayer.pro.R;

import us.syvitro.utils.MenuUtils;

public final class UpgradeDialogs {

    private UpgradeDialogs() {
    }

    /** Tells that this needs the paid version and offers its store page. */
    public static void show(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the running app's package name, so the store page opened is the one
                        // for the installed package.
                        StoreLinks.openAppPage(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The builder only creates the dialog; MenuUtils does the showing.
        MenuUtils.showDialog(activity, dialog);
    }
}
