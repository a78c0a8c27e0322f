// Stand-in for Google Mobile Ads' AdView, which can't be had here: the real SDK is not on any
// registry reachable from this machine. A plain, empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner slot. loadAd answers on the main looper: no fill (LoadAdError code 3), or a load when
 * AdRequest.setFillForTest(true). After destroy() no callback is made.
 */
public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = AdRequest.fillsForTest();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (fill)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
