/*
 * Receives each test's outcome, identified by its test id.
 */
package com.cyratra.android.integration_verifier.requests;

public interface TBLVerificationRequestObserver {

    void onSuccess(int testId);
    void onUnavailable(int testId);
    void onFail(int testId, boolean isMandatory);
}
