/*
 * Builds and holds the verification tests, keyed by test id, and collects a status report of their
 * results. The constructor creates one call-order tracker and one status report, then registers
 * each test; some tests receive the network manager or the tracker. Callers fetch a test by id,
 * run it, and record its outcome with addToStatusReport. The status report is then logged and
 * cleared when the caller chooses. Replacing the network manager rebuilds every test so that the
 * network-using tests pick up the new one. The tracker and the report survive a rebuild.
 */
package com.cyratra.android.integration_verifier.testing;

import android.os.Build;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.integration_verifier.testing.tests.TBLAlertReleaseTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLCrawlingUrlTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLExtraPropertiesTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLInitFirstTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLPermissionsTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLPublisherConfigurationTBLVerificationMandatoryTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLPublisherConfigurationTBLVerificationOptionalTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLSdkVersionTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLSensiblePlacementNumberTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.TBLWidgetLayoutParamsTBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.tests.init_order.TBLMethodCallOrderTracker;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;
import com.cyratra.android.integration_verifier.utility.TBLStatusReport;

import java.util.Hashtable;

public class TBLTestsManager {

    /* Variables */
    private TBLNetworkManager mTBLNetworkManager;
    /**
     * One tracker instance is shared with the init-first test and exposed through
     * getMethodCallOrderTracker, so the calls recorded there are what that test checks.
     */
    private TBLMethodCallOrderTracker mTBLMethodCallOrderTracker;
    private TBLStatusReport mTBLStatusReport;

    private Hashtable<Integer, TBLVerificationTest> testsTable;

    public TBLTestsManager(TBLNetworkManager tblNetworkManager) {
        this.mTBLNetworkManager = tblNetworkManager;
        this.mTBLMethodCallOrderTracker = new TBLMethodCallOrderTracker();
        this.mTBLStatusReport = new TBLStatusReport();

        // The tracker and the network manager must be set before this, since the tests receive
        // them as constructor arguments.
        buildTestsTable();
    }

    private void buildTestsTable() {
        this.testsTable = new Hashtable<>();

        // The second argument is the test's mandatory flag; permissions, mandatory publisher
        // configuration, alert release, extra properties and widget layout params are true.
        addVerificationTest(new TBLPermissionsTBLVerificationTest(TBLTEST_ID.PERMISSIONS, true));
        addVerificationTest(new TBLInitFirstTBLVerificationTest(TBLTEST_ID.INIT_FIRST, false, mTBLMethodCallOrderTracker));
        addVerificationTest(new TBLSdkVersionTBLVerificationTest(TBLTEST_ID.SDK_VERSION, false, mTBLNetworkManager));
        addVerificationTest(new TBLPublisherConfigurationTBLVerificationMandatoryTest(TBLTEST_ID.PUBLISHER_CONFIGURATION_MANDATORY, true));
        addVerificationTest(new TBLPublisherConfigurationTBLVerificationOptionalTest(TBLTEST_ID.PUBLISHER_CONFIGURATION_OPTIONAL, false));
        addVerificationTest(new TBLCrawlingUrlTBLVerificationTest(TBLTEST_ID.CRAWLING_URL, false, mTBLNetworkManager));
        addVerificationTest(new TBLAlertReleaseTBLVerificationTest(TBLTEST_ID.ALERT_RELEASE, true));
        addVerificationTest(new TBLSensiblePlacementNumberTBLVerificationTest(TBLTEST_ID.SENSIBLE_PLACEMENT_NUMBER, false));
        addVerificationTest(new TBLExtraPropertiesTBLVerificationTest(TBLTEST_ID.EXTRA_PROPERTIES, true));
        addVerificationTest(new TBLWidgetLayoutParamsTBLVerificationTest(TBLTEST_ID.WIDGET_LAYOUT_PARAMS, true));
    }

    private void addVerificationTest(TBLVerificationTest tblVerificationTest) {
        // Logged before the id check, so a test dropped as a duplicate is still logged.
        TBLIVLogger.log("TestsManager | addVerificationTest() | New VerificationTest add request: " + tblVerificationTest.getClass().getSimpleName());
        int id = tblVerificationTest.getId();
        // The first test registered for an id wins; a later test with the same id is ignored on
        // both API branches.
        if (Build.VERSION.SDK_INT >= 24) {
            testsTable.putIfAbsent(id, tblVerificationTest);
        } else {
            if (!testsTable.containsKey(id)) {
                testsTable.put(id, tblVerificationTest);
            }
        }
    }

    public TBLVerificationTest getVerificationTest(int testID) {
        // Returns null for an id with no registered test.
        return testsTable.get(testID);
    }

    public void setNetworkManagerAndRebuildTestsTable(TBLNetworkManager tblNetworkManager) {
        this.mTBLNetworkManager = tblNetworkManager;
        // Clearing first lets buildTestsTable register fresh tests; otherwise the first-wins rule
        // would keep the old ones bound to the previous network manager.
        this.testsTable.clear();

        // The table object and the tracker are the same as before; only the tests are new.
        buildTestsTable();
    }

    public TBLMethodCallOrderTracker getMethodCallOrderTracker() {
        return this.mTBLMethodCallOrderTracker;
    }

    public void addToStatusReport(int integrationType, TBLVerificationTest tblVerificationTest, String status) {
        // Formats one line from the integration type's name, the test's class name and the given
        // status, and appends it to the report.
        mTBLStatusReport.appendStatus(String.format(TBLStatusReport.STATUS_LINE,
                TBLIntegrationTypeNameParser.getNameFor(integrationType),
                tblVerificationTest.getClass().getSimpleName(),
                status));
    }

    /**
     * Lines build up across calls until clearStatusReport is called.
     */
    public void logStatusReport() {
        mTBLStatusReport.logStatusReport();
    }

    public void clearStatusReport() {
        mTBLStatusReport.clearStatusReport();
    }
}
