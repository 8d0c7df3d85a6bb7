/*
 * Builds a mailto intent carrying the body as its text and passes it to ActivityLauncher together
 * with the no_app_found string, for when no mail app can take it.
 */
package us.syvitro.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ankit.musicplayer.pro.R;

import us.syvitro.marine.utils.ActivityLauncher;

public final class FeedbackSender {

    private FeedbackSender() {
    }

    /** Opens a mail to email with the app name as subject. */
    public static void send(Activity activity, String body, String email, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ActivityLauncher.startActivitySafely(activity, intent, R.string.no_app_found);
    }
}
