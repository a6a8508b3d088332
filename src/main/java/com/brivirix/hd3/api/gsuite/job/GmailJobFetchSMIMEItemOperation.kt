/*
 * Downloads one Gmail message in raw format and writes its decoded content into a caller-supplied
 * file. The HTTP response is first copied unparsed into a cache temp file, then streamed back out
 * through messageBase64Stream using the response charset. Google JSON errors propagate unchanged,
 * other I/O errors are wrapped, and the temp file is deleted on every exit path.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpResponse
import com.brivirix.hd3.LogTimber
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
import java.io.InputStream

import org.apache.commons.io.IOUtils

/**
 * message supplies the server id to fetch, and file receives the decoded bytes.
 */
class GmailJobFetchSMIMEItemOperation(
        context: Context,
        service: CommandNotifier,
        mailbox: MailboxEntity?,
        private val message: MessageEntity,
        private val file: IFile,
        factory: DomainFactory
) : AbstractJob(context, service, factory) {

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, GoogleJsonResponseException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val service = createGmail(account)
        val result = 0
        // The temp file holds the raw JSON response between the download and decode steps, and the
        // outer finally removes it.
        val messageFile = mDomainFactory.fileManager.createCacheTempFile("fetch")
        try {
            var bis: InputStream? = null
            try {
                // "me" addresses the account that createGmail authenticated, and the raw format
                // makes the response carry the whole message as one encoded field.
                val request = service.users().messages().get(
                        "me",
                        message.serverId).setFormat(Format.Raw.value)

                // Download the raw response to a temp file, then decode its base64 payload into the target file
                val response: HttpResponse = request.executeUnparsed()
                bis = BufferedInputStream(response.content)
                val os = messageFile!!.newBufferedOutputStream()
                try {
                    IOUtils.copy(bis, os)
                } finally {
                    // Flushing before closing ensures every buffered byte is on disk before the
                    // temp file is reopened for reading.
                    os.flush()
                    IOUtils.closeQuietly(bis)
                    IOUtils.closeQuietly(os)
                    // The connection is released once the body is copied; the charset read below
                    // is taken from this same response object.
                    response.disconnect()
                }

                val jsonIn = messageFile.newBufferedInputStream()
                val output = file.newBufferedOutputStream()
                // The server's declared charset is passed on so the JSON text is read with the
                // encoding it was sent in.
                val contentCharset = response.contentCharset
                messageBase64Stream(jsonIn, output, contentCharset)
            } catch (e: GoogleJsonResponseException) {
                LogTimber.wtf(e)
                throw e
            } catch (e: IOException) {
                LogTimber.wtf(e)
                throw GoogleResponseException(e)
            }
        } finally {
            // This runs on success and failure alike, so a failed fetch leaves no temp file
            // behind.
            if (messageFile != null && messageFile.exists()) {
                messageFile.delete()
            }
        }
        // Every failure throws, so a normal return always yields 0, the success of the fetch handlers
        // that run this job.
        return result
    }

    companion object {
        private val TAG = GmailJobFetchSMIMEItemOperation::class.java.simpleName
    }
}
