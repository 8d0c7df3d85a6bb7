/*
 * Helpers for album artwork and screen sizes: a dp-to-pixel conversion, where an album's
 * downloaded art is stored, and a blocking download that decodes an image and can cache its raw
 * bytes. The saved file is named by the album id read back from the address's id query parameter.
 * That id is the same one getAlbumArtFile uses, so fetchArtwork writes to the path getAlbumArtFile
 * returns.
 */
package us.syvitro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ArtworkUtils {

    /**
     * Created eagerly; every method here is static, so the instance carries no state.
     */
    private static final ArtworkUtils instance = new ArtworkUtils();

    private ArtworkUtils() {
    }

    public static ArtworkUtils getInstance() {
        return instance;
    }

    public static float dpToPx(Context context, float dp) {
        // No rounding: at density 2.0, 24dp gives 48.0, and at density 1.5, 10dp gives 15.0; the
        // caller rounds if it needs whole pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The full-size artwork file of an album. */
    public static File getAlbumArtFile(Context context, long albumId) {
        // Named by the bare album id with no extension, so album 42 maps to albumthumbs/42 inside
        // the app's external files folder.
        return new File(context.getExternalFilesDir(null), "albumthumbs/" + albumId);
    }

    /**
     * Downloads the image at an ImageUrlBuilder.buildAlbumUri address; with save, the image is
     * also written to the album's getAlbumArtFile. Null when there is no image. Not on the main
     * thread.
     */
    public static Bitmap fetchArtwork(Context context, String address, boolean save) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                // Any status other than 200 gives null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                // The whole body is gathered in memory so the same bytes can be decoded and also
                // written to disk unchanged.
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                byte[] data = buffer.toByteArray();
                // decodeByteArray gives null for bytes that are not a decodable image; nothing is
                // then saved and null is returned.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && save) {
                    // The address must carry a numeric id parameter, as buildAlbumUri writes it;
                    // otherwise parseLong throws NumberFormatException, which the IOException
                    // catch below does not take.
                    File file = getAlbumArtFile(context, Long.parseLong(Uri.parse(address).getQueryParameter("id")));
                    // Creates albumthumbs on the first save; a failure here shows up as an
                    // IOException from the FileOutputStream.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                }
                return bitmap;
            } finally {
                // Runs on every exit, including the early null return for a non-200 status.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Network and file errors are logged and reported as null, the same as a missing
            // image.
            e.printStackTrace();
            return null;
        }
    }
}
