package us.syvitro.activities;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import us.syvitro.utils.Preferences;

/**
 * Runs the licence check when a screen is created and reports its outcome to the hooks
 * onLicensed() and onUnlicensed(). It has LicenseListener's methods but cannot declare that it
 * implements its own nested interface (cyclic inheritance); subclasses may.
 */
public class BaseActivity extends AppCompatActivity {

    public interface LicenseListener {
        void onLicenseGranted();

        void onLicenseDenied();
    }

    // placeholder: set the app's own 20 random bytes
    private static final byte[] SALT = new byte[20];

    public boolean unlicensed;
    private LicenseChecker licenseChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ThemeHelper and the other Context-free helpers read the Preferences made here.
        Preferences.getInstance(this);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)), "YOUR_BASE64_PUBLIC_KEY");
        licenseChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow() {
                if (!isFinishing()) {
                    onLicenseGranted();
                }
            }

            @Override
            public void dontAllow(int reason) {
                if (!isFinishing()) {
                    onLicenseDenied();
                }
            }

            @Override
            public void applicationError(int errorCode) {
                if (!isFinishing()) {
                    onLicenseDenied();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        licenseChecker.onDestroy();
        super.onDestroy();
    }

    public void onLicenseGranted() {
        onLicensed();
    }

    public void onLicenseDenied() {
        onUnlicensed();
    }

    public void onLicensed() {
        unlicensed = false;
    }

    public void onUnlicensed() {
        unlicensed = true;
    }
}
