/*
 * Checks both storage permissions and reports back through BaseActivity.LicenseListener. If both
 * are granted, onLicenseGranted runs at once and no dialog appears. Otherwise Retry raises the
 * stored retry count before requesting, which Preferences.isRetryAllowed compares with its limit.
 * The permission result goes to the activity's onRequestPermissionsResult, not to this class.
 */
package us.syvitro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.ankit.musicplayer.pro.R;

import us.syvitro.activities.BaseActivity;

/**
 * The step after a granted licence: the player needs storage access. Without it a dialog
 * explains and offers Retry (while retries remain), which requests the permission with request
 * code 2, and Exit.
 */
public class LicenseRetryDialog {

    /**
     * Both are required; either one missing brings up the dialog.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void show(final Activity activity, boolean retryAllowed, final BaseActivity.LicenseListener listener) {
        if (hasPermissions(activity)) {
            listener.onLicenseGranted();
            return;
        }
        // The dialog cannot be cancelled, so Back or a tap outside cannot close it; only a button
        // can.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_permission_title)
                .setMessage(retryAllowed ? R.string.storage_permission_message : R.string.storage_permission_denied)
                .setCancelable(false)
                .setNegativeButton(R.string.license_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLicenseDenied();
                    }
                });
        // When the retries are used up, only Exit remains and the message says that permission was
        // denied.
        if (retryAllowed) {
            builder.setPositiveButton(R.string.license_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Preferences.getInstance(activity).countRetry();
                    // The activity's handler must match request code 2; the button press has
                    // already dismissed the dialog.
                    ActivityCompat.requestPermissions(activity, PERMISSIONS, 2);
                }
            });
        }
        // If the activity is finishing, no dialog is shown and neither listener callback runs.
        MenuUtils.showDialog(activity, builder.create());
    }

    private static boolean hasPermissions(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
