package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.gueh.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.gueh.TBLSDKExceptionHandler;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.TBLIntegrationVerifier;
import com.cyratra.android.utils.TBLLogger;

/**
 * The SDK's state for the process. init builds the network manager and the integration verifier
 * and installs the global uncaught-exception handler; once the application Context is known too
 * (TBLContextProvider hands it over when the process starts), the SDK's crash reporting is
 * registered and the advertising id is read in the background.
 */
public class TBLSdkImpl {
    private static final String TAG = TBLSdkImpl.class.getSimpleName();

    /**
     * The SDK's version, as its reports carry it.
     */
    public static final String SDK_VERSION = "3.1.0";

    private Context mApplicationContext;
    private TBLNetworkManager mTBLNetworkManager;
    private TBLIntegrationVerifier mTBLIntegrationVerifier;
    private TBLGlobalUncaughtExceptionHandler mGlobalExceptionHandler;
    private boolean mCrashReportingRegistered;
    private volatile TBLAdvertisingIdInfo mAdvertisingIdInfo;

    synchronized void init(TBLPublisherInfo publisherInfo) {
        if (mTBLNetworkManager != null) {
            TBLLogger.w(TAG, "init | SDK already initialized, this call is ignored.");
            return;
        }
        mTBLNetworkManager = new TBLNetworkManager();
        mTBLIntegrationVerifier = new TBLIntegrationVerifier(mTBLNetworkManager);
        mTBLIntegrationVerifier.getSessionData().setPublisherName(publisherInfo.getPublisherName());

        mGlobalExceptionHandler = new TBLGlobalUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(mGlobalExceptionHandler);

        setUpWithContext();
    }

    /**
     * Called by TBLContextProvider with the application Context when the process starts.
     */
    synchronized void setApplicationContext(Context context) {
        mApplicationContext = context;
        setUpWithContext();
    }

    private void setUpWithContext() {
        if (mApplicationContext == null || mTBLNetworkManager == null || mCrashReportingRegistered) {
            return;
        }
        mCrashReportingRegistered = true;
        mGlobalExceptionHandler.register(new TBLSDKExceptionHandler(mApplicationContext, mTBLNetworkManager));

        final Context context = mApplicationContext;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                mAdvertisingIdInfo = TBLAdvertisingIdInfo.read(context);
            }
        }, "TBLAdvertisingId");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Null before init.
     */
    public TBLIntegrationVerifier getIntegrationVerifier() {
        return mTBLIntegrationVerifier;
    }

    /**
     * Null until the advertising id has been read in the background.
     */
    public TBLAdvertisingIdInfo getAdvertisingIdInfo() {
        return mAdvertisingIdInfo;
    }
}
