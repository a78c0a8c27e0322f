/*
 * Exercises the integration verifier through the same path a caller uses. setUp gives a
 * MockWebServer a path-based dispatcher, points the report and latest-version system properties at
 * it, grants INTERNET, initialises the SDK and takes its verifier. Each test calls run, which
 * sends one test id with a bundle and returns the observer's outcome as a string such as "fail 2
 * mandatory". It then checks the last ISSUE line logged under the IntegrationVerifier tag, and for
 * permissions the JSON posted to /kibana. All run calls share one blocking queue, and each call
 * takes exactly one result from it.
 */
package com.cyratra.android.integration_verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.integration_verifier.requests.TBLVerificationRequest;
import com.cyratra.android.integration_verifier.requests.TBLVerificationRequestObserver;
import com.cyratra.android.integration_verifier.testing.TBLTEST_ID;
import com.cyratra.android.integration_verifier.testing.TBLTestIDs;
import com.cyratra.android.integration_verifier.testing.tests.TBLCrawlingUrlTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLPermissionsTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLPublisherConfigurationTBLVerificationMandatoryTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLSdkVersionTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLSensiblePlacementNumberTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLWidgetLayoutParamsTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.init_order.TBLMethodCallOrderTracker;
import com.cyratra.android.integration_verifier.testing.tests.publisher_config.TBLPublisherConfigParams_CLASSIC;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the verification tests as a caller does: Taboola.init, verifyIntegration, then requests
 * with an observer. The local server answers the latest version on /latest, 404 on /missing, and
 * 200 to anything else (the Kibana reports, the crawled page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TBLIntegrationVerifierTest {
    private static final String INTERNET = TBLPermissionsTBLVerificationTest.INTERNET_PERMISSION;
    /**
     * An address nothing in the test listens on; pointing the servers here makes their requests
     * fail.
     */
    private static final String CLOSED = "http://127.0.0.1:1/";

    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Filled by observer callbacks, possibly on another thread, and drained by run with a timed
     * poll, so a blocking queue hands results across threads.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Application app;
    private TBLIntegrationVerifier verifier;

    @Before
    public void setUp() {
        // Answers by path rather than from a queue, so any number of requests in any order get
        // consistent replies: /latest gives version 3.1.0, /missing a 404, everything else an
        // empty 200.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/latest")) {
                    return new MockResponse().setBody("{\"name\":\"3.1.0\"}");
                }
                return new MockResponse().setResponseCode(request.getPath().equals("/missing") ? 404 : 200);
            }
        });
        // These properties steer the report and latest-version requests to the mock server, as the
        // request paths checked below show; tearDown clears them so later classes do not inherit
        // this address.
        System.setProperty("cyratra.kibana.url", server.url("/kibana").toString());
        System.setProperty("cyratra.latest.url", server.url("/latest").toString());
        app = RuntimeEnvironment.getApplication();
        // Granted before init so the network tests can run; networkChecksAndUnreachableServers
        // later denies it to reach the unavailable outcome.
        shadowOf(app).grantPermissions(INTERNET);
        Taboola.init(new TBLPublisherInfo("sdk-test"));
        verifier = Taboola.getTaboolaImpl().getIntegrationVerifier();
        // Runs with false here; mandatoryFailureStopsVerification calls it again with true to
        // change how a mandatory failure is handled.
        verifier.verifyIntegration(app, false);
    }

    @After
    public void tearDown() {
        System.clearProperty("cyratra.kibana.url");
        System.clearProperty("cyratra.latest.url");
    }

    @Test
    public void permissionsPassThenFailWithIssueLineAndKibanaReport() throws Exception {
        // Only INTERNET is listed and it is granted, so the test passes, and the zero request
        // count shows that a pass posts no report.
        assertEquals("success 2", run(TBLTEST_ID.PERMISSIONS, permissions(INTERNET)));
        assertEquals(0, server.getRequestCount());

        String network = TBLPermissionsTBLVerificationTest.ACCESS_NETWORK_STATE_PERMISSION;
        // ACCESS_NETWORK_STATE is listed but not granted, so the mandatory test fails and logs an
        // ISSUE line naming it, followed by a space.
        assertEquals("fail 2 mandatory", run(TBLTEST_ID.PERMISSIONS, permissions(INTERNET, network)));
        String output = "PermissionsVerificationTest | The following Taboola Permissions were not asked or permission was not granted: " + network + " ";
        assertEquals("ISSUE | " + output, lastIssue());

        // The report carries the same output text as the log line, minus the "ISSUE | " prefix;
        // takeKibana skips any other requests first.
        JSONObject body = new JSONObject(takeKibana().getBody().readUtf8());
        assertEquals("Standard", body.getString("sdk_type"));
        assertEquals("PermissionsVerification", body.getString("test_name"));
        assertTrue(body.getBoolean("is_mandatory"));
        assertEquals(output, body.getString("test_output"));
        assertEquals(verifier.getSessionData().getPublisherName(), body.getString("publisher_id"));
        assertTrue(body.getString("session_id").startsWith(app.getPackageName() + "_-_"));
        assertEquals("3.1.0", body.getString("sdk_version"));
        // The timestamp must be UTC with three-digit milliseconds and a Z suffix.
        assertTrue(body.getString("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));

        // Granted now: the next run passes, and its message is the prefix alone.
        shadowOf(app).grantPermissions(network);
        Bundle granted = permissions(INTERNET, network);
        assertEquals("success 2", run(TBLTEST_ID.PERMISSIONS, granted));
        // Asks the test for its console output on the now-granted bundle; with nothing missing,
        // the failure text without the permission name and its trailing space is the expected
        // prefix-only message.
        Bundle console = verifier.getTestsManager().getVerificationTest(TBLTEST_ID.PERMISSIONS)
                .getVerificationOutputTargets(granted).getVerificationOutputTarget(0).getBundle();
        assertEquals(output.replace(network + " ", ""), console.getString("consoleOutput_key_log_error_string"));
    }

    @Test
    public void bundleChecksPassAndFail() throws Exception {
        // Recording fetchContent as a non-init call under 1 makes the init-first test fail;
        // clearTrackedMethods(1) undoes it so later checks are unaffected.
        TBLMethodCallOrderTracker tracker = verifier.getTestsManager().getMethodCallOrderTracker();
        assertEquals("success 4", run(TBLTEST_ID.INIT_FIRST, new Bundle()));
        tracker.rememberNonInitApiMethodCall(1, "fetchContent");
        assertEquals("fail 4", run(TBLTEST_ID.INIT_FIRST, new Bundle()));
        tracker.clearTrackedMethods(1);
        assertIssue("InitFirstVerificationTest | The following methods were executed before init():  Method: fetchContent");

        // An empty publisher fails the mandatory config test, while a null mode fails only the
        // optional one, which reports without the mandatory flag.
        assertEquals("success 6", run(TBLTEST_ID.PUBLISHER_CONFIGURATION_MANDATORY, config("pub", "mode")));
        assertEquals("fail 6 mandatory", run(TBLTEST_ID.PUBLISHER_CONFIGURATION_MANDATORY, config("", "mode")));
        assertIssue("PublisherConfigurationVerificationMandatoryTest | The following configuration fields are mandatory and were not detected: publisher");
        assertEquals("success 7", run(TBLTEST_ID.PUBLISHER_CONFIGURATION_OPTIONAL, config("pub", "mode")));
        assertEquals("fail 7", run(TBLTEST_ID.PUBLISHER_CONFIGURATION_OPTIONAL, config("pub", null)));
        assertIssue("PublisherConfigurationVerificationOptionalTest | The following configuration fields were not detected but you might want to set them: mode");

        // 12 is the largest count accepted and 13 the smallest rejected, matching the upper bound
        // in the issue text; this test is not mandatory.
        assertEquals("success 10", run(TBLTEST_ID.SENSIBLE_PLACEMENT_NUMBER, placements(12)));
        assertEquals("fail 10", run(TBLTEST_ID.SENSIBLE_PLACEMENT_NUMBER, placements(13)));
        assertIssue("SensiblePlacementNumberVerificationTest | Please use at least 1 placement requests and no more than 12.");

        // Known keys with accepted values pass; a known key with an unaccepted value and an
        // unknown key each fail the mandatory test with their own message, which starts right
        // after the ISSUE prefix with no test name.
        assertEquals("success 11", run(TBLTEST_ID.EXTRA_PROPERTIES, strings("useHttp", "TRUE", "hostName", "news")));
        assertEquals("fail 11 mandatory", run(TBLTEST_ID.EXTRA_PROPERTIES, strings("useHttp", "yes")));
        assertIssue("The key (useHttp) cannot be assigned with the value (yes).");
        assertEquals("fail 11 mandatory", run(TBLTEST_ID.EXTRA_PROPERTIES, strings("noSuchKey", "x")));
        assertIssue("The key (noSuchKey) is unknown.");

        Bundle height = new Bundle();
        height.putInt(TBLWidgetLayoutParamsTBLVerificationTest.HEIGHT_PARAM, 300);
        assertEquals("success 12", run(TBLTEST_ID.WIDGET_LAYOUT_PARAMS, height));
        // Overwrites the height in the same bundle with -1, Android's MATCH_PARENT, which the
        // layout test rejects as mandatory.
        height.putInt(TBLWidgetLayoutParamsTBLVerificationTest.HEIGHT_PARAM, -1);
        assertEquals("fail 12 mandatory", run(TBLTEST_ID.WIDGET_LAYOUT_PARAMS, height));
        assertIssue("WidgetLayoutParamsVerificationTest | Height param was set to MATCH_PARENT, please use");
    }

    @Test
    public void mandatoryFailureStopsVerification() throws Exception {
        // Re-enabled with true; the placement failure for 0 (below the minimum of 1) is not
        // mandatory, so verification stays enabled.
        verifier.verifyIntegration(app, true);
        assertEquals("fail 10", run(TBLTEST_ID.SENSIBLE_PLACEMENT_NUMBER, placements(0)));
        assertTrue(TBLIntegrationVerifier.isEnabled());

        // A release build (not debuggable) fails the mandatory release alert.
        assertEquals("fail 9 mandatory", run(TBLTEST_ID.ALERT_RELEASE, new Bundle()));
        assertIssue("AlertReleaseVerificationTest | If this application instance is built for release");
        // The mandatory release-alert failure has now turned verification off; isEnabled is
        // static, so this holds for the whole verifier.
        assertFalse(TBLIntegrationVerifier.isEnabled());

        // Marking the shared ApplicationInfo as debuggable makes the same alert pass, and the
        // request still gets an answer after verification was turned off.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("success 9", run(TBLTEST_ID.ALERT_RELEASE, new Bundle()));
    }

    @Test
    public void networkChecksAndUnreachableServers() throws Exception {
        // 3.1.0 matches what /latest serves and passes, while 3.0.1 differs and gives a
        // non-mandatory failure naming both versions.
        assertEquals("success 5", run(TBLTEST_ID.SDK_VERSION, strings(TBLSdkVersionTBLVerificationTest.VERSION_VERIFICATION_KEY, "3.1.0")));
        assertEquals("fail 5", run(TBLTEST_ID.SDK_VERSION, strings(TBLSdkVersionTBLVerificationTest.VERSION_VERIFICATION_KEY, "3.0.1")));
        assertIssue("SdkVersionVerificationTest | Local SDK Version (3.0.1) is different from online SDK version (3.1.0).");

        String crawlKey = TBLCrawlingUrlTBLVerificationTest.KEY_CRAWLING_URL;
        // /page gets a 200 and passes, /missing a 404 and fails, and an empty URL fails with its
        // own message before any request.
        assertEquals("success 8", run(TBLTEST_ID.CRAWLING_URL, strings(crawlKey, server.url("/page").toString())));
        assertEquals("fail 8", run(TBLTEST_ID.CRAWLING_URL, strings(crawlKey, server.url("/missing").toString())));
        assertIssue("CrawlingUrlVerificationTest | Test failed: CrawlingUrlVerificationTest | execute | isUrlReachableOk | Taboola failed opening the page url");
        assertEquals("fail 8", run(TBLTEST_ID.CRAWLING_URL, strings(crawlKey, "")));
        assertIssue("CrawlingUrlVerificationTest | Test failed: No source page url added");

        // Unreachable servers: the version can't be known, the page can't be opened, and a
        // failure's Kibana report is lost without harm.
        System.setProperty("cyratra.latest.url", CLOSED);
        System.setProperty("cyratra.kibana.url", CLOSED);
        // With /latest unreachable, the version test reports unavailable rather than failing; the
        // crawl to the closed address still fails, and its report to the closed report URL does
        // not break the run.
        assertEquals("unavailable 5", run(TBLTEST_ID.SDK_VERSION, strings(TBLSdkVersionTBLVerificationTest.VERSION_VERIFICATION_KEY, "3.1.0")));
        assertEquals("fail 8", run(TBLTEST_ID.CRAWLING_URL, strings(crawlKey, CLOSED)));

        // Without the INTERNET permission neither network test can run.
        shadowOf(app).denyPermissions(INTERNET);
        // With INTERNET denied, both tests report unavailable even on empty bundles that lack the
        // version and URL keys.
        assertEquals("unavailable 5", run(TBLTEST_ID.SDK_VERSION, new Bundle()));
        assertEquals("unavailable 8", run(TBLTEST_ID.CRAWLING_URL, new Bundle()));
    }

    /**
     * Runs one test id on the bundle (integration type standard) and waits for the observer.
     */
    private String run(int testId, Bundle bundle) throws InterruptedException {
        // Adds the integration type to the caller's bundle, so a bundle can be reused across runs,
        // as the height checks do.
        bundle.putInt(TBLIVGlobals.KEY_INTEGRATION_TYPE, 1);
        // A new request and observer each call; each callback adds one string such as "success 5"
        // or "fail 11 mandatory" to the shared queue.
        TBLVerificationRequest request = new TBLVerificationRequest(app, bundle, new TBLTestIDs(testId));
        request.setVerificationRequestObserver(new TBLVerificationRequestObserver() {
            @Override
            public void onSuccess(int id) {
                results.add("success " + id);
            }

            @Override
            public void onUnavailable(int id) {
                results.add("unavailable " + id);
            }

            @Override
            public void onFail(int id, boolean isMandatory) {
                results.add("fail " + id + (isMandatory ? " mandatory" : ""));
            }
        });
        verifier.verify(request);
        // Returns null if no callback arrives within ten seconds, and the caller's assertEquals
        // then fails.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private String lastIssue() {
        List<String> issues = new ArrayList<>();
        // Only messages under this tag that start with "ISSUE | " at WARN or above count; the last
        // one is returned, or null if there are none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IntegrationVerifier")) {
            if (item.msg.startsWith("ISSUE | ") && item.type >= Log.WARN) {
                issues.add(item.msg);
            }
        }
        return issues.isEmpty() ? null : issues.get(issues.size() - 1);
    }

    private void assertIssue(String start) {
        String issue = lastIssue();
        // A prefix match, so the expected texts above may stop partway through a longer message;
        // the issue itself is the failure message.
        assertTrue(issue, issue.startsWith("ISSUE | " + start));
    }

    private RecordedRequest takeKibana() throws InterruptedException {
        // Each takeRequest waits up to ten seconds; requests to other paths are skipped, and a
        // timeout returns null, which ends the loop in the AssertionError.
        for (RecordedRequest request; (request = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().equals("/kibana")) {
                return request;
            }
        }
        throw new AssertionError("no Kibana report");
    }

    private static Bundle permissions(String... permissions) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(TBLPermissionsTBLVerificationTest.KEY_PERMISSIONS_LIST, new ArrayList<>(Arrays.asList(permissions)));
        return bundle;
    }

    private static Bundle config(String publisher, String mode) {
        Bundle bundle = new Bundle();
        // Classic config params with the given publisher and mode and fixed values for the other
        // three fields; an empty publisher or a null mode are the cases the config tests reject.
        bundle.putSerializable(TBLPublisherConfigurationTBLVerificationMandatoryTest.KEY_CONFIGURATION_PARAMS,
                new TBLPublisherConfigParams_CLASSIC(publisher, mode, "below-article", "article", "mix"));
        return bundle;
    }

    private static Bundle placements(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt(TBLSensiblePlacementNumberTBLVerificationTest.KEY_NUMBER_OF_SET_PLACEMENTS, count);
        return bundle;
    }

    private static Bundle strings(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Reads alternating key and value pairs, so an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }
}
