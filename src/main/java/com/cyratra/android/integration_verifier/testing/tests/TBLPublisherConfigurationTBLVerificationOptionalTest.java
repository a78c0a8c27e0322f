/*
 * Checks a serialized TBLPublisherConfigParams from the test bundle for missing optional settings
 * and, when some are missing, reports them as a warning. execute passes or fails the test from
 * validateMissingOptionalParams. getVerificationOutputTargets reads the same bundle entry again
 * and builds output only when hasMissingOptionalParams is true. Both methods rely on
 * KEY_CONFIGURATION_PARAMS holding the params object.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.testing.tests.publisher_config.TBLPublisherConfigParams;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLoggedException;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;

public class TBLPublisherConfigurationTBLVerificationOptionalTest extends TBLVerificationTest {

    /**
     * Bundle key under which callers must store the TBLPublisherConfigParams; both execute and
     * getVerificationOutputTargets read it.
     */
    public static final String KEY_CONFIGURATION_PARAMS = "publisherConfigurationTest_key_configuration_params";

    /**
     * Tag for this specific test
     */
    private static final String TEST_NAME = "PublisherConfigurationVerificationOptional";
    private static final String ON_FAIL_WARNING_MESSAGE_PREFIX = TEST_NAME + "Test | The following configuration fields were not detected but you might want to set them: ";

    public TBLPublisherConfigurationTBLVerificationOptionalTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(Context context, Bundle testData, TestResults testResults) {
        // The cast is unchecked, so a value of another Serializable type under this key throws
        // ClassCastException here; a missing entry arrives as null and is handled in
        // isPublisherConfigurationValid.
        if (isPublisherConfigurationValid((TBLPublisherConfigParams) testData.getSerializable(KEY_CONFIGURATION_PARAMS))) {
            testResults.onSuccess();
        } else {
            // isMandatory() is passed through so the result handler can tell a required check's
            // failure from an optional one.
            testResults.onFail(isMandatory());
        }
    }

    private boolean isPublisherConfigurationValid(TBLPublisherConfigParams publisherConfigParams) {
        // A null params object is not reported as a failed result; the thrown TBLIVLoggedException
        // leaves execute without calling testResults at all.
        if (publisherConfigParams == null) {
            throw new TBLIVLoggedException(TEST_NAME + "Test | isPublisherConfigurationValid | PublisherConfigParams object is null.");
        }
        TBLIVLogger.log(TEST_NAME + "Test | isPublisherConfigurationValid | PublisherConfigParams received | " + publisherConfigParams.toString());
        return publisherConfigParams.validateMissingOptionalParams();
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle testData) {
        TBLPublisherConfigParams publisherConfigParams = (TBLPublisherConfigParams) testData.getSerializable(KEY_CONFIGURATION_PARAMS);
        TBLVerificationOutputTargets verificationOutputTargets = new TBLVerificationOutputTargets();
        // When nothing is missing, the returned container stays empty, so neither the console
        // target nor the second target gets any output.
        if (publisherConfigParams.hasMissingOptionalParams()) {
            Bundle consoleBundle = new Bundle();
            // The same text goes to both targets: the fixed prefix followed by whatever
            // getMissingOptionalParams renders.
            String warningMessage = ON_FAIL_WARNING_MESSAGE_PREFIX + publisherConfigParams.getMissingOptionalParams();
            // Stored under the console's warning key, while the other tests here use the error
            // key.
            consoleBundle.putString(TBLConsoleOutput.KEY_LOG_WARNING_STRING, warningMessage);
            verificationOutputTargets.add(new TBLVerificationOutputTarget(2, consoleBundle));

            verificationOutputTargets.add(new TBLVerificationOutputTarget(3, getKibanaBundle(TBLIntegrationTypeNameParser.getNameFor
                    (testData.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE)), TEST_NAME, warningMessage)));
        }
        return verificationOutputTargets;
    }

}
