/*
 * Declares localized text lookups by StringResId and StringPluralsId, folder display names from
 * mailbox and inbox types, size formatting, chat text conversion and event date phrases. Some
 * lookups suspend while others are synchronous, so which one is called depends on whether the
 * caller is in a coroutine.
 */
package com.brivirix.hd3.domain.manager

interface StringManager {
    /**
     * May return null, unlike the synchronous getString, which always returns a non-null String.
     */
    suspend fun getStringAsync(stringId: StringResId): String?
    suspend fun getFolderDisplayNameByMailboxType(mailboxType: Int, inboxType: Int, mailboxName: String): String
    fun getMessageDecodeErrorString(): String
    fun getEncryptedString(): String
    suspend fun getFolderDisplayName(folderType: Int, inboxType: Int, mailboxName: String): String
    fun getFolderNameId(mailboxType: Int, displayName: String): String
    fun chatMessageToText(html: String): String
    fun getString(stringId: StringResId): String
    fun getQuantityText(stringId: StringPluralsId, size: Int): String
    fun formatSize(totalSize: Long): String
    fun getEncryptionSnippetString(smimeCertificateInstalled: Boolean): String
    /**
     * rrule is nullable, so an event date can be built without a recurrence rule.
     */
    fun buildEventDate(dtStart: Long, dtEnd: Long, allDay: Boolean, rrule: String?): String
    fun proposeEventDate(senderName: String, dtStart: Long, dtEnd: Long): String
}
