/*
 * Android version checks and access to a removable SD card. The card root is derived from the
 * app's files folder on a removable volume. getDocumentFile reads the granted tree from the
 * "external_sd_uri" setting and walks it one path segment at a time to reach a file. copyToFile
 * and copyToDocument move bytes between a plain File and such a document, so a file can be edited
 * in a temp copy from createTempFile and written back.
 */
package us.syvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.ankit.musicplayer.pro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean supportsExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitKat() {
        // Exactly API 19, not 19 and above.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /** A removable SD card is present, so writing to it needs a granted document tree. */
    public static boolean needsSdCardAccess() {
        // Relies on Preferences.current(), so some getInstance(Context) call must already have
        // run.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getSdCardRoot(Preferences.current().getContext()) != null;
    }

    /** Asks for the SD card's root folder with the tree picker (request code 100). */
    public static void requestSdCardAccess(Activity activity, String path) {
        Toast.makeText(activity, activity.getString(R.string.sd_card_access, path), Toast.LENGTH_LONG).show();
        // The activity's result handler must match request code 100 to receive the picked tree.
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 100);
    }

    public static File createTempFile(Context context, String extension) {
        try {
            // With extension "mp3" this gives a name like edit<random>.mp3 in the cache folder;
            // null if creation fails.
            return File.createTempFile("edit", "." + extension, context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The file as a document of the granted SD card tree; null without a grant or a match. */
    public static DocumentFile getDocumentFile(Context context, File file) {
        String tree = Preferences.getInstance(context).getString("external_sd_uri", null);
        String root = getSdCardRoot(context);
        // With root /storage/sdcard1, the file /storage/sdcard1/Music/a.mp3 passes; the added "/"
        // keeps a sibling such as /storage/sdcard10 from matching.
        if (tree == null || root == null || !file.getPath().startsWith(root + "/")) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(tree));
        // For /Music/a.mp3, split yields "", "Music" and "a.mp3"; the empty first segment is
        // skipped and each other name descends one level through findFile.
        for (String name : file.getPath().substring(root.length()).split("/")) {
            // Catches both a failed fromTreeUri and a name that findFile did not find on the
            // previous step; a null after the last segment is returned as it is.
            if (document == null) {
                return null;
            }
            if (!name.isEmpty()) {
                document = document.findFile(name);
            }
        }
        return document;
    }

    public static boolean copyToFile(Context context, DocumentFile source, File target) {
        try {
            // copy closes both streams. A failed open throws FileNotFoundException, which is an
            // IOException, and gives false.
            return copy(context.getContentResolver().openInputStream(source.getUri()), new FileOutputStream(target));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyToDocument(Context context, File source, DocumentFile target) {
        try {
            return copy(new FileInputStream(source), context.getContentResolver().openOutputStream(target.getUri()));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only after every byte is written; read or write errors propagate, and both
     * callers turn them into false.
     */
    private static boolean copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            // Both streams are closed whether or not the copy finished.
            in.close();
            out.close();
        }
    }

    /** The root folder of a removable volume, taken from this app's files folder on it. */
    private static String getSdCardRoot(Context context) {
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // Only the first removable volume in the list counts.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getPath();
                // For example, /storage/sdcard1/Android/data/<package>/files gives
                // /storage/sdcard1.
                return path.substring(0, path.indexOf("/Android/data"));
            }
        }
        return null;
    }
}
