/*
 * Holds one output destination for a verification test's report: an integer output id and the
 * Bundle of parameters that destination receives, both fixed at construction.
 */
package com.cyratra.android.integration_verifier.testing.output_connector;

import android.os.Bundle;

public class TBLVerificationOutputTarget {
    private int outputId;
    private Bundle bundle;

    public TBLVerificationOutputTarget(int tblVerificationOutputId, Bundle bundle) {
        this.outputId = tblVerificationOutputId;
        this.bundle = bundle;
    }

    public int getOutputId() {
        return outputId;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
