package com.cyratra.android.global_components.advertisingid;

import android.content.Context;

import com.cyratra.android.utils.TBLLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id, as Google Play services gave it.
 */
public class TBLAdvertisingIdInfo {
    private static final String TAG = TBLAdvertisingIdInfo.class.getSimpleName();

    private final String mAdvertisingId;

    public TBLAdvertisingIdInfo(String advertisingId) {
        mAdvertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    /**
     * Blocks while Google Play services answers, so call it off the main thread. Null when the id
     * can't be had.
     */
    public static TBLAdvertisingIdInfo read(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info == null ? null : new TBLAdvertisingIdInfo(info.getId());
        } catch (Exception e) {
            TBLLogger.e(TAG, "read | advertising id unavailable: " + e);
            return null;
        }
    }
}
