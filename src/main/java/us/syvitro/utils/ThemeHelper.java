/*
 * Eager singleton whose getters call Preferences.current() on each call and keep no theme state of
 * their own; isDarkTheme is true only when the stored theme equals 2.
 */
package us.syvitro.utils;

/**
 * Reads the theme settings that Preferences stores.
 */
public final class ThemeHelper {

    private static final ThemeHelper instance = new ThemeHelper();

    private ThemeHelper() {
    }

    public static ThemeHelper getInstance() {
        return instance;
    }

    public int getThemeColor() {
        return Preferences.current().getThemeColor();
    }

    public int getAccentColor() {
        return Preferences.current().getAccentColor();
    }

    /** 1 light, 2 dark. */
    public int getCurrentTheme() {
        return Preferences.current().getTheme();
    }

    public boolean isDarkTheme() {
        return getCurrentTheme() == 2;
    }
}
