/*
 * Writes verifier issues to the log under one tag, with a fixed prefix, at error or warning level.
 */
package com.cyratra.android.integration_verifier.outputing.output_channels.handlers;

import android.text.TextUtils;

import com.cyratra.android.utils.TBLLogger;

public class TBLConsoleOutputHandler {

    private static final String TAG = "IntegrationVerifier";
    private static final String LOG_PREFIX = "ISSUE | ";

    public TBLConsoleOutputHandler() { }

    public void logError(String logError) {
        // TextUtils.isEmpty is true for both null and "", so absent messages produce no log line.
        if (!TextUtils.isEmpty(logError)) {
            // For example, "missing permission" is logged as "ISSUE | missing permission".
            TBLLogger.e(TAG, LOG_PREFIX + logError);
        }
    }

    public void logWarning(String logWarning) {
        if (!TextUtils.isEmpty(logWarning)) {
            TBLLogger.w(TAG, LOG_PREFIX + logWarning);
        }
    }
}
