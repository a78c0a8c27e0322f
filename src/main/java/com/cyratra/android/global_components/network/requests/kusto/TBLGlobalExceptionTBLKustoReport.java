/*
 * Captures a crash's class name, message, printed stack trace and build time in the constructor.
 * It then lays them out as a JSON event tagged global_exception for TBLKustoHandler to POST. The
 * body reflects the crash as it stood when the report was made.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.network.TBLKibanaUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Kusto event of an uncaught exception claimed by the SDK: its type, message, full stack trace
 * (causes included) and the time the report was built.
 */
public class TBLGlobalExceptionTBLKustoReport {

    private static final String TAG = TBLGlobalExceptionTBLKustoReport.class.getSimpleName();

    private final String type;
    private final String message;
    private final String stackTrace;
    private final String time;

    public TBLGlobalExceptionTBLKustoReport(Throwable crash) {
        type = crash.getClass().getName();
        message = crash.getMessage();
        StringWriter writer = new StringWriter();
        // printStackTrace also writes causes and suppressed exceptions, so this one string carries
        // the whole chain.
        crash.printStackTrace(new PrintWriter(writer));
        stackTrace = writer.toString();
        time = TBLKibanaUtils.getISO8601currentTime();
    }

    public JSONObject getJsonBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("event", "global_exception");
            body.put("exception_type", type);
            // A null message leaves exception_message out, since JSONObject.put removes a key that
            // is given null.
            body.put("exception_message", message);
            body.put("stack_trace", stackTrace);
            body.put("time", time);
        } catch (JSONException e) {
            TBLLogger.e(TAG, "getJsonBody | " + e.getLocalizedMessage());
        }
        return body;
    }
}
