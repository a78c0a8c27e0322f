package com.cyratra.android;

/**
 * Who integrates the SDK: the publisher's name, given to Taboola.init.
 */
public class TBLPublisherInfo {

    private final String mPublisherName;

    public TBLPublisherInfo(String publisherName) {
        mPublisherName = publisherName;
    }

    public String getPublisherName() {
        return mPublisherName;
    }
}
