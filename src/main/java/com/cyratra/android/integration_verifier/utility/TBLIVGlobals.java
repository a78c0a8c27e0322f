/*
 * Holds a shared string constant used as the key for the integration type.
 */
package com.cyratra.android.integration_verifier.utility;

public class TBLIVGlobals {
    public static final String KEY_INTEGRATION_TYPE = "integration_verifier_key_integrationType";
}
