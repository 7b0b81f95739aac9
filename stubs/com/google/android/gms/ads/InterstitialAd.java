// Stand-in for Google Mobile Ads' full-screen ad: there is no ad server here, so every load
// fails with "no fill" and nothing is ever shown. No Google Mobile Ads SDK is served here.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads. */
public final class InterstitialAd {

    private AdListener adListener;

    /** Creates the ad. The context is not used. */
    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id, which has no use without an ad server. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener told about load results; may be {@code null}. */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Reports {@link AdRequest#ERROR_CODE_NO_FILL} to the listener right away; no ad is loaded.
     */
    public void loadAd(AdRequest request) {
        // Fails synchronously here; the real SDK reports load results asynchronously.
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Always {@code false}: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, as there is never an ad to show. */
    public void show() {
    }
}
