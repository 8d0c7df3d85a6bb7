/*
 * Builds the settings screen: four rows open single-choice dialogs (theme, theme colour, accent
 * colour, background), and two check boxes write boolean preferences the moment they change. Each
 * dialog preselects the entry that matches the stored value and writes the tapped entry back to
 * Preferences. For the colour and background choices it then sends a local broadcast with the
 * value under the "color" extra and restyles this screen. The theme choice is only stored. Colours
 * are read by position from a typed array, and backgrounds come from a list that has the default
 * put in front.
 */
package us.syvitro.marine.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ankit.musicplayer.pro.R;

import us.syvitro.marine.utils.ActivityStyler;
import us.syvitro.utils.Preferences;

/**
 * The settings screen. A chosen colour or background is stored in Preferences
 * before the local broadcast goes out, because the receivers read it back from there.
 */
public class SettingsActivity extends BaseMusicActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate before any listener is attached; the check box listeners and every
     * dialog callback read and write through it.
     */
    private Preferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        setupHomeButton();
        getSupportActionBar().setTitle(R.string.settings_title);
        prefs = Preferences.getInstance(this);
        // Styles the action bar and the R.id.background view once at creation; send calls it again
        // after each colour or background change, so this screen follows the new choice at once.
        applyStyle();

        findViewById(R.id.settings_theme).setOnClickListener(this);
        findViewById(R.id.settings_theme_color).setOnClickListener(this);
        findViewById(R.id.settings_accent_color).setOnClickListener(this);
        findViewById(R.id.settings_background).setOnClickListener(this);

        CheckBox oldSearch = findViewById(R.id.settings_old_search);
        // With the false default, the box starts unchecked when the key has never been written.
        oldSearch.setChecked(prefs.getBoolean("use_old_search", false));
        oldSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each toggle is written immediately; the screen has no separate save step.
                prefs.put("use_old_search", checked);
            }
        });
        CheckBox artwork = findViewById(R.id.settings_artwork);
        artwork.setChecked(prefs.getArtworkOption());
        artwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.put(Preferences.KEY_ARTWORK_OPTION, checked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_theme:
                // The stored theme is 1-based and the dialog rows are 0-based: a stored theme of 2
                // preselects row 1 (dark), and tapping row 0 stores 1 (light).
                showChoices(R.string.settings_theme,
                        new String[]{getString(R.string.theme_light), getString(R.string.theme_dark)},
                        prefs.getTheme() - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only stored: unlike the other three choices, no broadcast goes
                                // out and the screen is not restyled here.
                                prefs.setTheme(which + 1);
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.settings_theme_color:
                // The same colour-name array serves both colour dialogs, so its entries must line
                // up one to one with R.array.settings_colors, which colorAt indexes.
                showChoices(R.string.settings_theme_color, getResources().getStringArray(R.array.settings_color_names),
                        prefs.getThemeColorPosition(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int color = colorAt(which);
                                // Both the colour value and the tapped position are stored; the
                                // position is what preselects the row the next time the dialog
                                // opens.
                                prefs.setThemeColor(color, which);
                                send("theme_color_changed", color);
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.settings_accent_color:
                showChoices(R.string.settings_accent_color, getResources().getStringArray(R.array.settings_color_names),
                        prefs.getAccentColorPosition(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int color = colorAt(which);
                                prefs.setAccentColor(color, which);
                                send("accent_color_changed", color);
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.settings_background:
                // Index 0 is the default background and index i + 1 is entry i of
                // R.array.settings_backgrounds, so the name array must list the default first and
                // then the same order.
                final int[] backgrounds = backgrounds();
                // If the stored id matches no entry, the dialog falls back to preselecting row 0,
                // the default.
                int checked = 0;
                for (int i = 0; i < backgrounds.length; i++) {
                    // Every entry is checked; if one id appears twice, the last matching index
                    // wins. Example: a stored id equal to backgrounds[3] preselects row 3, the
                    // third drawable of the resource array.
                    if (backgrounds[i] == prefs.getBackground()) {
                        checked = i;
                    }
                }
                showChoices(R.string.settings_background, getResources().getStringArray(R.array.settings_background_names),
                        checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which comes straight from the dialog, so it indexes the same
                                // array that set the preselection above.
                                prefs.setBackground(backgrounds[which]);
                                // The background's resource id travels under the same "color"
                                // extra that the colour broadcasts use.
                                send("theme_background_changed", backgrounds[which]);
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    /**
     * The dialog has no buttons: the listener fires on each tap and every caller dismisses the
     * dialog itself. A checked value of -1 would show no row selected.
     */
    private void showChoices(int title, String[] items, int checked, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, listener)
                .show();
    }

    private void send(String action, int color) {
        // Preferences has already been written by each caller before this broadcast, so receivers
        // that read it back see the new value.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra("color", color));
        // Restyles this activity too, since it is showing while the choice is made.
        applyStyle();
    }

    private void applyStyle() {
        ActivityStyler.applyStyle(this, getSupportActionBar(), findViewById(R.id.background));
    }

    private int colorAt(int position) {
        // The typed array is released right after the single read; reading it after recycle is not
        // allowed.
        TypedArray colors = getResources().obtainTypedArray(R.array.settings_colors);
        // An entry with no colour value gives 0.
        int color = colors.getColor(position, 0);
        colors.recycle();
        return color;
    }

    /** The default background first, then the ones of R.array.settings_backgrounds. */
    private int[] backgrounds() {
        // Read fresh on every call and released before returning.
        TypedArray drawables = getResources().obtainTypedArray(R.array.settings_backgrounds);
        // One extra slot for the default at index 0: four drawables in the resource give an array
        // of five ids.
        int[] ids = new int[drawables.length() + 1];
        ids[0] = Preferences.DEFAULT_BACKGROUND;
        for (int i = 0; i < drawables.length(); i++) {
            // Entry i lands at i + 1; an entry that is not a resource reference gives 0.
            ids[i + 1] = drawables.getResourceId(i, 0);
        }
        drawables.recycle();
        return ids;
    }
}
