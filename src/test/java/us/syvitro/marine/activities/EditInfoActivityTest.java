/*
 * Exercises the tag editor on a temporary copy of a test MP3: fields loaded on open, saving gated
 * by the purchase flag, artwork choices gated by the pro flag, lyrics search and paste, and the
 * SD-card tree grant. Artwork comes from a loopback HTTP server whose /album reply is whatever PNG
 * image() made last, or a 404 when png is null. Most steps are asynchronous, so the tests poll
 * with until() or wait for a toast. Artwork dialog items are used by position: 0 web search, 1
 * gallery pick, 2 download, 3 remove, 4 reset.
 */
package us.syvitro.marine.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ankit.musicplayer.pro.R;
import com.sun.net.httpserver.HttpServer;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import us.syvitro.utils.ArtworkUtils;
import us.syvitro.testing.MediaFixture;
import us.syvitro.utils.Preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditInfoActivityTest {
    private static final Uri ART = Uri.parse("content://media/external/audio/albumart");
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ContentResolver cr;
    private Preferences prefs;
    private File file, art, thumb, full;
    /**
     * Written by the test thread and read on the server's thread, hence volatile.
     */
    private volatile byte[] png;
    private HttpServer server;
    private EditInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        prefs = Preferences.getInstance(app);
        file = tmp.newFile("song.mp3");
        // Edits land on this temporary copy, so the resource stays untouched between tests.
        Files.copy(getClass().getResourceAsStream("/song.mp3"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        long id = new MediaFixture().song("Morning Song", "Blue Album", 10, "Sky Band", 20, file.getPath(), 1000, 3, 1);
        // This 3-px-wide image, registered as album 10's art, is the width the editor shows on
        // open and after a reset.
        art = image(3, "art.png");
        insert(ART, art);
        // thumb is where saved artwork is expected to end up; full is the file a download writes.
        thumb = new File(Environment.getExternalStorageDirectory(), "albumthumbs/10");
        full = ArtworkUtils.getAlbumArtFile(app, 10);
        // Port 0 lets the system pick a free port, which is then stored as the artwork server
        // preference.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/album", x -> {
            byte[] b = png;
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        prefs.putString("artwork_server", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waits for the activity to fill the title field before any test starts.
        until(() -> text(R.id.edit_title_field).length() > 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File image(int width, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A width×2 ARGB bitmap encoded as PNG; only the width varies, so artWidth() tells which
        // image is showing.
        Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        File f = tmp.newFile(name);
        Files.write(f.toPath(), png);
        return f;
    }

    private Uri insert(Uri uri, File f) {
        ContentValues v = new ContentValues();
        // Compares references, so only the ART constant itself, not an equal Uri, adds the album
        // 10 column.
        if (uri == ART) v.put("album_id", 10);
        v.put("_data", f.getPath());
        return cr.insert(uri, v);
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds, each advancing the paused main looper 100 ms and sleeping 10 ms of
        // real time for background threads, then fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private int artWidth() {
        Object d = activity.albumArtView.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts means a later wait cannot match this one again.
        ShadowToast.reset();
    }

    private void save(boolean ok) throws InterruptedException {
        // Sets the purchase flag first, because without it save only shows the upgrade dialog.
        prefs.put("purchased", true);
        shadowOf(activity).clickMenuItem(R.id.save);
        toast(ok ? "Changes saved" : "Unable to edit song tags");
    }

    private void choose(int which) {
        prefs.put("proversion", true);
        activity.albumArtView.performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The artwork dialog has five items; the selection is fed straight to the dialog's handler
        // with a dummy view.
        assertEquals(5, d.getItems().size());
        d.onItemSelected(d, new View(app), which, d.getItems().get(which), false);
    }

    private String artPath() {
        Cursor c = cr.query(ART, new String[]{"_data"}, "album_id=10", null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path;
    }

    private String search() {
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        return web.getStringExtra("query");
    }

    private void assertUpgrade() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("Pro version", title.getText().toString());
    }

    @Test
    public void opensWithTagsAndArtwork() throws Exception {
        String[] expected = {"Morning Song", "Sky Band", "Blue Album", "Sky", "Rock", "Unknown", "2001", "3", "9",
                "Nice", "La la"};
        int[] ids = {R.id.edit_title_field, R.id.edit_artist_field, R.id.edit_album_field, R.id.edit_album_artist_field,
                R.id.edit_genre_field, R.id.edit_producer_field, R.id.edit_year_field, R.id.edit_track_field,
                R.id.edit_track_total_field, R.id.edit_comments_field, R.id.edit_lyrics_field};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(ids[i]));
        // Width 3 is the art inserted in setUp.
        until(() -> artWidth() == 3);
    }

    @Test
    public void saveNeedsPurchaseThenWritesFile() throws Exception {
        byte[] before = Files.readAllBytes(file.toPath());
        shadowOf(activity).clickMenuItem(R.id.save);
        assertUpgrade();
        // Two seconds of main-looper time pass to show that nothing was written while the dialog
        // was open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        ((EditText) activity.findViewById(R.id.edit_title_field)).setText("Evening's Tune");
        save(true);
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Evening's Tune", tag.getFirst(FieldKey.TITLE));
        // The producer field shows "Unknown", yet the saved tag has no producer.
        assertEquals("", tag.getFirst(FieldKey.PRODUCER));
        // Saving must ask the media scanner to rescan the edited file.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())));
        // With the file gone, the same save reports failure.
        assertTrue(file.delete());
        save(false);
    }

    @Test
    public void artworkSearchAndGalleryPick() throws Exception {
        choose(0);
        // Web search queries the album, then the title.
        assertEquals("Blue Album Morning Song", search());
        choose(1);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = insert(Uri.parse("content://media/external/images/media"), image(5, "pick.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked 5-px image is expected back at width 200.
        until(() -> artWidth() == 200);
        save(true);
        // After saving, the album art row points at the thumbnail path and that file exists.
        assertEquals(thumb.getPath(), artPath());
        assertTrue(thumb.exists());
    }

    @Test
    public void artworkNeedsProVersion() {
        activity.albumArtView.performClick();
        assertUpgrade();
    }

    @Test
    public void artworkDownload() throws Exception {
        // No PNG makes the server answer 404, which the editor reports as no image found.
        png = null;
        choose(2);
        toast("No image found");
        image(4, "web.png");
        choose(2);
        until(() -> artWidth() == 4);
        // A successful download writes the full-size file before any save.
        assertTrue(full.exists());
        save(true);
        assertEquals(thumb.getPath(), artPath());
    }

    @Test
    public void artworkRemoveAndReset() throws Exception {
        image(4, "web.png");
        choose(2);
        until(() -> artWidth() == 4);
        // Reset deletes the downloaded file and brings back the original 3-px art; saving then
        // keeps the original path.
        choose(4);
        assertFalse(full.exists());
        until(() -> artWidth() == 3);
        save(true);
        assertEquals(art.getPath(), artPath());
        // Files are placed at both art locations so removal can be seen deleting them and clearing
        // the album's art row.
        thumb.getParentFile().mkdirs();
        Files.write(thumb.toPath(), png);
        Files.write(full.toPath(), png);
        choose(3);
        save(true);
        assertNull(artPath());
        assertFalse(thumb.exists() || full.exists());
    }

    @Test
    public void lyricsSearchAndPaste() {
        activity.findViewById(R.id.btn_search_lyrics).performClick();
        // Lyrics search combines artist and title.
        assertEquals("Sky Band Morning Song Lyrics", search());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "Words"));
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("Words", text(R.id.edit_lyrics_field));
    }

    @Test
    public void sdCardAsksForRootGrant() throws Exception {
        // Marking the app's external files directory removable makes the editor treat its volume
        // as an SD card and ask for a document-tree grant with request code 100.
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDir(null), true);
        prefs.put("purchased", true);
        shadowOf(activity).clickMenuItem(R.id.save);
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.getAction());
        assertEquals(100, ask.requestCode);
        String docs = "com.android.externalstorage.documents";
        // A subfolder grant is refused with a toast and not stored; the volume-root grant that
        // follows is stored in external_sd_uri.
        Uri sub = DocumentsContract.buildTreeDocumentUri(docs, "1A2B:Music");
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(sub));
        assertEquals(app.getString(R.string.error_root_directory_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("external_sd_uri", null));
        Uri root = DocumentsContract.buildTreeDocumentUri(docs, "1A2B:");
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(root));
        assertEquals(root.toString(), prefs.getString("external_sd_uri", null));
        // Registers the Docs provider under the external storage documents authority, so the
        // stored tree grant resolves to it.
        Robolectric.setupContentProvider(Docs.class, docs);
        // The song is placed at the volume root, the part of the files directory before
        // /Android/data, so it falls under the granted tree.
        String sd = app.getExternalFilesDir(null).getPath().split("/Android/data")[0];
        long id = new MediaFixture().song("Card Song", "Blue Album", 10, "Sky Band", 20, sd + "/x.mp3", 1000, 3, 1);
        activity = Robolectric.buildActivity(EditInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
        until(() -> text(R.id.edit_title_field).length() > 0);
        // Docs refuses writes, so saving through the tree must fail.
        save(false);
    }

    /** The granted SD card's tree: x.mp3, a copy of the test song, which can be read but not written. */
    public static class Docs extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // A single row for any query: the document id column gets "1A2B:x.mp3", and any other
            // first column gets the display name.
            c.addRow(new Object[]{p[0].equals("document_id") ? "1A2B:x.mp3" : "x.mp3"});
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // Any mode containing "w" is rejected; reads open the test resource read-only.
            if (mode.contains("w")) throw new FileNotFoundException(mode);
            return ParcelFileDescriptor.open(new File(Docs.class.getResource("/song.mp3").getPath()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
