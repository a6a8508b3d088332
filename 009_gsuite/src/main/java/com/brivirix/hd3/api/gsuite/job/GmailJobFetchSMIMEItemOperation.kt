/*
 * Downloads one Gmail message in raw form and writes it into the caller's file. runInternal builds
 * a Gmail client and streams the raw response into a cache temp file. It then passes that cached
 * copy through messageBase64Stream into the target file, and deletes the temp file on every exit
 * path. I/O failures surface as GoogleResponseException, while Gmail JSON errors pass through
 * unchanged.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.messageBase64Stream
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.Format
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.BufferedInputStream
import java.io.IOException

import org.apache.commons.io.IOUtils

class GmailJobFetchSMIMEItemOperation(
    context: Context,
    service: CommandNotifier,
    mailbox: MailboxEntity?,
    private val message: MessageEntity,
    private val file: IFile,
    factory: DomainFactory
) : AbstractJob(context, service, factory) {

    companion object {
        private val TAG: String = GmailJobFetchSMIMEItemOperation::class.java.simpleName
    }

    @Throws(
        GoogleResponseException::class,
        AuthenticationFailedException::class,
        GoogleJsonResponseException::class
    )
    override suspend fun runInternal(account: AccountEntity): Int? {

        val service = createGmail(account)
        // The temp file is created before the try so the outer finally can delete it. If
        // createCacheTempFile returns null, the !! below throws, and the null check in the finally
        // then skips deletion.
        val tempFile = mDomainFactory.fileManager.createCacheTempFile("fetch")
        try {
            try {
                val remoteMessage = service.users().messages()["me",
                        message.serverId].setFormat(Format.Raw.value)

                // Download raw email stream
                val response = remoteMessage.executeUnparsed()
                val contentStream = BufferedInputStream(response.getContent())

                val outputStream = tempFile!!.newBufferedOutputStream()

                try {
                    // The content is Base64 encoded, but we don't decode now.
                    IOUtils.copy(contentStream, outputStream)
                } finally {
                    // Runs whether or not the copy succeeds, so both streams and the HTTP
                    // connection are released before the temp file is reopened for reading.
                    outputStream.flush()
                    IOUtils.closeQuietly(contentStream)
                    IOUtils.closeQuietly(outputStream)
                    response.disconnect()
                }

                val tempInputStream = tempFile.newBufferedInputStream()
                val finalOutputStream = file.newBufferedOutputStream()
                // The cached copy is read back from the temp file, and the charset taken from the
                // response headers is handed to messageBase64Stream along with it.
                messageBase64Stream(
                    tempInputStream,
                    finalOutputStream,
                    response.contentCharset
                )
            } catch (e: GoogleJsonResponseException) {
                // GoogleJsonResponseException is itself an IOException, so this catch must stay
                // ahead of the IOException one; otherwise Gmail API errors would be wrapped as
                // GoogleResponseException.
                throw e
            } catch (e: IOException) {
                throw GoogleResponseException(e)
            }
        } finally {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete()
            }
        }
        return 1
    }
}
