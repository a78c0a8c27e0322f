/*
 * Call list whose contains compares stored TBLMethodCall entries by name and integration type
 * through equals; any other argument type falls back to ArrayList.contains.
 */
package com.cyratra.android.integration_verifier.testing.tests.init_order;

import java.util.ArrayList;

public class TBLMethodList extends ArrayList<TBLMethodCall>{

    @Override
    public boolean contains(Object element) {
        if (element instanceof TBLMethodCall) {
            for (TBLMethodCall methodCall : this) {
                if (methodCall.equals(element)) {
                    return true;
                }
            }
            return false;
        } else {
            return super.contains(element);
        }
    }
    
}
