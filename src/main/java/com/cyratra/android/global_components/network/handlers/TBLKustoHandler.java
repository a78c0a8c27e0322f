package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

/**
 * POSTs events to the Kusto event server, whose address is the system property cyratra.kusto.url
 * (read at each send).
 */
public class TBLKustoHandler {

    private static final String KUSTO_URL_PROPERTY = "cyratra.kusto.url";
    private static final String KUSTO_DEFAULT_URL = "https://logs.cyratra.com/kusto/events";

    private final HttpManager mHttpManager;

    public TBLKustoHandler(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    public void sendEventToKusto(TBLGlobalExceptionTBLKustoReport report, HttpManager.NetworkResponse networkResponse) {
        mHttpManager.post(System.getProperty(KUSTO_URL_PROPERTY, KUSTO_DEFAULT_URL), report.getJsonBody(), networkResponse);
    }
}
