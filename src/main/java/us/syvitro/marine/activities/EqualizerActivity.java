/*
 * Hosts EqualizerFragment, which the toolbar base activity obtains through createFragment;
 * onCreate then applies the theme color, title and style to the bar. The menu adds a custom
 * equalizer entry that opens an external audio effect panel for the current playback session.
 */
package us.syvitro.marine.activities;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ankit.musicplayer.pro.R;

import us.syvitro.utils.ThemeHelper;
import us.syvitro.utils.ToastUtils;
import us.syvitro.marine.fragments.EqualizerFragment;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.marine.utils.PlaybackController;

public class EqualizerActivity extends ToolbarFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new EqualizerFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme color is applied before the action bar is fetched, titled and styled.
        this.applyThemeColor(ThemeHelper.getInstance().getThemeColor());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.equalizer);
        ActivityStyler.applyStyle(this, actionBar, findViewById(R.id.background));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.equalizer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.custom_eq:
                try {
                    // The intent carries the current audio session id so that the panel it opens
                    // targets this player's output; a SecurityException shows the same message
                    // used when no equalizer is found.
                    Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlaybackController.getAudioSessionId());
                    ActivityLauncher.startActivitySafely(this, i, R.string.no_custom_equalizer_found);
                } catch (SecurityException e) {
                    ToastUtils.show(this, R.string.no_custom_equalizer_found, Toast.LENGTH_LONG);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
