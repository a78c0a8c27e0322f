/*
 * Checks a classic integration's five string parameters: publisher alone is mandatory, and mode,
 * placement, pageType and targetType are optional, each flagged when null or empty.
 */
package com.cyratra.android.integration_verifier.testing.tests.publisher_config;

import android.text.TextUtils;

public class TBLPublisherConfigParams_CLASSIC extends TBLPublisherConfigParams {

    private String publisher;
    private String mode;
    private String placement;
    private String pageType;
    private String targetType;

    public TBLPublisherConfigParams_CLASSIC(String publisher, String mode, String placement, String pageType, String targetType) {
        this.publisher = publisher;
        this.mode = mode;
        this.placement = placement;
        this.pageType = pageType;
        this.targetType = targetType;
    }

    /**
     * Returns true only while invalidParams is empty; it appends rather than resets, so a second
     * call lists "publisher" twice.
     */
    public boolean validateMandatoryParams() {
        if (TextUtils.isEmpty(publisher)) {
            addParam(invalidParams, "publisher");
        }
        return !hasInvalidMandatoryParams();
    }

    /**
     * Names are added in field order: with empty mode and pageType, the list reads "mode,
     * pageType" and the result is false.
     */
    @Override
    public boolean validateMissingOptionalParams() {
        if (TextUtils.isEmpty(mode)) {
            addParam(optionalParams, "mode");
        }
        if (TextUtils.isEmpty(placement)) {
            addParam(optionalParams, "placement");
        }
        if (TextUtils.isEmpty(pageType)) {
            addParam(optionalParams, "pageType");
        }
        if (TextUtils.isEmpty(targetType)) {
            addParam(optionalParams, "targetType");
        }
        return !hasMissingOptionalParams();
    }

    /**
     * Prints every field, with null fields shown as "null".
     */
    @Override
    public String toString() {
        return String.format("PublisherConfigParams_STD | publisher = %s, mode = %s, placement = %s, pageType = %s, targetType = %s", publisher, mode, placement, pageType, targetType);
    }

}
