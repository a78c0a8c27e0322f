// Stand-in for Google Mobile Ads' AdListener, which can't be had here: the real SDK is not on any
// registry reachable from this machine.
package com.google.android.gms.ads;

/**
 * Callbacks of AdView and InterstitialAd, all empty. Both failure forms exist: the LoadAdError
 * form hands on to the int form, so that overrides of either run.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
        onAdFailedToLoad(adError.getCode());
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** An interstitial was shown. */
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
