/*
 * Stand-in for Crashlytics, a crash-report service that cannot be reached here: it writes the
 * exception to the log instead of sending it.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
