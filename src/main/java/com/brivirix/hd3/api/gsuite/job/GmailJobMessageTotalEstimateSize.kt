/*
 * Reads the signed-in user's Gmail profile and keeps its total message count, which resultItems
 * exposes after the job runs. It stays -1 before a run and when the profile has no count.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException

class GmailJobMessageTotalEstimateSize(context: Context, notifier: CommandNotifier, domainFactory: DomainFactory) : AbstractJob(context, notifier, domainFactory) {

    private var _resultItems: Long = -1L

    val resultItems get() = _resultItems

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    override suspend fun runInternal(account: AccountEntity): Int {
        try {
            val service = createGmail(account)
            val request = service.users().getProfile("me")
            val response = request.execute()

            // 대략 문설 아이템 갯수를 답 변으로 전달하자.
            _resultItems = response?.messagesTotal?.toLong() ?: -1
        } catch (ex: GoogleJsonResponseException) {
            // GoogleJsonResponseException is itself an IOException, so it is caught first and
            // rethrown as is; other I/O errors are wrapped in GoogleResponseException.
            throw ex
        } catch (e: IOException) {
            throw GoogleResponseException(e)
        }

        return 0
    }
}
