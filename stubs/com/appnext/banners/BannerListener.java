// Stand-in for Appnext's BannerListener, which can't be had here: the Appnext SDK is not on any
// registry reachable from this machine.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/** Banner callbacks, all empty. */
public class BannerListener {

    public void onError(AppnextError error) {
    }

    public void onAdLoaded(String bannerId, AppnextAdCreativeType adCreativeType) {
    }
}
