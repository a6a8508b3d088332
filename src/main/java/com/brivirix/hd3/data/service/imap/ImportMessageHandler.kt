/*
 * Uploads a message file to the mailbox's remote folder, dated from its own headers. Temp bodies
 * use a suffix built from the account key, and the finally block deletes them by that suffix after
 * closing the folder.
 */
package com.brivirix.hd3.data.service.imap

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.data.TempDirectory
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.extension.findReceivedDate
import com.brivirix.hd3.domain.extension.toInternalDateFormat
import com.brivirix.hd3.domain.utils.mime.mail.Folder

import java.io.File

class ImportMessageHandler(
    private val domainFactory: DomainFactory,
    private val account: AccountEntity,
    private val mailbox: MailboxEntity
) {

    fun perform(file: File): Boolean {
        val remoteStore = domainFactory.getOrCreateStore(account)
        val serverId = mailbox.serverId
        // A mailbox with no server id gives false before the store folder is touched, while a
        // missing remote folder throws to the caller.
        if (serverId.isNullOrEmpty()) {
            LogTimber.i("[import message] mailbox serverId is null")
            return false
        }
        val remoteFolder = remoteStore.getFolder(serverId)
        if (!remoteFolder.exists()) {
            throw IllegalAccessException()
        }
        val suffix = createSyncSuffix(mailbox.accountKey)

        val stream = file.inputStream()
        val message = stream.buffered().use { domainFactory.createMimeMessage(it) }
        message.tempBodySuffix = suffix

        val headers = message.headers
        // The first Received date is used, then the sent date; with neither, internalDate is null.
        val date = headers.findReceivedDate().firstOrNull() ?: message.sentDate
        val internalDate = if (date != null) {
            date.toInternalDateFormat()
        } else {
            null
        }

        remoteFolder.setTempBodySuffix(createSyncSuffix(mailbox.accountKey))
        remoteFolder.open(Folder.OpenMode.READ_WRITE)

        // Only importMessage failures become false, and errors raised above propagate.
        return try {
            val message = domainFactory.createMimeMessage()
            remoteFolder.importMessage(message, file, true, internalDate)
            true
        } catch (e: Exception) {
            LogTimber.wtf(e)
            false
        } finally {
            remoteFolder.close(false)

            // clean up
            try {
                // With accountKey 42, names starting with body_sync_imap_42 or sync_imap_42 are
                // deleted; a null listing counts as empty.
                val cacheFiles = TempDirectory.getTempDirectory().listFiles() ?: arrayOf()
                val checkPrefix = "body_$suffix"
                for (cache in cacheFiles) {
                    if (cache.name.startsWith(checkPrefix) || cache.name.startsWith(suffix)) {
                        cache.delete()
                    }
                }
            } catch (e: Exception) {
                // Cleanup errors are swallowed and never change the result.
                e.printStackTrace()
            }
        }
    }

    private fun createSyncSuffix(accountKey: Long): String {
        return "sync_imap_$accountKey"
    }
}
