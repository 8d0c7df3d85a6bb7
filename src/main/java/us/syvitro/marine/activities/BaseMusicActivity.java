package us.syvitro.marine.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import us.syvitro.activities.BaseActivity;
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
