/*
 * Runs verification tests against an SDK integration and records their results. verifyIntegration
 * comes first: it rejects a null context, raises the SDK log level to verbose, sets the static
 * isEnabled flag and asks the session data for a fresh session id. verify looks up each test id of
 * a request in TBLTestsManager and runs the test with the request's context and bundle. Every
 * callback records a status, logs it and notifies the request's observer when one is set. A
 * failure also runs the test's output targets through TBLOutputsManager, and a mandatory failure
 * clears isEnabled when stop-on-mandatory-fail was requested and DEBUG_MODE is false.
 */
package com.cyratra.android.integration_verifier;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.outputing.TBLOutputsManager;
import com.cyratra.android.integration_verifier.requests.TBLVerificationRequest;
import com.cyratra.android.integration_verifier.testing.TBLTestsManager;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLoggedException;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLSessionData;
import com.cyratra.android.utils.TBLLogger;

public class TBLIntegrationVerifier {

    //      In debug mode verification will continue even if a mandatory failure occurs
    public static boolean DEBUG_MODE;

    /**
     * Static, so it is shared by every instance; each new instance resets it to false, only
     * verifyIntegration sets it to true, and only a stopping mandatory failure clears it again.
     */
    private static boolean isEnabled = false;
    /**
     * Per instance; set by verifyIntegration and read in the onFail callback.
     */
    private boolean shouldStopOnMandatoryFail = false;

    private TBLSessionData mTBLSessionData;
    private TBLOutputsManager mTBLOutputsManager;
    private TBLTestsManager mTBLTestsManager;

    public TBLIntegrationVerifier(TBLNetworkManager tblNetworkManager) {
        mTBLSessionData = new TBLSessionData();
        mTBLTestsManager = new TBLTestsManager(tblNetworkManager);
        mTBLOutputsManager = new TBLOutputsManager(tblNetworkManager);

        // Constructing a verifier turns off the shared isEnabled flag even if another instance had
        // turned it on.
        resetToDefaultValues();
    }

    private void resetToDefaultValues() {
        isEnabled = false;
        shouldStopOnMandatoryFail = false;
    }

    /**
     * verify does not read this flag itself.
     */
    public static boolean isEnabled() {
        return isEnabled;
    }

    public TBLTestsManager getTestsManager() {
        return mTBLTestsManager;
    }

    public TBLSessionData getSessionData() {
        return mTBLSessionData;
    }

    public void verifyIntegration(Context context, boolean stopOnMandatoryFail) {
        if (context == null) {
            throw new TBLIVLoggedException("verifyIntegration called with null context, a valid context is required.");
        }

        // Raises the SDK-wide log level, not only the verifier's own logging.
        TBLLogger.setLogLevel(Log.VERBOSE);
        isEnabled = true;
        shouldStopOnMandatoryFail = stopOnMandatoryFail;

        // The context is checked for null above, before any flag changes, so a rejected call
        // leaves isEnabled as it was.
        mTBLSessionData.requestFreshSessionId(context);
    }

    public void verify(TBLVerificationRequest tblVerificationRequest) {

        // One bundle is shared by every test of the request and is also passed on to the output
        // targets.
        final Bundle verificationRequestBundle = tblVerificationRequest.getBundle();

        for (final int testId : tblVerificationRequest.getTestsIds()) {
            final TBLVerificationTest tblVerificationTest = mTBLTestsManager.getVerificationTest(testId);
            // Defaults to 0 when the bundle has no integration type entry.
            final int integrationType = verificationRequestBundle.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE, 0);

            // Callbacks may run later; testId and tblVerificationTest are final per-iteration
            // locals, so each callback reports its own test.
            tblVerificationTest.execute(tblVerificationRequest.getContext(), verificationRequestBundle, new TBLVerificationTest.TestResults() {
                @Override
                public void onSuccess() {
                    // The status strings are "Success", "Unavailable" and "Fail", one for each
                    // callback.
                    mTBLTestsManager.addToStatusReport(integrationType,tblVerificationTest, "Success");
                    TBLIVLogger.log("IntegrationVerifier | verify() | " + tblVerificationTest.getClass().getSimpleName() + " | onSuccess()");

                    if (tblVerificationRequest.isObserved()) {
                        tblVerificationRequest.getVerificationRequestObserver().onSuccess(testId);
                    }
                }

                @Override
                public void onUnavailable() {
                    mTBLTestsManager.addToStatusReport(integrationType,tblVerificationTest, "Unavailable");
                    TBLIVLogger.log("IntegrationVerifier | verify() | " + tblVerificationTest.getClass().getSimpleName() + " | onUnavailable()");

                    if (tblVerificationRequest.isObserved()) {
                        tblVerificationRequest.getVerificationRequestObserver().onUnavailable(testId);
                    }
                }

                @Override
                public void onFail(boolean isMandatory) {
                    mTBLTestsManager.addToStatusReport(integrationType,tblVerificationTest, "Fail");
                    TBLIVLogger.log("IntegrationVerifier | verify() | " + tblVerificationTest.getClass().getSimpleName() + " | onFail()");

                    // Outputs run only on failure, with targets chosen by the test from the same
                    // request bundle.
                    mTBLOutputsManager.executeOutputs(tblVerificationTest.getVerificationOutputTargets(verificationRequestBundle));

                    if (tblVerificationRequest.isObserved()) {
                        tblVerificationRequest.getVerificationRequestObserver().onFail(testId, isMandatory);
                    }

                    // With stopOnMandatoryFail true, DEBUG_MODE false and a mandatory failure,
                    // isEnabled becomes false; with DEBUG_MODE true it stays true, and the loop's
                    // remaining tests run either way.
                    if (!DEBUG_MODE && shouldStopOnMandatoryFail && isMandatory) {
                        isEnabled = false;
                    }
                }
            });
        }
    }

    /**
     * Writes the current status report to log
     */
    public void logStatusReport() {
        mTBLTestsManager.logStatusReport();
    }

    /**
     * Clears the current status report
     */
    public void clearStatusReport() {
        mTBLTestsManager.clearStatusReport();
    }

}
