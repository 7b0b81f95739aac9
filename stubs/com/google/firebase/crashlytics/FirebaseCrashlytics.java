// Stand-in for Firebase Crashlytics: messages and recorded exceptions go to the Android log
// instead of a server. No Firebase SDK is served here.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Records log messages and caught exceptions. */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    /** Returns the shared instance. */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Writes {@code msg} to the log at info level. */
    public void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /** Writes {@code t} to the log at error level. */
    public void recordException(Throwable t) {
        Log.e(TAG, "Recorded exception", t);
    }
}
