/*
 * A runtime exception that logs its message through TBLIVLogger as soon as it is constructed.
 */
package com.cyratra.android.integration_verifier.utility;

public class TBLIVLoggedException extends RuntimeException {

    public TBLIVLoggedException(String message) {
        super(message);
        TBLIVLogger.log(message);
    }
}
