/*
 * Orders values cast to lists by their rendered text, so [a, b] comes before [b] because "a" is
 * less than "b".
 */
package com.brivirix.hd3.domain.model.virtual

import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Orders postal lists by their string form.
 */
class PostalListComparatorSecond<T> : Comparator<T> {
    /**
     * The cast throws for any argument that is null or not a List.
     */
    override fun compare(a: T, b: T): Int {
        val postalFirst1 = (a as List<*>).toString()
        val postalFirst2 = (b as List<*>).toString()

        return compareValues(postalFirst1, postalFirst2)
    }
}
