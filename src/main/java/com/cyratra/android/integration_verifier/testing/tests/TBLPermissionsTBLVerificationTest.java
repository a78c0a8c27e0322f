/*
 * Checks that each permission named in the run bundle's KEY_PERMISSIONS_LIST is granted according
 * to TBLPermissionUtils, and reports success only when none is missing. Each run resets
 * allPermissionsGranted and the message builder, then appends every missing permission's name.
 * getVerificationOutputTargets turns that builder into the console and second-channel messages, so
 * targets built after a run list exactly that run's missing permissions.
 */
package com.cyratra.android.integration_verifier.testing.tests;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.integration_verifier.outputing.output_channels.TBLConsoleOutput;
import com.cyratra.android.integration_verifier.testing.TBLVerificationTest;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTarget;
import com.cyratra.android.integration_verifier.testing.output_connector.TBLVerificationOutputTargets;
import com.cyratra.android.integration_verifier.utility.TBLIVGlobals;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;
import com.cyratra.android.utils.TBLPermissionUtils;

import java.util.ArrayList;

public class TBLPermissionsTBLVerificationTest extends TBLVerificationTest {
    //region constants
    private static final String TEST_NAME = "PermissionsVerification";
    public static final String INTERNET_PERMISSION = "android.permission.INTERNET";
    public static final String ACCESS_NETWORK_STATE_PERMISSION = "android.permission.ACCESS_NETWORK_STATE";
    /**
     * Bundle key for an ArrayList<String> of permission names to check.
     */
    public static final String KEY_PERMISSIONS_LIST = "permissionsVerification_key_permissions_list";
    private static final String MESSAGE_PREFIX = TEST_NAME + "Test | The following Taboola Permissions were not asked or permission was not granted: ";
    //endregion

    private boolean allPermissionsGranted = true;
    /**
     * Each missing permission is appended after this prefix, followed by a space. For example:
     * "...not granted: android.permission.INTERNET ". Both fields start over at each run.
     */
    private StringBuilder stringBuilder =  new StringBuilder(MESSAGE_PREFIX);

    public TBLPermissionsTBLVerificationTest(int id, boolean isMandatory) {
        super(id, isMandatory);
    }

    @Override
    public void execute(final Context context, final Bundle bundle, final TestResults testResults) {

        if (areAllTaboolaPermissionsGranted(context, bundle)) {
            testResults.onSuccess();
        } else {
            testResults.onFail(isMandatory());
        }
    }

    private boolean areAllTaboolaPermissionsGranted(final Context context, final Bundle bundle) {
        // Resetting both fields here keeps an earlier run from leaking into this one; without it a
        // later run would stay false and repeat old names.
        allPermissionsGranted = true;
        stringBuilder = new StringBuilder(MESSAGE_PREFIX);
        ArrayList<String> permissionsList = bundle.getStringArrayList(KEY_PERMISSIONS_LIST);
        // Every permission is checked, not only up to the first miss, so with both listed
        // permissions denied the text ends "...not granted: android.permission.INTERNET
        // android.permission.ACCESS_NETWORK_STATE ".
        for (String permission : permissionsList) {
            if (!TBLPermissionUtils.isPermissionGranted(context, permission)) {
                allPermissionsGranted = false;
                stringBuilder.append(permission +" ");
            }
        }

        TBLIVLogger.log(TEST_NAME + "Test | execute() | areAllTaboolaPermissionsGranted() | allPermissionsGranted = " + allPermissionsGranted);
        // An empty list leaves the flag true, so the test passes.
        return allPermissionsGranted;
    }

    @Override
    public TBLVerificationOutputTargets getVerificationOutputTargets(Bundle configurationParams) {

        String integrationPlatformName = TBLIntegrationTypeNameParser.getNameFor(configurationParams.getInt(TBLIVGlobals.KEY_INTEGRATION_TYPE));
        TBLVerificationOutputTargets tblVerificationOutputTargets = new TBLVerificationOutputTargets();

        // 2 = console output, 3 = Kibana output
        String errorMsg = stringBuilder.toString();
        Bundle bundle = new Bundle();
        bundle.putString(TBLConsoleOutput.KEY_LOG_ERROR_STRING, errorMsg);
        TBLVerificationOutputTarget outputDest = new TBLVerificationOutputTarget(2, bundle);
        tblVerificationOutputTargets.add(outputDest);

        outputDest = new TBLVerificationOutputTarget(3, getKibanaBundle(integrationPlatformName, TEST_NAME, errorMsg));
        tblVerificationOutputTargets.add(outputDest);

        return  tblVerificationOutputTargets;
    }
}
