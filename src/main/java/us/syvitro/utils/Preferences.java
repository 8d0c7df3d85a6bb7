/*
 * Keeps one shared wrapper around the default SharedPreferences of the application Context. It
 * offers typed access to the theme, colours, background, song blacklist, artwork source and
 * licence retry counter. Writes use apply(), so reads see them at once while the disk write
 * happens later. current() gives static helpers without a Context the last instance, so a
 * getInstance(Context) call must come first or they get null.
 */
package us.syvitro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.ankit.musicplayer.pro.R;

import java.util.HashSet;
import java.util.Set;

import us.syvitro.models.MediaItem;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public final class Preferences {

    public static final int DEFAULT_BACKGROUND = R.drawable.insta;

    private static final String KEY_THEME = "theme";
    private static final String KEY_THEME_COLOR = "theme_color";
    private static final String KEY_THEME_COLOR_POSITION = "theme_color_pos";
    private static final String KEY_ACCENT_COLOR = "accent_color";
    private static final String KEY_ACCENT_COLOR_POSITION = "accent_color_pos";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_BLACKLIST = "blacklist";
    private static final String KEY_PURCHASED = "purchased";
    /**
     * Public, unlike the other keys, so code outside this class can use the same key.
     */
    public static final String KEY_ARTWORK_OPTION = "download_artwork";
    private static final String KEY_RETRY = "retry_count";
    /**
     * Counts 0, 1 and 2 allow Retry; the third countRetry call turns it off.
     */
    private static final int MAX_RETRIES = 3;

    private static Preferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Preferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        // This is an identity check: a new wrapper is made only the first time or when a different
        // application Context is passed.
        if (instance == null || instance.context != app) {
            instance = new Preferences(app);
        }
        return instance;
    }

    /** The instance made by the last getInstance(Context), for helpers that get no Context. */
    static Preferences current() {
        return instance;
    }

    Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * Keeps the song's path out of every list. With reload set, the open lists are told to
     * reload; otherwise the caller removes the row itself.
     */
    public static void addToBlacklist(MediaItem item, Context context, boolean reload) {
        Preferences p = getInstance(context);
        // Copied because the set from getStringSet must not be changed in place.
        Set<String> paths = new HashSet<>(p.getBlacklist());
        paths.add(item.getPath());
        p.prefs.edit().putStringSet(KEY_BLACKLIST, paths).apply();
        if (reload) {
            // Receivers registered for this action reload their lists.
            context.sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
        }
    }

    public Set<String> getBlacklist() {
        // Empty when nothing is blacklisted; callers must not change the returned set.
        return prefs.getStringSet(KEY_BLACKLIST, new HashSet<String>());
    }

    public void removeFromBlacklist(String path) {
        Set<String> paths = new HashSet<>(getBlacklist());
        // Removing a path that is not listed still writes the set back unchanged.
        paths.remove(path);
        prefs.edit().putStringSet(KEY_BLACKLIST, paths).apply();
    }

    /** No billing code exists, so nothing in the app sets this flag. */
    public boolean isPurchased() {
        return prefs.getBoolean(KEY_PURCHASED, false);
    }

    /** Whether artwork comes from the artwork service instead of the media store. */
    public boolean getArtworkOption() {
        return prefs.getBoolean(KEY_ARTWORK_OPTION, false);
    }

    /** True once the first-run defaults are written. */
    public boolean isReady() {
        // Only the presence of the key counts, so getTheme's default of 2 alone does not make this
        // true.
        return prefs.contains(KEY_THEME);
    }

    public int getThemeColor() {
        return prefs.getInt(KEY_THEME_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public int getThemeColorPosition() {
        return prefs.getInt(KEY_THEME_COLOR_POSITION, 0);
    }

    public void setThemeColor(int color, int position) {
        // The colour and its position are written in one edit, so they stay together.
        prefs.edit().putInt(KEY_THEME_COLOR, color).putInt(KEY_THEME_COLOR_POSITION, position).apply();
    }

    public int getAccentColor() {
        return prefs.getInt(KEY_ACCENT_COLOR, ContextCompat.getColor(context, R.color.colorAccent));
    }

    public int getAccentColorPosition() {
        return prefs.getInt(KEY_ACCENT_COLOR_POSITION, 0);
    }

    public void setAccentColor(int color, int position) {
        prefs.edit().putInt(KEY_ACCENT_COLOR, color).putInt(KEY_ACCENT_COLOR_POSITION, position).apply();
    }

    public void setBackground(int drawableRes) {
        prefs.edit().putInt(KEY_BACKGROUND, drawableRes).apply();
    }

    public int getBackground() {
        return prefs.getInt(KEY_BACKGROUND, DEFAULT_BACKGROUND);
    }

    /** The stored background; throws Resources.NotFoundException when it names no resource. */
    public int getBackgroundResource(Context context) {
        int res = getBackground();
        // The name is discarded; this call only checks that the resource exists.
        context.getResources().getResourceName(res);
        return res;
    }

    /** The plain colour used where an image background cannot be. */
    public int getBackgroundColor() {
        // Opaque dark grey for theme 2, opaque near-white for any other value.
        return getTheme() == 2 ? 0xFF212121 : 0xFFFAFAFA;
    }

    /** 1 light, 2 dark. */
    public void setTheme(int theme) {
        prefs.edit().putInt(KEY_THEME, theme).apply();
    }

    public int getTheme() {
        // An unset theme reads as 2 (dark).
        return prefs.getInt(KEY_THEME, 2);
    }

    public void resetRetry() {
        // Back to 0, which allows three more Retry presses.
        prefs.edit().putInt(KEY_RETRY, 0).apply();
    }

    public boolean isRetryAllowed() {
        return prefs.getInt(KEY_RETRY, 0) < MAX_RETRIES;
    }

    public void countRetry() {
        // Reads and writes in two steps, so two calls at the same moment can count as one.
        prefs.edit().putInt(KEY_RETRY, prefs.getInt(KEY_RETRY, 0) + 1).apply();
    }
}
