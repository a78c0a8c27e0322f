/*
 * Holds test ids in the order given; duplicates are kept and zero arguments give an empty list.
 */
package com.cyratra.android.integration_verifier.testing;

import java.util.ArrayList;

public class TBLTestIDs {

    /* Variables */
    private ArrayList<Integer> ids;

    public TBLTestIDs(int... ids) {
        this.ids = new ArrayList<>();

        // Each int is boxed into the list.
        for (int id : ids) {
            this.ids.add(id);
        }
    }

    public boolean isEmpty() {  return ids.isEmpty(); }

    public ArrayList<Integer> getIdsArrayList() { return this.ids; }
}
