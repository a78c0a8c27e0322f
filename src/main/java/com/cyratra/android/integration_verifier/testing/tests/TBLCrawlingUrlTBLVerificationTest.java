/*
 * Verifies that the page URL supplied in the run bundle can serve as a crawling URL. The app must
 * hold the INTERNET permission, the URL must be non-empty and not on TBLCrawlUrlBlacklist, and an
 * HTTP GET through the injected network manager must answer. execute screens the Context and the
 * permission, then isCrawlingUrlValid runs the remaining checks in order and reports to
 * TestResults. Each failure stores its reason in failReason, which getVerificationOutputTargets
 * later formats into the console and second-channel messages, so the targets reflect the last
 * failing run.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.testing.tests.crawl_urls.TBLCrawlUrlBlacklist;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

public class TBLCrawlingUrlTBLVerificationTest extends TBLVerificationTest {
    /**
     * Supplied by the constructor; its HttpManager performs the reachability request.
     */
    private TBLNetworkManager networkManager;
    /**
     * Written on every failure path, including the network error callback, and read only when
     * output targets are built.
     */
    private String failReason;

    //region constants
    private static final String TEST_NAME = "CrawlingUrlVerification";
    private static final String ON_FAIL_ERROR_MESSAGE = TEST_NAME + "Test | Test failed: %s.";
    private static final String INTERNET_PERMISSION = "android.permission.INTERNET";
    /**
     * Bundle key under which execute expects the crawling URL string.
     */
    public static final String KEY_CRAWLING_URL = "crawlingUrlTest_key_crawling_url";
    public static final String KEY_CONFIGURATION_PARAMS_CRAWL_PAGE_URL = "config_pageurl";
    //endregion

    public TBLCrawlingUrlTBLVerificationTest(int id, boolean isMandatory, TBLNetworkManager tblNetworkManager) {
        super(id, isMandatory);
        networkManager = tblNetworkManager;
    }

    @Override
    public void execute(final Context context, final Bundle bundle, final TestResults testResults) {

        // A missing Context and a denied INTERNET permission both end as unavailable, since
        // without network access reachability cannot be tested; the check is made for this
        // process's pid and uid.
        if (context == null || context.checkPermission(INTERNET_PERMISSION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            TBLIVLogger.log(TEST_NAME + "Test | execute | context is null");
            testResults.onUnavailable();
            return;
        }

        String crawlingUrl = bundle.getString(KEY_CRAWLING_URL);
        // The helper returns nothing; it reports the outcome itself through testResults.
        isCrawlingUrlValid(testResults, crawlingUrl);
    }

    private void isCrawlingUrlValid(final TestResults testResults, String crawlingUrl) {
        TBLIVLogger.log(TEST_NAME + "Test | execute | isCrawlingUrlValid | crawlingUrl = " + crawlingUrl);
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty string get the
        // same failure.
        if (TextUtils.isEmpty(crawlingUrl)) {
            TBLIVLogger.log(TEST_NAME + "Test | execute | isCrawlingUrlValid | Crawling url is empty or null.");
            failReason = "No source page url added, did you forget to add it?";
            testResults.onFail(isMandatory());
            return;
        }

        // Check if the crawlingUrl is blacklisted
        final TBLCrawlUrlBlacklist tblCrawlUrlBlacklist = new TBLCrawlUrlBlacklist();
        if (tblCrawlUrlBlacklist.isUrlInBlackList(crawlingUrl)) {
            TBLIVLogger.log(TEST_NAME + "Test | execute | isCrawlingUrlValid | Crawling url is blacklisted.");
            failReason = tblCrawlUrlBlacklist.getFailMessage();
            testResults.onFail(isMandatory());
            return;
        }

        // The cheaper checks above run first, so a request is made only for a non-empty,
        // non-blacklisted URL. The code treats any onResponse call as success without inspecting
        // the response, and only onError fails the test.
        networkManager.getHttpManager().get(crawlingUrl, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                TBLIVLogger.log(TEST_NAME + "Test | execute | isCrawlingUrlValid | Crawling url is reachable.");
                testResults.onSuccess();
            }

            @Override
            public void onError(HttpError error) {
                TBLIVLogger.log(TEST_NAME + "Test | execute | isCrawlingUrlValid | Crawling url is unreachable. error = " + error);
                // The HttpError's string form goes into this text, and failReason is later
                // inserted into ON_FAIL_ERROR_MESSAGE, so the console text carries both prefixes,
                // e.g. "CrawlingUrlVerificationTest | Test failed: CrawlingUrlVerificationTest |
                // execute | isUrlReachableOk | ... reason: <error> ."
                failReason = String.format(TEST_NAME + "Test | execute | isUrlReachableOk | Taboola failed opening the page url you entered, reason: %s ", error);
                testResults.onFail(isMandatory());
            }
        });
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle configurationParams) {

        String integrationPlatformName = TBLIntegrationTypeNameParser.getNameFor(configurationParams.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE));
        TBLVerificationOutputTargets tblVerificationOutputTargets = new TBLVerificationOutputTargets();

        // 2 = console output, 3 = Kibana output
        String errorMsg = String.format(ON_FAIL_ERROR_MESSAGE, failReason);
        Bundle bundle = new Bundle();
        bundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, errorMsg);
        TBLVerificationOutputTarget outputDest = new TBLVerificationOutputTarget(2, bundle);
        tblVerificationOutputTargets.add(outputDest);

        outputDest = new TBLVerificationOutputTarget(3, getKibanaBundle(integrationPlatformName, TEST_NAME, errorMsg));
        tblVerificationOutputTargets.add(outputDest);

        return  tblVerificationOutputTargets;
    }
}
