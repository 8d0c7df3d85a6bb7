/*
 * Applies the stored look to a screen. The background view gets the background resource from
 * Preferences while FeatureChecker.isSupported() is true, and otherwise the stored plain colour.
 * An action bar, when one is given, gets the theme colour. background must be non-null; actionBar
 * may be null.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.View;

import us.syvitro.utils.Preferences;

public final class ActivityStyler {

    private ActivityStyler() {
    }

    /** Gives the background view the stored background and the action bar, if any, the theme colour. */
    public static void applyStyle(Activity activity, ActionBar actionBar, View background) {
        Preferences preferences = Preferences.getInstance(activity);
        if (FeatureChecker.isSupported()) {
            background.setBackgroundResource(preferences.getBackgroundResource(activity));
        } else {
            background.setBackgroundColor(preferences.getBackgroundColor());
        }
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(preferences.getThemeColor()));
        }
    }
}
