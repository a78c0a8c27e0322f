/*
 * Keeps an ordered, growable list of output targets that a verification test builds and returns.
 * Targets can be passed up front through the varargs constructor or appended later with add, and
 * callers read them back by index up to size().
 */
package com.cyratra.android.integration_verifier.testing.output_connector;

import java.util.ArrayList;

public class TBLVerificationOutputTargets {

    private ArrayList<TBLVerificationOutputTarget> mTBLVerificationOutputTargets;

    public TBLVerificationOutputTargets(TBLVerificationOutputTarget ... tblVerificationOutputTargets) {
        mTBLVerificationOutputTargets = new ArrayList<>();

        // Copies in argument order, so index 0 is the first target passed; with no arguments the
        // list starts empty.
        for (int index=0; index < tblVerificationOutputTargets.length; index++) {
            mTBLVerificationOutputTargets.add(tblVerificationOutputTargets[index]);
        }
    }

    public void add(TBLVerificationOutputTarget tblVerificationOutputTarget) {
        mTBLVerificationOutputTargets.add(tblVerificationOutputTarget);
    }

    public boolean isEmpty() {
        return mTBLVerificationOutputTargets.isEmpty();
    }

    public int size() {
        return mTBLVerificationOutputTargets.size();
    }

    public TBLVerificationOutputTarget getVerificationOutputTarget(int index) {
        // Index must be in 0..size()-1; ArrayList.get throws IndexOutOfBoundsException otherwise.
        return mTBLVerificationOutputTargets.get(index);
    }
}
