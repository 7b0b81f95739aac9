// Stand-in for Google Mobile Ads' request: built with a Builder, carries nothing, since no ad
// is ever served. No Google Mobile Ads SDK is served here.
package com.google.android.gms.ads;

/** A request for an ad. */
public final class AdRequest {

    /** Error code for "the request succeeded but no ad was available". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        /** Accepts and ignores a test device id; returns this builder. */
        public Builder addTestDevice(String deviceId) {
            // The real builder records the id.
            return this;
        }

        /** Returns a new request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
