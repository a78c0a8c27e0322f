// Stand-in for Google Mobile Ads' AppOpenAd, which can't be had here: the real SDK is not on any
// registry reachable from this machine. Nothing is drawn.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * An app open ad. load answers on the main looper: no fill (LoadAdError code 3), or a loaded ad
 * when AdRequest.setFillForTest(true). show() posts onAdShowedFullScreenContent; the ad then stays
 * shown until dismissShownForTest().
 */
public class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private static FullScreenContentCallback shown;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        final boolean fill = AdRequest.fillsForTest();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill)
                    callback.onAppOpenAdLoaded(new AppOpenAd());
                else
                    callback.onAppOpenAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    public void show(Activity activity, final FullScreenContentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown = callback;
                callback.onAdShowedFullScreenContent();
            }
        });
    }

    /** Test switch: the user closes the open ad being shown, if any. */
    public static void dismissShownForTest() {
        FullScreenContentCallback callback = shown;
        shown = null;
        if (callback != null)
            callback.onAdDismissedFullScreenContent();
    }

    /** Load callbacks, all empty; the LoadAdError failure hands on to the int form. */
    public abstract static class AppOpenAdLoadCallback {

        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
            onAppOpenAdFailedToLoad(loadAdError.getCode());
        }

        public void onAppOpenAdFailedToLoad(int errorCode) {
        }
    }
}
