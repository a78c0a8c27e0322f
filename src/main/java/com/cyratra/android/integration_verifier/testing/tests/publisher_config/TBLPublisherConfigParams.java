/*
 * Base for per-integration parameter checks: subclasses hold the parameters, and their validate
 * methods append failing names to the two builders, which the getters and has-methods then read.
 */
package com.cyratra.android.integration_verifier.testing.tests.publisher_config;

import java.io.Serializable;

/**
 * This class is a container for all the various parameters from different calling sources ordered and managed uniformly.
 */
public class TBLPublisherConfigParams implements Serializable {

    /**
     * Comma-separated names of mandatory parameters that failed; a non-empty builder means
     * mandatory validation failed.
     */
    protected StringBuilder invalidParams = new StringBuilder();
    protected StringBuilder optionalParams = new StringBuilder();

    protected TBLPublisherConfigParams() {
    }

    public String getInvalidParams() {
        return invalidParams.toString();
    }

    public boolean hasInvalidMandatoryParams() {
        return invalidParams.length() > 0;
    }

    public String getMissingOptionalParams() {
        return optionalParams.toString();
    }

    public boolean hasMissingOptionalParams() {
        return optionalParams.length() > 0;
    }

    /**
     * Returns false here; subclasses replace it with their own checks.
     */
    public boolean validateMandatoryParams() {
        return false;
    }

    public boolean validateMissingOptionalParams() {
        return false;
    }

    /**
     * Joins names with ", ": adding "publisher" then "apiKey" gives "publisher, apiKey".
     */
    protected void addParam(StringBuilder builder, String param) {
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(param);
    }

    @Override
    public String toString() {
        return "";
    }
}
