/*
 * Shows one artist's albums, or all albums when no artist id is given, as a list under a header
 * card, and runs playback, queueing, playlist and selection actions on them. onCreate reads the
 * artist from the launching intent, builds the adapter and starts loader 6, whose AlbumLoader
 * result arrives in onLoadFinished. Sort menu choices, playlist updates and service refresh
 * broadcasts all restart that same loader id, so the list is queried again. A long press starts a
 * selection mode held in actionModeHelper, and the row and header popup menus send songs, albums
 * or the whole artist to PlaybackController and PlaylistHelper.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ankit.musicplayer.pro.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.interfaces.ItemLongClickListener;
import us.syvitro.interfaces.OnItemClickListener;
import us.syvitro.interfaces.OnSongMenuListener;
import us.syvitro.loaders.AlbumLoader;
import us.syvitro.models.AlbumQuery;
import us.syvitro.models.ArtistItem;
import us.syvitro.models.MediaItem;
import us.syvitro.utils.MenuUtils;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;
import us.syvitro.marine.adapters.AlbumAdapter;
import us.syvitro.marine.adapters.SpacingItemDecoration;
import us.syvitro.marine.helpers.ActionModeHelper;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.marine.utils.FeatureChecker;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.marine.utils.PlaylistHelper;
import us.syvitro.marine.utils.ShortcutUtils;

public class BrowseAlbumActivity extends BaseBrowseActivity implements
		LoaderManager.LoaderCallbacks,
		OnItemClickListener, OnSongMenuListener,
		ItemLongClickListener {
	/**
	 * Null when the intent carried no artist id (or a negative one); header, play and playlist
	 * actions then skip artist-specific work or use 0.
	 */
	Long artistId;
	private AlbumAdapter adapter;
	private RecyclerView recyclerView;
	private String artistName;
	/**
	 * Stays 0 unless an artist is set, since only updateTrackCount with a non-null artistId writes
	 * it; it is copied into the header item on each load.
	 */
	private int trackCount = 0;
	private BroadcastReceiver receiver;
	/**
	 * Non-null only while selection mode is active; onDestroyActionMode resets it to null so the
	 * next long press builds a fresh helper.
	 */
	private ActionModeHelper actionModeHelper;
	private ActionBar actionBar;
	/**
	 * Image loading is paused while the user drags and resumed for any other scroll state, which
	 * keeps fling and drag smooth.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (adapter != null) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					adapter.pauseImageLoading();
				} else {
					adapter.resumeImageLoading();
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// With a header, the fade distance is the first child's height minus the action bar
			// height; without one it is the action bar height. A negative result is flipped to
			// positive.
			int headerOffset;
			if (adapter.getHeader() != null) {
				View firstChild = recyclerView.getChildAt(0);
				if (firstChild != null) {
					headerOffset = firstChild.getHeight() - actionBar.getHeight();
				} else {
					// No attached child means nothing to measure, so the toolbar alpha is left as
					// it is.
					return;
				}
			} else {
				headerOffset = actionBar.getHeight();
			}
			if (headerOffset < 0) {
				headerOffset *= -1;
			}
			Log.e("called", dx + " " + dy + " " + headerOffset + " ");
			// Fade the toolbar in as the list scrolls over the header
			int offset = recyclerView.computeVerticalScrollOffset();
			// The scroll offset is clamped to 0..headerOffset and scaled to 0..1. Example:
			// headerOffset 432 and offset 216 give 0.5, so alpha 127; offset 900 clamps to 432, so
			// alpha 255.
			float newAlpha = (float) Math.min(Math.max(offset, 0), headerOffset) / headerOffset;
			setToolbarAlpha((int) (255 * newAlpha));
		}
	};	

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader returns List<MediaItem> from onCreateLoader, so the unchecked cast holds for
		// this activity's only loader.
		List<MediaItem> songs = (List<MediaItem>) data;
		if (songs != null && !songs.isEmpty()) {
			updateTrackCount(songs.size());
			// adapter is always built in onCreate before initLoader, so it is non-null on this
			// branch.
			adapter.items = songs;
			adapter.notifyDataSetChanged();
		} else {
			if (adapter != null) {
				adapter.clear();
			}
			updateTrackCount(0);
		}
		// The header is rebuilt after every load so it carries the trackCount just set by
		// updateTrackCount.
		AlbumQuery albumQueryItem = new AlbumQuery(artistId == null ?
				0 : artistId);
		albumQueryItem.setArtistName(artistName);
		albumQueryItem.setTrackCount(trackCount);
		adapter.setHeaderItem(albumQueryItem);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);

		// The layout manager and scroll listener are installed here on each finished load, not in
		// onCreate, so the list has no layout manager until the first load completes.
		recyclerView.setLayoutManager(layoutManager);
		
		adapter.setOnSongMenuListener(this);
		recyclerView.addOnScrollListener(scrollListener);
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the dark or light layout before any findViewById call, since both must provide the
		// views looked up below.
		if (isDarkTheme()) {
			setContentView(R.layout.activity_browse_dark);
		} else {
			setContentView(R.layout.activity_browse);
		}
		setupToolbar();
		ActivityStyler.applyStyle(this, null,
				findViewById(R.id.background));
		// Must run before styleActionBar and before any load or scroll, because it fills the
		// actionBar field that they use.
		setupActionBar();
		// -1 is the default for a missing extra, and any negative id is treated as "no artist".
		long id = getIntent().getLongExtra("artist_id", -1);
		artistId = id < 0 ? null : id;
		if (artistId != null) {
			artistName = getIntent().getStringExtra("artist");
		}
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview_items);
		recyclerView.setHasFixedSize(true);
		AlbumQuery albumQueryItem = new AlbumQuery(artistId == null ?
				0 : artistId);
		albumQueryItem.setArtistName(artistName);
		albumQueryItem.setTrackCount(trackCount);
		adapter = new AlbumAdapter(this,
				new ArrayList<MediaItem>(0), albumQueryItem, this);
		adapter.setOnItemClickListener(this);
		adapter.setOnSongMenuListener(this);
		adapter.setOnClickListener(this);
		// Position from the launching intent is passed through to the adapter; 0 when absent.
		adapter.setPosition(getIntent().getIntExtra("position", 0));
		adapter.setShowHeader(true);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpacingItemDecoration(getResources()
				.getDimensionPixelSize(R.dimen.space)));
		// Loader id 6 is shared with reloadAlbums and sortAlbums; restartLoader must use the same
		// id to replace this loader.
		getSupportLoaderManager().initLoader(6, null, this);
		styleActionBar(actionBar);
		setupPlaybackControls();
		setupListeners();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime, including while paused.
		receiver = new PlaybackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Main1.UPDATE_PLAYLIST_TRACK");
		filter.addAction("MusicService.REFRESH");
		filter.addAction("MusicService.META_CHANGED");
		registerReceiver(receiver, filter);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNowPlaying();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected final void setupActionBar() {
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Called by PlaybackReceiver on playlist or refresh broadcasts to query the album list again.
	 */
	public final void reloadAlbums() {
		getSupportLoaderManager().restartLoader(6, null, this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.play:
			// The header play button plays every song of the artist with play type 3; with no
			// artist it does nothing.
			if (artistId != null)
				playArtist(artistId, 3);
			break;
		case R.id.option:
			PopupMenu popupMenu = new PopupMenu(this, view);
			popupMenu.inflate(R.menu.activity_popup_menu);
			popupMenu.show();
			// The listener is set after show(), which still works because item clicks can only
			// arrive later.
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.play_next:
							// Each artist action fetches the song id list on demand; with no
							// artist or a null list nothing is played.
							long[] list = artistId == null ? null : MusicQueries.getSongListForArtist(BrowseAlbumActivity.this, artistId);
							if (list != null) {
								PlaybackController.play(list, 1, 1);
							}
							break;
						case R.id.play:
							if (artistId != null)
								playArtist(artistId, 0);
							break;
						case R.id.add_to_queue:
							list = artistId == null ? null : MusicQueries.getSongListForArtist(BrowseAlbumActivity.this, artistId);
							if (list != null) {
								PlaybackController.play(list, 2, 0);
							}
							break;
						case R.id.add_to_playlist:
							addArtistToPlaylist();
							break;
						default:
							Log.e("BrowseActivity", "Unknown menu item pressed");
					}
					return false;
				}
			});
			break;
		case R.id.albumart:
			// Opens the track browser, forwarding the artist id and the raw artist name from this
			// activity's own intent when an artist is set.
			Intent intent = new Intent(this, BrowseTrackActivity.class);
			if (artistId != null) {
				intent.putExtra("artist_id", artistId);
				intent.putExtra("artist", getIntent().getStringExtra("artist"));
			}
			ActivityLauncher.startActivitySafely(this, intent, R.string.no_app_found);
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	/**
	 * Only artist views record the count and set the title to the artist name; the all-albums view
	 * keeps trackCount at 0 and its existing title.
	 */
	private void updateTrackCount(int count) {
		if (artistId != null) {
			trackCount = count;
			actionBar.setTitle(artistName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public final void onItemClick(final int position) {
		if (adapter != null) {
			// In selection mode a tap toggles the row's selection and refreshes the mode;
			// otherwise it starts playback.
			if (actionModeHelper != null) {
				MediaItem song = adapter.getItem(position);
				song.setSelected(!song.isSelected());
				adapter.notifyItemChanged(position);
				actionModeHelper.update(this, adapter.getSelection());
			} else {
				final long id = adapter.getItemId(position);
				// Subtracts one, matching the header row the adapter shows at position 0
				// (setShowHeader(true)), so row 1 plays the first song.
				playFromPosition(position - 1, adapter.getSongList(), id);
			}
		}
	}

	@Override
	public final void onItemSelected(final int position) {
	}

	@Override
	public final boolean onItemLongClick(final int position) {
		if (adapter == null) return false;
		MediaItem song = adapter.getItem(position);
		// A long press always selects (it never deselects), then starts selection mode if it isn't
		// already running.
		song.setSelected(true);
		adapter.notifyItemChanged(position);
		if (actionModeHelper == null) {
			actionModeHelper = new ActionModeHelper(new ActionModeHelper.ActionModeCallback() {
				@Override
				public boolean onActionItemClicked(MenuItem item) {
					// Cases match on string resource ids, so they fire only for action items whose
					// item ids are those same resources.
					switch (item.getItemId()) {
						case R.string.play_next:
							if (adapter != null)
								queueSelection(adapter.getSelection(), adapter.getSongList(),
										1, 1);
							if (actionModeHelper != null)
								actionModeHelper.finish();
							return true;
						case R.string.add_to_queue:
							if (adapter != null)
								queueSelection(adapter.getSelection(), adapter.getSongList(),
										2, 2);
							if (actionModeHelper != null)
								actionModeHelper.finish();
							return true;
						case R.string.add_to_playlist:
							if (adapter != null)
								addToPlaylist(adapter.getSongList());
							if (actionModeHelper != null)
								actionModeHelper.finish();
							return true;
						case R.string.delete:
							if (adapter != null)
								deleteSelection(adapter.getSelection(), adapter.getSongList());
							if (actionModeHelper != null)
								actionModeHelper.finish();
							return true;
						case R.string.select_all:
							// Marks every loaded item, then pushes the new selection to the action
							// mode so its state reflects it.
							for (MediaItem mediaItem : adapter.items) {
								mediaItem.setSelected(true);
							}
							adapter.notifyDataSetChanged();
							if (actionModeHelper != null) {
								actionModeHelper.update(BrowseAlbumActivity.this, adapter.getSelection());
							}
							return true;
						case R.string.add_to_blacklist:
							if (adapter != null)
								excludeSelection(adapter.getSelection(), adapter.getSongList());
							if (actionModeHelper != null)
								actionModeHelper.finish();
							return true;
					}
					return false;
				}

				@Override
				public void onDestroyActionMode() {
					if (adapter != null) {
						// Leaving selection mode clears every item's flag so no stale checkmarks
						// remain.
						for (MediaItem mediaItem : adapter.items) {
							mediaItem.setSelected(false);
						}
						adapter.notifyDataSetChanged();
					}
					actionModeHelper = null;
				}
			});
		}
		// Also runs when the mode already existed, so each further long press updates the current
		// mode.
		actionModeHelper.update(this, adapter.getSelection());
		return true;
	}

	protected final void addArtistToPlaylist() {
		if (artistId != null) {
			PlaylistHelper.addArtistToPlaylist(this, artistId);
		}
	}

	/**
	 * Plays the artist's songs with the given play type and a third argument of 0; a null song
	 * list is ignored.
	 */
	private void playArtist(long artistId, int playType) {
		long[] list = MusicQueries.getSongListForArtist(this, artistId);
		if (list != null) {
			PlaybackController.play(list, playType, 0);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.album_sort_by1, menu);
		// The add-to-home-screen item is added only where shortcuts are supported, so its handler
		// is reached only then.
		if (FeatureChecker.isShortcutSupported(this)) {
			inflater.inflate(R.menu.add_to_homescreen, menu);
		}
		return true;
	}

	@Override
	public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
		// The loader id is ignored; artistId may be null, which this activity uses for the
		// all-albums case.
		return new AlbumLoader(this, artistId, null, null, null, null, null);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean handled = true;
		switch (menuitem.getItemId()) {
			case R.id.menu_add_to_homescreen:
				// The shortcut uses the artist name as both label and title and the artist id,
				// tagged with the MediaStore artist content type.
				ShortcutUtils.addShortcut(this, artistName,
						artistName, artistId,
						MediaStore.Audio.Artists.CONTENT_TYPE);
				break;
			case android.R.id.home:
				supportFinishAfterTransition();
				break;
			case R.id.menu_sort_by_number_of_songs:
				// Sort strings are MediaStore album column names, with DESC for descending order.
				sortAlbums("numsongs DESC");
				break;
			case R.id.playall:
				playAll();
				break;
			case R.id.menu_sort_by_az:
				sortAlbums("album_key");
				break;
			case R.id.menu_sort_by_za:
				sortAlbums("album_key DESC");
				break;
			case R.id.menu_sort_by_artist:
				sortAlbums("artist");
				break;
			case R.id.menu_sort_by_artist_za:
				sortAlbums("artist DESC");
				break;
			case R.id.menu_sort_by_year:
				sortAlbums("minyear DESC");
				break;
			default:
				handled = super.onOptionsItemSelected(menuitem);
				break;
		}
		return handled;
	}

	/**
	 * Saves the order under album_sort_order, then restarts loader 6 so the list is queried again.
	 */
	private void sortAlbums(String sort) {
		Preferences.getInstance(this).putString("album_sort_order",
				sort);
		getSupportLoaderManager().restartLoader(6, null, this);
	}

	@Override
	public final void onItemMenuClick(View v, final MediaItem song, final int position) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		Menu menu = popupMenu.getMenu();
		// Item ids are string resource ids, which is what the listener's cases match on; every
		// item has order 1.
		menu.add(Menu.NONE, R.string.play, 1, R.string.play);
		menu.add(Menu.NONE, R.string.play_next, 1,
				R.string.play_next);
		menu.add(Menu.NONE, R.string.add_to_queue, 1,
				R.string.add_to_queue);
		menu.add(Menu.NONE, R.string.add_to_playlist, 1,
				R.string.add_to_playlist);
		menu.add(Menu.NONE, R.string.add_to_blacklist, 1,
				R.string.add_to_blacklist);
		menu.add(Menu.NONE, R.string.share, 1, R.string.share);
		menu.add(Menu.NONE, R.string.delete, 1, R.string.delete);
		menu.add(Menu.NONE, R.string.details, 1,
				R.string.details);
		menu.add(Menu.NONE, R.string.go_album, 1,
				R.string.go_album);
		menu.add(Menu.NONE, R.string.go_artist, 1,
				R.string.go_artist);
		menu.add(Menu.NONE, R.string.ringtone, 1,
				R.string.ringtone);
		menu.add(Menu.NONE, R.string.action_search, 1,
                R.string.action_search);
		// The click listener is attached only if MenuUtils.showPopupMenu reports the menu was
		// shown.
		if (MenuUtils.showPopupMenu(this, popupMenu)) {
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {
					switch (menuitem.getItemId()) {
						case R.string.action_search:
							BrowseAlbumActivity.this.searchTrack(song);
							break;
						case R.string.play_next:
							BrowseAlbumActivity.queueTrack(song,
									1, 1);
							break;
						case R.string.play:
							BrowseAlbumActivity.playTrack(song);
							break;
						case R.string.ringtone:
							setAsRingtone(BrowseAlbumActivity.this, song);
							break;
						case R.string.add_to_queue:
							BrowseAlbumActivity.queueTrack(song,
									2, 2);
							break;
						case R.string.add_to_playlist:
							PlaylistHelper.addTrackToPlaylist(
									BrowseAlbumActivity.this, song.getId());
							break;
						case R.string.go_album:
							BrowseAlbumActivity.this.goToAlbum(song);
							break;
						case R.string.details:
							BrowseAlbumActivity.this.showTrackDetails(song);
							break;
						case R.string.add_to_blacklist:
							Preferences.addToBlacklist(song,
									BrowseAlbumActivity.this, "plutopro".equalsIgnoreCase("pluto"));
							// The row is removed from the adapter at once, at the position
							// captured when the menu opened.
							adapter.removeItem(position);
							break;
						case R.string.delete:
							BrowseAlbumActivity.this.deleteTrack(song);
							break;
						case R.string.go_artist:
							BrowseAlbumActivity.this.goToArtist(song);
							break;
						case R.string.share:
							BrowseAlbumActivity.this.shareTrack(song);
							break;
					}
					return false;
				}
			});
		}
	}

	@Override
	public final void showArtistMenu(View v, final ArtistItem artist) {
		PopupMenu menu = new PopupMenu(this, v);
		menu.inflate(R.menu.album_fragment_menu);
		if (MenuUtils.showPopupMenu(this, menu)) {
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuitem) {
					switch (menuitem.getItemId()) {
						case R.id.play_next:
							// The item's id is used as an album id for the song lookup; a null
							// list skips playback.
							long[] list = MusicQueries.getSongListForAlbum(BrowseAlbumActivity.this, artist.getId());
							if (list != null) {
								PlaybackController.play(list, 1,
										1);
							}
							break;
						case R.id.play:
							list = MusicQueries.getSongListForAlbum(BrowseAlbumActivity.this, artist.getId());
							if (list != null) {
								PlaybackController.play(list, 0, 0);
							}
							break;
						case R.id.add_to_queue:
							list = MusicQueries.getSongListForAlbum(BrowseAlbumActivity.this, artist.getId());
							if (list != null) {
								PlaybackController.play(list, 2, 0);
							}
							break;
						case R.id.add_to_playlist:
							PlaylistHelper.addAlbumToPlaylist(BrowseAlbumActivity.this, artist.getId());
							break;
						case R.id.go_artist:
							Intent intent = new Intent(BrowseAlbumActivity.this,
									BrowseAlbumActivity.class);
							// The target artist id is looked up from the item's name, and a new
							// instance of this activity is opened for that artist.
							intent.putExtra(
									"artist_id",
									BaseBrowseActivity.getArtistId(BrowseAlbumActivity.this, artist.getName()));
							intent.putExtra("artist", artist.getName());
							ActivityLauncher.startActivitySafely(
									BrowseAlbumActivity.this, intent, R.string.no_app_found);
							break;
						// Unknown ids are logged and reported as not handled; the search, delete
						// and share ids fall through to return true with no action.
						default:
							Log.e("BrowseActivity", "Unknown menu item pressed");
							return false;
						case R.string.action_search:
						case R.string.delete:
						case R.string.share:
							break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Reloads the album list on playlist-track or service refresh broadcasts, and refreshes the
	 * now-playing mark on metadata changes.
	 */
	private final class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The id extra is read only for the log message; -1 when absent.
			long id = intent.getLongExtra("id", -1);
			Log.d("A", "Received intent for action " + intent.getAction() +
					" for id: " + id);
			if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
				reloadAlbums();
			} else if ("MusicService.REFRESH".equals(action)) {
				reloadAlbums();
			} else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
				if (adapter != null)
					adapter.refreshNowPlaying(BrowseAlbumActivity.this);
			}
		}
	}

}
