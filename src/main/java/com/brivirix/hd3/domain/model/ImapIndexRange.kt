package com.brivirix.hd3.domain.model

/**
 * |start| 상대적인 순서로 UID를 계산할 때
 * |fetchedRange| index range (동기화 몇건)
 */
data class ImapIndexRange(
    val start: Long,
    val fetchedRange: Long,
) {

    fun isInitSyncItem(uid: String): Boolean {
        // A non-numeric uid throws NumberFormatException.
        val lUid = uid.toLong()

        if (lUid < 1) {
            return false
        }

        // With fetchedRange 50, uid "50" is true and "51" is false.
        return lUid <= fetchedRange
    }

    fun isValid(): Boolean {
        return fetchedRange > 0
    }
}
