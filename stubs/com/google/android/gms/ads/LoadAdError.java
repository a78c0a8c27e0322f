// Stand-in for Google Mobile Ads' LoadAdError, which can't be had here: the real SDK is not on
// any registry reachable from this machine.
package com.google.android.gms.ads;

/** A load failure; the stand-ins only ever report no fill. */
public class LoadAdError extends AdError {

    /** The SDK's code for a request that succeeded without an ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill");
    }
}
