/*
 * Holds one Picasso built on the application context and builds letter placeholders for artwork.
 * getInstance keeps a single loader per application context, while load and invalidate pass
 * straight through to Picasso. useTextPlaceholder reads the preference that decides whether
 * callers use createPlaceholder or the default artwork. LetterDrawable fills its bounds with the
 * accent colour and centres a white letter whose size is half the bounds' height.
 */
package us.syvitro.marine.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

import us.syvitro.utils.Preferences;
import us.syvitro.utils.ThemeHelper;

/**
 * The app's one Picasso, and the placeholders shown while artwork loads.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private final Picasso picasso;

    private ImageLoader(Context context) {
        this.context = context;
        picasso = Picasso.with(context);
    }

    public static ImageLoader getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Every caller's context is reduced to the application context, so activities share one
        // loader; a new one is made only on first use or when that context differs.
        if (instance == null || instance.context != app) {
            instance = new ImageLoader(app);
        }
        return instance;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    /** Whether a letter placeholder is shown instead of the default artwork. */
    public boolean useTextPlaceholder() {
        return Preferences.getInstance(context).getBoolean("text_placeholder", false);
    }

    /** The title's first letter on the accent colour. */
    public Drawable createPlaceholder(String title) {
        // A null or empty title gives an empty letter, so only the colour is drawn; "abba" gives
        // "A".
        String letter = title == null || title.isEmpty() ? "" : title.substring(0, 1).toUpperCase(Locale.getDefault());
        return new LetterDrawable(ThemeHelper.getInstance().getAccentColor(), letter);
    }

    public void load(Target target, String uri) {
        picasso.load(uri).into(target);
    }

    public void invalidate(String uri) {
        picasso.invalidate(uri);
    }

    private static final class LetterDrawable extends ColorDrawable {
        private final String letter;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(int color, String letter) {
            super(color);
            this.letter = letter;
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect bounds = getBounds();
            // The text size follows the bounds: a placeholder 96 px tall gets 48 px text.
            paint.setTextSize(bounds.height() / 2f);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down and centres the glyph vertically; with ascent -36 and descent 10, the
            // baseline sits 13 px below the centre.
            canvas.drawText(letter, bounds.exactCenterX(),
                    bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
