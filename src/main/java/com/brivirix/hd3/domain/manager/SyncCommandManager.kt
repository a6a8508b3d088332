/*
 * Declares sync checks and resets: whether roaming or auto-sync settings permit sync for a
 * possibly null account, tests on an integer processing type, deriving that type from an
 * initial-sync flag and bundle, and resets of status, dirty flags, urgency stop and try counts.
 */
package com.brivirix.hd3.domain.manager

import android.os.Bundle
import com.brivirix.hd3.domain.entity.AccountEntity

interface SyncCommandManager {

    fun isAutomaticSyncDisabledByRoaming(account: AccountEntity?): Boolean

    fun isAutoSync(account: AccountEntity?): Boolean

    fun hasSyncItems(processingType: Int): Boolean

    fun hasFolderSync(processingType: Int): Boolean

    fun hasPushOnly(processingType: Int): Boolean

    fun resetSyncStatus(accountId: Long)

    fun resetSyncDirtyStatus()

    fun resetUrgencyStop(): Boolean

    fun willBeProcessingTypes(
        isInitialSync: Boolean,
        params: Bundle
    ): Int
    fun resetTryCount()
}
