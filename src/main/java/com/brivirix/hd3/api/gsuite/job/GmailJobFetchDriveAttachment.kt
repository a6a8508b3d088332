/*
 * Fetches an attachment stored as a Drive file, using the attachment's location as the file id.
 * The media response is streamed into a temp cache file through NxProgressOutputStream, and that
 * file is then passed to the file manager to save against the attachment entity. Unlike the Gmail
 * path, the bytes are saved as downloaded, with no decoding step. interrupted() can disconnect the
 * stored response, and the temp file is deleted in the finally block.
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
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.AttachmentEntity
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException
import java.io.InputStream

import org.apache.commons.io.IOUtils

class GmailJobFetchDriveAttachment(context: Context,
                                   notifier: CommandNotifier,
                                   private val attachment: AttachmentEntity,
                                   factory: DomainFactory,
                                   private val callback: NxProgressStreamCallback)
    : AbstractJob(context, notifier, factory) {
    private var isInterrupted = false
    /**
     * The media response is kept here so interrupted() can disconnect it while the download is
     * running.
     */
    private var response: HttpResponse? = null

    /**
     * Disconnect errors are printed and swallowed, so the interrupted flag is still set after a
     * failed disconnect.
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

        // The temp file below lives in this folder, so a folder that cannot be created ends the
        // job with a wrapped IOException.
        val cacheDir = mFileManager.cacheDir
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                LogTimber.tag(TAG).wtf("failed to create attachment cache folder")
                throw GoogleResponseException(IOException("failed to create attachment cache folder"))
            }
        }

        var outputFile: IFile? = null

        try {
            outputFile = mDomainFactory.fileManager.createCacheTempFile("attachment_file")
            val driveService = createDrive(account)
            val attachmentId = attachment.location
            // An empty location means there is no Drive file id to request, so the job fails
            // before any network call.
            if (TextUtils.isEmpty(attachmentId)) {
                throw GoogleResponseException(null, "Invalid location ($attachmentId)")
            }

            // executeMedia requests the file's content rather than its metadata JSON, so the
            // response body is the attachment bytes.
            response = driveService.files().get(attachmentId).executeMedia()

            val nos = NxProgressOutputStream(outputFile.newBufferedOutputStream(), callback)
            try {
                response?.download(nos)
            } finally {
                // The flush and close run even if the download throws, so any partial data is
                // written out before the finally block deletes the file.
                nos.flush()
                IOUtils.closeQuietly(nos)
                response?.disconnect()
            }

            var input: InputStream = outputFile.newBufferedInputStream()
            mFileManager.saveAttachment(input, attachment)

            callback.end()
        } catch (e: GoogleJsonResponseException) {
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        } finally {
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete()
            }
        }

        // Returns 0 only after the file is saved and end() has been called; failures are thrown.
        return 0
    }

    companion object {
        private const val TAG = "GmailJobFetchAttachment"
    }
}
