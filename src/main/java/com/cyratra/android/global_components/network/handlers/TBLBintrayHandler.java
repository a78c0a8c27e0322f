package com.cyratra.android.global_components.network.handlers;

import com.cyratra.lightnetwork.protocols.http.HttpManager;

/**
 * Asks the package server for the latest published SDK version. Its address is the system
 * property cyratra.latest.url (read at each request); it answers JSON {"name": "<version>"}.
 */
public class TBLBintrayHandler {

    private static final String LATEST_URL_PROPERTY = "cyratra.latest.url";
    private static final String LATEST_DEFAULT_URL = "https://api.bintray.com/packages/cyratra/public/android-sdk/versions/_latest";

    private final HttpManager mHttpManager;

    public TBLBintrayHandler(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    public void getLatestSdkVersion(HttpManager.NetworkResponse networkResponse) {
        mHttpManager.get(System.getProperty(LATEST_URL_PROPERTY, LATEST_DEFAULT_URL), networkResponse);
    }
}
