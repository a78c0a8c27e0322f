// Stand-in for InMobi's InMobiInterstitial, which can't be had here: the InMobi SDK is not on any
// registry reachable from this machine. Nothing is drawn.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

/**
 * A full-screen ad. load() answers on the main looper: no fill, or a load when
 * InMobiAdRequestStatus.setFillForTest(true). isReady() is true from a load until show(), which
 * posts onAdDisplayed (onAdDisplayFailed when nothing was ready); a displayed ad then stays shown
 * until dismissShownForTest().
 */
public class InMobiInterstitial {

    private static InMobiInterstitial shown;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = InMobiAdRequestStatus.fills();
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (fill)
                    listener.onAdLoadSucceeded(InMobiInterstitial.this, new AdMetaInfo());
                else
                    listener.onAdLoadFailed(InMobiInterstitial.this,
                            new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        final boolean wasReady = ready;
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (wasReady) {
                    shown = InMobiInterstitial.this;
                    listener.onAdDisplayed(InMobiInterstitial.this, new AdMetaInfo());
                } else
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
            }
        });
    }

    /** Test switch: the user dismisses the interstitial being shown, if any; true when one was. */
    public static boolean dismissShownForTest() {
        InMobiInterstitial dismissed = shown;
        shown = null;
        if (dismissed != null)
            dismissed.listener.onAdDismissed(dismissed);
        return dismissed != null;
    }
}
