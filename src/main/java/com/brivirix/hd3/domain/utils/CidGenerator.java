/*
 * Replaces content IDs with random UUID strings and remembers each mapping. setNewCID stores and
 * returns a fresh ID for an old one. getNewCID returns the stored ID, or the argument itself when
 * none exists. clear forgets all mappings.
 */
package com.brivirix.hd3.domain.utils;

import java.util.HashMap;
import java.util.UUID;

public class CidGenerator {
    private static final String TAG = "CidGenerator";

    private static final boolean DEBUG = false;

    private HashMap mCidMap = new HashMap();

    public CidGenerator() {
    }

    public String getNewCID(String cid) {
        String newCid = (String) mCidMap.get(cid);

        if (newCid == null) {
            newCid = cid;
        }

        return newCid;
    }

    public String setNewCID(String oldCid) {
        String newCid = UUID.randomUUID().toString();

        mCidMap.put(oldCid, newCid);

        return newCid;
    }

    public void clear() {
        mCidMap.clear();
    }
}
