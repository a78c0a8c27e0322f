/*
 * Decides when to load and show a single app open ad, and acts only for a ThemesActivity.
 * showOpenAd is the entry point: it counts calls, then either tries to show a held ad through
 * showAdIfAvailable or requests one through fetchAd. The load callback in fetchAd stores the ad on
 * this instance for a later call. The timestamps, the showing flag and the counter are static, so
 * every instance shares the same throttling, while the loaded ad and target activity belong to one
 * instance.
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

public class AppOpenManager {

    /**
     * Supplies the activity to show in and receives the show and dismiss notifications.
     */
    public interface OnAdDismissListener {
        void onAdDismissed();
        void adShowed(boolean shown);
        Activity getActivity();
    }

    private static final String LOG_TAG = "AppOpenManager";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final LauncherApplication myApplication;
    /**
     * Zero means no usable loaded ad; it is cleared after a show, a failed load or a failed show,
     * which makes isAdAvailable false.
     */
    private static long lastLoadTime = 0;
    private static long lastShowTime = 0;
    private static long lastRequestTime = 0;
    private static boolean isShowingAd = false;
    private Activity currentActivity;
    /**
     * Counts ThemesActivity calls since the last shown ad; shouldLoad reads it only when neither
     * the load time nor the show time is set.
     */
    private static int skipCount = 0;

    public AppOpenManager(LauncherApplication myApplication) {
        this.myApplication = myApplication;
    }

    public void showOpenAd(OnAdDismissListener dismissListener) {
        currentActivity = dismissListener.getActivity();
        if (!(currentActivity instanceof ThemesActivity)) {
            return;
        }
        skipCount++;
        // Showing takes priority, and the load branch runs only while the 15-minute show spacing
        // has not yet passed.
        if (shouldShow()) {
            showAdIfAvailable(dismissListener);
        } else if (shouldLoad()) {
            fetchAd();
        }
    }

    private void showAdIfAvailable(OnAdDismissListener dismissListener) {
        // When nothing can be shown, an ad is requested instead, and fetchAd may still refuse it.
        if (isShowingAd || !isAdAvailable()) {
            android.util.Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
            return;
        }
        android.util.Log.d(LOG_TAG, "Will show ad.");

        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dropping the ad here means the next show needs a fresh load.
                appOpenAd = null;
                dismissListener.onAdDismissed();
                isShowingAd = false;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                lastLoadTime = 0;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                lastShowTime = System.currentTimeMillis();
                // Clearing the load time makes isAdAvailable false at once, so this ad cannot be
                // shown again before dismissal.
                lastLoadTime = 0;
                dismissListener.adShowed(true);
                skipCount = 0;
            }
        };
        // Uses the activity recorded by showOpenAd.
        appOpenAd.show(currentActivity, callback);
    }

    private void fetchAd() {
        if (isAdAvailable() || shouldSkip()) {
            return;
        }

        // Recorded before loading, so even a failed request blocks new ones for 10 minutes through
        // shouldSkip.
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
                lastLoadTime = 0;
            }

            @Override
            public void onAppOpenAdFailedToLoad(int errorCode) {
                super.onAppOpenAdFailedToLoad(errorCode);
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                this.myApplication, "YOUR_APP_OPEN_AD_UNIT_ID", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean isAdAvailable() {
        // For example, an ad loaded 3 hours and 1 second ago is treated as absent.
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(3);
    }

    public void hideAd() {
        currentActivity = null;
    }

    private static boolean wasLoadTimeLessThanNHoursAgo(int n) {
        long dateDifference = System.currentTimeMillis() - lastLoadTime;
        // For n = 3 this is 10,800,000 ms; with lastLoadTime at 0 the difference is the full
        // current epoch time, so the check fails.
        long numMilliSecondsInNHours = (long)n * 3600000L;
        return dateDifference < numMilliSecondsInNHours;
    }

    private static boolean shouldSkip() {
        // Once any request has been made, only the request time counts; the load-time branch
        // covers the time before the first request.
        if (lastRequestTime > 0) {
            return System.currentTimeMillis() - lastRequestTime < 1000 * 60 * 10; // 10 minutes
        }
        return System.currentTimeMillis() - lastLoadTime < 1000 * 60 * 10; // 10 minutes
    }

    /**
     * Waits 12 minutes after a load or, with no load held, 10 minutes after the last show; for
     * example, an ad shown at minute 0 with nothing loaded since allows a request from minute 10
     * on.
     */
    private static boolean shouldLoad() {
        if (lastLoadTime > 0) {
            return System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 12; // 12 minutes
        }
        if (lastShowTime > 0) {
            return System.currentTimeMillis() - lastShowTime > 1000 * 60 * 10; // 10 minutes
        }
        return skipCount > 1;
    }

    /**
     * With lastShowTime at 0 this is true, so the first call always takes the show path, which
     * requests an ad when none is held.
     */
    private static boolean shouldShow() {
        return System.currentTimeMillis() - lastShowTime > 1000 * 60 * 15; // 15 minutes
    }
}
