// Stand-in for Appnext's AppnextError, which can't be had here: the Appnext SDK is not on any
// registry reachable from this machine. Holds the fill switch of the Appnext family.
package com.appnext.core;

/**
 * A load error. Loads of BannerView and Interstitial answer "No Ads" unless a test switched this
 * family to fill.
 */
public class AppnextError {

    public static final String NO_ADS = "No Ads";

    private static volatile boolean fill = false;

    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Test switch: true makes every later Appnext load succeed, false makes it fail with no ads. */
    public static void setFillForTest(boolean fillAds) {
        fill = fillAds;
    }

    /** Whether loads fill (read by the stand-in ad classes). */
    public static boolean fillsForTest() {
        return fill;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
