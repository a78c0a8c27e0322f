/*
 * Passes or fails a test on whether the placement count in the bundle falls within a fixed
 * inclusive range, and emits one fixed advisory message naming the range bounds.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;

/**
 * Verifies that number of placements in final configuration
 * are in-between of this values:
 * {@link #MIN_PLACEMENT_SIZE} and {@link #MAX_PLACEMENT_SIZE}
 */
public class TBLSensiblePlacementNumberTBLVerificationTest extends TBLVerificationTest {

    /**
     * Bundle key for the placement count, stored as an int.
     */
    public static final String KEY_NUMBER_OF_SET_PLACEMENTS = "sensiblePlacementNumber_numberOfSetPlacements";

    /**
     * Tag for this specific test
     */
    private static final String TEST_NAME = "SensiblePlacementNumberVerification";

    private static final int MIN_PLACEMENT_SIZE = 1;
    private static final int MAX_PLACEMENT_SIZE = 12;

    private static final String WARNING_MESSAGE = TEST_NAME + "Test | Please use at least %s placement requests and no more than %s.";

    public TBLSensiblePlacementNumberTBLVerificationTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(Context context, Bundle testData, TestResults testResults) {
        // Bundle.getInt returns 0 when the key is absent, so a missing count fails, because 0 is
        // below MIN_PLACEMENT_SIZE.
        int numberOfSetPlacements = testData.getInt(KEY_NUMBER_OF_SET_PLACEMENTS);
        // Both bounds are inclusive: 1 and 12 pass, while 0 and 13 fail.
        if (numberOfSetPlacements >= MIN_PLACEMENT_SIZE && numberOfSetPlacements <= MAX_PLACEMENT_SIZE) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle testData) {
        TBLVerificationOutputTargets verificationOutputTargets = new TBLVerificationOutputTargets();
        Bundle consoleBundle = new Bundle();
        // The message does not include the actual count; it always formats to the same text with 1
        // and 12 in the two slots.
        consoleBundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, String.format(WARNING_MESSAGE, MIN_PLACEMENT_SIZE, MAX_PLACEMENT_SIZE));
        verificationOutputTargets.add(new TBLVerificationOutputTarget(2, consoleBundle));

        // The same formatted message goes to the second target, together with the integration type
        // name read from the bundle.
        verificationOutputTargets.add(new TBLVerificationOutputTarget(3, getKibanaBundle(TBLIntegrationTypeNameParser.getNameFor
                (testData.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE)), TEST_NAME, String.format(WARNING_MESSAGE, MIN_PLACEMENT_SIZE, MAX_PLACEMENT_SIZE))));
        return verificationOutputTargets;
    }
}
