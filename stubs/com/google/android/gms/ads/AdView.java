// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. No ad
// network answers here: the banner stays empty and every load reports "no fill" to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. A load reports onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) on the main
 * looper; while paused the report waits for resume(), and after destroy() it is dropped.
 */
public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean failurePending;
    private boolean paused;
    private boolean destroyed;

    private final Runnable reportFailure = new Runnable() {
        @Override
        public void run() {
            if (!failurePending || paused || destroyed) {
                return;
            }
            failurePending = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad for the request: no ad network answers, so the listener hears of a failure. */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        failurePending = true;
        if (!paused) {
            mainHandler.post(reportFailure);
        }
    }

    /** Destroys the banner: no event reaches the listener afterwards. */
    public void destroy() {
        destroyed = true;
        failurePending = false;
        mainHandler.removeCallbacks(reportFailure);
        adListener = null;
        removeAllViews();
    }

    /** Pauses the banner: a pending load report waits for resume(). */
    public void pause() {
        paused = true;
        mainHandler.removeCallbacks(reportFailure);
    }

    /** Resumes the banner after pause(), delivering a load report that waited. */
    public void resume() {
        paused = false;
        if (failurePending && !destroyed) {
            mainHandler.post(reportFailure);
        }
    }
}
