package com.cyratra.android.integration_verifier.utility;

import android.content.Context;

/**
 * Stores data related to the current publisher session.
 */
public class TBLSessionData {

    private static final String FALLBACK_PUBLISHER_ID = "NotSet";
    private static final String FALLBACK_SESSION_ID = "NotSet";
    private static final String SESSION_ID_STRUCTURE = "%s_-_%s";

    private String mPublisherName;
    private String mSessionId;

    /**
     * Both values start as "NotSet", so the getters return a placeholder rather than null before
     * anything is set.
     */
    public TBLSessionData() {
        mPublisherName = FALLBACK_PUBLISHER_ID;
        mSessionId = FALLBACK_SESSION_ID;
    }

    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    /**
     * Sets a fresh new mSessionId based on application package and current system time.
     *
     * @param context - activity/application context, used to get application's package name.
     */
    public void requestFreshSessionId(Context context) {

        // The package name cannot be read without a context, so this fails with a logged
        // exception.
        if (context == null) {
            throw new TBLIVLoggedException("SessionData | requestFreshSessionId | Attempted to set mSessionId with null context.");
        }

        /*
         * Format: packageName_-_currentTimeMillis.
         */
        String packageName = context.getPackageName();
        long currentTime = System.currentTimeMillis();
        // Each call replaces the previous id. For example, package "a.b" at time 1234 gives
        // "a.b_-_1234".
        mSessionId = String.format(SESSION_ID_STRUCTURE, packageName, currentTime);
    }

    public String getSessionId() {
        return mSessionId;
    }
}
