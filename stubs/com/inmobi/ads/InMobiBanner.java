// Stand-in for InMobi's InMobiBanner, which can't be had here: the InMobi SDK is not on any
// registry reachable from this machine. A plain, empty view.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

/**
 * A banner slot. load() answers on the main looper: no fill, or a load when
 * InMobiAdRequestStatus.setFillForTest(true). After destroy() no callback is made.
 */
public class InMobiBanner extends FrameLayout {

    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int widthInDp, int heightInDp) {
    }

    public void load() {
        final boolean fill = InMobiAdRequestStatus.fills();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (fill)
                    listener.onAdLoadSucceeded(InMobiBanner.this, new AdMetaInfo());
                else
                    listener.onAdLoadFailed(InMobiBanner.this,
                            new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
