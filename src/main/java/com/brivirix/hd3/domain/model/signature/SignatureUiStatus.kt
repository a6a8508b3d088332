/*
 * Enumerates the outcomes of a signature action and sorts each one into success or failure.
 */
package com.brivirix.hd3.domain.model.signature

enum class SignatureUiStatus {
    None,
    ValidSyncCreated,
    SyncFailed,
    LimitedSizeFailed,
    SetAsDefaultSignatureFailed,
    RenameFailed,
    ValidFailed;
    
    /**
     * Only None and ValidSyncCreated count as success.
     */
    fun isSuccess(): Boolean {
        return this == None || this == ValidSyncCreated
    }

    /**
     * Any constant added later counts as failed unless isSuccess names it.
     */
    fun isFailed(): Boolean {
        return !isSuccess()
    }
}
