/*
 * Compares the SDK version passed in through the test bundle with the latest published version
 * fetched over the network, and reports the outcome asynchronously. execute requires a non-null
 * context that holds the INTERNET permission, stores the local version, then asks the injected
 * TBLNetworkManager for the latest version. The callback parses the JSON body and reports success,
 * fail or unavailable. Both versions are kept in fields so that getVerificationOutputTargets,
 * called afterwards, can format them into the error message; network errors, empty bodies and JSON
 * problems all end as unavailable.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TBLSdkVersionTBLVerificationTest extends TBLVerificationTest {

    public static final String VERSION_VERIFICATION_KEY = "Sdk_version_verification_key";

    private static final String TEST_NAME = "SdkVersionVerification";
    /**
     * Two %s slots take the local version first and the online version second, matching the format
     * call in getVerificationOutputTargets.
     */
    private static final String ON_FAIL_ERROR_MESSAGE = TEST_NAME + "Test | Local SDK Version (%s) is different from online SDK version (%s). Are you using the latest SDK Version?";
    private static final String INTERNET_PERMISSION = "android.permission.INTERNET";
    /**
     * Written only by compareLocalAndOnlineVersions, so it stays null if the request errors or the
     * body cannot be parsed, and String.format then prints "null".
     */
    private String onlineVersion;
    /**
     * Set in execute from the bundle before the request starts; it is null when the key is absent.
     */
    private String localVersion;
    private TBLNetworkManager mTBLNetworkManager;

    public TBLSdkVersionTBLVerificationTest(int id, boolean isMandatory, TBLNetworkManager tblNetworkManager) {
        super(id, isMandatory);
        mTBLNetworkManager = tblNetworkManager;
    }

    @Override
    public void execute(Context context, Bundle testData, TestResults testResults) {
        // checkPermission is asked about this process's own pid and uid, so it reflects whether
        // the host app holds INTERNET; a null context short-circuits before the call.
        if (context != null && context.checkPermission(INTERNET_PERMISSION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            localVersion = testData.getString(VERSION_VERIFICATION_KEY);
            isSdkVersionTheLatestPublished(localVersion, testResults);
        } else {
            TBLIVLogger.log(TEST_NAME + "Test | execute | context is null");
            // Reached for a missing permission as well as for a null context, and both cases
            // report unavailable rather than fail.
            testResults.onUnavailable();
        }
    }

    private void isSdkVersionTheLatestPublished(final String currentNativeVersion, final TestResults testResults) {

        TBLIVLogger.log(TEST_NAME + "Test | isSdkVersionTheLatestPublished | Starting network call..");

        // The request is asynchronous: execute returns before any result exists, and testResults
        // is called later from one of the two callbacks.
        mTBLNetworkManager.getBintrayHandler().getLatestSdkVersion(new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse networkResponse) {

                TBLIVLogger.log(TEST_NAME + "Test | isSdkVersionTheLatestPublished | Network response = " + networkResponse);

                // A null or empty body cannot be parsed, so it is reported as unavailable instead
                // of being passed to the JSON parser.
                if (!TextUtils.isEmpty(networkResponse.mMessage)) {
                    try {
                        compareLocalAndOnlineVersions(currentNativeVersion, networkResponse.mMessage, testResults);
                    } catch (JSONException e) {
                        TBLIVLogger.log(TEST_NAME + "Test | isSdkVersionTheLatestPublished | Exception: " + e.getLocalizedMessage());
                        testResults.onUnavailable();
                    }
                } else {
                    testResults.onUnavailable();
                }
            }

            @Override
            public void onError(HttpError error) {
                TBLIVLogger.log(TEST_NAME + "Test | isSdkVersionTheLatestPublished | onError = " + error);
                testResults.onUnavailable();
            }
        });
    }

    private void compareLocalAndOnlineVersions(String localVersion, String jsonBodyResponse, TestResults testResults) throws JSONException {
        if (localVersion == null) {
            // Replacing null with the empty string lets equals run without a null check; only this
            // parameter changes, not the localVersion field.
            localVersion = "";
        }

        // getString throws JSONException when the body is not a JSON object or has no "name"
        // entry, and the caller turns that into unavailable.
        onlineVersion = new JSONObject(jsonBodyResponse).getString("name");
        TBLIVLogger.log(TEST_NAME + "Test | isSdkVersionTheLatestPublished | compareLocalAndOnlineVersions | Online version = " + onlineVersion + ", Local version = " + localVersion );
        // This is an exact string comparison: "2.5.0" against "2.5.0" passes, while "2.5.0"
        // against "2.5.1" or "2.5" fails, because no numeric ordering is applied.
        if (localVersion.equals(onlineVersion)) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle testData) {
        String errorMessage = String.format(ON_FAIL_ERROR_MESSAGE, localVersion, onlineVersion);
        TBLVerificationOutputTargets verificationOutputTargets = new TBLVerificationOutputTargets();
        Bundle consoleBundle = new Bundle();
        consoleBundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, errorMessage);
        verificationOutputTargets.add(new TBLVerificationOutputTarget(2, consoleBundle));

        verificationOutputTargets.add(new TBLVerificationOutputTarget(3,
                getKibanaBundle(TBLIntegrationTypeNameParser.getNameFor(testData.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE)), TEST_NAME, errorMessage)));
        return verificationOutputTargets;
    }
}
