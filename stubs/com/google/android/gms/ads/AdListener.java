// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. No ad
// network answers here: a banner's load always ends in onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Receives a banner's events. Every method does nothing by default, so a listener overrides only
 * the events it cares about.
 */
public abstract class AdListener {

    /**
     * A load failed; errorCode is one of the AdRequest error codes (the stand-in
     * reports AdRequest.ERROR_CODE_NO_FILL).
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad's overlay was closed. The stand-in never shows an ad, so it never calls this. */
    public void onAdClosed() {
    }

    /** An ad was loaded. The stand-in never loads an ad, so it never calls this. */
    public void onAdLoaded() {
    }
}
