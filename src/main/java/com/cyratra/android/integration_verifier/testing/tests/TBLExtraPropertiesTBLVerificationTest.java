/*
 * Validates the extra-property Bundle passed to a run. Every entry except the integration-type key
 * must have a non-empty key and string value, a key TBLExtraPropertyTester recognises, and a value
 * that tester accepts for that key. propertiesVerified stops at the first problem and stores a
 * formatted message in errorMsg, and execute maps its boolean to success or failure.
 * getVerificationOutputTargets then sends errorMsg to the console and second output channels, so
 * it needs an earlier execute to carry a message.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.testing.tests.extra_property_values.TBLExtraPropertyTester;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;

public class TBLExtraPropertiesTBLVerificationTest extends TBLVerificationTest {
    //region constants
    private static final String TEST_NAME = "ExtraPropertiesVerification";
    private static final String EXTRA_PROPERTIES_BUNDLE_NULL_ERROR = "ExtraProperties Bundle should never null.";
    private static final String EMPTY_KEY_ERROR = "Got an empty or null key, should never happen.";
    private static final String EMPTY_VALUE_ERROR = "The key (%s) has an empty value assigned.";
    private static final String UNKNOWN_KEY_ERROR = "The key (%s) is unknown.";
    private static final String ILLEGAL_VALUE_ERROR = "The key (%s) cannot be assigned with the value (%s).";
    //endregion

    private String errorMsg;

    public TBLExtraPropertiesTBLVerificationTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(final Context context, final Bundle bundle, final TestResults testResults) {

        if (propertiesVerified(bundle)) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    private boolean propertiesVerified(Bundle bundle) {
        // A null bundle fails rather than passing with nothing to check.
        if (bundle == null) {
            errorMsg = EXTRA_PROPERTIES_BUNDLE_NULL_ERROR;
            return false;
        }

        TBLExtraPropertyTester tblExtraPropertyTester = new TBLExtraPropertyTester();

        // Bundle does not promise an order for its keys, so when several entries are bad, which
        // one gets reported may vary.
        for (String key : bundle.keySet()) {

            // The integration-type entry is skipped; other tests read that key with getInt, and it
            // is not checked as an extra property.
            if (key.equals(TBLIVGlobals.KEY_INTEGRATION_TYPE)) {
                continue;
            }

            if (TextUtils.isEmpty(key)) {
               errorMsg = EMPTY_KEY_ERROR;
               return false;
            }

            // getString yields null for a missing or non-String value, which the next check then
            // reports as an empty value.
            String value = bundle.getString(key);

            if (TextUtils.isEmpty(value)) {
                errorMsg = String.format(EMPTY_VALUE_ERROR, key);
                return false;
            }

            // The known-key check comes first, so isValueInAcceptableRange is only asked about
            // keys the tester recognises; an unknown key "foo" gives "The key (foo) is unknown."
            if (!tblExtraPropertyTester.isKeyKnown(key)) {
                errorMsg = String.format(UNKNOWN_KEY_ERROR, key);
                return false;
            }

            // A rejected pair, key "k" with value "v", gives "The key (k) cannot be assigned with
            // the value (v)."
            if (!tblExtraPropertyTester.isValueInAcceptableRange(key, value)) {
                errorMsg = String.format(ILLEGAL_VALUE_ERROR, key, value);
                return false;
            }
        }

        // An empty Bundle, or one holding only the integration type, passes.
        return true;
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle configurationParams) {

        String integrationPlatformName = TBLIntegrationTypeNameParser.getNameFor(configurationParams.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE));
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
