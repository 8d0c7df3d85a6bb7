/*
 * Fetches album artwork in the background for the song loaded in EditInfoActivity, using the
 * song's artwork key, album and artist, while a non-cancelable progress dialog is shown.
 */
package us.syvitro.marine.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ankit.musicplayer.pro.R;

import us.syvitro.utils.ArtworkUtils;
import us.syvitro.utils.ImageUrlBuilder;
import us.syvitro.utils.MenuUtils;
import us.syvitro.utils.ToastUtils;

final class FetchArtworkTask extends AsyncTask {
	final EditInfoActivity activity;
	MaterialDialog progressDialog;

	FetchArtworkTask(EditInfoActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Assumes the song is loaded; the artwork dialog starts this task only when it is.
	 */
	protected final Object doInBackground(Object[] params) {
		Bitmap artwork = ArtworkUtils.fetchArtwork(activity,
				ImageUrlBuilder.buildAlbumUri(this.activity.song.getArtworkKey(),
						this.activity.song.getAlbum(), this.activity.song.getArtist()), true);

		return artwork;
	}

	/**
	 * A found image is previewed and recorded as pending state 2: artworkFilePath points at the
	 * album's art file and any picked URI is dropped, so save applies it. Otherwise a toast
	 * reports that no image was found. The dialog is dismissed either way.
	 */
	protected final void onPostExecute(Object bitmap) {
		Bitmap resultBitmap = (Bitmap) bitmap;
		super.onPostExecute(resultBitmap);
		if (resultBitmap != null) {
			activity.albumArtView.setImageBitmap(resultBitmap);
			activity.albumArtView.clearColorFilter();
			activity.artworkFilePath = ArtworkUtils.getAlbumArtFile(activity,
					activity.song.getAlbumId()).getAbsolutePath();
			activity.artworkUri = null;
			activity.artworkState = 2;
		} else {
			ToastUtils.show(activity, R.string.no_image_found, Toast.LENGTH_LONG);
		}

		if (this.progressDialog != null) {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = (new MaterialDialog.Builder(this.activity))
				.title(R.string.please_wait).content(R.string.fetching_image).progress(true, 0).limitIconToDefaultSize()
				.cancelable(false).build();
		MenuUtils.showDialog(this.activity, this.progressDialog);
	}
}
