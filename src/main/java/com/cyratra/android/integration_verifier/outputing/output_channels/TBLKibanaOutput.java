/*
 * Output channel that forwards a test's whole bundle unchanged to the report handler, which sends
 * it as a verification-failed event. It reads no keys itself; the bundle's layout is whatever the
 * test built.
 */
package com.cyratra.android.integration_verifier.outputing.output_channels;

import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.TBLVerificationOutput;
import com.cyratra.android.integration_verifier.outputing.output_channels.handlers.TBLKibanaOutputHandler;

public class TBLKibanaOutput extends TBLVerificationOutput {

    /* Variables */
    private TBLKibanaOutputHandler mTBLKibanaOutputHandler;

    public TBLKibanaOutput(int id, TBLKibanaOutputHandler tblKibanaOutputHandler) {
        super(id);
        this.mTBLKibanaOutputHandler = tblKibanaOutputHandler;
    }

    @Override
    public void execute(Bundle outputData) {
        mTBLKibanaOutputHandler.sendVerificationFailedEvent(outputData);
    }
}
