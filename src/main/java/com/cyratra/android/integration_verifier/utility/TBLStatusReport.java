package com.cyratra.android.integration_verifier.utility;

import android.text.TextUtils;

/**
 * Saves a continuous String builder of data report regarding publisher's current integration data.
 */
public class TBLStatusReport {

    private static final String STATUS_REPORT_HEADER = "Integration Status Report:";
    /**
     * Public format for callers building status lines. Its arguments are integration type, name
     * and result, in that order.
     */
    public static final String STATUS_LINE = "IntegrationType: %s | Name: %s | Result: %s.";

    private StringBuilder stringBuilder;

    public TBLStatusReport() {
        createAndReset();
    }

    /**
     * Append a data regarding integration check.
     */
    public void appendStatus(String appendLine) {
        if (TextUtils.isEmpty(appendLine)) {
            throw new TBLIVLoggedException("StatusReport | appendStatus | appendLine is empty or null!");
        }
        stringBuilder.append(appendLine);
        // Each entry ends with the platform line separator, so the logged report prints one entry
        // per line.
        stringBuilder.append(System.getProperty("line.separator"));
    }

    /**
     * Logs the content of this status report.
     */
    public void logStatusReport() {
        if (stringBuilder.length() > STATUS_REPORT_HEADER.length() + System.getProperty("line.separator").length()) {
            TBLIVLogger.log(stringBuilder.toString());
        } else {
            TBLIVLogger.log("StatusReport | logStatusReport | Status: Empty.");
        }
    }

    /**
     * Clears all data from this status report and re-initializes it.
     */
    public void clearStatusReport() {
        createAndReset();
    }

    private void createAndReset() {
        // The old builder is replaced rather than cleared. The header is re-added so every report
        // starts with it.
        stringBuilder = new StringBuilder();
        stringBuilder.append(STATUS_REPORT_HEADER);
        stringBuilder.append(System.getProperty("line.separator"));
    }
}
