package com.cyratra.android.integration_verifier.testing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cyratra.android.Taboola;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.utility.TBLSessionData;

/**
 * Base for one integration check with a fixed id and a mandatory flag.
 */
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
     * Reports its result through testResults.
     */
    public abstract void execute(Context context, Bundle testData, TestResults testResults);

    /**
     * Lists the output channels and the data to send to each of them for the given test data.
     */
    public abstract TBLVerificationOutputTargets getVerificationOutputTargets(Bundle testData);

    /**
     * Builds the payload for a Kibana failure report. is_mandatory comes from this test. Publisher
     * and session come from the session data of the current integration verifier.
     */
    public Bundle getKibanaBundle(String sdkType, String testName, String testOutput) {
        // This call sits outside the try, so it is not covered by the catch below.
        TBLSessionData sessionData = Taboola.getTaboolaImpl().getIntegrationVerifier().getSessionData();
        Bundle bundle = new Bundle();
        try {
            bundle.putString("sdk_type", sdkType);
            bundle.putString("test_name", testName);
            bundle.putBoolean("is_mandatory", isMandatory);
            bundle.putString("test_output", testOutput);
            bundle.putString("publisher_id", sessionData.getPublisherName());
            bundle.putString("session_id", sessionData.getSessionId());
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
        void onFail(boolean isMandatory);
    }
}
