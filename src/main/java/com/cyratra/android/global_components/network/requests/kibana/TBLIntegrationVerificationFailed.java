/*
 * Carries one failed integration-verification test result as a Kibana request body. The
 * constructor hands timestamp and SDK version to TBLKibanaRequest and keeps the six test fields.
 * getJsonBody writes all eight values into a new JSONObject, logs the finished body through
 * TBLIVLogger and returns it, and it rethrows any JSONException as TBLIVLoggedException.
 */
package com.cyratra.android.global_components.network.requests.kibana;

import com.cyratra.android.integration_verifier.utility.TBLIVLoggedException;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TBLIntegrationVerificationFailed extends TBLKibanaRequest {
    //      Json keys
    public static final String KIBANA_KEY_VERIFIER_SDK_TYPE = "sdk_type";
    public static final String KIBANA_KEY_VERIFIER_TEST_NAME = "test_name";
    public static final String KIBANA_KEY_VERIFIER_IS_MANDATORY = "is_mandatory";
    public static final String KIBANA_KEY_VERIFIER_TEST_OUTPUT = "test_output";
    /**
     * The publisher name field is written under this publisher_id key.
     */
    public static final String KIBANA_KEY_VERIFIER_PUBLISHER_ID = "publisher_id";
    public static final String KIBANA_KEY_VERIFIER_SESSION_ID = "session_id";

    private final String sdkType;
    private final String testName;
    private final boolean isMandatory;
    private final String testOutput;
    private final String mPublisherName;
    private final String sessionId;

    public TBLIntegrationVerificationFailed(String timestamp, String sdkVer,
                                            String sdkType, String testName,
                                            boolean isMandatory,
                                            String testOutput,
                                            String mPublisherName,
                                            String sessionId) {

        super(timestamp, sdkVer);
        this.sdkType = sdkType;
        this.testName = testName;
        this.isMandatory = isMandatory;
        this.testOutput = testOutput;
        this.mPublisherName = mPublisherName;
        this.sessionId = sessionId;
    }

    @Override
    public JSONObject getJsonBody() {
        // A new object is built on each call, so repeated calls return separate JSON objects.
        JSONObject jsonReportBody = new JSONObject();

        try {
            // timestamp and sdkVer are the superclass fields set through the super call in the
            // constructor.
            jsonReportBody.put("timestamp", timestamp);
            jsonReportBody.put("sdk_version", sdkVer);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_SDK_TYPE, sdkType);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_TEST_NAME, testName);
            // Written as a JSON boolean, not as a string.
            jsonReportBody.put(KIBANA_KEY_VERIFIER_IS_MANDATORY, isMandatory);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_TEST_OUTPUT, testOutput);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_PUBLISHER_ID, mPublisherName);
            jsonReportBody.put(KIBANA_KEY_VERIFIER_SESSION_ID, sessionId);
        } catch (JSONException e) {
            // getJsonBody declares no checked exception, so TBLIVLoggedException must be
            // unchecked, and the failure reaches the caller as a runtime exception.
            throw new TBLIVLoggedException("KibanaHandler | sendReport() | KibanaHandler | getReportJson | " +
                    e.getLocalizedMessage());
        }

        // The whole body is logged on every call, after all keys are set.
        TBLIVLogger.log("KibanaHandler | sendReport() | KibanaHandler | getReportJson | jsonReportBody: "
                + jsonReportBody.toString());

        return jsonReportBody;
    }
}
