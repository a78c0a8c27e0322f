// Stand-in for InMobi's AdMetaInfo, which can't be had here: the InMobi SDK is not on any registry
// reachable from this machine. The app reads nothing from it.
package com.inmobi.ads;

/** Facts about a loaded ad; none are kept here. */
public class AdMetaInfo {
}
