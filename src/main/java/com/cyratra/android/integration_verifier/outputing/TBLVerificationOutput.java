/*
 * Base class for an output channel: it holds a fixed id, used as its table key, and subclasses
 * handle the bundle.
 */
package com.cyratra.android.integration_verifier.outputing;

import android.os.Bundle;

public abstract class TBLVerificationOutput {

    /* Variables */
    private int id;

    public TBLVerificationOutput(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Receives the bundle that a verification output target carries.
     */
    public abstract void execute(Bundle bundle);
}
