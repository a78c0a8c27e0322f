/*
 * Fails a run when the injected TBLMethodCallOrderTracker reports that any tracked method ran
 * before init() for the integration type read from the run bundle. An integration type of 0 is
 * rejected with TBLIVLoggedException instead of being reported as a result. When output targets
 * are built, the tracker is asked again for the names of the early calls, so the message comes
 * from the tracker's current state rather than from anything stored during execute.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.testing.tests.init_order.TBLMethodCallOrderTracker;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLoggedException;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;

public class TBLInitFirstTBLVerificationTest extends TBLVerificationTest {
    /**
     * Given at construction; execute and getVerificationOutputTargets both query it by integration
     * type.
     */
    private TBLMethodCallOrderTracker methodCallOrderTracker;
    private static final String TEST_NAME = "InitFirstVerification";
    private static final String ON_FAIL_ERROR_MESSAGE = TEST_NAME + "Test | The following methods were executed before init(): ";

    public TBLInitFirstTBLVerificationTest(int id, boolean isMandatory, TBLMethodCallOrderTracker tblMethodCallOrderTracker) {
        super(id, isMandatory);
        methodCallOrderTracker = tblMethodCallOrderTracker;
    }

    @Override
    public void execute(Context context, Bundle bundle, TestResults testResults) {
        // Bundle.getInt returns 0 when the key is absent, so a missing integration type takes the
        // exception path below.
        boolean wasAnyMethodCalledBeforeInit = wasAnyMethodCalledBeforeInit(bundle.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE));

        if (!wasAnyMethodCalledBeforeInit) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    private boolean wasAnyMethodCalledBeforeInit(int integrationType) {
        // 0 means the integration type is unknown
        if (integrationType == 0) {
            // Thrown rather than reported, so execute exits without calling onSuccess or onFail.
            throw new TBLIVLoggedException(TEST_NAME + "Test | execute() | integrationType unknown, please use a known integration value from INTEGRATION_TYPE.");
        }

        return methodCallOrderTracker.wasAnyMethodCalledBeforeInit(integrationType);
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle configurationParams) {
        int integrationType = configurationParams.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE);
        String integrationPlatformName = TBLIntegrationTypeNameParser.getNameFor(integrationType);
        // Puts the tracker's list of early method names directly after the prefix; the list's
        // format comes from getBeforeInitMethodNames.
        String errorMsg = ON_FAIL_ERROR_MESSAGE + methodCallOrderTracker.getBeforeInitMethodNames(integrationType);
        TBLVerificationOutputTargets tblVerificationOutputTargets = new TBLVerificationOutputTargets();

        // 2 = console output, 3 = Kibana output
        Bundle bundle = new Bundle();
        bundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, errorMsg);
        TBLVerificationOutputTarget outputDest = new TBLVerificationOutputTarget(2, bundle);
        tblVerificationOutputTargets.add(outputDest);

        outputDest = new TBLVerificationOutputTarget(3, getKibanaBundle(integrationPlatformName, TEST_NAME, errorMsg));
        tblVerificationOutputTargets.add(outputDest);

        return  tblVerificationOutputTargets;
    }
}
