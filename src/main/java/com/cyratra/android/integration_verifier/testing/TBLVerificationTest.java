/*
 * Base class for a verification test: each has an id and a flag saying whether a failure is
 * mandatory. Subclasses run their check in execute and report through the TestResults callbacks.
 * They also say which output channels should receive their findings. getKibanaBundle assembles the
 * data for a failure report. It takes the SDK type, test name and output text from the caller and
 * the mandatory flag from this test. It adds the publisher name and session id from the verifier's
 * current session data.
 */
package com.cyratra.android.integration_verifier.testing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cyratra.android.Taboola;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.utility.TBLSessionData;

import static com.cyratra.android.global_components.network.requests.kibana.TBLIntegrationVerificationFailed.*;

public abstract class TBLVerificationTest {

    private static final String TAG = TBLVerificationTest.class.getSimpleName();

    /* Variables */
    private int id;
    private boolean isMandatory;

    public TBLVerificationTest(int id, boolean isMandatory) {
        this.id = id;
        this.isMandatory = isMandatory;
    }

    public int getId() {
        return this.id;
    }

    public boolean isMandatory() {
        return this.isMandatory;
    }

    /**
     * The result comes back through testResults rather than a return value.
     */
    public abstract void execute(Context context, Bundle testData, TestResults testResults);

    /**
     * Turns the test data into output targets whose ids must match channels in the outputs table.
     */
    public abstract TBLVerificationOutputTargets getVerificationOutputTargets(Bundle testData);

    public Bundle getKibanaBundle(String sdkType, String testName, String testOutput) {
        // This lookup runs outside the try block, so an exception here reaches the caller.
        TBLSessionData sessionData = Taboola.getTaboolaImpl().getIntegrationVerifier().getSessionData();
        Bundle bundle = new Bundle();
        // If a step throws, the exception is logged and the partly filled bundle is still
        // returned; a null session data, for example, leaves only the first four keys set.
        try {
            bundle.putString(KIBANA_KEY_VERIFIER_SDK_TYPE, sdkType);
            bundle.putString(KIBANA_KEY_VERIFIER_TEST_NAME, testName);
            bundle.putBoolean(KIBANA_KEY_VERIFIER_IS_MANDATORY, isMandatory);
            bundle.putString(KIBANA_KEY_VERIFIER_TEST_OUTPUT, testOutput);
            bundle.putString(KIBANA_KEY_VERIFIER_PUBLISHER_ID, sessionData.getPublisherName());
            bundle.putString(KIBANA_KEY_VERIFIER_SESSION_ID, sessionData.getSessionId());
        } catch (Exception e) {
            Log.e(TAG, "getKibanaBundle | e = " + e.getLocalizedMessage());
        }

        return bundle;
    }

    /**
     *  Callbacks through which a verification test reports its result.
     */
    public interface TestResults {
        void onSuccess();
        void onUnavailable();
        /**
         * isMandatory lets the receiver treat failures of mandatory and optional tests
         * differently.
         */
        void onFail(boolean isMandatory);
    }
}
