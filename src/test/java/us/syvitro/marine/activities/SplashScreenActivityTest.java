/*
 * Robolectric tests for SplashScreenActivity's start-up: the first-launch defaults, the version
 * and background it shows, the licence result, and both answers to the storage permission request.
 * The LicenseChecker on the test classpath posts dontAllow to the main looper for every check.
 * launch() therefore idles after setup so that this answer arrives and shows its dialog.
 * Permission outcomes go straight into onRequestPermissionsResult with request code 2, with no
 * permission prompt involved.
 */
package us.syvitro.marine.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import us.syvitro.utils.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Sets up a new activity, then runs the main-looper tasks that are pending.
     */
    private SplashScreenActivity launch() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(Dialog dialog) {
        // Reads the title through the support library's alertTitle view.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void firstLaunchWritesDefaultsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getInstance(context);
        // Nothing is marked ready before the first launch.
        assertFalse(prefs.isReady());
        launch();
        // After launch, first_time_install in the new_pref file is false and the theme and
        // background hold their defaults.
        assertFalse(context.getSharedPreferences("new_pref", Context.MODE_PRIVATE).getBoolean("first_time_install", true));
        assertEquals(2, prefs.getTheme());
        assertEquals(Preferences.DEFAULT_BACKGROUND, prefs.getBackground());
        // Values changed after the first launch survive a second launch, so defaults are written
        // only while the flag is unset.
        prefs.setTheme(1);
        prefs.setBackground(R.drawable.alive);
        launch();
        assertEquals(1, prefs.getTheme());
        assertEquals(R.drawable.alive, prefs.getBackground());
    }

    @Test
    public void showsVersionAndStoredBackground() throws Exception {
        SplashScreenActivity activity = launch();
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) activity.findViewById(R.id.txt_app_ver)).getText().toString());
        // The background view's drawable must come from the stored background resource id.
        assertEquals(Preferences.DEFAULT_BACKGROUND,
                shadowOf(activity.findViewById(R.id.background).getBackground()).getCreatedFromResId());
    }

    @Test
    public void refusedLicenceShowsValidationError() {
        // The licence answer is dontAllow, so a validation dialog with three buttons is showing.
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Validation Error", title(dialog));
        assertEquals("Report To Dev", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("PlayStore", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void grantedPermissionStartsMain() {
        SplashScreenActivity activity = launch();
        // A granted result opens MainActivity and finishes the splash.
        activity.onRequestPermissionsResult(2, PERMS, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsRetryAndResetsCount() {
        SplashScreenActivity activity = launch();
        Preferences prefs = Preferences.getInstance(activity);
        // Three counted retries use up the allowance, as the next assertion shows.
        for (int i = 0; i < 3; i++) {
            prefs.countRetry();
        }
        assertFalse(prefs.isRetryAllowed());
        // A denial shows the storage dialog with a retry button and resets the count, so retry is
        // allowed again.
        activity.onRequestPermissionsResult(2, PERMS, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storage_permission_title), title(dialog));
        assertEquals(activity.getString(R.string.license_retry),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(prefs.isRetryAllowed());
    }
}
