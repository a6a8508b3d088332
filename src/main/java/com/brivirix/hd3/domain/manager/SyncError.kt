/*
 * Holds one sync error type for one account plus its time; equality, hashing and itemKey all
 * ignore the time, replacing the data-class default that would compare it.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.utils.IdUtils
import com.brivirix.hd3.domain.model.eventbus.NotifySyncError

data class SyncError(
    val type: NotifySyncError,
    val accountId: Long,
    val time: Long = System.currentTimeMillis()
) {
    /**
     * Hashes the type's ordinal joined to the account id, e.g. ordinal 2 and account 7 give "2-7".
     */
    val itemKey = IdUtils.hashString64Bit("${type.ordinal}-$accountId")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SyncError

        if (accountId != other.accountId) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
