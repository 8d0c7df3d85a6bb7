package us.syvitro.marine.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;
import com.crashlog.report.CrashReporter;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import us.syvitro.activities.BaseActivity;
import us.syvitro.utils.LicenseRetryDialog;
import us.syvitro.utils.Preferences;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.FeatureChecker;

/**
 * Acts as the LicenseListener passed to LicenseRetryDialog, both from the permission result and
 * from the allow callback.
 */
public class SplashScreenActivity extends AppCompatActivity implements BaseActivity.LicenseListener {

    // placeholder: set the app's own 20 random bytes
    private static final byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0};

    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    /**
     * Created in onCreate on the main thread, so view changes posted from license callbacks run on
     * the UI thread; onDestroy removes anything still queued.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The first-run flag defaults to true, so on a fresh install the background and theme
        // defaults are written once and the flag is then stored as false.
        if (getSharedPreferences("new_pref", Context.MODE_PRIVATE).getBoolean("first_time_install", true)) {
            Preferences.getInstance(this).setBackground(Preferences.DEFAULT_BACKGROUND);
            Preferences.getInstance(this).setTheme(2);
            getSharedPreferences("new_pref", Context.MODE_PRIVATE).edit().putBoolean("first_time_install", false).apply();
        }

        try {
            View view = findViewById(R.id.background);
            // FeatureChecker chooses between a drawable background and a plain color; any failure
            // is logged and a bundled drawable is set instead so the screen still draws.
            if (FeatureChecker.isSupported()) {
                view.setBackgroundResource(Preferences.getInstance(this).getBackgroundResource(this));
            } else {
                view.setBackgroundColor(Preferences.getInstance(this).getBackgroundColor());
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            findViewById(R.id.background).setBackgroundResource(R.drawable.alive);
        }

        try {
            // A failed version lookup is only printed, leaving the version label as the layout
            // defines it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            ((TextView) findViewById(R.id.txt_app_ver)).setText(pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseCallback = new LicenseCallback();
        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(salt, getPackageName(), deviceId)), "YOUR_BASE64_PUBLIC_KEY");

        // The check starts right away, and its outcome arrives later through licenseCallback.
        verifyLicense();

    }

    /**
     * Shows the status text before starting the check; the Retry button of the unreachable-server
     * dialog calls this again with the same checker and callback.
     */
    final void verifyLicense() {
        ((TextView) findViewById(R.id.txt_verifying)).setText("Validating License Please Wait");
        findViewById(R.id.txt_verifying).setVisibility(View.VISIBLE);
        licenseChecker.checkAccess(licenseCallback);
    }

    @Override
    protected void onDestroy() {
        // Releases the checker and drops queued posts so no dialog is built for a destroyed
        // activity.
        licenseChecker.onDestroy();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onLicenseGranted() {
        // Opens the main screen and closes the splash so Back does not return here.
        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public final void onLicenseDenied() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the only one handled: a grant counts as a granted license, while a
        // refusal shows the retry dialog with retry allowed and resets the retry state.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLicenseGranted();
                } else {
                    new LicenseRetryDialog().show(this, true, this);
                    Preferences.getInstance(this).resetRetry();
                }
                break;
        }
    }

    /**
     * Receives the license check outcome; each method does nothing once the activity is finishing.
     */
    private final class LicenseCallback implements LicenseCheckerCallback {

        @Override
        public final void allow() {
            if (!isFinishing()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.txt_verifying)).setText("");
                        findViewById(R.id.txt_verifying).setVisibility(View.GONE);
                    }
                });

                // The status text is cleared through the Handler, and LicenseRetryDialog is shown
                // with the retry permission from Preferences and this activity as the listener for
                // the grant or denial.
                final SplashScreenActivity context = SplashScreenActivity.this;
                new LicenseRetryDialog().show(context, Preferences.getInstance(context).isRetryAllowed(), context);

            }
        }

        @Override
        public final void dontAllow(int i) {
            if (!isFinishing()) {
                // 291: the server could not be reached, so the check may be retried
                if (i == 291) {
                    // The dialog cannot be cancelled, so the user must pick Retry, which runs
                    // verifyLicense again, or Exit, which finishes.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog dialog = new AlertDialog.Builder(SplashScreenActivity.this).create();
                            dialog.setTitle("Validation Error");
                            dialog.setMessage("We are unable to verify this Purchase" + ", "
                                    + "Please make sure your internet in On and is stable" + ", "
                                    + "After that click on Retry");
                            dialog.setCancelable(false);
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    verifyLicense();
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    // Any other denial code gets a dialog offering to mail the developer, open the
                    // store listing or exit; each of the three buttons finishes the activity and
                    // then ends the process.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog dialog = new AlertDialog.Builder(SplashScreenActivity.this).create();
                            dialog.setTitle("Validation Error");
                            dialog.setMessage("Possible cause:" + "\n" + "1.you have not Purchased this app from google play store." + "\n"
                                    + "\n" + "Solution: " + "\n" + "1.If you have not purchased this app from google play then please purchased and install from google play store." + "\n");
                            dialog.setCancelable(false);
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report To Dev", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                            getString(R.string.dev_email)
                                    }
                                    );
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "validation error" + "");
                                    sendIntent.setType("text/html");
                                    startActivity(Intent.createChooser(sendIntent, "Send mail"));
                                    finish();
                                    System.exit(0);
                                }
                            });

                            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "PlayStore", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                    ActivityLauncher.startActivitySafely(SplashScreenActivity.this, intent, R.string.no_app_found);
                                    finish();
                                    System.exit(0);
                                }
                            });

                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    System.exit(0);
                                }
                            });
                            dialog.show();
                        }
                    });

                }
            }
        }

        @Override
        public final void applicationError(int i) {
            if (!isFinishing()) {
                // The numeric code is put into the application_error format string, e.g. code 3
                // gives that string with "3" in its placeholder, and the same text serves as the
                // dialog title suffix and the mail subject.
                final String errorCode = String.format(getString(R.string.application_error), String.valueOf(i));
                AlertDialog dialog = new AlertDialog.Builder(SplashScreenActivity.this).create();
                dialog.setTitle("Error code" + errorCode);
                dialog.setMessage("There was some error Verifying the license of app" + " , " + "Please report to developer");
                dialog.setCancelable(false);
                // Offers the same three choices as the denial dialog, each ending in finish and
                // System.exit(0).
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Report To Dev", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                getString(R.string.dev_email)
                        }
                        );
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, errorCode);
                        sendIntent.setType("text/html");
                        startActivity(Intent.createChooser(sendIntent, "Send mail"));
                        finish();
                        System.exit(0);
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "PlayStore", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        ActivityLauncher.startActivitySafely(SplashScreenActivity.this, intent, R.string.no_app_found);
                        finish();
                        System.exit(0);
                    }
                });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        }
    }
}
