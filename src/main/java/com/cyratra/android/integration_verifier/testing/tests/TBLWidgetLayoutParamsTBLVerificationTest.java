/*
 * Fails a test when the bundle is null or its widget height value is negative, and stores the
 * failure message in a field. execute must run before getVerificationOutputTargets, which copies
 * that field into both output targets.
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
import com.cyratra.android.utils.TBLMonitorUtils;

public class TBLWidgetLayoutParamsTBLVerificationTest extends TBLVerificationTest {

    /**
     * Tag for this specific test
     */
    private static final String TEST_NAME = "WidgetLayoutParamsVerification";
    private static final String TAG = "WidgetLayoutParamsVerif";

    /**
     * Bundle key for the height int, built from TAG as "WidgetLayoutParamsVerif.heightParam".
     */
    public static final String HEIGHT_PARAM = TAG + ".heightParam";

    private static final String ILLEGAL_VALUE_ERROR = TEST_NAME + "Test | Height param was set to %s, please use fixed size (1-2 screen size) in case you have feed or big widget";
    private static final String BUNDLE_NULL_ERROR = TEST_NAME + " Bundle should never null.";

    /**
     * Holds the latest failure reason; only the failing paths of widgetParamsVerified set it, and
     * nothing clears it on success.
     */
    private String mErrorMsg;

    public TBLWidgetLayoutParamsTBLVerificationTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(Context context, Bundle testData, TestResults testResults) {
        if (widgetParamsVerified(testData)) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    private boolean widgetParamsVerified(Bundle testData) {
        if (testData == null) {
            mErrorMsg = BUNDLE_NULL_ERROR;
            return false;
        }

        // An absent key reads as 0, which passes, because only negative heights are rejected.
        final int height = testData.getInt(HEIGHT_PARAM);
        if (height < 0) {
            // The rejected height is turned into text by TBLMonitorUtils.sizeToString before it
            // fills the %s slot of the message.
            mErrorMsg = String.format(ILLEGAL_VALUE_ERROR, TBLMonitorUtils.sizeToString(height));
            return false;
        }

        return true;
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle testData) {
        TBLVerificationOutputTargets verificationOutputTargets = new TBLVerificationOutputTargets();
        Bundle consoleBundle = new Bundle();
        // If no failure was recorded, mErrorMsg is still null here, and the console bundle then
        // carries a null string.
        consoleBundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, mErrorMsg);
        verificationOutputTargets.add(new TBLVerificationOutputTarget(2, consoleBundle));

        verificationOutputTargets.add(new TBLVerificationOutputTarget(3, getKibanaBundle(TBLIntegrationTypeNameParser.getNameFor
                (testData.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE)), TEST_NAME, mErrorMsg)));
        return verificationOutputTargets;
    }
}
