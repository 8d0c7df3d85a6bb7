// Stand-in for the Play Licensing library (LVL) callback, with the signatures SplashScreenActivity overrides.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
