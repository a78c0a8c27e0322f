/*
 * Checks parameters that arrive from JavaScript as strings, where a missing value may come through
 * as the text "undefined" or "null" rather than as null. publisher is mandatory, while mode,
 * container, placement, targetType and pageType are optional.
 */
package com.cyratra.android.integration_verifier.testing.tests.publisher_config;

import android.text.TextUtils;

public class TBLPublisherConfigParams_WEB extends TBLPublisherConfigParams {

    public static final String KEY_CONFIGURATION_PARAMS_CONTAINER = "config_container";
    public static final String KEY_CONFIGURATION_PARAMS_PLACEMENTS_ARRAY = "placements";
    public static final String KEY_CONFIGURATION_PARAMS_MODE = "config_mode";
    public static final String KEY_CONFIGURATION_PARAMS_PLACEMENT = "config_placement";
    public static final String KEY_CONFIGURATION_PARAMS_TARGET_TYPE = "config_target_type";
    public static final String KEY_CONFIGURATION_PARAMS_PUBLISHER = "config_publisher";
    public static final String KEY_CONFIGURATION_PARAMS_PAGE_TYPE = "config_page_type";
    /**
     * jsParamInvalid treats both of these literals like an empty value.
     */
    private static final String JS_UNDEFINED = "undefined";
    private static final String JS_UNDEFINED_IN_ARRAY = "null";

    private String mode;
    private String container;
    private String placement;
    private String targetType;
    private String publisher;
    private String pageType;

    /**
     * Argument order differs from the other subclasses: publisher comes fifth, after mode,
     * container, placement and targetType.
     */
    public TBLPublisherConfigParams_WEB(String mode, String container, String placement, String targetType, String publisher, String pageType) {
        this.mode = mode;
        this.container = container;
        this.placement = placement;
        this.targetType = targetType;
        this.publisher = publisher;
        this.pageType = pageType;
    }

    /**
     * A publisher of "undefined" fails here just as an empty one would, giving the list
     * "publisher".
     */
    public boolean validateMandatoryParams() {
        if (jsParamInvalid(publisher)) {
            addParam(invalidParams, "publisher");
        }
        return !hasInvalidMandatoryParams();
    }

    @Override
    public boolean validateMissingOptionalParams() {
        // Each optional field is checked in turn, so with mode and pageType both "null" the list
        // reads "mode, pageType".
        if (jsParamInvalid(mode)) {
            addParam(optionalParams, "mode");
        }
        if (jsParamInvalid(container)) {
            addParam(optionalParams, "container");
        }
        if (jsParamInvalid(placement)) {
            addParam(optionalParams, "placement");
        }
        if (jsParamInvalid(targetType)) {
            addParam(optionalParams, "targetType");
        }
        if (jsParamInvalid(pageType)) {
            addParam(optionalParams, "pageType");
        }
        return !hasMissingOptionalParams();
    }

    /**
     * True for null, empty, or an exact match of "undefined" or "null"; the match is
     * case-sensitive, so "Null" or " null" counts as set.
     */
    private boolean jsParamInvalid(String param) {
        return TextUtils.isEmpty(param) || param.equals(JS_UNDEFINED) || param.equals(JS_UNDEFINED_IN_ARRAY);
    }

    @Override
    public String toString() {
        return String.format("PublisherConfigParams_JS | mode = %s, container = %s, placement = %s, targetType = %s, publisher = %s, pageType = %s", mode, container, placement, targetType, publisher, pageType);
    }

}
