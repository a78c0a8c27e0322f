// Stand-in for Appnext's BannerSize, which can't be had here: the Appnext SDK is not on any
// registry reachable from this machine.
package com.appnext.banners;

public enum BannerSize {
    BANNER
}
