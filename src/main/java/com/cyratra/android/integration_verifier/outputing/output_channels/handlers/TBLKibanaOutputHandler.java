/*
 * Sends a verification-failed report over the network manager's report handler, using the given
 * bundle as the report's data. The response callback only writes the outcome, success or error, to
 * the verifier's own log, so the caller gets no result and no failure back. The handler keeps the
 * network manager passed in at construction and uses it on every send.
 */
package com.cyratra.android.integration_verifier.outputing.output_channels.handlers;

import android.os.Bundle;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

public class TBLKibanaOutputHandler {

    /* Variables */
    private TBLNetworkManager mTBLNetworkManager;

    public TBLKibanaOutputHandler(TBLNetworkManager tblNetworkManager) {
        this.mTBLNetworkManager = tblNetworkManager;
    }

    public void sendVerificationFailedEvent(Bundle verificationFailedBundle) {
        // The handler is fetched from the network manager on each call rather than held here.
        mTBLNetworkManager.getKibanaHandler().sendVerificationFailedKibanaReport(verificationFailedBundle, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                // Success and error are only logged; neither triggers a retry or a callback to the
                // verifier.
                TBLIVLogger.log("KibanaHandler | sendReport | onResponse: " + response);
            }

            @Override
            public void onError(HttpError error) {
                TBLIVLogger.log("KibanaHandler | sendReport | onError: " + error);
            }
        });
    }
}
