/*
 * Edits an audio file's text tags and album artwork. LoadTagsTask looks up the song from the "id"
 * extra and reads its tags with jaudiotagger off the main thread, then fills the form and starts
 * the artwork load. Picking or fetching artwork only previews it and records a pending action in
 * artworkState, together with artworkUri or artworkFilePath; the media-store update happens only
 * at save. Save runs SaveTagsTask, which snapshots the form on the UI thread, then in the
 * background applies the pending artwork through applyArtworkChange and writes the tags. The write
 * goes directly to the file, or through a temporary copy for unwritable files covered by a stored
 * document-tree grant. The shared saveSucceeded flag carries the outcome back to the UI thread.
 */
package us.syvitro.marine.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ankit.musicplayer.pro.R;
import com.crashlog.report.CrashReporter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;

import us.syvitro.UpgradeDialogs;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.ArtworkUtils;
import us.syvitro.utils.DeviceUtils;
import us.syvitro.utils.ImageUrlBuilder;
import us.syvitro.utils.MenuUtils;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;
import us.syvitro.utils.ThemeHelper;
import us.syvitro.utils.ToastUtils;
import us.syvitro.marine.images.ImageLoader;
import us.syvitro.marine.utils.ActivityStyler;

public class EditInfoActivity extends BaseMusicActivity implements View.OnClickListener {
	/**
	 * Content URI of an image picked from the gallery, set in onActivityResult and used when
	 * artworkState is 1.
	 */
	Uri artworkUri;
	/**
	 * Absolute path of the artwork file fetched by FetchArtworkTask, used when artworkState is 2;
	 * clearArtwork deletes that file and nulls this.
	 */
	String artworkFilePath;
	/**
	 * Song being edited, looked up in the background by LoadTagsTask; it is null until that lookup
	 * finishes or when no song matches, which is why handlers check it first.
	 */
	MediaItem song;
	/**
	 * Held in a field so the Target handed to the image loader stays reachable for the whole load,
	 * not just while loadArtwork runs.
	 */
	private Target artworkTarget;

	/**
	 * Tag values as read by loadSongTags; each stays null if the read fails before reaching it,
	 * and setTextOrUnknown then shows the unknown text.
	 */
	private String title;
	private String artist;
	private String album;
	private String albumArtist;
	private String genre;
	private String producer;
	private String year;
	private String track;
	private String trackTotal;
	private String comment;
	private String lyrics;

	private EditText titleField;
	private EditText artistField;
	private EditText albumField;
	private EditText albumArtistField;
	private EditText genreField;
	private EditText producerField;
	private EditText yearField;
	private EditText trackField;
	private EditText trackTotalField;
	private EditText commentField;
	private EditText lyricsField;

	ImageView albumArtView;


	/**
	 * Per-field switches read in SaveTagsTask.onPreExecute: a false switch captures null, and
	 * every write path leaves a tag untouched when its value is null. Comment and lyrics have no
	 * switch and are always captured.
	 */
	private boolean saveTitle = true;
	private boolean saveArtist = true;
	private boolean saveAlbum = true;
	private boolean saveAlbumArtist = true;
	private boolean saveGenre = true;
	private boolean saveProducer = true;
	private boolean saveYear = true;
	private boolean saveTrack = true;
	private boolean saveTrackTotal = true;

	/**
	 * Outcome of the last save: reset on the UI thread in onPreExecute, set by the background
	 * write, and read back in SaveTagsTask.onPostExecute.
	 */
	private boolean saveSucceeded = false;

	/**
	 * Filled from the "id" and "type" intent extras; when an extra is absent, the default given
	 * here is kept.
	 */
	private Long songId = 0L;
	private int sourceType = 0;

