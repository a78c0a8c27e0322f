/*
 * Loads and shows an app open ad for ThemesActivity with call counting and time spacing.
 * showOpenAd counts calls and, once past the second and allowed by shouldShow, hands off to
 * showAdIfAvailable, which shows the held ad or falls back to fetchAd. Dismissal drops the ad and
 * calls fetchAd again, so the next ad is preloaded, subject to the 30-minute request gate. Timing
 * fields, the showing flag and the call counter are static and shared by all instances, while the
 * ad itself lives in one instance.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

public class AppOpenManager2 {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public interface OnAdDismissListener {
        void onAdDismissed();
        void adShowed(boolean shown);
        Activity getActivity();
    }

    private static final String LOG_TAG = "AppOpenManager";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final LauncherApplication myApplication;
    private static long lastLoadTime = 0;
    private static long lastRequestTime = 0;
    private static long lastShowTime = 0;
    private static boolean isShowingAd = false;
    private Activity currentActivity;
    /**
     * Counts ThemesActivity calls since the last show attempt, not since the last shown ad.
     */
    private static int lastSkipCount = 0;

    /** Constructor. */
    public AppOpenManager2(LauncherApplication myApplication) {
        this.myApplication = myApplication;
    }

    /** From ThemesActivity, tries to show an ad on every third call when shouldShow allows it. */
    public void showOpenAd(OnAdDismissListener dismissListener) {
        currentActivity = dismissListener.getActivity();
        if (!(currentActivity instanceof ThemesActivity)) {
            android.util.Log.d(LOG_TAG, "showOpenAd currentActivity is not ThemesActivity.");
            return;
        }
        android.util.Log.d(LOG_TAG, "showOpenAd from ThemesActivity.");
        lastSkipCount++;
        // Example: calls 1 and 2 only count; on call 3, if shouldShow passes, the counter restarts
        // at 0 even when no ad is held, so the next attempt is three calls away; if shouldShow
        // fails, the counter keeps growing and each later call tries again.
        if (lastSkipCount > 2 && shouldShow()) {
            lastSkipCount = 0;
            showAdIfAvailable(dismissListener);
        }
    }

    /**
     * Shows in currentActivity, which only showOpenAd sets; the callbacks check the listener for
     * null before notifying it.
     */
    public void showAdIfAvailable(OnAdDismissListener dismissListener) {
        if (isShowingAd || !isAdAvailable()) {
            android.util.Log.d(LOG_TAG, "Can not show ad.");
            this.fetchAd();
            return;
        }
        android.util.Log.d(LOG_TAG, "Will show ad.");

        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                if (dismissListener != null) {
                    dismissListener.onAdDismissed();
                }
                isShowingAd = false;
                // Preloads the next ad right away, unless a request was made within the last 30
                // minutes.
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                lastShowTime = System.currentTimeMillis();
                // A zero load time makes isAdAvailable false and switches shouldShow to its
                // 10-minutes-after-show rule.
                lastLoadTime = 0;
                if (dismissListener != null) {
                    dismissListener.adShowed(true);
                }
            }
        };
        appOpenAd.show(currentActivity, callback);
    }

    /** Request an ad. */
    public void fetchAd() {
        if (isAdAvailable() || shouldSkipToLoad()) {
            return;
        }

        // Set before loading, so a failed request also blocks the next one for 30 minutes.
        lastRequestTime = System.currentTimeMillis();

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                lastLoadTime = System.currentTimeMillis();
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                this.myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    /** Creates and returns ad request. */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(int n) {
        long dateDifference = System.currentTimeMillis() - lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        // The long multiplied by the int stays long, so n = 4 gives 14,400,000 ms; with a load
        // time of 0 the ad counts as expired.
        return (dateDifference < (numMilliSecondsPerHour * n));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // A loaded ad is kept for at most 4 hours.
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void hideAd() {
        currentActivity = null;
    }

    /**
     * True means do not request: within 30 minutes of the last request or, before any request, of
     * the last show; at startup both are 0, so loading is allowed.
     */
    static boolean shouldSkipToLoad() {
        if (lastRequestTime > 0) {
            return System.currentTimeMillis() - lastRequestTime < 1000 * 60 * 30; // 30 minutes
        }
        return System.currentTimeMillis() - lastShowTime < 1000 * 60 * 30; // 30 minutes
    }

    /**
     * Example: an ad loaded at minute 0 may show from minute 5; after a show clears the load time,
     * the next needs 10 minutes from that show; at startup lastShowTime is 0, so this returns
     * true.
     */
    static boolean shouldShow() {
        if (lastLoadTime > 0) {
            return System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 5; // 5 minutes
        }
        return System.currentTimeMillis() - lastShowTime > 1000 * 60 * 10; // 10 minutes
    }

}
