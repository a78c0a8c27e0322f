// Stand-in for Google Mobile Ads' AdSize, which can't be had here: the real SDK is not on any
// registry reachable from this machine.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored adaptive banner as wide as asked, at the standard 50 dp height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
