/*
 * Checks whether the host app runs as a debug build and reports to TestResults: success for a
 * debug build, failure carrying the test's mandatory flag otherwise, and unavailable when no
 * Context is given. Its output targets always carry the same fixed warning text, one for the
 * console channel and one for the channel built by getKibanaBundle, labelled with the integration
 * platform name.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;
import com.cyratra.android.utils.TBLBuildUtils;

public class TBLAlertReleaseTBLVerificationTest extends TBLVerificationTest {
    private static final String TEST_NAME = "AlertReleaseVerification";
    /**
     * Fixed text used for every output, so nothing that happens in execute changes what
     * getVerificationOutputTargets produces.
     */
    private static final String WARNING_MESSAGE = TEST_NAME + "Test | If this application instance is built for release you might want to consider turning IntegrationVerifier off.";

    public TBLAlertReleaseTBLVerificationTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(final Context context, Bundle bundle, TestResults testResults) {
        TBLIVLogger.log(TEST_NAME + "Test | isHostAppInDebugMode | Checking if app is in debug mode..");
        // Without a Context the build type cannot be checked, so the result is unavailable rather
        // than a failure.
        if (context != null) {
           if (TBLBuildUtils.isHostAppInDebugMode(context)) {
               testResults.onSuccess();
           } else {
               // A non-debug build counts as a failure; the test's mandatory flag is passed along
               // with it.
               testResults.onFail(isMandatory());
           }
        } else {
            TBLIVLogger.log(TEST_NAME + "Test | execute | context is null");
            testResults.onUnavailable();
        }
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle configurationParams) {
        // Bundle.getInt returns 0 when the key is absent, and the resulting type number is turned
        // into the platform name that labels the second output's bundle.
        String integrationPlatformName = TBLIntegrationTypeNameParser.getNameFor(configurationParams.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE));
        TBLVerificationOutputTargets tblVerificationOutputTargets = new TBLVerificationOutputTargets();

        // 2 = console output, 3 = Kibana output
        Bundle bundle = new Bundle();
        bundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, WARNING_MESSAGE);
        TBLVerificationOutputTarget outputDest = new TBLVerificationOutputTarget(2, bundle);
        tblVerificationOutputTargets.add(outputDest);

        outputDest = new TBLVerificationOutputTarget(3, getKibanaBundle(integrationPlatformName, TEST_NAME, WARNING_MESSAGE));
        tblVerificationOutputTargets.add(outputDest);

        return  tblVerificationOutputTargets;
    }
}
