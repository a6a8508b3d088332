/*
 * Sorts ChunkEmail items by time, newest first; a null item throws.
 */
package com.brivirix.hd3.domain.model

import java.util.Comparator

class CreateEventComparator : Comparator<OfficeVault.ChunkEmail> {
    override fun compare(a: OfficeVault.ChunkEmail?, b: OfficeVault.ChunkEmail?): Int {
        // Swapping the arguments reverses the natural order.
        return compareValues(b!!.time, a!!.time)
    }
}
