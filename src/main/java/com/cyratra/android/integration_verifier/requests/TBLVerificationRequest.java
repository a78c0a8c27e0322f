/*
 * Describes one request to run verification tests. It holds an optional Context, an optional
 * Bundle of test input and a required, non-empty set of test ids. The shorter constructors all
 * delegate to the three-argument one, passing null for what they omit. An observer may be attached
 * afterwards to receive each test's success, unavailable or failed result; isObserved tells
 * whether one is set.
 */
package com.cyratra.android.integration_verifier.requests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.testing.TBLTestIDs;

import java.util.ArrayList;

public class TBLVerificationRequest {

    /* Variables */
    private Context context;
    private Bundle bundle;
    private TBLTestIDs testsIds;

    private TBLVerificationRequestObserver mTBLVerificationRequestObserver;

    public TBLVerificationRequest(TBLTestIDs testsIds) {
        this(null, null, testsIds);
    }

    public TBLVerificationRequest(Context context, TBLTestIDs testsIds) {
        this(context, null, testsIds);
    }

    public TBLVerificationRequest(Bundle bundle, TBLTestIDs testsIds) {
        this(null, bundle, testsIds);
    }

    public TBLVerificationRequest(Context context, Bundle bundle, TBLTestIDs testsIds) {
        // Every request must name at least one test; a null or empty set fails construction with a
        // RuntimeException.
        if (testsIds == null || testsIds.isEmpty()) {
            throw new RuntimeException("VerificationRequests must have tests assigned to them.");
        }

        // Context and bundle may both be null; the getters return them as given.
        this.context = context;
        this.bundle = bundle;
        this.testsIds = testsIds;
    }

    public Context getContext() {
        return this.context;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    /**
     * Returns the list held by the TBLTestIDs object itself, so changes to it change this
     * request's tests.
     */
    public ArrayList<Integer> getTestsIds() { return testsIds.getIdsArrayList(); }

    public void setVerificationRequestObserver(TBLVerificationRequestObserver tblVerificationRequestObserver) {
        this.mTBLVerificationRequestObserver = tblVerificationRequestObserver;
    }

    public TBLVerificationRequestObserver getVerificationRequestObserver() { return this.mTBLVerificationRequestObserver; }

    /**
     * True once a non-null observer has been set; passing null to the setter clears it.
     */
    public boolean isObserved() { return this.mTBLVerificationRequestObserver != null ; }
}
