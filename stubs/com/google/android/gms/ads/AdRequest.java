// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. No ad
// network answers here: a request is built but nobody serves it.
package com.google.android.gms.ads;

/**
 * An ad request, made by its Builder.
 */
public final class AdRequest {

    /** The error code a failed load reports when no ad was served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    /**
     * Builds an ad request.
     */
    public static final class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
