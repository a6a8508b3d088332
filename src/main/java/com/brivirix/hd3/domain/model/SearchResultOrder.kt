/*
 * Ranks search result sources by a default order and converts lists of them to and from
 * comma-separated ordinal strings, dropping unsupported sources.
 */
package com.brivirix.hd3.domain.model

enum class SearchResultOrder(val defaultOrder: Int) {
    GlobalAddressList(1),
    InAppContacts(4),
    SuggestedContacts(6),
    SystemContacts(5),
    Local(7),
    OrganizationChart(2),
    CustomerContact(3);

    companion object {
        private val unsupportedList = listOf(SystemContacts, InAppContacts)

        // Ordinals of the supported entries, sorted by their default order and joined with ","
        @JvmStatic
        fun defaultList(): String {
            // With the declared entries, Local and both unsupported ones drop out, giving
            // "0,5,6,2".
            return values().filter { it != Local && !unsupportedList.contains(it) }.sortedBy { it.defaultOrder }.joinToString(",") { it.ordinal.toString() }
        }

        @JvmStatic
        fun isSupport(supportOrganizationChart: Boolean, item: SearchResultOrder): Boolean {
            // Organization chart is rejected only when the caller lacks support for it; apart from
            // that, every entry except Local passes, including the unsupported-list ones.
            if (!supportOrganizationChart && item == OrganizationChart) {
                return false
            }

            return Local != item
        }

        @JvmStatic
        fun toList(order: String): List<SearchResultOrder> {
            // Tokens are ordinals, so reordering entries changes stored meaning; a non-numeric,
            // empty or out-of-range token throws.
            return order.split(",").map {
                (values()[it.toInt()])
            }.filter {
                unsupportedList.contains(it).not()
            }
        }

        @JvmStatic
        fun toStrings(orders: List<SearchResultOrder>): String {
            // Keeps the given order and does no filtering.
            return orders.joinToString(",") { it.ordinal.toString() }
        }
    }
}
