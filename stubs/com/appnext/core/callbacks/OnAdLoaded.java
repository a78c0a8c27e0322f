// Stand-in for Appnext's OnAdLoaded callback, which can't be had here: the Appnext SDK is not on
// any registry reachable from this machine.
package com.appnext.core.callbacks;

import com.appnext.core.AppnextAdCreativeType;

public interface OnAdLoaded {
    void adLoaded(String bannerId, AppnextAdCreativeType adCreativeType);
}
