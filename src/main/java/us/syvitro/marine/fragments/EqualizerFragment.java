/*
 * Builds its view in code: a scroll view around a vertical layout holding an on/off switch and,
 * for each band of an Equalizer, a label with the band's centre frequency and a seek bar. One
 * Equalizer is kept in static fields together with the audio session it was made for. A new one is
 * created, and the old one released, only when there is none yet or PlaybackController reports a
 * different session. If creating it throws a RuntimeException, the screen shows only a message.
 * Switch toggles and slider moves write straight to the effect.
 */
package us.syvitro.marine.fragments;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ankit.musicplayer.pro.R;

import us.syvitro.marine.utils.PlaybackController;

/**
 * An on/off switch and one slider per band for an Equalizer on the playback session.
 */
public class EqualizerFragment extends Fragment {
    // Kept for the process: the effect lasts only while its Equalizer does, so it outlives the screen.
    private static Equalizer equalizer;
    /**
     * The session the static equalizer was created for; it is compared with the current playback
     * session each time the view is created.
     */
    private static int session;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: with a density of 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);

        try {
            // Reopening the screen on the same session reuses the existing effect and keeps its
            // levels.
            if (equalizer == null || session != PlaybackController.getAudioSessionId()) {
                if (equalizer != null) {
                    // Releases the old effect's native resources before it is replaced.
                    equalizer.release();
                }
                session = PlaybackController.getAudioSessionId();
                // Priority 0, attached to the current playback session.
                equalizer = new Equalizer(0, session);
            }
        } catch (RuntimeException e) {
            // The device or the session offers no equalizer.
            TextView message = new TextView(getActivity());
            message.setText(R.string.eq_unavailable);
            layout.addView(message);
            return scroll;
        }

        SwitchCompat enabled = new SwitchCompat(getActivity());
        enabled.setText(R.string.eq_enabled);
        // Shows the effect's current state, so a reopened screen reflects what was set before.
        enabled.setChecked(equalizer.getEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                equalizer.setEnabled(checked);
            }
        });
        layout.addView(enabled);

        // Android reports the band level range in millibels. The bar runs from 0 to max - min: for
        // a range of -1500..1500 the bar goes to 3000, and level 0 maps to progress 1500.
        final short min = equalizer.getBandLevelRange()[0];
        short max = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(getActivity());
            // Android reports centre frequencies in milliHertz, so dividing by 1000 gives Hz:
            // 60000 becomes "60 Hz".
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            layout.addView(label);

            // Copied into a final variable so the listener can capture this band.
            final short b = band;
            SeekBar bar = new SeekBar(getActivity());
            bar.setMax(max - min);
            // Set before the listener is attached, so filling in the current level does not write
            // back to the effect.
            bar.setProgress(equalizer.getBandLevel(band) - min);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Shifts the progress back into the level range (progress 0 sets min).
                    // fromUser is not checked, so any progress change writes the level.
                    equalizer.setBandLevel(b, (short) (progress + min));
                }

                // Required by the interface; nothing happens at touch start or end.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        return scroll;
    }
}
