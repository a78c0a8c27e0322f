/*
 * Checks a native integration's parameters: publisherName, apiKey and a positive
 * recommendationCount are mandatory, while placementName and sourceType are optional, and null or
 * empty strings are flagged.
 */
package com.cyratra.android.integration_verifier.testing.tests.publisher_config;

import android.text.TextUtils;

public class TBLPublisherConfigParams_NATIVE extends TBLPublisherConfigParams {

    private String publisherName;
    private String apiKey;
    private String placementName;
    private int recommendationCount;
    private String sourceType;

    public TBLPublisherConfigParams_NATIVE(String publisherName, String apiKey, String placementName, int recommendationCount, String sourceType) {
        this.publisherName = publisherName;
        this.apiKey = apiKey;
        this.placementName = placementName;
        this.recommendationCount = recommendationCount;
        this.sourceType = sourceType;
    }

    public boolean validateMandatoryParams() {
        if (TextUtils.isEmpty(publisherName)) {
            addParam(invalidParams, "publisherName");
        }
        if (TextUtils.isEmpty(apiKey)) {
            addParam(invalidParams, "apiKey");
        }
        // Zero and negative counts fail; with apiKey empty and a count of 0, the invalid list
        // reads "apiKey, recommendationCount".
        if (recommendationCount <= 0) {
            addParam(invalidParams, "recommendationCount");
        }
        // True only if no mandatory check appended a name, here or in an earlier call on this
        // instance.
        return !hasInvalidMandatoryParams();
    }

    @Override
    public boolean validateMissingOptionalParams() {
        if (TextUtils.isEmpty(placementName)) {
            addParam(optionalParams, "placementName");
        }
        if (TextUtils.isEmpty(sourceType)) {
            addParam(optionalParams, "sourceType");
        }
        // For example, a null placementName with sourceType set yields "placementName" and false.
        return !hasMissingOptionalParams();
    }

    @Override
    public String toString() {
        return String.format("PublisherConfigParams_API | publisherName = %s, apiKey = %s, placementName = %s, recommendationCount = %s, sourceType = %s", publisherName, apiKey, placementName, recommendationCount, sourceType);
    }
}
