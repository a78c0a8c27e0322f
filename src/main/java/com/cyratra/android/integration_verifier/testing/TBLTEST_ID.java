package com.cyratra.android.integration_verifier.testing;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The ids of the verification tests that TBLTestsManager holds. 1 and 3 have no test.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TBLTEST_ID {
    int PERMISSIONS = 2;
    int INIT_FIRST = 4;
    int SDK_VERSION = 5;
    int PUBLISHER_CONFIGURATION_MANDATORY = 6;
    int PUBLISHER_CONFIGURATION_OPTIONAL = 7;
    int CRAWLING_URL = 8;
    int ALERT_RELEASE = 9;
    int SENSIBLE_PLACEMENT_NUMBER = 10;
    int EXTRA_PROPERTIES = 11;
    int WIDGET_LAYOUT_PARAMS = 12;
}
