package com.welrovan.smart.android;

/**
 * Written by hand in place of the one a Gradle build would generate: the build type, the
 * application id, the InMobi placements and the ad switches.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.welrovan.smart.android";
    /** InMobi interstitial placement (placeholder id). */
    public static final long PLACEMENT_ID = 1000000000001L;
    /** InMobi banner placement (placeholder id). */
    public static final long PLACEMENT_ID_BANNER = 1000000000002L;
    /** Master switch for every ad; off means no ad is requested anywhere. */
    public static final boolean SHOW_ADS = true;
    /** Whether AdMob is tried first in the ad chains. */
    public static final boolean SHOW_ADMOB = true;
}
