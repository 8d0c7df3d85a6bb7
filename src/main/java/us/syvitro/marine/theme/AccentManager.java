/*
 * Stores the accent colour through the shared Preferences object. getInstance replaces the cached
 * manager when Preferences.getInstance returns a different object, so writes go to the current
 * one. setColor writes the new colour and passes the stored palette position back unchanged.
 */
package us.syvitro.marine.theme;

import android.content.Context;

import us.syvitro.utils.Preferences;

/**
 * Keeps the accent colour, stored through Preferences.
 */
public final class AccentManager {

    private static AccentManager instance;

    private final Preferences preferences;

    private AccentManager(Context context) {
        preferences = Preferences.getInstance(context);
    }

    public static AccentManager getInstance(Context context) {
        if (instance == null || instance.preferences != Preferences.getInstance(context)) {
            instance = new AccentManager(context);
        }
        return instance;
    }

    /** Stores the colour, keeping the stored palette position. */
    public void setColor(int color) {
        preferences.setAccentColor(color, preferences.getAccentColorPosition());
    }
}
