/*
 * Compares two values, each cast to a list, by their toString text, so ordering is by text and not
 * by element value: [10] sorts before [9].
 */
package com.brivirix.hd3.domain.model.virtual

import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Orders postal lists by their string form.
 */
class PostalListComparatorFirst<T> : Comparator<T> {
    /**
     * A null or non-list argument makes the cast throw instead of returning an order.
     */
    override fun compare(a: T, b: T): Int {
        val postalFirstName1 = (a as List<*>).toString()
        val postalFirstName2 = (b as List<*>).toString()

        return compareValues(postalFirstName1, postalFirstName2)
    }
}
