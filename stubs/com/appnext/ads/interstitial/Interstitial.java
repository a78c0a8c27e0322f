// Stand-in for Appnext's Interstitial, which can't be had here: the Appnext SDK is not on any
// registry reachable from this machine. Nothing is drawn.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdLoaded;

/**
 * A full-screen ad. loadAd answers on the main looper: "No Ads" (logged; the app sets no error
 * callback), or adLoaded when AppnextError.setFillForTest(true). isAdLoaded() is true from a load
 * until showAd(); a loaded ad then stays shown until closeShownForTest(). After destroy() no
 * callback is made.
 */
public class Interstitial {

    private static Interstitial shown;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private boolean loaded;
    private boolean destroyed;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void loadAd() {
        final boolean fill = AppnextError.fillsForTest();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                loaded = fill;
                if (!fill)
                    Log.i("Appnext", placementId + ": " + AppnextError.NO_ADS);
                else if (onAdLoaded != null)
                    onAdLoaded.adLoaded(placementId, AppnextAdCreativeType.STATIC);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded)
            shown = this;
        loaded = false;
    }

    /** Test switch: the user closes the interstitial being shown, if any; true when one was. */
    public static boolean closeShownForTest() {
        Interstitial closed = shown;
        shown = null;
        if (closed != null && !closed.destroyed && closed.onAdClosed != null)
            closed.onAdClosed.onAdClosed();
        return closed != null;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
