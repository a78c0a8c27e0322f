// Stand-in for Appnext's BannerAdRequest, which can't be had here: the Appnext SDK is not on any
// registry reachable from this machine.
package com.appnext.banners;

/** A banner request with default options. */
public class BannerAdRequest {
}
