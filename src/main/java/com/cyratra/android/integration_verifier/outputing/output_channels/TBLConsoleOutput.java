/*
 * Output channel that writes a test's findings to the log. It reads an error string and a warning
 * string from the bundle under the two keys declared here and passes each to the console handler.
 * The handler drops empty values, so a bundle may carry either string, both or neither.
 */
package com.cyratra.android.integration_verifier.outputing.output_channels;

import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.TBLVerificationOutput;
import com.cyratra.android.integration_verifier.outputing.output_channels.handlers.TBLConsoleOutputHandler;

public class TBLConsoleOutput extends TBLVerificationOutput {

    /* Keys */
    public static final String KEY_LOG_ERROR_STRING = "consoleOutput_key_log_error_string";
    /**
     * Tests put their messages under these keys; a missing key makes getString return null.
     */
    public static final String KEY_LOG_WARNING_STRING = "consoleOutput_key_log_warning_string";

    /* Variables */
    private TBLConsoleOutputHandler mTBLConsoleOutputHandler;

    public TBLConsoleOutput(int id, TBLConsoleOutputHandler tblConsoleOutputHandler) {
        super(id);
        this.mTBLConsoleOutputHandler = tblConsoleOutputHandler;
    }

    @Override
    public void execute(Bundle bundle) {
        // Get the relevant strings from the bundle
        String logError = bundle.getString(KEY_LOG_ERROR_STRING);
        String logWarning = bundle.getString(KEY_LOG_WARNING_STRING);

        // Pass them to handler
        mTBLConsoleOutputHandler.logError(logError);
        mTBLConsoleOutputHandler.logWarning(logWarning);
    }
}