	/**
	 * Pending artwork action applied at save: 0 none, 1 gallery image at artworkUri, 2 fetched
	 * file at artworkFilePath, 3 remove artwork, 4 reset to the stored artwork. applyArtworkChange
	 * acts only on 1, 2 and 3.
	 */
	int artworkState = 0;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.activity_edit_tags);
		setupToolbar();
		setupHomeButton();
		ActivityStyler.applyStyle(this, getSupportActionBar(), findViewById(R.id.background));
		applyThemeColor(ThemeHelper.getInstance().getThemeColor());

		// Puts jaudiotagger into its Android mode before any tag is read or written by the tasks
		// started below.
		TagOptionSingleton.getInstance().setAndroid(true);

		Intent intent = getIntent();

		sourceType = intent.getIntExtra("type", sourceType);
		songId = intent.getLongExtra("id", songId);

		albumArtView = (ImageView) findViewById(R.id.albumart);

		titleField = (EditText) findViewById(R.id.edit_title_field);
		artistField = (EditText) findViewById(R.id.edit_artist_field);
		albumField = (EditText) findViewById(R.id.edit_album_field);
		albumArtistField = (EditText) findViewById(R.id.edit_album_artist_field);
		genreField = (EditText) findViewById(R.id.edit_genre_field);
		producerField = (EditText) findViewById(R.id.edit_producer_field);
		yearField = (EditText) findViewById(R.id.edit_year_field);
		trackField = (EditText) findViewById(R.id.edit_track_field);
		trackTotalField = (EditText) findViewById(R.id.edit_track_total_field);
		commentField = (EditText) findViewById(R.id.edit_comments_field);
		lyricsField = (EditText) findViewById(R.id.edit_lyrics_field);

		AppCompatButton paste = (AppCompatButton)findViewById(R.id.btn_paste);
		AppCompatButton search = (AppCompatButton)findViewById(R.id.btn_search_lyrics);

		paste.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getInstance().getAccentColor()));
		search.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getInstance().getAccentColor()));

		paste.setOnClickListener(this);
		search.setOnClickListener(this);

		albumArtView.setOnClickListener(this);

		// Tags are read off the main thread; the executor form lets this task run beside other
		// AsyncTasks where supported, instead of queuing behind them.
		LoadTagsTask loadTagsTask = new LoadTagsTask();

		if (DeviceUtils.supportsExecutor()) {
			loadTagsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTagsTask.execute();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public final void searchCurrentSong() {
		// The query is the album and then the title, joined by a space; e.g. album "Blue" and
		// title "Intro" give "Blue Intro". Nothing happens until the song has loaded.
		if (this.song != null) this.launchWebSearch((this.song.getAlbum() + " " + this.song.getTitle()));
	}

	private void launchWebSearch(String query) {
		try {
			// Fires a generic web-search intent with the text in the "query" extra; when no app
			// handles it, the exception is reported and a toast is shown instead of crashing.
			Intent intent = new Intent("android.intent.action.WEB_SEARCH");
			intent.putExtra("query", query);
			this.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			CrashReporter.logException(ex);
			ToastUtils.show(this, R.string.no_browser_found, Toast.LENGTH_LONG);
		}

	}

	/**
	 * Needs KitKat for the takePersistableUriPermission call made on the document-tree result.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Code 2 is the gallery pick started from the artwork dialog. The picked image is
			// previewed as a square, and only a successful load sets artworkState to 1 and drops
			// any fetched file path, so a failed load leaves the earlier pending change in place.
			if (requestCode == 1 || requestCode == 2) {
				artworkUri = data.getData();
				int maxSize = (int) ArtworkUtils.dpToPx(this, 200f);
				if (artworkUri != null) {
					ImageLoader.getInstance(this).getPicasso().load(artworkUri.toString()).resize(maxSize, maxSize)
							.into(albumArtView, new Callback() {

						public final void onSuccess() {
							albumArtView.clearColorFilter();
							artworkFilePath = null;
							EditInfoActivity.this.artworkState = 1;
						}

						public final void onError() {
						}
					});
				}
			}
			// Code 100 returns a document-tree URI; its grant is made persistent so later saves
			// can still write through it after the app or device restarts.
			if (requestCode == 100) {
				final Uri treeUri = data.getData();
				// takePersistableUriPermission accepts only the read and write grant flags, so the
				// intent's other flags are masked out.
				final int takeFlags = data.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				try {
					getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
					// persist access permissions.
					String lastSegment = treeUri.getLastPathSegment();
					if (lastSegment == null)
						lastSegment = "";
					Log.e("URI", lastSegment);

					// A tree's last segment has the form volume:path, and split drops trailing
					// empty strings. "primary:" gives one part, meaning a storage root was chosen,
					// and its URI is stored as external_sd_uri. "primary:Music" gives two parts,
					// meaning a subfolder; that is rejected with a toast and nothing is stored.
					final String[] segment = lastSegment.split(":");
					String relativePath;
					if (segment.length != 1) {
						Toast.makeText(this, R.string.error_root_directory_not_selected
								, Toast.LENGTH_LONG).show();
						relativePath = segment[1];
					} else {
						Preferences.getInstance(this).putString("external_sd_uri",treeUri.toString());
						relativePath = "";
					}
					System.out.println(relativePath);
				} catch (SecurityException e) {
					// If the grant cannot be persisted, nothing is stored, so a save that needs SD
					// access asks for it again.
					e.printStackTrace();
				}
			}
		}
	}

	// Replaces the album's cached thumbnail and registers it in the media store.
	private Uri saveAlbumArt(String photoPath, Uri artworkUri, Bitmap bitmap) {

		// With no bitmap, the passed URI comes back unchanged. Otherwise the result is the new
		// media-store row, or null if photoPath does not exist or writing fails. Only the
		// existence of photoPath is checked; the bytes written come from bitmap.
		Uri outUri = artworkUri;
		if (bitmap != null) {
			outUri = null;
			File file = new File(photoPath);
			if (file.exists()) {
				try {
					ContentResolver resolver = getContentResolver();
					Uri albumArtUri = Uri
							.parse("content://media/external/audio/albumart");
					int deleted = resolver.delete(ContentUris.withAppendedId(
							albumArtUri, song.getAlbumId()),
							null, null);
					System.out.println("deleted" + deleted);

					String dir = Environment.getExternalStorageDirectory()
							.toString()
							+ "/albumthumbs";
					// The thumbnail file is named by the album id alone; e.g. album 42 is written
					// to albumthumbs/42 under external storage, the same path that artwork removal
					// deletes in applyArtworkChange.
					String fileName = String.valueOf(song.getAlbumId());
					fileName = Environment.getExternalStorageDirectory().toString()
							+ "/albumthumbs/"
							+ fileName;
					File dirFile = new File(dir);
					// If the folder neither exists nor can be created, the passed URI is returned
					// and nothing is written.
					if (!(dirFile.exists() || dirFile.mkdirs())) {
						System.out.println("error");
						return artworkUri;
					}
					OutputStream outputStream = new FileOutputStream(fileName);
					try {
						// Written as JPEG at quality 75; the stream is closed in finally even when
						// compress or flush throws.
						bitmap.compress(Bitmap.CompressFormat.JPEG,
								75, outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}

					notifyPlayerRefresh();

					// The new row links the album id to the thumbnail's path in the _data column.
					ContentValues values = new ContentValues();
					values.put("album_id", song.getAlbumId());
					values.put("_data", fileName);

					outUri = resolver.insert(albumArtUri,
							values);
				} catch (NullPointerException e) {
					// Failures are only logged, and the method then returns null.
					System.out.println("error1");
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					System.out.println("error2");
					e.printStackTrace();
				} catch (IOException e) {
					System.out.println("error3");
					e.printStackTrace();
				}
			}
		}
		return outUri;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		if (!"plutopro".equalsIgnoreCase("musicplayer")) {
			inflater.inflate(R.menu.edit_tags, menu);
		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				handled = true;
				break;
			case R.id.save:
				// Save is gated three ways. Without a purchase, the upgrade dialog shows. When
				// SD-card access is needed but no tree URI has been stored, access is requested
				// and nothing is saved, so the user must press save again. Otherwise SaveTagsTask
				// writes the tags.
				if(!Preferences.getInstance(this).isPurchased()) UpgradeDialogs.show(this);
				else if(DeviceUtils.needsSdCardAccess() && Preferences.getInstance(this).getString("external_sd_uri", null) == null){
					// The song's path, or a fixed label when the song has not loaded, is passed to
					// the access request.
					DeviceUtils.requestSdCardAccess(this, (song !=null) ? song.getPath() : "External Sdcard");
							 }
				else {
					SaveTagsTask saveTagsTask = new SaveTagsTask(this, this);

					if (DeviceUtils.supportsExecutor()) {
						saveTagsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						saveTagsTask.execute();
					}
				}
				handled = true;
				break;
		}

		return handled;
	}

	/**
	 * Runs on LoadTagsTask's background thread and takes the first value of each field. Any
	 * failure is only logged and leaves the fields not yet read unchanged. This includes a file
	 * with no tag, where getTag yields null and the first getFirst throws.
	 */
	public final void loadSongTags(MediaItem song) {

		try {
			AudioFile f = AudioFileIO.read(new File(song.getPath()));
			Tag tag = f.getTag();
			this.title = tag.getFirst(FieldKey.TITLE);
			this.artist = tag.getFirst(FieldKey.ARTIST);
			this.album = tag.getFirst(FieldKey.ALBUM);
			this.albumArtist = f.getTag().getFirst(FieldKey.ALBUM_ARTIST);
			this.genre = tag.getFirst(FieldKey.GENRE);
			this.producer = tag.getFirst(FieldKey.PRODUCER);
			this.year = tag.getFirst(FieldKey.YEAR);
			this.track = tag.getFirst(FieldKey.TRACK);
			this.trackTotal = tag.getFirst(FieldKey.TRACK_TOTAL);
			this.comment = tag.getFirst(FieldKey.COMMENT);
			this.lyrics = tag.getFirst(FieldKey.LYRICS);
		} catch (CannotReadException | IOException | ReadOnlyFileException | InvalidAudioFrameException | TagException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	final void loadArtwork() {
		String artworkUri = ImageUrlBuilder.forSong(false, song);
		this.artworkTarget = new Target() {
			// Before loading, the view shows either a text placeholder built from the title or the
			// default artwork tinted with the theme color.
			public final void onPrepareLoad(Drawable placeHolder) {
				if (ImageLoader.getInstance(EditInfoActivity.this).useTextPlaceholder()) {
					albumArtView.setImageDrawable(ImageLoader.getInstance(EditInfoActivity.this)
							.createPlaceholder(EditInfoActivity.this.song.getTitle()));
				} else {
					albumArtView.setColorFilter(
							new PorterDuffColorFilter(EditInfoActivity.themeColor(),
							PorterDuff.Mode.MULTIPLY));

					albumArtView.setImageResource(
							R.drawable.default_artwork);
				}
			}

			// The tint from onPrepareLoad is removed only in default-artwork mode; in
			// text-placeholder mode no tint was applied there.
			public final void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
				albumArtView.setImageBitmap(
						loadedBitmap);
				if (!ImageLoader.getInstance(EditInfoActivity.this).useTextPlaceholder()) {
					albumArtView.clearColorFilter();
				}
			}

			// On failure in default-artwork mode, the tinted default artwork stays; in
			// text-placeholder mode any color filter is cleared.
			public final void onBitmapFailed(Drawable errorDrawable) {
				if (!ImageLoader.getInstance(EditInfoActivity.this).useTextPlaceholder()) {
					return;
				}

				albumArtView.clearColorFilter();
			}
		};

		ImageLoader.getInstance(this).load(artworkTarget, artworkUri);
	}

	/**
	 * Null or empty values show the unknown string instead. The save paths skip any value equal to
	 * "Unknown", ignoring case, so that text is never written as a tag.
	 */
	public static void setTextOrUnknown(String value, EditText editText) {
		if (value != null && !value.equalsIgnoreCase("") && !value.equalsIgnoreCase(null)) {
			editText.setText(value);
		} else {
			editText.setText(R.string.unknown);
		}

	}

	/**
	 * Carries out the pending artworkState at save time. It is called from SaveTagsTask's
	 * background thread, which the blocking Picasso get() calls below require, because get() may
	 * not run on the main thread. The argument matters only in state 1; the other states use
	 * artworkFilePath or the song's album id.
	 */
	public final void applyArtworkChange(Uri artworkUri) {

		String filePath = null;
		Bitmap newArtwork = null;
		switch (artworkState) {
			case 1:
				String[] filePathColumn = {MediaStore.Audio.Media.DATA};
				// Resolves the picked content URI to a file path through its DATA column; when the
				// provider returns no row, filePath stays null and the artwork is not saved.
				Cursor cursor = this.getContentResolver().query(artworkUri, filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
				}
				if (cursor != null) {
					cursor.close();
				}

				Log.e("path", artworkUri.toString() + " is uri");
				Log.e("path", filePath + " is path");

				// Drops the cached artwork for the song, so later loads do not show the old image.
				if (song != null) {
					String imageUri = ImageUrlBuilder.forSong(Preferences.getInstance(this).getArtworkOption(),
							song);
					ImageLoader.getInstance(this).invalidate(imageUri);
				}

				// Both sources are resized to the same square edge: 200dp converted to pixels,
				// with the fraction dropped by the int cast.
				int maxSize = (int) ArtworkUtils.dpToPx(this, 200.0F);

				try {
					newArtwork = ImageLoader.getInstance(this).getPicasso().load(artworkUri.toString()).resize(maxSize, maxSize).get();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				// All three values are needed, since saveAlbumArt writes only when the bitmap
				// exists and the path names an existing file.
				if (song != null && filePath != null && newArtwork != null) {
					saveAlbumArt(filePath, artworkUri, newArtwork);
				}
				break;
			case 2:
				if (this.artworkFilePath != null) {
					filePath = this.artworkFilePath;
					Log.e("path", filePath + " is path");
					if (song != null) {
						String imageUri = ImageUrlBuilder.forSong(Preferences.getInstance(this).getArtworkOption(),
								song);
						ImageLoader.getInstance(this).invalidate(imageUri);
					}

					// Also drops the cache entry for the album URI built from the song's artwork
					// key, album and artist, the same URI FetchArtworkTask fetched from.
					String oldImageUri = ImageUrlBuilder.buildAlbumUri(song.getArtworkKey(), song.getAlbum(), song.getArtist());
					ImageLoader.getInstance(this).invalidate(oldImageUri);
					maxSize = (int) ArtworkUtils.dpToPx(this, 200.0F);

					try {
						newArtwork = ImageLoader.getInstance(this).getPicasso().load("file:///" + filePath).resize(maxSize, maxSize).get();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					if (song != null && newArtwork != null) {
						saveAlbumArt(filePath, Uri.EMPTY, newArtwork);
					}
				}
				break;
			case 3:

				// Removal deletes the album's media-store artwork entry and clears pending
				// previews and caches. It then deletes the full-size file and the
				// albumthumbs/<albumId> thumbnail and broadcasts a refresh; file-deletion errors
				// are only logged.
				int deleted = this.getContentResolver().delete(MusicQueries.getAlbumArtUri(song.getAlbumId()), null, null);
				this.clearArtwork();
				try {

					File fullSizeart = ArtworkUtils.getAlbumArtFile(this, song.getAlbumId());
					fullSizeart.delete();

					final File songart = new File(Environment.getExternalStorageDirectory().toString() + "/albumthumbs/"
							+ String.valueOf(song.getAlbumId()));
					songart.delete();
				}
				catch (Exception e){
					e.printStackTrace();
				}
				notifyPlayerRefresh();
				System.out.println("deleted " + deleted);
				break;
		}
	}

	/**
	 * Broadcasts "player.refresh" after artwork files change.
	 */
	private void notifyPlayerRefresh() {
		Intent refresh = new Intent("player.refresh");
		this.sendBroadcast(refresh);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.albumart:
				// Artwork editing checks the "proversion" preference rather than the purchase
				// check used by save, and shows the upgrade dialog when that preference is false
				// or absent.
				if (!Preferences.getInstance(this).getBoolean("proversion", Boolean.valueOf(false))) {
					UpgradeDialogs.show(this);
					return;
				}

				if (this.song != null) {
					MaterialDialog dialog = (new MaterialDialog.Builder(this))
							.title(this.song.getTitle()).items(R.array.albumartsource)
							.itemsCallback(new MaterialDialog.ListCallback() {
								public final void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
									// Indices follow the order of the albumartsource array: 0 web
									// search, 1 gallery pick (result code 2), 2 fetch via
									// FetchArtworkTask, 3 mark for removal, 4 discard pending
									// changes and reload.
									switch (which) {
										case 0:
											EditInfoActivity.this.searchCurrentSong();
											break;
										case 1:
											try {
												startActivityForResult((new Intent("android.intent.action.PICK",
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI)), 2);
											} catch (ActivityNotFoundException ex) {
												CrashReporter.logException(ex);
												ToastUtils.show(EditInfoActivity.this, getString(R.string.no_image_picker_found), Toast.LENGTH_LONG);
											}
											break;
										case 2:
											if (EditInfoActivity.this.song != null) {
												new FetchArtworkTask(EditInfoActivity.this)
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											}
											break;
										case 3:
											// Removal is only marked here and previewed with the
											// accent-tinted default image; applyArtworkChange
											// carries it out at save.
											EditInfoActivity.this.artworkState = 3;
											albumArtView.setColorFilter(new PorterDuffColorFilter(
													ThemeHelper.getInstance().getAccentColor(),
													PorterDuff.Mode.MULTIPLY));
											albumArtView.setImageResource(R.drawable.default_artwork);
											artworkUri = null;
											artworkFilePath = null;
											break;
									case 4:
										// applyArtworkChange has no case for state 4, so a save
										// after a reset changes no artwork; clearArtwork also
										// deletes any fetched file.
										EditInfoActivity.this.artworkState = 4;
										EditInfoActivity.this.clearArtwork();
										EditInfoActivity.this.loadArtwork();
										break;
									}

								}
							})
							.build();

					MenuUtils.showDialog(this, dialog);
				}
				break;
			case R.id.btn_search_lyrics:
				if(song!=null) {
					launchWebSearch(song.getArtist() + " " + song.getTitle() + " Lyrics");
				}
				break;
			case R.id.btn_paste:
				// Pastes the first clip item's text into the lyrics field; an empty clipboard or a
				// non-text item leaves the field unchanged.
				final ClipboardManager clipboard = (ClipboardManager) getSystemService
						(Context.CLIPBOARD_SERVICE);

				final ClipData clipData = clipboard.getPrimaryClip();
				if (clipData != null && clipData.getItemCount() > 0) {
					final ClipData.Item item = clipData.getItemAt(0);
					if (item.getText() != null) {
						lyricsField.setText(item.getText());
					}
				}
				break;
		}
	}

	/**
	 * Forgets both pending artwork sources, invalidating their cache entries and deleting a
	 * fetched file from disk. It then invalidates the song's artwork URI so the next loadArtwork
	 * reads it fresh.
	 */
	final void clearArtwork() {
		if (this.artworkUri != null) {
			ImageLoader.getInstance(this).invalidate(this.artworkUri.toString());
			this.artworkUri = null;
		}
		if (this.artworkFilePath != null) {
			ImageLoader.getInstance(this).invalidate("file:///" + this.artworkFilePath);
			(new File(artworkFilePath)).delete();
			this.artworkFilePath = null;
		}

		String imageUri = ImageUrlBuilder.forSong(Preferences.getInstance(this).getArtworkOption(), this.song);
		ImageLoader.getInstance(this).invalidate(imageUri);
	}

	/**
	 * doInBackground looks up the song and reads its tags off the main thread. onPostExecute, on
	 * the UI thread, fills every field and the toolbar title, but only when a song was found.
	 */
	final class LoadTagsTask extends AsyncTask {
		protected final Object doInBackground(Object[] params) {
			if (EditInfoActivity.this.songId != null) {
				EditInfoActivity.this.song = MusicQueries.getSong(EditInfoActivity.this, EditInfoActivity.this.songId);
				if (EditInfoActivity.this.song != null) {
					EditInfoActivity.this.loadSongTags(EditInfoActivity.this.song);
				}
			}

			return null;
		}

		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (EditInfoActivity.this.song != null) {
				EditInfoActivity.this.loadArtwork();

				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.title,
						EditInfoActivity.this.titleField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.artist,
						EditInfoActivity.this.artistField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.album,
						EditInfoActivity.this.albumField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.albumArtist,
						EditInfoActivity.this.albumArtistField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.genre,
						EditInfoActivity.this.genreField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.producer,
						EditInfoActivity.this.producerField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.year,
						EditInfoActivity.this.yearField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.track,
						EditInfoActivity.this.trackField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.trackTotal,
						EditInfoActivity.this.trackTotalField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.comment,
						EditInfoActivity.this.commentField);
				EditInfoActivity.setTextOrUnknown(EditInfoActivity.this.lyrics,
						EditInfoActivity.this.lyricsField);

				if (EditInfoActivity.this.song != null
						&& EditInfoActivity.this.getSupportActionBar() != null) {
					EditInfoActivity.this.getSupportActionBar().setTitle(
							EditInfoActivity.this.song.getTitle());
				}
			}
		}

		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Steps run in order: onPreExecute snapshots the form on the UI thread, doInBackground writes
	 * tags and artwork, and onPostExecute reports saveSucceeded. Because of the snapshot, the
	 * background thread never reads the views.
	 */
	final class SaveTagsTask extends AsyncTask {
		private Context context;
		private Activity activity;
		private ProgressDialog progressDialog;

		/**
		 * Snapshot of the form taken in onPreExecute; null means leave that tag unchanged.
		 */
		private String titleValue;
		private String artistValue;
		private String albumValue;
		private String albumArtistValue;
		private String genreValue;
		private String producerValue;
		private String trackValue;
		private String trackTotalValue;
		private String commentValue;
		private String yearValue;
		private String lyricsValue;

		private int attempts = 0;

		protected final Object doInBackground(Object[] params) {
			return writeTagsInBackground();
		}

		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			this.progressDialog.dismiss();
			// On success, the media scanner is asked to rescan the file so the library picks up
			// the new tags. On failure, KitKat gets an explanatory dialog and other versions get a
			// short toast.
			if (EditInfoActivity.this.saveSucceeded) {
				ToastUtils.show(EditInfoActivity.this, R.string.changes_saved, Toast.LENGTH_SHORT);
				Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				intent.setData(Uri.fromFile(new File(EditInfoActivity.this.song.getPath())));
				EditInfoActivity.this.sendBroadcast(intent);
			} else if (DeviceUtils.isKitKat()) {
				String errorMsg = getString(R.string.kitkat_edit_tag_error_msg);
				MaterialDialog dialog = (new MaterialDialog.Builder(EditInfoActivity.this))
						.title(R.string.unable_to_edit_song_tags).content(errorMsg)
						.iconRes(getApplicationInfo().icon)
						.positiveText(R.string.ok).limitIconToDefaultSize().build();
				MenuUtils.showDialog(EditInfoActivity.this, dialog);
			} else {
				ToastUtils.show(this.context, R.string.unable_to_edit_song_tags, Toast.LENGTH_SHORT);
			}

		}

		protected final void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
			// The message names the title as loaded from the file, not the edited text.
			String message = this.context.getResources().
					getString(R.string.saving_song_info_for) + " " + EditInfoActivity.this.title + ".";
			this.progressDialog.setMessage(message);
		}

		public SaveTagsTask(Context context, Activity activity) {
			super();
			this.context = context;
			this.activity = activity;
		}

		protected final void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = new ProgressDialog(this.activity);
			this.progressDialog.setTitle(R.string.saving_track_info);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.show();
			// Reset before the background write, so a failed or skipped write reports failure.
			EditInfoActivity.this.saveSucceeded = false;

			if (EditInfoActivity.this.saveTitle) {
				this.titleValue = EditInfoActivity.this.titleField.getText().toString();
			} else {
				this.titleValue = null;
			}

			if (EditInfoActivity.this.saveArtist) {
				this.artistValue = EditInfoActivity.this.artistField.getText().toString();
			} else {
				this.artistValue = null;
			}

			if (EditInfoActivity.this.saveAlbum) {
				this.albumValue = EditInfoActivity.this.albumField.getText().toString();
			} else {
				this.albumValue = null;
			}

			if (EditInfoActivity.this.saveAlbumArtist) {
				this.albumArtistValue = EditInfoActivity.this.albumArtistField.getText().toString();
			} else {
				this.albumArtistValue = null;
			}

			if (EditInfoActivity.this.saveGenre) {
				this.genreValue = EditInfoActivity.this.genreField.getText().toString();
			} else {
				this.genreValue = null;
			}

			if (EditInfoActivity.this.saveProducer) {
				this.producerValue = EditInfoActivity.this.producerField.getText().toString();
			} else {
				this.producerValue = null;
			}

			if (EditInfoActivity.this.saveTrack) {
				this.trackValue = EditInfoActivity.this.trackField.getText().toString();
			} else {
				this.trackValue = null;
			}

			if (EditInfoActivity.this.saveTrackTotal) {
				this.trackTotalValue = EditInfoActivity.this.trackTotalField.getText().toString();
			} else {
				this.trackTotalValue = null;
			}

			if (EditInfoActivity.this.saveYear) {
				this.yearValue = EditInfoActivity.this.yearField.getText().toString();
			} else {
				this.yearValue = null;
			}

			this.commentValue = EditInfoActivity.this.commentField.getText().toString();

			this.lyricsValue = EditInfoActivity.this.lyricsField.getText().toString();
		}

		private String writeTagsInBackground() {
			// Shows the saving message once, before any work.
			this.publishProgress(new String[0]);
			if (EditInfoActivity.this.song != null) {
				try {
					File songFile = new File(EditInfoActivity.this.song.getPath());
					String extension;
					// Files that cannot be written directly are edited through a temporary copy.
					if (DeviceUtils.needsSdCardAccess() && Preferences.getInstance(EditInfoActivity.this).getString("external_sd_uri", null) != null && !songFile.canWrite()) {
						// In this branch the artwork is applied up front, because
						// writeTagsFallback does not apply it, unlike writeTagsToFile.
						EditInfoActivity.this.applyArtworkChange(EditInfoActivity.this.artworkUri);
						// The extension is the text after the last dot; e.g. "/music/a.b.mp3"
						// gives "mp3", while a path with no dot yields the whole path.
						String[] ext = EditInfoActivity.this.song.getPath().split("\\.");
						extension = ext[ext.length - 1];
						System.out.println(extension);
						File tempFile = DeviceUtils.createTempFile(EditInfoActivity.this, extension);
						if (tempFile != null)
							Log.e("edit", tempFile.getAbsolutePath());
						else Log.e("edit", "null");
						// Each failed step (no temp file, no document for the song, or a failed
						// copy) falls back to writing the original file directly.
						if (tempFile == null) {
							EditInfoActivity.this.saveSucceeded = this.writeTagsFallback(songFile);
						} else {
							android.support.v4.provider.DocumentFile documentFile = DeviceUtils.getDocumentFile(EditInfoActivity.this, songFile);
							if (documentFile != null)
								Log.e("edit", documentFile.getName() + " " + documentFile.getUri());
							else Log.e("edit", "null");
							if (documentFile == null) {
								EditInfoActivity.this.saveSucceeded = this.writeTagsFallback(songFile);
							} else {
								boolean success = DeviceUtils.copyToFile(EditInfoActivity.this, documentFile, tempFile);
								Log.e("edit", String.valueOf(success));
								if (!success) {
									EditInfoActivity.this.saveSucceeded = this.writeTagsFallback(songFile);
								} else {
									// The save succeeds only when the temp copy is written and copied
									// back to the song's document.
									EditInfoActivity.this.saveSucceeded = this.writeTagsFallback(tempFile)
											&& DeviceUtils.copyToDocument(EditInfoActivity.this, tempFile, documentFile);
									Log.e("edit", String.valueOf(EditInfoActivity.this.saveSucceeded));
								}
							}
						}
					} else {
						// Direct write; writeTagsToFile sets saveSucceeded itself.
						this.writeTagsToFile(songFile);
					}
				} catch (Exception ex) {
					// Any exception, including write errors thrown by writeTagsFallback, aborts
					// before saveSucceeded is assigned, so it stays false from onPreExecute.
					ex.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Reads the file, applies each captured value, applies the pending artwork, then commits.
		 * A read failure or a file with no tag returns early and leaves saveSucceeded false. Each
		 * field is set when present and added otherwise; its errors are only logged, so one
		 * rejected value does not stop the others.
		 */
		private String writeTagsToFile(File file) {
			AudioFile f;
			try {
				f = AudioFileIO.read(file);
				if(null == f) return null;
			} catch (CannotReadException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (TagException e) {
				e.printStackTrace();
				return null;
			} catch (ReadOnlyFileException e) {
				e.printStackTrace();
				return null;
			} catch (InvalidAudioFrameException e) {
				e.printStackTrace();
				return null;
			}
			Tag tag = f.getTag();
			if (tag != null) {
				// A value is skipped when its switch is off, when it is null, or when it equals
				// "Unknown" ignoring case; an empty string is still written.
				if (EditInfoActivity.this.saveTitle && this.titleValue != null && !this.titleValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.TITLE)) {
							tag.setField(FieldKey.TITLE, this.titleValue);
						} else {
							tag.addField(FieldKey.TITLE, this.titleValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveAlbum && this.albumValue != null && !this.albumValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.ALBUM)) {
							tag.setField(FieldKey.ALBUM, this.albumValue);
						} else {
							tag.addField(FieldKey.ALBUM, this.albumValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveArtist && this.artistValue != null && !this.artistValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.ARTIST)) {
							tag.setField(FieldKey.ARTIST, this.artistValue);
						} else {
							tag.addField(FieldKey.ARTIST, this.artistValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveAlbumArtist && this.albumArtistValue != null && !this.albumArtistValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
							tag.setField(FieldKey.ALBUM_ARTIST, this.albumArtistValue);
						} else {
							tag.addField(FieldKey.ALBUM_ARTIST, this.albumArtistValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveGenre && this.genreValue != null && !this.genreValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.GENRE)) {
							tag.setField(FieldKey.GENRE, this.genreValue);
						} else {
							tag.addField(FieldKey.GENRE, this.genreValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveProducer && this.producerValue != null && !this.producerValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.PRODUCER)) {
							tag.setField(FieldKey.PRODUCER, this.producerValue);
						} else {
							tag.addField(FieldKey.PRODUCER, this.producerValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveYear && this.yearValue != null && !this.yearValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.YEAR)) {
							tag.setField(FieldKey.YEAR, this.yearValue);
						} else {
							tag.addField(FieldKey.YEAR, this.yearValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveTrack && this.trackValue != null && !this.trackValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.TRACK)) {
							tag.setField(FieldKey.TRACK, this.trackValue);
						} else {
							tag.addField(FieldKey.TRACK, this.trackValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (EditInfoActivity.this.saveTrackTotal && this.trackTotalValue != null && !this.trackTotalValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.TRACK_TOTAL)) {
							tag.setField(FieldKey.TRACK_TOTAL, this.trackTotalValue);
						} else {
							tag.addField(FieldKey.TRACK_TOTAL, this.trackTotalValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (this.commentValue != null && !this.commentValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.COMMENT)) {
							tag.setField(FieldKey.COMMENT, this.commentValue);
						} else {
							tag.addField(FieldKey.COMMENT, this.commentValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				if (this.lyricsValue != null && !this.lyricsValue.equalsIgnoreCase("Unknown")) {
					try {
						if (tag.hasField(FieldKey.LYRICS)) {
							tag.setField(FieldKey.LYRICS, this.lyricsValue);
						} else {
							tag.addField(FieldKey.LYRICS, this.lyricsValue);
						}
					} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
						ex.printStackTrace();
					}
				}

				// Artwork is applied first: if applyArtworkChange throws, commit is skipped and
				// the save reports failure. saveSucceeded becomes true only after commit returns.
				try {
					EditInfoActivity.this.applyArtworkChange(EditInfoActivity.this.artworkUri);
					f.commit();
					EditInfoActivity.this.saveSucceeded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
					EditInfoActivity.this.saveSucceeded = false;
				}
			}
			return null;
		}

		/**
		 * Unlike writeTagsToFile, this creates a default tag when the file has none and writes
		 * with AudioFileIO.write. Read or tag errors, or a null file, return false; write errors
		 * propagate to writeTagsInBackground's catch. True is returned only after the write
		 * returns.
		 */
		private boolean writeTagsFallback(File file) throws FieldDataInvalidException, CannotWriteException {
			boolean success = false;
			if (file != null) {
				AudioFile audioFile;
				Tag tag;

				try {
					audioFile = AudioFileIO.read(file);
				} catch (Throwable ex) {
					return success;
				}

				try {
					tag = audioFile.getTagOrCreateAndSetDefault();
					if (tag == null) {
						return success;
					}
				} catch (Throwable ex) {
					return success;
				}

				this.applyFieldsToTag(tag);
				AudioFileIO.write(audioFile);
				success = true;
			}

			return success;
		}

		/**
		 * Applies each captured value with the same set-or-add rule and skip rule as
		 * writeTagsToFile, without consulting the switches, because onPreExecute already nulled
		 * the values of switched-off fields. Per-field errors are only logged.
		 */
		private void applyFieldsToTag(Tag tag) {
			if (this.titleValue != null && !this.titleValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.TITLE)) {
						tag.setField(FieldKey.TITLE, this.titleValue);
					} else {
						tag.addField(FieldKey.TITLE, this.titleValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}
			if (this.artistValue != null && !this.artistValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.ARTIST)) {
						tag.setField(FieldKey.ARTIST, this.artistValue);
					} else {
						tag.addField(FieldKey.ARTIST, this.artistValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.titleValue != null && !this.titleValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.TITLE)) {
						tag.setField(FieldKey.TITLE, this.titleValue);
					} else {
						tag.addField(FieldKey.TITLE, this.titleValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.albumValue != null && !this.albumValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.ALBUM)) {
						tag.setField(FieldKey.ALBUM, this.albumValue);
					} else {
						tag.addField(FieldKey.ALBUM, this.albumValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.artistValue != null && !this.artistValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.ARTIST)) {
						tag.setField(FieldKey.ARTIST, this.artistValue);
					} else {
						tag.addField(FieldKey.ARTIST, this.artistValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.albumArtistValue != null && !this.albumArtistValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
						tag.setField(FieldKey.ALBUM_ARTIST, this.albumArtistValue);
					} else {
						tag.addField(FieldKey.ALBUM_ARTIST, this.albumArtistValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.genreValue != null && !this.genreValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.GENRE)) {
						tag.setField(FieldKey.GENRE, this.genreValue);
					} else {
						tag.addField(FieldKey.GENRE, this.genreValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.producerValue != null && !this.producerValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.PRODUCER)) {
						tag.setField(FieldKey.PRODUCER, this.producerValue);
					} else {
						tag.addField(FieldKey.PRODUCER, this.producerValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.yearValue != null && !this.yearValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.YEAR)) {
						tag.setField(FieldKey.YEAR, this.yearValue);
					} else {
						tag.addField(FieldKey.YEAR, this.yearValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.trackValue != null && !this.trackValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.TRACK)) {
						tag.setField(FieldKey.TRACK, this.trackValue);
					} else {
						tag.addField(FieldKey.TRACK, this.trackValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.trackTotalValue != null && !this.trackTotalValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.TRACK_TOTAL)) {
						tag.setField(FieldKey.TRACK_TOTAL, this.trackTotalValue);
					} else {
						tag.addField(FieldKey.TRACK_TOTAL, this.trackTotalValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.commentValue != null && !this.commentValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.COMMENT)) {
						tag.setField(FieldKey.COMMENT, this.commentValue);
					} else {
						tag.addField(FieldKey.COMMENT, this.commentValue);
					}
				} catch (KeyNotFoundException | FieldDataInvalidException | NumberFormatException | NullPointerException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

			if (this.lyricsValue != null && !this.lyricsValue.equalsIgnoreCase("Unknown")) {
				try {
					if (tag.hasField(FieldKey.LYRICS)) {
						tag.setField(FieldKey.LYRICS, this.lyricsValue);
					} else {
						tag.addField(FieldKey.LYRICS, this.lyricsValue);
					}
				} catch (KeyNotFoundException | NumberFormatException | NullPointerException | FieldDataInvalidException | NoSuchElementException ex) {
					ex.printStackTrace();
				}
			}

		}
	}
}
