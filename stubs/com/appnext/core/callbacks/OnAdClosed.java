// Stand-in for Appnext's OnAdClosed callback, which can't be had here: the Appnext SDK is not on
// any registry reachable from this machine.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
