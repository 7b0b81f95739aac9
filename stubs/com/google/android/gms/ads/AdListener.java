// Stand-in for Google Mobile Ads' listener: only the load-failure callback the app uses.
// No Google Mobile Ads SDK is served here.
package com.google.android.gms.ads;

/** Receives ad events. Every callback does nothing unless overridden. */
public abstract class AdListener {

    /**
     * Called when an ad could not be loaded.
     *
     * @param errorCode why, e.g. {@link AdRequest#ERROR_CODE_NO_FILL}
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
