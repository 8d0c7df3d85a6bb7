/*
 * Turns milliseconds into minutes and zero-padded seconds, dropping the remainder: 125999 ms is
 * 125 s, printed as "2:05".
 */
package us.syvitro.utils;

import java.util.Locale;

public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** Milliseconds as "m:ss". */
    public static String format(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
