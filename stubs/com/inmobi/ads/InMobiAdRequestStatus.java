// Stand-in for InMobi's InMobiAdRequestStatus, which can't be had here: the InMobi SDK is not on
// any registry reachable from this machine. Holds the fill switch of the InMobi family.
package com.inmobi.ads;

/**
 * Why a load failed. Loads of InMobiBanner and InMobiInterstitial answer no-fill unless a test
 * switched this family to fill.
 */
public class InMobiAdRequestStatus {

    public enum StatusCode {
        NO_FILL
    }

    private static volatile boolean fill = false;

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
        this.message = "Ad request successful but no ad served.";
    }

    /** Test switch: true makes every later InMobi load succeed, false makes it fail with no fill. */
    public static void setFillForTest(boolean fillAds) {
        fill = fillAds;
    }

    static boolean fills() {
        return fill;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
