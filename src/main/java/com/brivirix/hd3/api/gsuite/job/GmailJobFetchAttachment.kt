/*
 * Fetches one Gmail attachment: it resolves the stored message, streams the raw API response into
 * a temp cache file through NxProgressOutputStream, decodes the base64 payload into a second temp
 * file, then passes that file to the file manager to save against the attachment entity. The live
 * HttpResponse is shared between runInternal and interrupted() under the job's lock, so a cancel
 * from another thread can disconnect it during the copy. Both temp files are deleted in the
 * finally block whether the job succeeds or fails. IOExceptions are wrapped in
 * GoogleResponseException, and GoogleJsonResponseException is rethrown unchanged.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.text.TextUtils

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpResponse
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.http.NxProgressOutputStream
import com.brivirix.hd3.api.base.http.NxProgressStreamCallback
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.model.attachmentBase64Stream
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.repository.MessageRepository
import com.brivirix.hd3.domain.utils.MimeTable
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import org.apache.commons.io.IOUtils

class GmailJobFetchAttachment(context: Context,
                              notifier: CommandNotifier,
                              private val attachment: AttachmentEntity,
                              factory: DomainFactory,
                              private val callback: NxProgressStreamCallback)
    : AbstractJob(context, notifier, factory) {

    private val messageRepo: MessageRepository = factory.messageRepository
    private var isInterrupted = false
    /**
     * The response being read, or null before the request runs; it is written by setRequest and
     * read by interrupted(), both synchronized on this job.
     */
    private var response: HttpResponse? = null

    /**
     * Disconnecting the live response makes a blocked copy fail with an IOException; a failure
     * from disconnect is printed and swallowed, so the flag below is still set.
     */
    @Synchronized override fun interrupted() {
        response?.let {
            try {
                it.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        isInterrupted = true
    }

    @Synchronized
    fun setRequest(response: HttpResponse?) {
        this.response = response
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, GoogleJsonResponseException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        LogTimber.tag(TAG).v("makeupEWSCommand()")

        // The temp files below are created in this folder, so a failed mkdirs stops the job early
        // with a wrapped IOException.
        val cacheDir = mFileManager.cacheDir
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                LogTimber.tag(TAG).wtf("failed to create attachment cache folder")
                throw GoogleResponseException(IOException("failed to create attachment cache folder"))
            }
        }

        // Declared outside the try so the finally block can delete whichever temp files were
        // created before a failure.
        var outputFile: IFile? = null
        var orgFile: IFile? = null

        try {
            outputFile = mDomainFactory.fileManager.createCacheTempFile("attachment_file")
            orgFile = mDomainFactory.fileManager.createCacheTempFile("org_file")
            val gmail = createGmail(account)
            val attachments = gmail.users().messages().attachments()
            val attachmentId = attachment.location
            val messageId = attachment.originId
            if (TextUtils.isEmpty(attachmentId) || TextUtils.isEmpty(messageId)) {
                throw GoogleResponseException(null, "Invalid location ($attachmentId) or originId($messageId)")
            }
            // The lookup uses originId, but the request uses the stored message's serverId, so a
            // message missing locally or without a server id fails here.
            val message = messageRepo.getMessageByAccountAndServerId(account, messageId)
            if (message == null || TextUtils.isEmpty(message.serverId)) {
                throw GoogleResponseException(null, "Invalid messageId")
            }

            val request = attachments.get("me", message.serverId, attachmentId)
            // executeUnparsed returns the raw HttpResponse, so the body is streamed to disk rather
            // than parsed into memory.
            val response = request.executeUnparsed()
            // Published before the copy starts so interrupted() can disconnect it while the copy
            // is running.
            setRequest(response)

            val nos = NxProgressOutputStream(outputFile.newBufferedOutputStream(), callback)
            var stream: InputStream = response.content.buffered()
            var os: OutputStream = nos.buffered()
            try {
                IOUtils.copy(stream, os)
            } finally {
                // Flushing before the close pushes buffered bytes into the temp file, and the
                // disconnect releases the connection even if the copy throws.
                os.flush()
                IOUtils.closeQuietly(stream)
                IOUtils.closeQuietly(os)
                response.disconnect()
            }

            // Decode the downloaded base64 payload into the original attachment file
            var jsonIn: InputStream = outputFile.newBufferedInputStream()
            var output: OutputStream = orgFile.newBufferedOutputStream()
            val charset = response.contentCharset
            attachmentBase64Stream(jsonIn, output, charset)

            // The MIME type is looked up from the file name, with application/octet-stream passed
            // as the first argument.
            attachment.mimeType = MimeTable.getMimeType("application/octet-stream", attachment.fileName)

            var input: InputStream = orgFile.newBufferedInputStream()
            mFileManager.saveAttachment(input, attachment)

            // end() is reached only after the attachment has been saved; every failure path leaves
            // through an exception instead.
            callback.end()
        } catch (e: GoogleJsonResponseException) {
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        } finally {
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete()
            }
            if (orgFile != null && orgFile.exists()) {
                orgFile.delete()
            }
        }

        // Success always returns 0; errors are reported only by exceptions.
        return 0
    }

    companion object {
        private const val TAG = "GmailJobFetchAttachment"
    }
}
