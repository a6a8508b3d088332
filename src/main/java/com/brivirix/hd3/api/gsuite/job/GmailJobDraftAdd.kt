/*
 * Creates a Gmail draft from a stored RFC 822 file. A RequestDraftBodyDelegate turns the file and
 * the optional thread id into a request body. The service from createSendMail then posts that body
 * as a draft for the "me" user, and the parsed response is kept in result. A null call or a
 * non-success response becomes a GoogleResponseException. The delegate is closed on every path.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.job.delegate.RequestDraftBodyDelegate
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.response.GmailDraftResponse
import com.brivirix.hd3.domain.platform.cypher.file.IFile
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException

import kotlin.text.Charsets

class GmailJobDraftAdd(
    context: Context,
    notifier: CommandNotifier,
    factory: DomainFactory,
    private val rfc822out: IFile,
    private val messageId: String?,
    private val threadId: String?
) : AbstractJob(context, notifier, factory) {

    /**
     * Set only after a successful response, so it stays null when runInternal throws.
     */
    var result: GmailDraftResponse? = null
        private set

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        val threadId = threadId

        // The delegate must be closed once it is built; the finally block does this even when
        // createSendMail or write throws.
        val delegate = RequestDraftBodyDelegate(mFileManager, rfc822out, null, threadId)
        try {
            val service = createSendMail(account)

            val requestBody = delegate.write()

            val call = service.createMail("me", requestBody!!)
            if (call != null) {
                val response = call.execute()
                if (!response.isSuccessful) {
                    // The error body is read as UTF-8 text and put into the message; with no error
                    // body the suffix is empty.
                    throw GoogleResponseException(null, "Failed Draft ${response.errorBody()?.bytes()?.toString(charset = Charsets.UTF_8) ?: ""}")
                }

                result = response.body()
            } else {
                throw GoogleResponseException(null, "Null")
            }
        } catch (e: GoogleJsonResponseException) {
            // GoogleJsonResponseException extends IOException, so it must be caught first to pass
            // through unwrapped.
            throw e
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        } finally {
            delegate.close()
        }

        // Returns 0 on success.
        return 0
    }

}
