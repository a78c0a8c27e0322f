package com.cyratra.android.integration_verifier.utility;

import com.cyratra.android.integration_verifier.TBLIntegrationVerifier;
import com.cyratra.android.utils.TBLLogger;

/**
 * Used to log messages in Integration Verification module only in debug mode.
 */
public class TBLIVLogger {

    private static final String TAG = "IntegrationVerifier";

    public static void log(String message) {
        // Nothing is logged unless the verifier's DEBUG_MODE flag is set, so release builds stay
        // silent.
        if (TBLIntegrationVerifier.DEBUG_MODE) {
            TBLLogger.d(TAG, message);
        }
    }
}
