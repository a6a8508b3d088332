/*
 * Exports a stored message through the account's engine and copies the result into a temp file in
 * the cache directory. The copy is wrapped as an EMLIFile named by the message subject. A missing
 * account, a missing message, a null export or an export that throws all give null.
 */
package com.brivirix.hd3.data.interactor.message

import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.platform.cypher.file.EMLIFile
import com.brivirix.hd3.domain.platform.cypher.file.ProxyIFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class ForwardAsAttachmentInteractor(
    private val accountId: Long,
    private val domainFactory: DomainFactory
) {
    private val messageRepository = domainFactory.messageRepository
    private val accountRepository = domainFactory.accountRepository
    private val fileManager = domainFactory.fileManager

    suspend operator fun invoke(messageId: Long): EMLIFile? = withContext(Dispatchers.IO) {
        val account = accountRepository.getAccount(accountId) ?: return@withContext null
        val engine = domainFactory.getOrCreateEngine(account)

        val message = messageRepository.getMessage(messageId) ?: return@withContext null

        // A thrown exception is printed and turned into null, so it ends the call just like a null
        // export.
        val attachmentFile = try {
            engine.nxExportEmail(account.id, messageId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return@withContext null

        // File.createTempFile puts a random part between the prefix and the suffix, so message 42
        // gets a name like temp_fw_<random>42.tmp.
        val tempAttachmentFile = File.createTempFile(
            "temp_fw_", "${message.id}.tmp", fileManager.getCacheDir())

        // use closes both streams even if the copy throws.
        attachmentFile.newBufferedInputStream().use { inputStream ->
            FileOutputStream(tempAttachmentFile).buffered().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        // A null subject becomes an empty name.
        return@withContext EMLIFile(ProxyIFile(tempAttachmentFile), message.subject ?: "")
    }
}
