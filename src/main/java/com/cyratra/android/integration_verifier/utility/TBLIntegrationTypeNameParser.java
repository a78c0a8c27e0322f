package com.cyratra.android.integration_verifier.utility;

public class TBLIntegrationTypeNameParser {

    /**
     * The name of an integration type: -1 test, 1 standard, 2 js, 3 api; "Unknown" for any other.
     */
    public static String getNameFor(int integrationType) {
        switch (integrationType) {
            case -1:
                return "Test";
            case 1:
                return "Standard";
            case 2:
                return "JS";
            case 3:
                return "API";
            default:
                return "Unknown";
        }
    }
}
