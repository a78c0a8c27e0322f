// Stand-in for InMobi's BannerAdEventListener, which can't be had here: the InMobi SDK is not on
// any registry reachable from this machine.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

/** Banner callbacks, all empty. */
public abstract class BannerAdEventListener {

    public void onAdLoadSucceeded(InMobiBanner banner, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
    }
}
