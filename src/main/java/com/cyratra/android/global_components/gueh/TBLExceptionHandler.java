package com.cyratra.android.global_components.gueh;

/**
 * A handler of uncaught exceptions, registered with TBLGlobalUncaughtExceptionHandler: it says
 * which crashes it claims, and handles each claimed one before the process goes on.
 */
public abstract class TBLExceptionHandler {

    public abstract boolean isHandling(Throwable crash);

    public abstract void handle(Throwable crash);
}
