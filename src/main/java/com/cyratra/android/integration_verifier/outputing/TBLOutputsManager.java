/*
 * Sends verification results to the output channels registered in a table keyed by numeric id. The
 * constructor creates one console handler and one network-backed report handler, wraps each in an
 * output channel with a fixed id, and registers both. executeOutputs walks the list of targets
 * produced by a test, looks up each target's channel by its output id and passes that channel the
 * target's bundle. The handlers are created once per manager and shared by the channels for its
 * whole life.
 */
package com.cyratra.android.integration_verifier.outputing;

import android.os.Build;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.outputing.output_channels.TBLKibanaOutput;
import com.cyratra.android.integration_verifier.outputing.output_channels.handlers.TBLConsoleOutputHandler;
import com.cyratra.android.integration_verifier.outputing.output_channels.handlers.TBLKibanaOutputHandler;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;

import java.util.Hashtable;

public class TBLOutputsManager {

    /* Variables */
    private TBLConsoleOutputHandler mTBLConsoleOutputHandler;
    private TBLKibanaOutputHandler mTBLKibanaOutputHandler;

    private Hashtable<Integer, TBLVerificationOutput> outputsTable;

    public TBLOutputsManager(TBLNetworkManager tblNetworkManager) {
        this.mTBLConsoleOutputHandler = new TBLConsoleOutputHandler();
        this.mTBLKibanaOutputHandler = new TBLKibanaOutputHandler(tblNetworkManager);

        buildOutputsTable();
    }

    private void buildOutputsTable() {
        // Ids 2 and 3 are the only keys in the table, so every target's output id must be one of
        // them.
        TBLConsoleOutput tblConsoleOutput = new TBLConsoleOutput(2, mTBLConsoleOutputHandler);
        TBLKibanaOutput tblKibanaOutput = new TBLKibanaOutput(3, mTBLKibanaOutputHandler);

        this.outputsTable = new Hashtable<Integer, TBLVerificationOutput>();
        addVerificationOutput(tblConsoleOutput);
        addVerificationOutput(tblKibanaOutput);
    }

    private void addVerificationOutput(TBLVerificationOutput tblVerificationOutput) {
        int id = tblVerificationOutput.getId();
        // Hashtable.putIfAbsent exists only from API 24; the older branch does the same check by
        // hand, so in both cases the first channel registered for an id is kept and a duplicate is
        // dropped.
        if (Build.VERSION.SDK_INT >= 24) {
            outputsTable.putIfAbsent(id, tblVerificationOutput);
        } else {
            if (!outputsTable.containsKey(id)) {
                outputsTable.put(id, tblVerificationOutput);
            }
        }
    }

    public void executeOutputs(TBLVerificationOutputTargets outputs) {
        // A null or empty target list does nothing.
        if (outputs != null && !outputs.isEmpty()) {
            for (int i = 0; i < outputs.size(); i++) {
                TBLVerificationOutputTarget out = outputs.getVerificationOutputTarget(i);
                // get returns null for an id that was never registered, so the call below depends
                // on the target naming 2 or 3.
                TBLVerificationOutput verificationOutput = outputsTable.get(out.getOutputId());
                verificationOutput.execute(out.getBundle());
            }
        }
    }
}
