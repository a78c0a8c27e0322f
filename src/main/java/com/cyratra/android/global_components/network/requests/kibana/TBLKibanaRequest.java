package com.cyratra.android.global_components.network.requests.kibana;

import org.json.JSONObject;

/**
 * Base of a report to the Kibana log server: when it happened and which SDK version sent it.
 */
public abstract class TBLKibanaRequest {

    protected final String timestamp;
    protected final String sdkVer;

    public TBLKibanaRequest(String timestamp, String sdkVer) {
        this.timestamp = timestamp;
        this.sdkVer = sdkVer;
    }

    public abstract JSONObject getJsonBody();
}
