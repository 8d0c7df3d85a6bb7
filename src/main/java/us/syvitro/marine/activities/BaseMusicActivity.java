package us.syvitro.marine.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import us.syvitro.activities.BaseActivity;
import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.utils.Preferences;
import us.syvitro.utils.ThemeHelper;

/**
 * Base of the screens that show the app's action bar in the theme colour
 */
public class BaseMusicActivity extends BaseActivity {

    public boolean isDarkTheme() {
        return Preferences.getInstance(this).getTheme() == 2;
    }

    /**
     * Shows the activity title on the window action bar, in the theme colour.
     */
    public void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getTitle());
        }
        applyThemeColor(themeColor());
    }

    public void setupHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Colours the action bar, and the status bar a shade darker.
     */
    public void applyThemeColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            getWindow().setStatusBarColor(Color.HSVToColor(Color.alpha(color), hsv));
        }
    }

    /** Lays out activity_track_list with this title, styled, its list showing the adapter or the empty text. */
    protected ListView setupListScreen(int titleRes, int emptyRes, ArrayAdapter<String> adapter) {
        setContentView(R.layout.activity_track_list);
        setupToolbar();
        setupHomeButton();
        getSupportActionBar().setTitle(titleRes);
        ActivityStyler.applyStyle(this, getSupportActionBar(), findViewById(R.id.background));
        ListView list = (ListView) findViewById(R.id.list_items);
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setText(emptyRes);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        return list;
    }

    /** The home button leaves the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static int themeColor() {
        return ThemeHelper.getInstance().getThemeColor();
    }
}
