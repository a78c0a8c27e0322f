/*
 * Builds one HttpManager and three server handlers around it, so Kibana reports, Kusto events and
 * latest-version requests all go out through the same HTTP manager. The getters hand out these
 * same instances for as long as this manager lives.
 */
package com.cyratra.android.global_components.network;

import com.cyratra.android.global_components.network.handlers.TBLBintrayHandler;
import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

/**
 * The SDK's network: one HttpManager and the handlers of the servers the SDK talks to, all sharing
 * it.
 */
public class TBLNetworkManager {

    private final HttpManager mHttpManager;
    private final TBLKibanaHandler mTBLKibanaHandler;
    private final TBLKustoHandler mTBLKustoHandler;
    private final TBLBintrayHandler mTBLBintrayHandler;

    public TBLNetworkManager() {
        // The HttpManager has to exist before the handlers, because each handler's constructor
        // keeps the reference it is given.
        mHttpManager = new HttpManager();
        mTBLKibanaHandler = new TBLKibanaHandler(mHttpManager);
        mTBLKustoHandler = new TBLKustoHandler(mHttpManager);
        mTBLBintrayHandler = new TBLBintrayHandler(mHttpManager);
    }

    public HttpManager getHttpManager() {
        return mHttpManager;
    }

    public TBLKibanaHandler getKibanaHandler() {
        return mTBLKibanaHandler;
    }

    public TBLKustoHandler getKustoHandler() {
        return mTBLKustoHandler;
    }

    public TBLBintrayHandler getBintrayHandler() {
        return mTBLBintrayHandler;
    }
}
