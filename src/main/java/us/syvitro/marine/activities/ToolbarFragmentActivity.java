package us.syvitro.marine.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ankit.musicplayer.pro.R;

/**
 * A screen that shows one fragment under the action bar.
 * Subclasses supply the fragment through createFragment.
 */
public abstract class ToolbarFragmentActivity extends BaseMusicActivity {

    protected abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setupToolbar();
        setupHomeButton();

        // After a restart the fragment manager has already restored the fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, createFragment())
                    .commit();
        }
    }
}
