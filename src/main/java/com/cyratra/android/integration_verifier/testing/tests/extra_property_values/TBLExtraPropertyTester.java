/*
 * Checks extra-property key/value pairs: TBLExtraProperty.getExtraProperty maps a key to an enum
 * constant, and the switch picks the value check for that constant's type: boolean, package name,
 * key=value chain or URI. The regex checks share doesStringMatchPattern, which rejects null or
 * empty input before compiling the pattern.
 */
package com.cyratra.android.integration_verifier.testing.tests.extra_property_values;

import android.text.TextUtils;

import com.cyratra.android.utils.TBLExtraProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TBLExtraPropertyTester {

    public boolean isKeyKnown(String key) {
        return TBLExtraProperty.getExtraProperty(key) != TBLExtraProperty.UNRECOGNIZABLE;
    }

    /**
     * Keys that map to UNRECOGNIZABLE, or to any constant not listed, accept any value, so an
     * unknown key is reported only through isKeyKnown.
     */
    public boolean isValueInAcceptableRange(String key, String value) {
        final TBLExtraProperty extraProp = TBLExtraProperty.getExtraProperty(key);

        switch (extraProp) {
            case OVERRIDE_IMAGE_LOAD:
            case ENABLE_HORIZONTAL_SCROLL_PROP:
            case ENABLE_RAW_PROP_FULL:
            case ENABLE_RAW_DATA_PROP:
            case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
            case USE_HTTP_PROP:
            case KEEP_DEPENDENCIES_PROP:
            case SET_GUEH:
            case FORCE_FIXED_HEIGHT:
                return isValidBoolean(value);
            case FEATURE_FORCE_CLICK_ON_APP:
                return isValidPackageName(value);
            case API_PARAMS:
                return isValidKeyValueChain(value);
            case HOST_NAME:
                return isValidURI(value);
            case UNRECOGNIZABLE:
            default:
                return true;
        }
    }

    private boolean isValidBoolean(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        // Case-insensitive: "TRUE" passes, while "yes" or "1" fails.
        return input.toLowerCase().equals("false") || input.toLowerCase().equals("true");
    }

    private boolean isValidPackageName(String input) {
        // Needs at least two dot-separated segments, each starting with a letter: "com.app.news"
        // passes, but "news" and "com.1app" fail.
        final String packageRegex = "^([A-Za-z]{1}[A-Za-z\\d_]*\\.)+[A-Za-z][A-Za-z\\d_]*$";
        return doesStringMatchPattern(packageRegex, input);
    }

    private boolean isValidKeyValueChain(String input) {
        // One or more name=value pairs joined by &, where names and values are word characters and
        // may be empty: "a=1&b_2=x" passes, but "a=1&" and "a=1;b=2" fail.
        final String keyValueChainRegex = "^((\\w*)[\\=]{1}(\\w*)){1}(\\&(\\w*)[\\=]{1}(\\w*))*$";
        return doesStringMatchPattern(keyValueChainRegex, input);
    }

    private boolean doesStringMatchPattern(String pattern, String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        final Pattern p = Pattern.compile(pattern);
        final Matcher m = p.matcher(input);
        return m.find();
    }

    private boolean isValidURI(String uri) {
        try {
            new URI(uri);
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }

}
