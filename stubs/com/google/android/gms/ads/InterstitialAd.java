// Stand-in for Google Mobile Ads' InterstitialAd, which can't be had here: the real SDK is not on
// any registry reachable from this machine. Nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. loadAd answers on the main looper: no fill (LoadAdError code 3), or a load
 * when AdRequest.setFillForTest(true). isLoaded() is true from a load until show(), which posts
 * onAdOpened; the ad then stays shown until closeShownForTest().
 */
public class InterstitialAd {

    private static AdListener shown;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = AdRequest.fillsForTest();
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                shown = listener;
                listener.onAdOpened();
            }
        });
    }

    /** Test switch: the user closes the interstitial being shown, if any; true when one was. */
    public static boolean closeShownForTest() {
        AdListener closed = shown;
        shown = null;
        if (closed != null)
            closed.onAdClosed();
        return closed != null;
    }
}
