package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), which no
 * registry here serves. It answers as a device whose user turned ad personalisation off: the
 * all-zero id, with limit-ad-tracking on.
 */
public class AdvertisingIdClient {

    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(ZERO_ID, true);
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }
}
