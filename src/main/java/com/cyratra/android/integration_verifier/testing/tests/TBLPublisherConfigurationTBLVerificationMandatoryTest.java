/*
 * Verifies that the TBLPublisherConfigParams object stored under KEY_CONFIGURATION_PARAMS carries
 * all its mandatory fields, leaving the check itself to its validateMandatoryParams. A missing
 * object is thrown as TBLIVLoggedException rather than reported as a failure. Output targets come
 * from the configuration bundle's own params object: console and second-channel targets listing
 * getInvalidParams after a fixed prefix are added only when hasInvalidMandatoryParams is true, and
 * otherwise the returned collection is empty.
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

public class TBLPublisherConfigurationTBLVerificationMandatoryTest extends TBLVerificationTest {
    //region constants
    private static final String TEST_NAME = "PublisherConfigurationVerificationMandatory";
    public static final String KEY_CONFIGURATION_PARAMS = "publisherConfigurationTest_key_configuration_params";
    private static final String ON_FAIL_ERROR_MESSAGE_PREFIX = TEST_NAME + "Test | The following configuration fields are mandatory and were not detected: ";
    //endregion

    public TBLPublisherConfigurationTBLVerificationMandatoryTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(final Context context, final Bundle bundle, final TestResults testResults) {
        // A missing key yields null, which reaches the check below; a value of another
        // Serializable type would throw ClassCastException at this cast.
        TBLPublisherConfigParams tblPublisherConfigParams = (TBLPublisherConfigParams)bundle.getSerializable(KEY_CONFIGURATION_PARAMS);
        boolean hasAllMandatoryParameters = isPublisherConfigurationValid(tblPublisherConfigParams);

        if (hasAllMandatoryParameters) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    private boolean isPublisherConfigurationValid(TBLPublisherConfigParams tblPublisherConfigParams) {

        if (tblPublisherConfigParams == null) {
            // Thrown instead of onFail, so no result is reported for this run.
            throw new TBLIVLoggedException(TEST_NAME + "Test | isPublisherConfigurationValid | PublisherConfigParams object is null.");
        }

        // Logs the params' toString before validating, so the log shows exactly what was checked.
        TBLIVLogger.log(TEST_NAME + "Test | isPublisherConfigurationValid | PublisherConfigParams received | " + tblPublisherConfigParams.toString());

        // Returns the object's own verdict unchanged; this class adds no rule of its own.
        return tblPublisherConfigParams.validateMandatoryParams();
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle configurationParams) {

        // Reads the params from configurationParams, not from the bundle given to execute, so the
        // targets describe whatever object this bundle holds.
        TBLPublisherConfigParams tblPublisherConfigParams = (TBLPublisherConfigParams)configurationParams.getSerializable(KEY_CONFIGURATION_PARAMS);
        TBLVerificationOutputTargets tblVerificationOutputTargets = new TBLVerificationOutputTargets();
        String integrationPlatformName;

        // 2 = console output, 3 = Kibana output
        Bundle bundle = new Bundle();

        // With no invalid mandatory params nothing is added and the result's isEmpty() is true;
        // the platform name is only looked up when a message will be sent.
        if (tblPublisherConfigParams.hasInvalidMandatoryParams()) {
            integrationPlatformName = TBLIntegrationTypeNameParser.getNameFor(configurationParams.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE));
            // If getInvalidParams returned "publisherName", the text would be
            // "PublisherConfigurationVerificationMandatoryTest | The following configuration
            // fields are mandatory and were not detected: publisherName".
            String errorMsg = ON_FAIL_ERROR_MESSAGE_PREFIX + tblPublisherConfigParams.getInvalidParams();
            bundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, errorMsg);
            TBLVerificationOutputTarget outputDest = new TBLVerificationOutputTarget(2, bundle);
            tblVerificationOutputTargets.add(outputDest);

            outputDest = new TBLVerificationOutputTarget(3, getKibanaBundle(integrationPlatformName, TEST_NAME, errorMsg));
            tblVerificationOutputTargets.add(outputDest);
        }

        return  tblVerificationOutputTargets;
    }
}
