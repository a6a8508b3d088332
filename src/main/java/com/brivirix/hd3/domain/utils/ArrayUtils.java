/*
 * Finds objects in arrays by linear search using equals.
 */
package com.brivirix.hd3.domain.utils;

public class ArrayUtils {

    public static final boolean arrayContains(Object[] a, Object o) {
        int index = arrayIndex(a, o);

        return (index >= 0);
    }

    /**
     * Returns the first index whose element equals o, or -1. The array and every element scanned
     * must be non-null.
     */
    public static final int arrayIndex(Object[] a, Object o) {
        int count = a.length;
        for (int i = 0; i < count; ++i) {
            if (a[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }
}
