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

/**
 * Holds every verification test keyed by id, plus the shared call-order tracker and the status
 * report the tests' results are appended to.
 */
public class TBLTestsManager {

    /* Variables */
    private TBLNetworkManager mTBLNetworkManager;
    private TBLMethodCallOrderTracker mTBLMethodCallOrderTracker;
    private TBLStatusReport mTBLStatusReport;

    private Hashtable<Integer, TBLVerificationTest> testsTable;

    /**
     * The network manager and the tracker must be set before buildTestsTable, because tests 4, 5
     * and 8 receive them.
     */
    public TBLTestsManager(TBLNetworkManager tblNetworkManager) {
        this.mTBLNetworkManager = tblNetworkManager;
        this.mTBLMethodCallOrderTracker = new TBLMethodCallOrderTracker();
        this.mTBLStatusReport = new TBLStatusReport();

        buildTestsTable();
    }

    /**
     * The ids are 2 and 4 to 12; 1 and 3 have no test, so getVerificationTest returns null for
     * them. The second argument marks the test as mandatory: 2, 6, 9, 11 and 12 are mandatory, the
     * rest optional.
     */
    private void buildTestsTable() {
        this.testsTable = new Hashtable<>();

        addVerificationTest(new TBLPermissionsTBLVerificationTest(2, true));
        addVerificationTest(new TBLInitFirstTBLVerificationTest(4, false, mTBLMethodCallOrderTracker));
        addVerificationTest(new TBLSdkVersionTBLVerificationTest(5, false, mTBLNetworkManager));
        addVerificationTest(new TBLPublisherConfigurationTBLVerificationMandatoryTest(6, true));
        addVerificationTest(new TBLPublisherConfigurationTBLVerificationOptionalTest(7, false));
        addVerificationTest(new TBLCrawlingUrlTBLVerificationTest(8, false, mTBLNetworkManager));
        addVerificationTest(new TBLAlertReleaseTBLVerificationTest(9, true));
        addVerificationTest(new TBLSensiblePlacementNumberTBLVerificationTest(10, false));
        addVerificationTest(new TBLExtraPropertiesTBLVerificationTest(11, true));
        addVerificationTest(new TBLWidgetLayoutParamsTBLVerificationTest(12, true));
    }

    /**
     * Keep-first: a second test with an id already in the table is dropped.
     */
    private void addVerificationTest(TBLVerificationTest tblVerificationTest) {
        TBLIVLogger.log("TestsManager | addVerificationTest() | New VerificationTest add request: " + tblVerificationTest.getClass().getSimpleName());
        int id = tblVerificationTest.getId();
        // Hashtable.putIfAbsent exists from API 24; below that, containsKey then put gives the
        // same result.
        if (Build.VERSION.SDK_INT >= 24) {
            testsTable.putIfAbsent(id, tblVerificationTest);
        } else {
            if (!testsTable.containsKey(id)) {
                testsTable.put(id, tblVerificationTest);
            }
        }
    }

    /**
     * Returns null for an id not in the table.
     */
    public TBLVerificationTest getVerificationTest(int testID) {
        return testsTable.get(testID);
    }

    /**
     * All tests are recreated so that tests 5 and 8 hold the new network manager. The call-order
     * tracker and the status report are kept, so tracked calls and reported statuses survive the
     * rebuild.
     */
    public void setNetworkManagerAndRebuildTestsTable(TBLNetworkManager tblNetworkManager) {
        this.mTBLNetworkManager = tblNetworkManager;
        this.testsTable.clear();

        buildTestsTable();
    }

    public TBLMethodCallOrderTracker getMethodCallOrderTracker() {
        return this.mTBLMethodCallOrderTracker;
    }

    /**
     * Builds a line such as "IntegrationType: <name> | Name: TBLPermissionsTBLVerificationTest |
     * Result: <status>." using the test's class name.
     */
    public void addToStatusReport(int integrationType, TBLVerificationTest tblVerificationTest, String status) {
        mTBLStatusReport.appendStatus(String.format("IntegrationType: %s | Name: %s | Result: %s.",
                TBLIntegrationTypeNameParser.getNameFor(integrationType),
                tblVerificationTest.getClass().getSimpleName(),
                status));
    }

    public void logStatusReport() {
        mTBLStatusReport.logStatusReport();
    }

    public void clearStatusReport() {
        mTBLStatusReport.clearStatusReport();
    }
}
