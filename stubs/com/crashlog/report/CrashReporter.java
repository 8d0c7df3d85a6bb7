// Stand-in for the crash reporting library (com.crashlog.report / com.crash.reporter): logs instead of reporting.
package com.crashlog.report;

import android.util.Log;

public final class CrashReporter {

    private CrashReporter() {
    }

    public static void logException(Throwable throwable) {
        Log.e("CrashReporter", "caught exception", throwable);
    }
}
