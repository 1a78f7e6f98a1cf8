// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here. No ad
// network answers here, so no ad of this size is ever shown.
package com.google.android.gms.ads;

/**
 * The size of a banner.
 */
public final class AdSize {

    /** A banner as wide as the screen, its height chosen by the ad (width -1, height -2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return (width == -1 ? "FULL_WIDTH" : String.valueOf(width)) + "x"
                + (height == -2 ? "AUTO_HEIGHT" : String.valueOf(height));
    }
}
