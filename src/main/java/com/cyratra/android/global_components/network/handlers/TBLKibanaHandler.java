/*
 * Turns SDK events into Kibana requests and POSTs their JSON bodies through the shared
 * HttpManager, passing the caller's NetworkResponse along so the result reaches the caller. A
 * verification failure is rebuilt from a Bundle into a TBLIntegrationVerificationFailed stamped
 * with the current ISO 8601 time and SDK_VERSION, while a crash report arrives already built. Both
 * go through send, which looks up the URL on every call, so a change to the property applies from
 * the next report on.
 */
package com.cyratra.android.global_components.network.handlers;

import android.os.Bundle;

import com.cyratra.android.TBLSdkImpl;
import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.android.global_components.network.requests.kibana.TBLIntegrationVerificationFailed;
import com.cyratra.android.global_components.network.requests.kibana.TBLKibanaRequest;
import com.cyratra.android.utils.network.TBLKibanaUtils;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import static com.cyratra.android.global_components.network.requests.kibana.TBLIntegrationVerificationFailed.*;

/**
 * POSTs reports to the Kibana log server, whose address is the system property cyratra.kibana.url
 * (read at each send).
 */
public class TBLKibanaHandler {

    private static final String KIBANA_URL_PROPERTY = "cyratra.kibana.url";
    private static final String KIBANA_DEFAULT_URL = "https://logs.cyratra.com/kibana/report";

    private final HttpManager mHttpManager;

    public TBLKibanaHandler(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    /**
     * The bundle holds the keys that TBLVerificationTest.getKibanaBundle fills.
     */
    public void sendVerificationFailedKibanaReport(Bundle bundle, HttpManager.NetworkResponse networkResponse) {
        // A key missing from the bundle gives null for the string fields and false for the
        // mandatory flag.
        send(new TBLIntegrationVerificationFailed(TBLKibanaUtils.getISO8601currentTime(), TBLSdkImpl.SDK_VERSION,
                bundle.getString(KIBANA_KEY_VERIFIER_SDK_TYPE),
                bundle.getString(KIBANA_KEY_VERIFIER_TEST_NAME),
                bundle.getBoolean(KIBANA_KEY_VERIFIER_IS_MANDATORY),
                bundle.getString(KIBANA_KEY_VERIFIER_TEST_OUTPUT),
                bundle.getString(KIBANA_KEY_VERIFIER_PUBLISHER_ID),
                bundle.getString(KIBANA_KEY_VERIFIER_SESSION_ID)), networkResponse);
    }

    public void sendGUEHExceptionToKibana(TBLGlobalExceptionTBLKibanaReport report, HttpManager.NetworkResponse networkResponse) {
        send(report, networkResponse);
    }

    private void send(TBLKibanaRequest request, HttpManager.NetworkResponse networkResponse) {
        // While cyratra.kibana.url is unset, the built-in default address is used.
        mHttpManager.post(System.getProperty(KIBANA_URL_PROPERTY, KIBANA_DEFAULT_URL), request.getJsonBody(), networkResponse);
    }
}
