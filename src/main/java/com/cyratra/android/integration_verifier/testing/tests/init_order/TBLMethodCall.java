/*
 * Value pairing a called method's name with its integration type key; equals matches on both
 * fields, which lets TBLMethodList.contains skip repeated calls.
 */
package com.cyratra.android.integration_verifier.testing.tests.init_order;

public class TBLMethodCall{

    int integrationType;
    String name;

    public TBLMethodCall(int integrationType, String name) {
        this.integrationType = integrationType;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        TBLMethodCall objToCheck = (TBLMethodCall) obj;
        return this.name.equals(objToCheck.name) && this.integrationType == objToCheck.integrationType;
    }
}
