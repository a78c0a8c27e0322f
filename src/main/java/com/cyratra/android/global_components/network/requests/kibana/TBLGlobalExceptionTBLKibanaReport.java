/*
 * Holds a crash's package name, message, device id and stack trace next to the time and SDK
 * version kept by TBLKibanaRequest. When the Kibana handler asks for the body, it lays them all
 * out as one flat JSON object.
 */
package com.cyratra.android.global_components.network.requests.kibana;

import com.cyratra.android.utils.TBLLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kibana report of an uncaught exception claimed by the SDK.
 */
public class TBLGlobalExceptionTBLKibanaReport extends TBLKibanaRequest {

    private static final String TAG = TBLGlobalExceptionTBLKibanaReport.class.getSimpleName();

    private final String packageName;
    private final String exceptionMessage;
    private final String deviceId;
    private final String stackTrace;

    public TBLGlobalExceptionTBLKibanaReport(String packageName, String exceptionMessage, String sdkVersion,
                                             String date, String deviceId, String stackTrace) {
        // The parent takes the date first and the version second, the reverse of this
        // constructor's parameter order.
        super(date, sdkVersion);
        this.packageName = packageName;
        this.exceptionMessage = exceptionMessage;
        this.deviceId = deviceId;
        this.stackTrace = stackTrace;
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject body = new JSONObject();
        try {
            // A null value leaves its key out of the body, since JSONObject.put removes a key that
            // is given null.
            body.put("timestamp", timestamp);
            body.put("sdk_version", sdkVer);
            body.put("package_name", packageName);
            body.put("exception_message", exceptionMessage);
            body.put("device_id", deviceId);
            body.put("stack_trace", stackTrace);
        } catch (JSONException e) {
            TBLLogger.e(TAG, "getJsonBody | " + e.getLocalizedMessage());
        }
        return body;
    }
}
