/*
 * Reports uncaught exceptions whose stack traces pass through the SDK's own classes. isHandling
 * walks the throwable and its whole cause chain and matches class names against the base package
 * prefix, leaving out the plus and vertical subpackages. handle then picks one action for each of
 * two report targets and passes them to handleCrashAction. Each send is posted to a background
 * HandlerThread created in the constructor, while the calling thread waits on a CountDownLatch
 * until every action has counted down or REPORT_TIMEOUT seconds pass. The Kibana path is skipped
 * when the message and stack trace equal the last pair saved in shared preferences, and that pair
 * is saved only after a Kibana response arrives.
 */
package com.cyratra.android.global_components.gueh;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.cyratra.android.TBLSdkImpl;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLKibanaHandler;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kibana.TBLGlobalExceptionTBLKibanaReport;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.cyratra.android.utils.network.TBLKibanaUtils;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TBLSDKExceptionHandler extends TBLExceptionHandler {
    private static final String TAG = TBLSDKExceptionHandler.class.getSimpleName();

    /**
     * Matched with contains() rather than startsWith(), so the prefix may appear anywhere in a
     * class name.
     */
    private static final String TABOOLA_SDK_PKG = "com.cyratra.android";
    private static final String TABOOLA_SDK_PLUS_PKG = TABOOLA_SDK_PKG + ".plus";
    private static final String TABOOLA_SDK_VERTICAL_PKG = TABOOLA_SDK_PKG + ".vertical";
    /**
     * Seconds that handleCrashAction waits on its latch before returning, whether or not the
     * reports have finished.
     */
    private static final int REPORT_TIMEOUT = 5;

    /**
     * Source-retained int constants used to mark action values; NOTHING still takes up one latch
     * count, which is released at once.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTIONS {
        int KUSTO = 0;
        int KIBANA = 1;
        int NOTHING = -1;
    }

    private Context mContext;
    private TBLNetworkManager mTBLNetworkManager;
    private TBLKibanaHandler mTBLKibanaHandler;
    private TBLKustoHandler mTBLKustoHandler;
    /**
     * Bound to the reporting thread's looper so sends run off the thread that waits on the latch;
     * a send posted to the waiting thread's own looper could not run until the wait timed out.
     */
    private final Handler mHandler;

    public TBLSDKExceptionHandler(Context context, TBLNetworkManager tblNetworkManager) {
        super();
        mContext = context;
        mTBLNetworkManager = tblNetworkManager;

        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
        // mHandler always gets a ready looper.
        Looper requestLooper = createReportLooper();
        mHandler = new Handler(requestLooper);

        // Both handlers are fetched once here and reused for every crash report.
        mTBLKustoHandler = mTBLNetworkManager.getKustoHandler();
        mTBLKibanaHandler = mTBLNetworkManager.getKibanaHandler();
    }

    private Looper createReportLooper() {
        HandlerThread reportThread = new HandlerThread("SDKExceptionHandler");
        reportThread.start();

        return reportThread.getLooper();
    }

    // Checks the exception and all of its causes for a stack frame belonging to a Taboola SDK class.
    @Override
    public boolean isHandling(Throwable crash) {
        // Starts with the top-level frames, then appends each cause's frames in order, outermost
        // cause first.
        ArrayList<StackTraceElement> errorElementsList =
                new ArrayList<>(Arrays.asList(crash.getStackTrace()));

        while (crash.getCause() != null) {
            StackTraceElement[] errorCause = crash.getCause().getStackTrace();
            errorElementsList.addAll(Arrays.asList(errorCause));
            crash = crash.getCause();
        }

        return searchElementsForPackageName(errorElementsList);
    }

    private boolean searchElementsForPackageName(ArrayList<StackTraceElement> stackTraceElements) {
        for (StackTraceElement errorElement : stackTraceElements) {

            String elementClassName = errorElement.getClassName();
            if (!TextUtils.isEmpty(elementClassName)) {
                // A class qualifies only if it contains the base package and neither subpackage: a
                // class under the base package's ".plus" subpackage is rejected, while one under
                // ".utils" is accepted.
                if (elementClassName.contains(TABOOLA_SDK_PKG) &&
                        !elementClassName.contains(TABOOLA_SDK_PLUS_PKG) &&
                        !elementClassName.contains(TABOOLA_SDK_VERTICAL_PKG)) {

                    return true;
                }
            }
        }

        // No matching frame, which includes an empty frame list, means this handler declines the
        // crash.
        return false;
    }

    @Override
    public void handle(Throwable crash) {
        String exceptionMessage = crash.getLocalizedMessage();
        TBLLogger.e(TAG, "Exception message: " + exceptionMessage);

        // The Kusto action is unconditional; the Kibana action becomes NOTHING for a repeat of the
        // last reported crash.
        @ACTIONS Integer crashReportActionKusto = shouldSendCrashReportToKusto();
        @ACTIONS Integer crashReportActionKibana = shouldSendCrashReportToKibana(crash);

        handleCrashAction(crash, crashReportActionKusto, crashReportActionKibana);
    }

    private void handleCrashAction(Throwable crash, @ACTIONS Integer... crashReportActions) {
        // Called from handle with exactly two actions, so the latch below starts at 2.
        if (crashReportActions.length == 0)
            return;

        // One count per action, so the wait ends only after every send callback, or every NOTHING
        // branch, has counted down.
        final CountDownLatch latch = new CountDownLatch(crashReportActions.length);

        for (@ACTIONS Integer crashReportAction : crashReportActions) {
            switch (crashReportAction) {
                case ACTIONS.KUSTO:
                    sendExceptionToKusto(crash, latch);
                    break;

                case ACTIONS.KIBANA:
                    sendExceptionToKibana(crash, latch);
                    break;

                // NOTHING and any unknown value count down at once, so the latch can still reach
                // zero without a send.
                case ACTIONS.NOTHING:
                default:
                    latch.countDown();
            }
        }

        // wait for report to be either:
        // 1. sent successfully. | 2. failed for unexpected reason. | 3. No change in crash | 4. report timeout
        try {
            // A timeout makes await return false, and that result is ignored, so handle returns
            // after at most five seconds even if a report is still in flight.
            latch.await(REPORT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the method then returns normally.
            TBLLogger.e(TAG, "handleCrashAction thread interrupted while waiting for report." );
        }
    }

    @ACTIONS
    private int shouldSendCrashReportToKusto() {
        return ACTIONS.KUSTO;
    }

    @ACTIONS
    private int shouldSendCrashReportToKibana(Throwable crash) {
//          if the current crash is the same as the last crash (Kibana) then we DO NOT report to Kibana (in case
//          of a persistent crash we don't want to send the same crash info to Kibana again).
        Pair<String, String> lastCrashDetected = TBLSharedPrefUtil.getLastCrashDetected(mContext);
        // first holds the message and second the stack trace string, in the form
        // setLastCrashDetected stores after a successful Kibana send.
        String prevErrorMessage = lastCrashDetected.first;
        String prevStackTrace = lastCrashDetected.second;

        // Both must match; the trace is compared in the same Arrays.toString form that is stored,
        // and TextUtils.equals treats two nulls as equal, so a null message matches a stored null.
        boolean isExceptionInCache = TextUtils.equals(prevErrorMessage, crash.getMessage()) &&
                TextUtils.equals(prevStackTrace, Arrays.toString(crash.getStackTrace()));

        return isExceptionInCache ? ACTIONS.NOTHING : ACTIONS.KIBANA;
    }

    private void sendExceptionToKibana(final Throwable crash, final CountDownLatch countDownLatch) {
        TBLLogger.e(TAG, "Sending exception to Kibana. Message: " + crash.getLocalizedMessage());

        // The report is built and sent on the reporting thread, not on the crashing thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTBLKibanaHandler.sendGUEHExceptionToKibana(buildGlobalExceptionReport(crash), new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // The crash is cached only when a response arrives, so an error or a
                        // timed-out send leaves the same crash eligible for Kibana again next
                        // time.
                        TBLLogger.d(TAG, "sendExceptionToKibana | Exception reported, response: " + response);
//              save the crash in pref if the Kibana request was sent successfully
                        TBLSharedPrefUtil.setLastCrashDetected(mContext, crash.getMessage(), Arrays.toString(crash.getStackTrace()));

                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(HttpError error) {
                        TBLLogger.e(TAG, "sendExceptionToKibana | Exception not reported, error: " + error);
                        // Errors still count down so the waiting thread is not held until the
                        // timeout.
                        countDownLatch.countDown();
                    }
                });
            }
        });
    }

    private TBLGlobalExceptionTBLKibanaReport buildGlobalExceptionReport(Throwable crash) {
        String packageName = mContext.getPackageName();
        String exceptionMessage = crash.getLocalizedMessage();
        String date = TBLKibanaUtils.getISO8601currentTime();
        String sdkVersion = TBLSdkImpl.SDK_VERSION;
        // If no advertising id info is available, deviceId falls back to an empty string.
        TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        String deviceId = (advertisingIdInfo != null) ? advertisingIdInfo.getAdvertisingId() : "";
        // Same Arrays.toString form that the duplicate check compares against.
        String stackTrace = Arrays.toString(crash.getStackTrace());

        // The constructor takes sdkVersion before date.
        return new TBLGlobalExceptionTBLKibanaReport(packageName, exceptionMessage, sdkVersion, date, deviceId, stackTrace);
    }

    private void sendExceptionToKusto(final Throwable crash, final CountDownLatch countDownLatch) {
        TBLLogger.e(TAG, "Sending exception to Kusto. " +
                " Message: " + crash.getLocalizedMessage());

        // Unlike the Kibana report, this one is built on the calling thread before the task is
        // posted.
        final TBLGlobalExceptionTBLKustoReport exceptionReport = new TBLGlobalExceptionTBLKustoReport(crash);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTBLKustoHandler.sendEventToKusto(exceptionReport, new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        TBLLogger.d(TAG, "sendExceptionToKusto | Exception reported, response: " + response);
                        // Each callback counts down exactly once, so this send releases a single
                        // latch slot whether it succeeds or fails.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(HttpError error) {
                        TBLLogger.e(TAG, "sendExceptionToKusto | Exception not reported, error: " + error);
                        countDownLatch.countDown();
                    }
                });
            }
        });
    }
}
