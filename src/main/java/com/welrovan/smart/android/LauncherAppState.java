package com.welrovan.smart.android;

import android.content.Context;

/**
 * Process-wide holder of the application Context; the Context is null until LauncherApplication
 * has been created.
 */
public class LauncherAppState {

    private static final LauncherAppState INSTANCE = new LauncherAppState();

    private Context mContext;

    public static LauncherAppState getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
