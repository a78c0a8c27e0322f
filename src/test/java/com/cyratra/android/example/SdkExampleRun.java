/*
 * Drives the content SDK end to end inside Robolectric against a stub server on a free port. It
 * registers the context provider, initialises the SDK and its integration verifier, then submits
 * one verification request for five tests and blocks on a latch that the observer counts down once
 * per result. It then logs the status report with the verifier's static debug flag switched on for
 * that one call only, and polls the stub server until a report reaches /kibana. Last, it
 * deserialises a sample recommendation JSON with BlisonDeserialize and prints its fields; the
 * finally block detaches the log stream and stops the server.
 */
package com.cyratra.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.cyratra.android.TBLContextProvider;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.TBLSdkImpl;
import com.cyratra.android.Taboola;
import com.cyratra.android.integration_verifier.TBLIntegrationVerifier;
import com.cyratra.android.integration_verifier.requests.TBLVerificationRequest;
import com.cyratra.android.integration_verifier.requests.TBLVerificationRequestObserver;
import com.cyratra.android.integration_verifier.testing.TBLTEST_ID;
import com.cyratra.android.integration_verifier.testing.TBLTestIDs;
import com.cyratra.android.integration_verifier.testing.tests.TBLCrawlingUrlTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLPermissionsTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLSdkVersionTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLSensiblePlacementNumberTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLWidgetLayoutParamsTBLVerificationTest;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.tblnative.blison.BlisonDeserialize;
import com.cyratra.android.tblnative.blison.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The content SDK's example, run in Robolectric against the stub server (not a test: its name
 * keeps it out of the test command). Run it with
 * mvn -B -q test -Dtest=SdkExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExampleRun {

    /** A recommendation as a JSON text describes it. */
    static class Recommendation {
        String name;
        String branding;
        /**
         * The JSON key page_url is mapped onto pageUrl by this annotation, while the other fields
         * are matched by their own names in the sample text below.
         */
        @SerializedName("page_url")
        String pageUrl;
        /**
         * Built from the JSON array of objects, one Thumbnail per element; printing the list goes
         * through Thumbnail.toString.
         */
        List<Thumbnail> thumbnails;
        int views;
    }

    static class Thumbnail {
        String url;
        int width;

        @Override
        public String toString() {
            return url + " (" + width + " px)";
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 asks for any free port, so server.url below is the only way to learn the real
        // address.
        StubServer server = StubServer.start(0);
        server.pointSettingsHere();
        // Robolectric's log output goes to standard out for this run, so the verifier's log lines
        // are printed; it is reset to null in finally.
        ShadowLog.stream = System.out;
        try {
            Application app = RuntimeEnvironment.getApplication();
            // What the system does when the process starts: the manifest's provider hands the
            // SDK the application Context; the manifest's INTERNET permission is granted.
            Robolectric.setupContentProvider(TBLContextProvider.class, "com.welrovan.smart.android.tblcontextprovider");
            // The permissions test below lists only INTERNET, so granting it here is what that
            // test checks against.
            shadowOf(app).grantPermissions(TBLPermissionsTBLVerificationTest.INTERNET_PERMISSION);

            Taboola.init(new TBLPublisherInfo("welrovan-launcher"));
            // The verifier comes from the initialised SDK instance, so this must follow init.
            TBLIntegrationVerifier verifier = Taboola.getTaboolaImpl().getIntegrationVerifier();
            verifier.verifyIntegration(app, true);

            // The caller's data for the tests; 14 placements is more than the SDK advises.
            Bundle data = new Bundle();
            data.putInt(TBLIVGlobals.KEY_INTEGRATION_TYPE, 1);
            data.putStringArrayList(TBLPermissionsTBLVerificationTest.KEY_PERMISSIONS_LIST,
                    new ArrayList<>(Arrays.asList(TBLPermissionsTBLVerificationTest.INTERNET_PERMISSION)));
            data.putString(TBLSdkVersionTBLVerificationTest.VERSION_VERIFICATION_KEY, TBLSdkImpl.SDK_VERSION);
            // Points the crawl test at the stub server rather than an outside host.
            data.putString(TBLCrawlingUrlTBLVerificationTest.KEY_CRAWLING_URL, server.url("/crawl.html"));
            // The placement test in TBLIntegrationVerifierTest accepts 12 and rejects 13, so 14 is
            // expected to fail here.
            data.putInt(TBLSensiblePlacementNumberTBLVerificationTest.KEY_NUMBER_OF_SET_PLACEMENTS, 14);
            // A positive height, unlike -1 (MATCH_PARENT), which the layout-params test rejects.
            data.putInt(TBLWidgetLayoutParamsTBLVerificationTest.HEIGHT_PARAM, 600);

            TBLTestIDs ids = new TBLTestIDs(TBLTEST_ID.PERMISSIONS, TBLTEST_ID.SDK_VERSION, TBLTEST_ID.CRAWLING_URL,
                    TBLTEST_ID.SENSIBLE_PLACEMENT_NUMBER, TBLTEST_ID.WIDGET_LAYOUT_PARAMS);
            // The count equals the number of requested ids, five here, and each callback counts
            // down once, so await returns once every test has reported, whatever the outcome.
            final CountDownLatch done = new CountDownLatch(ids.getIdsArrayList().size());
            TBLVerificationRequest request = new TBLVerificationRequest(app, data, ids);
            request.setVerificationRequestObserver(new TBLVerificationRequestObserver() {
                @Override
                public void onSuccess(int testId) {
                    System.out.println("observer: test " + testId + " passed");
                    done.countDown();
                }

                @Override
                public void onUnavailable(int testId) {
                    System.out.println("observer: test " + testId + " unavailable");
                    done.countDown();
                }

                @Override
                public void onFail(int testId, boolean isMandatory) {
                    System.out.println("observer: test " + testId + " failed" + (isMandatory ? " (mandatory)" : ""));
                    done.countDown();
                }
            });
            verifier.verify(request);
            // Waits at most ten seconds and ignores the boolean result, so a test that never
            // reports only delays the run.
            done.await(10, TimeUnit.SECONDS);

            // The status report goes to the verifier's log, which writes in debug mode only.
            TBLIntegrationVerifier.DEBUG_MODE = true;
            verifier.logStatusReport();
            // DEBUG_MODE is static and shared by all verifier code, so it is set back right after
            // the one report.
            TBLIntegrationVerifier.DEBUG_MODE = false;
            // Polls up to 100 times at 20 ms, about two seconds, and stops early once any POST to
            // /kibana is recorded; the count printed below can still be zero.
            for (int i = 0; i < 100 && server.posted("/kibana").isEmpty(); i++) {
                Thread.sleep(20); // the failure's Kibana report is on its way to the stub server
            }
            System.out.println("Kibana reports received: " + server.posted("/kibana").size());

            String json = "{\"name\":\"Ten quiet harbours\",\"branding\":\"Coast Weekly\","
                    + "\"page_url\":\"https://news.example.org/harbours\",\"thumbnails\":[{\"url\":\"https://img.example.org/h.jpg\",\"width\":640}],\"views\":1200}";
            // fromJson returns null on unparsable text, as BlisonDeserializeTest shows, so item is
            // non-null only because this sample parses.
            Recommendation item = new BlisonDeserialize(false).fromJson(json, Recommendation.class);
            System.out.println("BlisonDeserialize: name=" + item.name + ", branding=" + item.branding + ", pageUrl="
                    + item.pageUrl + ", thumbnails=" + item.thumbnails + ", views=" + item.views);
        } finally {
            // Done in finally so that a failed run neither leaves the port open nor keeps the log
            // redirected.
            ShadowLog.stream = null;
            server.stop();
        }
    }
}
