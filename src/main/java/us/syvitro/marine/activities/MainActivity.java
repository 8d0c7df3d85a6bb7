package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ankit.musicplayer.pro.R;

import us.syvitro.StoreLinks;
import us.syvitro.activities.BaseActivity;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.PlaylistFragment;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.marine.utils.PlaybackController;
import us.syvitro.marine.theme.AccentManager;
import us.syvitro.utils.FeedbackSender;
import us.syvitro.utils.FragmentNavigator;
import us.syvitro.utils.Preferences;
import us.syvitro.utils.ThemeHelper;
import us.syvitro.utils.ToastUtils;

/**
 * Main Activity
 */
public class MainActivity extends PlayQueueActivity
		implements BaseActivity.LicenseListener {
    private View foregroundView;
    private ThemeChangeReceiver themeReceiver;

    @Override
    public void onCreate(Bundle bundleState) {
		Preferences.getInstance(this).put("proversion", true);
        super.onCreate(bundleState);
		
		// Both layouts must contain R.id.foreground, because applyBackground uses foregroundView
		// without a null check.
		if(isDarkTheme()) {
			setContentView(R.layout.activity_main_dark);
		}
		else {
			setContentView(R.layout.activity_main);
		}
        foregroundView = findViewById(R.id.foreground);
        ActivityStyler.applyStyle(this, getSupportActionBar(), foregroundView);
        initViews();
        Preferences.getInstance(this).getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        applyTheme(ThemeHelper.getInstance().getCurrentTheme());
        FragmentNavigator.show(this, new LibraryFragment());

        checkForMusic();

        // 设置向导航中添加圖標，
        // 顺序必须和 R.array.drawer_array 中文本顺序一致
        int[] icons = new int[]{
                R.drawable.ic_drawer_library,
                R.drawable.ic_headset_white_24dp,
                R.drawable.ic_audiotrack_white_24dp,
                R.drawable.ic_settings_light,
                R.drawable.equalizer_light,
                R.drawable.ic_timer_white,
                R.drawable.ic_share_white,
                R.drawable.ic_menu_star,
                R.drawable.ic_feedback_white_24dp,
                R.drawable.ic_menu_help,
        };
        // 将源文本和相应的图片都传递进去
        setupDrawer(icons, getResources().
                getStringArray(R.array.drawer_array));
        setupPanel();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A launch from the notification carries the "notify" extra. A normal launch lacks it and
        // reads as false.
        handleNotification(getIntent().getBooleanExtra("notify", false));
        // Loads the play queue off the UI thread. The empty Boolean array only fills the varargs
        // parameter.
        new PlayQueueActivity.QueueLoaderTask().execute(new Boolean[0]);

        // One receiver handles all three actions, and onReceive tells them apart by the action
        // string. It is registered locally, so only broadcasts sent inside this process reach it.
        themeReceiver = new ThemeChangeReceiver();
        IntentFilter filter =
                new IntentFilter("theme_color_changed");
        filter.addAction("accent_color_changed");
        filter.addAction("theme_background_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, filter);
    }

    @Override
    public final void onLicensed() {
        // The service refresh goes out as a global broadcast. The queue is then refreshed in
        // place.
        sendBroadcast(new Intent("MusicService.REFRESH"));
        refreshQueue();
    }

    @Override
    public final void onUnlicensed() {
        // Only records the flag; nothing else reacts to it here.
        unlicensed = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
        super.onDestroy();
    }

    /**
     * 留意点击通知时的处理
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extra from the new intent, since getIntent() still returns the one that first
        // started the activity.
        handleNotification(intent.getBooleanExtra(
                "notify", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 改变背景
     *
     * @param img 背景R文件ID
     */
    public final void applyBackground(int img) {
        // img must be a drawable resource ID. The panel, foreground and queue all get the same
        // drawable, and then "player.refresh" is broadcast so other components redraw.
        setPanelBackground(img);
        foregroundView.setBackgroundResource(img);
        setQueueBackground(img);
		sendBroadcast(new Intent("player.refresh"));
    }

	@Override
	public final void onDrawerItemSelected(int position) {
        Intent intent;
        // Positions 1 to 10 are handled; any other position, including 0, does nothing.
        switch (position) {
            case 1:
                // With an empty queue only a toast appears. A null or already expanded panel is
                // left as it is.
                if (PlaybackController.getQueueSize() > 0) {
                    if ((slidingPanel != null) &&
                            !slidingPanel.isPanelExpanded()) {
                        if (slidingPanel.isPanelHidden()) {
                            showPanel();
                        }
						
                        slidingPanel.expandPanel();
                    }
                } else {
                    ToastUtils.show(this,
                            R.string.nothing_is_playing_or_queued_play_songs_to_see_this,
                            Toast.LENGTH_LONG);
                }
                break;
            case 2:
                // The fragment is swapped only once Preferences reports ready; before that the tap
                // is silently ignored.
                if (Preferences.getInstance(this).isReady()) {
                    FragmentNavigator.show(this,
                            new LibraryFragment());
                }
                break;
            case 3:
                if (Preferences.getInstance(this).isReady()) {
                    FragmentNavigator.show(this,
                            new PlaylistFragment());
                }
                break;
            case 4:
                // 设置页面
                intent = new Intent(this, SettingsActivity.class);
                ActivityLauncher.startActivitySafely(this, intent,
                        R.string.no_app_found);
                break;
            case 5:
				ActivityLauncher.openEqualizer(this);
                break;
            case 6:
				showSleepTimer();
        		break;
            case 7:
                // 分享
				String pkgName = getPackageName(); 
				// The share text carries both a web link and a market URI, each built from this
				// package name.
				String shareText = String.format("Recommend you download this app named "
							+getApplicationInfo().loadLabel(getPackageManager()).toString()
							+" from link:https://play.google.com/store/apps/details?id="+pkgName
							+" or Google play link:market://details?id="+pkgName);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				shareIntent.setType("text/plain");                 
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);  
				// The chooser makes the picker appear even when a default share app is set.
				Intent chooser = Intent.createChooser(shareIntent, 
									getResources().getString(R.string.share_via));//just to changes what the dialog box title is. Otherwise optional      
				ActivityLauncher.startActivitySafely(this, chooser,
						R.string.no_app_found); 
                break;
            case 8:
				StoreLinks.openDeveloperPage(this,getString(R.string.dev_email));
                break;
            case 9:
                // 報告問題
				FeedbackSender.send(this,"",getString(R.string.dev_email),getString(R.string.app_name));
                break;
			
			case 10:
				intent = new Intent(this, ExcludedPathActivity.class);
				intent.putExtra("type",2);

				ActivityLauncher.startActivitySafely(this, intent,
						R.string.no_app_found);
				break;
			default:
				break;
        }
    }

	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so queue changes made in other screens show up on return.
        refreshQueue();
    }

	/**
     * MainActivity这里，按返回键时先查询面板或 play_queue 是否打开
     * 后退时要退出
     */
    @Override
    public void onBackPressed() {
        // Back works in this order: an expanded or anchored panel collapses, then a visible queue
        // hides, then the activity finishes. finish() is called instead of super.onBackPressed(),
        // so the fragment back stack is never popped.
        if ((slidingPanel != null) &&
                (slidingPanel.isPanelExpanded() ||
                slidingPanel.isPanelAnchored())) {
            slidingPanel.collapsePanel();
        } else if (isQueueVisible()) {
            hideQueue();
        } else {
            finish();
        }
    }

    private final class ThemeChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed"
                    .equals(action)) {
                // If the extra is missing, the colour falls back to red.
                int color = intent.getIntExtra(
                        "color", Color.RED);
                MainActivity.this.applyThemeColor(color);
                // The controller gets the values stored in Preferences, not the intent's colour,
                // so the preference must be saved before this broadcast is sent.
                PlaybackController
                    .setOption("theme_color_new",
                    Preferences.getInstance(MainActivity.this).getThemeColor());
                PlaybackController
                    .setOption("theme_color_position",
                    Preferences.getInstance(MainActivity.this).getThemeColorPosition());

				MainActivity.this.updateThemeColor();

				sendBroadcast(new Intent("player.refresh"));

                // Only the fragment currently in R.id.container is told of the change.
                Fragment f = getSupportFragmentManager().
						findFragmentById(R.id.container);
                if ((f != null) &&
                        (f instanceof LibraryFragment)) {
                    ((LibraryFragment) f).onThemeColorChanged();
                }
            } else if ("theme_background_changed"
                    .equals(action)) {
                // The background resource ID travels in the "color" extra and falls back to
                // R.drawable.insta.
                int img = intent.getIntExtra(
                        "color",
                        R.drawable.insta);
				MainActivity.this.applyBackground(img);
            } else if ("accent_color_changed"
                    .equals(action)) {
                // 强调色发生改变
                int color = intent.getIntExtra(
                        "color", Color.RED);
                // The controller again gets the stored preference values, while AccentManager and
                // the fragments get the colour from the intent.
                MainActivity.this.updateAccentColor();
                PlaybackController
                    .setOption("accent_color",
                    Preferences.getInstance(MainActivity.this).getAccentColor());
				PlaybackController
					.setOption("accent_color_position",
					Preferences.getInstance(MainActivity.this).getAccentColorPosition());
                AccentManager.getInstance(MainActivity.this)
                        .setColor(color);

				sendBroadcast(new Intent("player.refresh"));
					
                Fragment f = getSupportFragmentManager().
						findFragmentById(R.id.container);
                if (f != null) {
                    // LibraryFragment receives the new colour; PlaylistFragment gets no argument.
                    if (f instanceof LibraryFragment) {
                        ((LibraryFragment) f)
                                .onAccentColorChanged(color);
                    } else if (f instanceof PlaylistFragment) {
                        ((PlaylistFragment) f).onAccentColorChanged();
                    }
                }
            }
        }
    }
}
