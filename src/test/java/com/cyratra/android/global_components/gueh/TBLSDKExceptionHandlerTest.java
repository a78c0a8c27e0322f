package com.cyratra.android.global_components.gueh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyratra.android.TBLContextProvider;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.integration_verifier.requests.TBLVerificationRequest;
import com.cyratra.android.integration_verifier.testing.TBLTestIDs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Crashes on threads of their own once the SDK is initialised, with a local server standing for
 * Kibana (/kibana) and Kusto (/kusto). The instrumentedPackages entry gives this class a sandbox
 * of its own, so that the SDK's init below is the first in it and the default handler set just
 * before it is the earlier handler that the SDK hands on to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class TBLSDKExceptionHandlerTest {
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    @Rule
    public MockWebServer server = new MockWebServer();

    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private final List<Integer> requestsWhenHandedOn = new CopyOnWriteArrayList<>();

    @Test
    public void sdkCrashIsReportedThenHandedOn() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}"));
        }
        System.setProperty("cyratra.kibana.url", server.url("/kibana").toString());
        System.setProperty("cyratra.kusto.url", server.url("/kusto").toString());
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable crash) {
                handedOn.add(crash);
                requestsWhenHandedOn.add(server.getRequestCount());
            }
        });
        try {
            // What the system does at process start with the manifest's provider (Robolectric
            // doesn't), then the host's init.
            Robolectric.setupContentProvider(TBLContextProvider.class, "com.welrovan.smart.android.tblcontextprovider");
            Taboola.init(new TBLPublisherInfo("crash-test"));
            for (int i = 0; i < 50 && Taboola.getTaboolaImpl().getAdvertisingIdInfo() == null; i++) {
                Thread.sleep(20);
            }

            // The SDK throws: a request without tests.
            Runnable sdkCrash = new Runnable() {
                @Override
                public void run() {
                    new TBLVerificationRequest(new TBLTestIDs());
                }
            };
            crashOnThread(sdkCrash);
            RecordedRequest first = server.takeRequest(1, TimeUnit.SECONDS);
            RecordedRequest second = server.takeRequest(1, TimeUnit.SECONDS);
            boolean kustoFirst = first.getPath().equals("/kusto");
            JSONObject kusto = new JSONObject((kustoFirst ? first : second).getBody().readUtf8());
            JSONObject kibana = new JSONObject((kustoFirst ? second : first).getBody().readUtf8());
            String message = "VerificationRequests must have tests assigned to them.";
            assertEquals(RuntimeException.class.getName(), kusto.getString("exception_type"));
            assertEquals(message, kusto.getString("exception_message"));
            assertTrue(kusto.getString("stack_trace").contains("at " + TBLVerificationRequest.class.getName() + ".<init>"));
            assertEquals("com.welrovan.smart.android", kibana.getString("package_name"));
            assertEquals(message, kibana.getString("exception_message"));
            assertEquals("3.1.0", kibana.getString("sdk_version"));
            assertEquals(ZERO_ID, kibana.getString("device_id"));
            assertTrue(kibana.getString("stack_trace").startsWith("[" + TBLVerificationRequest.class.getName() + ".<init>("));
            assertEquals(1, handedOn.size());
            assertEquals(2, (int) requestsWhenHandedOn.get(0));

            // The same crash again: Kibana accepted it already, so only Kusto hears of it.
            crashOnThread(sdkCrash);
            assertEquals("/kusto", server.takeRequest(1, TimeUnit.SECONDS).getPath());
            assertEquals(3, (int) requestsWhenHandedOn.get(1));

            // A crash with no SDK frame goes straight to the earlier handler.
            final RuntimeException appCrash = new RuntimeException("app crash");
            appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.welrovan.smart.android.Launcher", "onResume", "Launcher.java", 1)});
            crashOnThread(new Runnable() {
                @Override
                public void run() {
                    throw appCrash;
                }
            });
            assertSame(appCrash, handedOn.get(2));
            assertEquals(3, server.getRequestCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
            System.clearProperty("cyratra.kibana.url");
            System.clearProperty("cyratra.kusto.url");
        }
    }

    private static void crashOnThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }
}
