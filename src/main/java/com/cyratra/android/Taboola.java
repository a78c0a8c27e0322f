package com.cyratra.android;

/**
 * The SDK's entry point: init once per process, then reach the SDK through getTaboolaImpl().
 */
public class Taboola {

    private static final TBLSdkImpl sTaboolaImpl = new TBLSdkImpl();

    /**
     * Only the first call counts; later calls keep what the first one set up.
     */
    public static void init(TBLPublisherInfo publisherInfo) {
        sTaboolaImpl.init(publisherInfo);
    }

    public static TBLSdkImpl getTaboolaImpl() {
        return sTaboolaImpl;
    }
}
