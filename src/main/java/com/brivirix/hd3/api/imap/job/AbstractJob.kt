/*
 * Runs an IMAP job for one account. call blocks the calling thread while run executes on the IO
 * dispatcher, and run hands the work to the subclass's runInternal. After an authentication
 * failure on an OAuth receive host, run refreshes the token and retries once; after any other
 * failure it retries once only when isRetry and the flag from setTrySyncAtException are both true.
 * Every exception that escapes, including one from a retry, is logged and wrapped in
 * ImapCommonException.
 */
package com.brivirix.hd3.api.imap.job

import android.content.Context
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.SuspendJobExecutor
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.imap.exception.ImapCommonException
import com.brivirix.hd3.api.imap.exception.ImapResponseException
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.debug.NPDebug
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class AbstractJob(
    protected val context: Context,
    protected var notifier: CommandNotifier,
    protected val domainFactory: DomainFactory
) : SuspendJobExecutor {
    /**
     * Read by isTrySyncAtException, which returns this flag whatever the exception is; it must be
     * set before call for a retry to happen.
     */
    private var retry = false
    private val accountRepository: AccountRepository = domainFactory.accountRepository

    @Throws(JobCommonException::class)
    final override fun call(account: AccountEntity): Int {
        return coroutineCall { run(account) }
    }

    @Throws(JobCommonException::class)
    override suspend fun run(account: AccountEntity): Int {
        // The outer try also catches a failing retry thrown from the inner handlers, so callers
        // only ever see ImapCommonException.
        try {
            try {
                return runInternal(account)
            } catch (e: AuthenticationFailedException) {
                LogTimber.tag(TAG).wtf(e, "Exception occurred in Imap/CalCardDav #1.\n")
                val hostAuth = accountRepository.getOrCreateHostAuthRecv(account)
                if (hostAuth.isOAuthType) {
                    val setupService = domainFactory.authenticationManager
                    // An OAuth host retries after the token refresh without checking the retry
                    // flags.
                    setupService.refreshAccessToken(account)
                    return runInternal(account)
                } else if (isRetry && isTrySyncAtException(e)) {
                    return runInternal(account)
                }
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                LogTimber.tag(TAG).wtf(e, "Exception occurred in Imap/CalCardDav #1.\n")
                if (isRetry && isTrySyncAtException(e)) {
                    return runInternal(account)
                }
                throw e
            }
        } catch (e: Exception) {
            LogTimber.tag(TAG).wtf(e, "Exception occurred in Imap/CalCardDav #2.\n ")
            val appException = ImapCommonException(context, TAG, e)
            throw appException
        }
    }

    @Throws(ImapResponseException::class, AuthenticationFailedException::class, IOException::class)
    protected abstract suspend fun runInternal(account: AccountEntity): Int

    fun interrupted() {
    }

    private fun isTrySyncAtException(e: Exception): Boolean {
        return retry
    }

    fun setTrySyncAtException(retry: Boolean) {
        this.retry = retry
    }

    // Runs the suspend callback on the IO dispatcher and blocks until it finishes
    private fun <R> coroutineCall(callback: suspend () -> R): R {
        val latch = CountDownLatch(1)

        // Both variables are written on the IO thread; the countDown and await pair makes those
        // writes visible after await returns.
        var result: R? = null
        var exception: Exception? = null
        CoroutineScope(Dispatchers.IO).launch {
            try {
                result = callback.invoke()
            } catch (e: Exception) {
                exception = e
            } finally {
                latch.countDown()
            }
        }
        latch.await()

        exception?.let {
            throw it
        }

        // Reaching here with a null result means the callback ended without a value or a stored
        // exception.
        return result ?: throw NPDebug.shouldNotBeHere()
    }

    companion object {
        private val TAG = AbstractJob::class.java.simpleName
    }
}
