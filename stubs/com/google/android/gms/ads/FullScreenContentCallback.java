// Stand-in for Google Mobile Ads' FullScreenContentCallback, which can't be had here: the real SDK
// is not on any registry reachable from this machine.
package com.google.android.gms.ads;

/** Callbacks of a full-screen ad being shown, all empty. */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
