// Stand-in for Google Mobile Ads' AdRequest, which can't be had here: the real SDK is not on any
// registry reachable from this machine. Holds the fill switch of the Google family.
package com.google.android.gms.ads;

/**
 * An ad request. Loads of AdView, InterstitialAd and AppOpenAd answer no-fill unless a test
 * switched this family to fill.
 */
public class AdRequest {

    private static volatile boolean fill = false;

    private AdRequest() {
    }

    /** Test switch: true makes every later Google load succeed, false makes it fail with no fill. */
    public static void setFillForTest(boolean fillAds) {
        fill = fillAds;
    }

    /** Whether loads fill (read by the stand-in ad classes). */
    public static boolean fillsForTest() {
        return fill;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
