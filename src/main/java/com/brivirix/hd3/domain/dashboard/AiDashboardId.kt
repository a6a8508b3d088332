/*
 * Pairs an email id with an item id and converts them to and from the hyphen-joined text that
 * toWeb writes.
 */
package com.brivirix.hd3.domain.dashboard

data class AiDashboardId(
    val emailId: Long,
    val itemId: Long
) {
    companion object {
        /**
         * Expects "emailId-itemId", so "12-34" yields (12, 34); a missing part or non-numeric text
         * throws.
         */
        fun create(id: String): AiDashboardId {
            val ids = id.split("-")
            return AiDashboardId(ids[0].toLong(), ids[1].toLong())
        }
    }

    fun toWeb() = "$emailId-$itemId"
}
