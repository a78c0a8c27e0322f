/*
 * Keeps one shared InMobi interstitial and reloads it when it is missing, stale or dismissed.
 * Callers use init to preload and show to display; show returns false and starts a load when no
 * fresh loaded ad is held. The event listener updates the loaded flag and load time that both
 * checks read, and after each dismissal it reloads on the main thread.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.welrovan.smart.android.BuildConfig;

public class InMobiManager {

    /**
     * Created eagerly at class load; instance() returns this one object, so load state is shared
     * across the app.
     */
    static final InMobiManager _inmobi = new InMobiManager();

    private InMobiManager() {}

    public static InMobiManager instance() {
        return _inmobi;
    }

    private InMobiInterstitial inMobiInterstitial;
    private boolean isInMobiLoaded = false;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread delivers the
     * callback.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Zero means never loaded, which makes every one-hour staleness check treat the ad as expired.
     */
    private long lastLoadTime = 0;


    public void init(Activity activity) {
        // Skips reloading only while a loaded ad is under one hour old.
        if (this.inMobiInterstitial != null && isInMobiLoaded) {
            if (System.currentTimeMillis() - lastLoadTime < 1000 * 60 * 60) { // 1 hour
                return;
            }
        }

        loadAd(activity.getApplicationContext());
    }

    private void runOnUiThread(Runnable runnable) {
        main.post(runnable);
    }

    private void loadAd(Context context) {
        // A new interstitial replaces the old one only when there is none or its last load is over
        // an hour old; otherwise the existing one is loaded again.
        if (this.inMobiInterstitial == null || (System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 60)) { // 1 hour
            this.inMobiInterstitial = new InMobiInterstitial(context, BuildConfig.PLACEMENT_ID, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                    isInMobiLoaded = false;
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                    super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                    isInMobiLoaded = true;
                    lastLoadTime = System.currentTimeMillis();
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    super.onAdDismissed(inMobiInterstitial);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first, so show refuses this ad until the reload succeeds.
                            isInMobiLoaded = false;
                            inMobiInterstitial.load();
                        }
                    });
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                    super.onAdDisplayFailed(inMobiInterstitial);
                }
            });
        }
        inMobiInterstitial.load();
    }

    public boolean show(Activity activity) {
        // A missing, unloaded or hour-old ad starts a load, and the method reports false instead
        // of showing.
        if (this.inMobiInterstitial == null || !isInMobiLoaded || (System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 60)) { // 1 hour
            loadAd(activity.getApplicationContext());
            return false;
        }
        // A loaded ad that the SDK does not report ready returns false without starting a new
        // load.
        if (isInMobiLoaded && this.inMobiInterstitial != null && this.inMobiInterstitial.isReady()) {
            this.inMobiInterstitial.show();
            return true;
        }
        return false;
    }
}
