package com.cyratra.android.integration_verifier.testing.tests.init_order;

import com.cyratra.android.integration_verifier.utility.TBLIVLoggedException;
import com.cyratra.android.integration_verifier.utility.TBLIVLogger;
import com.cyratra.android.integration_verifier.utility.TBLIntegrationTypeNameParser;

import java.util.ArrayList;

/**
 * Tracks API method calls made before initialization, per integration type
 */
public class TBLMethodCallOrderTracker {
    
    /**
     * Calls from all integration types share this one list; each entry is told apart by its
     * integrationType key.
     */
    private TBLMethodList nonInitMethodsCalls = new TBLMethodList();
    /**
     * Each string is written only by wasAnyMethodCalledBeforeInit for its type and is null until
     * that scan has run.
     */
    private String illegalMethodCalls_TEST;
    private String illegalMethodCalls_STD;
    private String illegalMethodCalls_API;
    private String illegalMethodCalls_JS;

    /**
     * Determines whether or not any method call was made before initialization, uses integration type keys
     * @param integrationTypeKey
     *  - to determine which integration to check.
     * @return true - if invalid tracked methods exist, and false otherwise
     */
    public synchronized boolean wasAnyMethodCalledBeforeInit(int integrationTypeKey) {
        String integrationTypeName = TBLIntegrationTypeNameParser.getNameFor(integrationTypeKey);
        TBLIVLogger.log("InitFirstVerificationTest | MethodCallOrderTracker | wasAnyMethodCalledBeforeInit() | Scan start! integrationType = " + integrationTypeName);
        boolean hasInvalidCalls = false;
        StringBuilder sb = new StringBuilder();
        for (TBLMethodCall methodCall : nonInitMethodsCalls) {
            if (methodCall.integrationType == integrationTypeKey) {
                TBLIVLogger.log("InitFirstVerificationTest | MethodCallOrderTracker | wasAnyMethodCalledBeforeInit() | On init scan found: " + methodCall.name + ", integrationType = " + integrationTypeName);
                // Each name is prefixed with " Method: ". For example, calls a and b give "
                // Method: a Method: b".
                sb.append(" Method: " + methodCall.name);
                hasInvalidCalls = true;
            }
        }
        // Keys -1, 1, 2 and 3 stand for test, standard, js and api. Any other key throws, but only
        // after the scan and its logging have already run.
        switch (integrationTypeKey) {
            case -1: // test
                // Stored even when empty, so after a clean scan getBeforeInitMethodNames returns
                // "" rather than null.
                illegalMethodCalls_TEST = sb.toString();
                break;
            case 1: // standard
                illegalMethodCalls_STD = sb.toString();
                break;
            case 3: // api
                illegalMethodCalls_API = sb.toString();
                break;
            case 2: // js
                illegalMethodCalls_JS = sb.toString();
                break;
            default:
                throw new TBLIVLoggedException("InitFirstVerificationTest | MethodCallOrderTracker | wasAnyMethodCalledBeforeInit() | integrationType unknown.");
        }
        return hasInvalidCalls;
    }

    /**
     * Determines which invalid methods were called before initiation, uses integration type keys
     * @param integrationTypeKey  - to determine which integration to check
     *
     * @return list of method names that were called before initialization
     */
    public synchronized String getBeforeInitMethodNames(int integrationTypeKey) {
        // Returns what the last wasAnyMethodCalledBeforeInit stored for this key, or null if it
        // never ran. It does not rescan the list.
        switch (integrationTypeKey) {
            case -1: // test
                return illegalMethodCalls_TEST;
            case 1: // standard
                return illegalMethodCalls_STD;
            case 3: // api
                return illegalMethodCalls_API;
            case 2: // js
                return illegalMethodCalls_JS;
            default:
                throw new TBLIVLoggedException("InitFirstVerificationTest | MethodCallOrderTracker | rememberNonInitApiMethodCall() | integrationType unknown.");
        }
    }

    /**
     * Remember the methodName that was called, used for verification
     * @param integrationTypeKey
     *  - to determine which integration to check
     * @param methodName
     *  - the method name that was called
     */
    public synchronized void rememberNonInitApiMethodCall(int integrationTypeKey, String methodName){
        String integrationTypeName = TBLIntegrationTypeNameParser.getNameFor(integrationTypeKey);
        TBLIVLogger.log("InitFirstVerificationTest | MethodCallOrderTracker | rememberNonInitApiMethodCall() | integrationType = " + integrationTypeName + ", methodName = " + methodName);
        TBLMethodCall methodCall = new TBLMethodCall(integrationTypeKey, methodName);
        // A method name is recorded once per integration type; repeated calls are ignored.
        if (!nonInitMethodsCalls.contains(methodCall)) {
            nonInitMethodsCalls.add(methodCall);
        }
    }
    
    /**
     * clears all tracked methods for provided calling group (uses integration type keys)
     * @param integrationTypeKey 
     *  - to determine which integration to check
     */
    public synchronized void clearTrackedMethods(int integrationTypeKey) {
        // Matches are collected first because removing from the list inside its for-each loop
        // would throw ConcurrentModificationException.
        ArrayList<TBLMethodCall> arrayToDelete = new ArrayList<>();
        for (TBLMethodCall methodCall : nonInitMethodsCalls) {
            if (methodCall.integrationType == integrationTypeKey) {
                arrayToDelete.add(methodCall);
            }
        }
        // Stored scan strings are not reset here. getBeforeInitMethodNames still returns the
        // previous result until the next scan.
        nonInitMethodsCalls.removeAll(arrayToDelete);
    }
}
