/*
 * Declares a mailbox sync contract: a suspending sync returning an Int, plus getters for change
 * counts, a new-mail flag and error text.
 */
package com.brivirix.hd3.engine

/**
 * Handler interface for mailbox sync operations.
 */
interface IMailboxSyncHandler {
    /**
     * The annotation declares HighPriorityCommandException to Java callers.
     */
    @Throws(HighPriorityCommandException::class)
    suspend fun performSync(): Int
    fun getTotalChangeCount(): Int
    fun getAddCount(): Int
    fun getUpdateCount(): Int
    fun getDeleteCount(): Int
    fun getRubusCount(): Int
    fun getAttachmentCount(): Int
    fun isNewMailNotify(): Boolean
    fun getErrorDetails(): String?
}
