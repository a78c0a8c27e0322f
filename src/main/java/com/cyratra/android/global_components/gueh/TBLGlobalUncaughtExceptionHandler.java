package com.cyratra.android.global_components.gueh;

import com.cyratra.android.utils.TBLLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process's default uncaught-exception handler while the SDK runs: each registered handler
 * that claims the crash handles it, in order of registration, then the crash goes on to the default
 * handler that was installed before.
 */
public class TBLGlobalUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = TBLGlobalUncaughtExceptionHandler.class.getSimpleName();

    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private final CopyOnWriteArrayList<TBLExceptionHandler> mHandlers = new CopyOnWriteArrayList<>();

    public TBLGlobalUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        mDefaultHandler = defaultHandler;
    }

    public void register(TBLExceptionHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable crash) {
        for (TBLExceptionHandler handler : mHandlers) {
            // A failing handler must not keep the crash from the earlier handler.
            try {
                if (handler.isHandling(crash)) {
                    handler.handle(crash);
                }
            } catch (Throwable e) {
                TBLLogger.e(TAG, "uncaughtException | handler failed: " + e);
            }
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, crash);
        } else {
            // What the runtime does when no default handler is set.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            crash.printStackTrace();
        }
    }
}
