/*
 * Opens a Google Play page for a developer or an app. Each public method builds a market: link and
 * the matching https page and hands both to open. open tries the store app first and falls back to
 * the web page only when no activity can handle the market link.
 */
package us.syvitro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ankit.musicplayer.pro.R;

import us.syvitro.marine.utils.ActivityLauncher;

/**
 * Store pages: the store app first, the web page when no store app answers.
 */
public final class StoreLinks {

    private StoreLinks() {
    }

    public static void openDeveloperPage(Activity activity, String developer) {
        // The developer name is URI-encoded in both links, so spaces and symbols survive inside
        // the query string.
        open(activity, "market://search?q=pub:" + Uri.encode(developer),
                "https://play.google.com/store/apps/developer?id=" + Uri.encode(developer));
    }

    public static void openAppPage(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    private static void open(Activity activity, String marketUri, String webUri) {
        try {
            // Throws ActivityNotFoundException when no installed app handles market: links, which
            // sends control to the web fallback below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            // Only that exception leads here; the web intent goes through ActivityLauncher
            // together with the no_app_found string resource.
            ActivityLauncher.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)),
                    R.string.no_app_found);
        }
    }
}
