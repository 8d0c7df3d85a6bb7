/*
 * Drives the navigation drawer of MainActivity from Robolectric tests and checks where each drawer
 * row leads: settings, equalizer, sleep timer, share, store page, mail and excluded paths. setUp
 * binds a real PlaybackService with one queued song, so the activity and the test talk to the same
 * service through its binder. Every drawer tap idles the main looper and then reads the next
 * started intent. Some tests turn on activity checking, so intents that no app resolves end in a
 * toast and not a launch. Settings and equalizer changes are checked where they land: views of
 * MainActivity, the service's options map, or the Equalizer object.
 */
package us.syvitro.marine.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import us.syvitro.loaders.AllTracksLoader;
import us.syvitro.marine.service.MusicService;
import us.syvitro.marine.service.PlaybackService;
import us.syvitro.testing.MediaFixture;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    private Application app;
    private PlaybackService playback;
    private MusicService service;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private long song;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One fixture song, whose id is queued in the service before MainActivity is built, so the
        // activity starts with something playing.
        song = new MediaFixture().song("A", "One", 1, "X", 1, "/music/a.mp3", 3600000, 1, 1);
        Preferences.getInstance(app).setTheme(1);
        playback = Robolectric.setupService(PlaybackService.class);
        // The binder from onBind is registered for PlaybackService's component name, so when
        // MainActivity binds it reaches this same service instance and the test sees the same
        // playback state.
        service = MusicService.Stub.asInterface(playback.onBind(new Intent(app, PlaybackService.class)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.asBinder());
        service.play(new long[]{song}, 0, 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks a drawer row by position and returns the intent it started, or null when the row
     * started nothing (for example when it only showed a toast).
     */
    private Intent tap(int item) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, item, 0);
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private String screen(int item) {
        return tap(item).getComponent().getClassName();
    }

    /**
     * Registers a fake app for ACTION_VIEW on this exact URI, so once checkActivities(true) is on,
     * only intents with a registered URI resolve.
     */
    private void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "app";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Opens the list dialog behind a settings row, picks the entry at index which, then idles so
     * the choice reaches MainActivity and the service.
     */
    private void choose(SettingsActivity settings, int row, int which) {
        settings.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
        shadowOf(getMainLooper()).idle();
    }

    private int color(int which) {
        // Uses 0 as the default when the settings_colors entry holds no color.
        return app.getResources().obtainTypedArray(R.array.settings_colors).getColor(which, 0);
    }

    /**
     * Drawer positions as used here: 4 settings, 5 equalizer, 7 share (a chooser wrapping the
     * share intent), 9 mail. The share text must hold the store link for this package.
     */
    @Test
    public void drawerOpensScreensShareAndMail() {
        assertEquals(SettingsActivity.class.getName(), screen(4));
        assertEquals(EqualizerActivity.class.getName(), screen(5));
        Intent share = tap(7).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + app.getPackageName()));
        Intent mail = tap(9);
        assertEquals("mailto:" + app.getString(R.string.dev_email), mail.getDataString());
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With activity checking on, no app handles mailto, so the second mail tap shows the
        // no_app_found toast.
        shadowOf(app).checkActivities(true);
        tap(9);
        assertEquals(app.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePageUsesMarketElseWeb() {
        shadowOf(app).checkActivities(true);
        handles("https://play.google.com/store/apps/developer?id=" + Uri.encode(app.getString(R.string.dev_email)));
        assertEquals("https", tap(8).getScheme());
        handles("market://search?q=pub:" + Uri.encode(app.getString(R.string.dev_email)));
        assertEquals("market", tap(8).getScheme());
    }

    /**
     * Both entries are accepted, first 1 minute and then 3. Playback is still on at 170 s and
     * stopped by 190 s. So the 3-minute choice (180 s) replaces the 1-minute one (60 s), and the
     * timer outlives the destroyed activity.
     */
    @Test
    public void sleepTimerPausesAfterTheLastChosenMinutesWithScreenClosed() {
        for (String minutes : new String[]{"1", "3"}) {
            tap(6);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mView"))
                    .setText(minutes);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertTrue(service.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(!service.isPlaying());
    }

    @Test
    public void excludedSongComesBackWhenRemoved() {
        Preferences.addToBlacklist(MusicQueries.getSong(app, song), app, false);
        assertEquals(0, new AllTracksLoader(app).loadInBackground().size());
        ExcludedPathActivity excluded = Robolectric.buildActivity(ExcludedPathActivity.class, tap(10)).setup().get();
        ListView list = excluded.findViewById(R.id.list_items);
        assertEquals("/music/a.mp3", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, new AllTracksLoader(app).loadInBackground().size());
    }

    @Test
    public void settingsRecolourMainAndService() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        choose(settings, R.id.settings_theme_color, 2);
        choose(settings, R.id.settings_accent_color, 3);
        choose(settings, R.id.settings_background, 2);
        assertEquals(color(2), ((ColorDrawable) main.findViewById(R.id.now_playing_bar).getBackground()).getColor());
        ListView library = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(color(3), ((TextView) library.getAdapter().getView(0, null, library)).getCurrentTextColor());
        assertEquals(R.drawable.settings_bg_blue,
                shadowOf(main.findViewById(R.id.foreground).getBackground()).getCreatedFromResId());
        Map<String, Integer> options = ReflectionHelpers.getField(playback, "options");
        assertEquals(color(2), (int) options.get("theme_color_new"));
        assertEquals(3, (int) options.get("accent_color_position"));
    }

    /** Robolectric's Equalizer knows no level range or band level: -1500..1500 mB, levels 0. */
    @Implements(Equalizer.class)
    public static class Eq extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            byte p = key.get(0);
            return p == 1 ? Optional.of(ByteBuffer.wrap(new byte[]{36, -6, -36, 5}))
                    : p == 2 ? Optional.of(ByteBuffer.wrap(new byte[2])) : super.getDefaultParameter(key);
        }
    }

    @Test
    @Config(shadows = Eq.class)
    public void equalizerSliderSetsBandAndCustomEqToasts() {
        EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        Equalizer equalizer = ReflectionHelpers.getField(
                eq.getSupportFragmentManager().findFragmentById(R.id.container), "equalizer");
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) eq.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
        ((SeekBar) rows.getChildAt(4)).setProgress(1000);
        assertEquals(-500, equalizer.getBandLevel((short) 1));
        rows.getChildAt(0).performClick();
        assertTrue(equalizer.getEnabled());
        shadowOf(eq).clickMenuItem(R.id.custom_eq);
        assertEquals(service.getAudioSessionId(), shadowOf(eq).getNextStartedActivity()
                .getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
        shadowOf(app).checkActivities(true);
        shadowOf(eq).clickMenuItem(R.id.custom_eq);
        assertEquals(app.getString(R.string.no_custom_equalizer_found), ShadowToast.getTextOfLatestToast());
    }
}
