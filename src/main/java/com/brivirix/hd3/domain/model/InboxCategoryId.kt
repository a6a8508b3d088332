/*
 * Maps raw category types to inbox category ids and builds SQL fragments that filter rows by those
 * ids.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.debug.NPDebug

object InboxCategoryId {
    const val None = 0
    const val Personal = 1
    const val Social = 2
    const val Promotions = 3
    const val Updates = 4
    const val Forums = 5
    const val Business = 6

    @JvmStatic
    fun toListQuery(typeFilters: List<Int>?, columnName: String): String {
        // A null or empty list gives an empty string, so the caller's query is left unfiltered.
        if (typeFilters.isNullOrEmpty()) return ""
        val filters = typeFilters.map { fromType(it) }.toMutableList()
        // Uncategorized items are always included.
        filters.add(None)

        val query = StringBuilder()
        query.append(" and ")
        query.append(columnName)
                .append(" in (")

        // A space goes before the first id and a comma before each later one; for example [22, 24]
        // with column "cat" gives " and cat in ( 2,4,0) ".
        var sep = ' '
        for (filter in filters) {
            query.append(sep)
            query.append(filter)
            sep = ','
        }
        query.append(") ")
        return query.toString()
    }

    @JvmStatic
    fun fromType(type: Int): Int {
        // Only types 21 to 25 are accepted; any other value throws what NPDebug.shouldNotBeHere
        // returns, which aborts toListQuery too.
        return when (type) {
            21 -> Personal
            22 -> Social
            23 -> Promotions
            24 -> Updates
            25 -> Forums
            else -> throw NPDebug.shouldNotBeHere()
        }
    }
}
