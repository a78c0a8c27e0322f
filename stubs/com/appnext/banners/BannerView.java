// Stand-in for Appnext's BannerView, which can't be had here: the Appnext SDK is not on any
// registry reachable from this machine. A plain, empty view.
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/**
 * A banner slot. loadAd answers on the main looper: onError "No Ads", or onAdLoaded when
 * AppnextError.setFillForTest(true). After destroy() no callback is made.
 */
public class BannerView extends FrameLayout {

    private BannerListener listener;
    private String placementId;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerSize(BannerSize bannerSize) {
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        final boolean fill = AppnextError.fillsForTest();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (fill)
                    listener.onAdLoaded(placementId, AppnextAdCreativeType.STATIC);
                else
                    listener.onError(new AppnextError(AppnextError.NO_ADS));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
