// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. No ad
// network answers here: a request is built but nobody serves it.
package com.google.android.gms.ads;

/**
 * An ad request, made by its builder a_2.
 */
public final class c_2 {

    /** The error code a failed load reports when no ad was served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    c_2() {
    }

    /**
     * Builds an ad request.
     */
    public static final class a_2 {

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
