package com.cyratra.android.utils;

/**
 * The extra properties a publisher may set, each with its key text. UNRECOGNIZABLE stands for any
 * key that is none of them.
 */
public enum TBLExtraProperty {
    OVERRIDE_IMAGE_LOAD("overrideImageLoad"),
    ENABLE_HORIZONTAL_SCROLL_PROP("enableHorizontalScroll"),
    ENABLE_RAW_PROP_FULL("enableFullRawDataResponse"),
    ENABLE_RAW_DATA_PROP("enableRawDataResponse"),
    ALLOW_NON_ORGANIC_OVERRIDE_PROP("allowNonOrganicClickOverride"),
    USE_HTTP_PROP("useHttp"),
    KEEP_DEPENDENCIES_PROP("keepDependencies"),
    SET_GUEH("setGUEH"),
    FORCE_FIXED_HEIGHT("forceFixedHeight"),
    FEATURE_FORCE_CLICK_ON_APP("forceClickOnApp"),
    API_PARAMS("apiParams"),
    HOST_NAME("hostName"),
    UNRECOGNIZABLE(null);

    private final String mKey;

    TBLExtraProperty(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public static TBLExtraProperty getExtraProperty(String key) {
        for (TBLExtraProperty property : values()) {
            if (property.mKey != null && property.mKey.equals(key)) {
                return property;
            }
        }
        return UNRECOGNIZABLE;
    }
}
