/*
 * Sends a stored MIME file through Gmail and turns every failure into an exception.
 * RequestSendBodyDelegate writes the request body and is closed on every path.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.RequestSendBodyDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

/**
 * Sends one RFC 822 message through Gmail's messages/send. [threadId] (the stored, base64-encoded
 * conversation id) keeps a reply or forward in its thread. Returns 0 once Gmail accepted it; a
 * refusal throws.
 */
class GmailJobSendMail(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    message: MessageEntity,
    private val mimeFile: IFile,
    private val itemId: String?,
    private val threadId: String?
) : AbstractJob(context, notifier, factory) {

    override fun isRetry(): Boolean = false

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val delegate = RequestSendBodyDelegate(mFileManager, mimeFile, itemId, threadId)
        try {
            // write() must not return null here, and a null call is reported as a
            // GoogleResponseException.
            val call = createSendMail(account).sendMail("me", delegate.write()!!)
                ?: throw GoogleResponseException(null, "Null")
            val response = call.execute()
            if (!response.isSuccessful) {
                // The error body text and the HTTP status go into the exception.
                throw GoogleResponseException(null, "Failed Send ${response.errorBody()?.bytes()?.toString(Charsets.UTF_8) ?: ""}", response.code())
            }
        } catch (e: GoogleJsonResponseException) {
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        } finally {
            delegate.close()
        }
        // Reached only when the response was successful.
        return 0
    }
}
