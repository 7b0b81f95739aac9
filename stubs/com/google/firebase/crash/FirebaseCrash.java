// Stand-in for the old Firebase Crash Reporting API: reports go to the Android log instead of
// a server. No Firebase SDK is served here.
package com.google.firebase.crash;

import android.util.Log;

/** Reports caught exceptions. */
public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /** Writes {@code t} to the log at error level. */
    public static void report(Throwable t) {
        Log.e(TAG, "Reported exception", t);
    }
}
