// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. No ad
// network answers here: an interstitial is never loaded, so it is never shown.
package com.google.android.gms.ads;

import android.util.Log;

/**
 * A full-screen (interstitial) ad.
 */
public class InterstitialAd {

    private static final String TAG = "Ads";

    /** Whether an ad is loaded and ready to show: never, as no ad network answers here. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; without one (always, here) it only logs, as the real call does. */
    public void show() {
        if (!isLoaded()) {
            Log.w(TAG, "The interstitial has not loaded; nothing is shown.");
        }
    }
}
