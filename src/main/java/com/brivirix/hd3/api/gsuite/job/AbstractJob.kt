/*
 * Runs one account's Google Workspace job with one recovery attempt, and builds the API clients
 * that jobs use. Subclasses put their work in runInternal, and run wraps it. On a Google JSON
 * error response, run logs the error, refreshes the token only for a 401, and runs once more. On
 * an authentication failure, it refreshes the token and runs once more. On any other exception, it
 * runs again only if the retry flags allow it. Each create method fetches the account's access
 * token and builds a client on a new NetHttpTransport. That client is redirected to rootUrl when
 * the account's receive address is an http(s) URL.
 */
package com.brivirix.hd3.api.gsuite.job

import android.content.Context
import android.util.Log

import com.google.api.client.auth.oauth2.BearerToken
import com.google.api.client.auth.oauth2.Credential
import com.google.api.client.auth.oauth2.TokenResponse
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.calendar.Calendar
import com.google.api.services.drive.Drive
import com.google.api.services.gmail.Gmail
import com.google.api.services.people.v1.PeopleService
import com.google.api.services.tasks.Tasks
import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.api.base.SuspendJobExecutor
import com.brivirix.hd3.api.base.protocol.command.CommandNotifier
import com.brivirix.hd3.api.gsuite.exception.GoogleCommonException
import com.brivirix.hd3.api.gsuite.exception.GoogleResponseException
import com.brivirix.hd3.api.gsuite.service.GmailRetrofitBuilder
import com.brivirix.hd3.api.gsuite.service.GmailSendMailApi
import com.brivirix.hd3.domain.DomainFactory
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.exception.JobCommonException
import com.brivirix.hd3.domain.manager.ComplianceManager
import com.brivirix.hd3.domain.manager.CrashReportManager
import com.brivirix.hd3.domain.manager.FileManager
import com.brivirix.hd3.domain.manager.NetworkManager
import com.brivirix.hd3.domain.manager.UserAgentManager
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.HostAuthRepository
import com.brivirix.hd3.domain.repository.MailboxRepository
import com.brivirix.hd3.domain.repository.PolicyRepository
import com.brivirix.hd3.domain.utils.mime.mail.AuthenticationFailedException

import java.io.IOException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

import so.rework.app.desktop.BuildConfig

/**
 * Domain services are read once from mDomainFactory when the object is built. mNotifier is a var,
 * so it can be replaced after construction.
 */
abstract class AbstractJob(
    protected val mContext: Context,
    protected var mNotifier: CommandNotifier,
    protected val mDomainFactory: DomainFactory
) : SuspendJobExecutor {
    protected val mFileManager: FileManager = mDomainFactory.fileManager
    protected val mAccountRepository: AccountRepository = mDomainFactory.accountRepository
    protected val mRestrictionRepository: ComplianceManager = mDomainFactory.complianceManager
    protected val mUserAgentManager: UserAgentManager = mDomainFactory.userAgentManager
    protected val mNetworkManager: NetworkManager = mDomainFactory.networkManager
    protected val mHostAuthRepository: HostAuthRepository = mDomainFactory.hostAuthRepository
    protected val mMailboxRepository: MailboxRepository = mDomainFactory.mailboxRepository
    protected val mCrashReporterManager: CrashReportManager = mDomainFactory.crashReportManager
    protected val mPolicyRepository: PolicyRepository = mDomainFactory.policyRepository

    /**
     * Defaults to false, so isTrySyncAtException in this base class returns false until
     * setTrySyncAtException(true) is called.
     */
    private var mRetry: Boolean = false

    init {
        // The HTTP logging setup lives in the process-wide logger in the companion. Because of
        // that, it is only switched on per job in debug builds, and enableLogging guards against
        // stacking extra handlers.
        if (BuildConfig.DEBUG) {
            enableLogging()
        }
    }

    /**
     * The plain token string and rootUrl go to the Retrofit builder. rootUrl is null when the
     * account uses Google's own hosts.
     */
    protected fun createSendMail(accountEntity: AccountEntity): GmailSendMailApi {
        val secureToken =
            mDomainFactory.authenticationManager.retrieveAccessToken(accountEntity, false, false)
        val accessToken = secureToken.toInsecureString()
        return GmailRetrofitBuilder.createSendMailApi(accessToken, rootUrl(mDomainFactory, accountEntity))
    }

    /**
     * The TokenResponse carries only the access token, with no refresh token. A refreshed token
     * therefore reaches requests only through a client built after the refresh.
     */
    private fun createCredential(accountEntity: AccountEntity): Credential {
        val tokenResponse = TokenResponse()
        val secureToken =
            mDomainFactory.authenticationManager.retrieveAccessToken(accountEntity, false, false)
        val accessToken = secureToken.toInsecureString()

        tokenResponse.accessToken = accessToken

        // With this access method, the token is sent as an "Authorization: Bearer" header on each
        // request.
        return Credential(BearerToken.authorizationHeaderAccessMethod())
            .setFromTokenResponse(tokenResponse)
    }

    /**
     * Unlike the other builders here, this one sets no application name.
     */
    protected fun createPeople(accountEntity: AccountEntity): PeopleService {
        val credential = createCredential(accountEntity)
        // Each call creates its own transport, so clients built for different accounts or calls
        // share no connection state.
        val transport = NetHttpTransport()
        return PeopleService.Builder(
            transport,
            GsonFactory.getDefaultInstance(),
            credential
        ).atRoot(accountEntity).build()
    }

    protected fun createCalendar(accountEntity: AccountEntity): Calendar {
        val credential = createCredential(accountEntity)
        val transport = NetHttpTransport()
        return Calendar.Builder(
            transport,
            GsonFactory.getDefaultInstance(),
            credential
        ).setApplicationName("Re:Work").atRoot(accountEntity).build()
    }

    protected fun createGmail(accountEntity: AccountEntity): Gmail {
        val credential = createCredential(accountEntity)
        val transport = NetHttpTransport()
        return Gmail.Builder(
            transport,
            GsonFactory.getDefaultInstance(),
            credential
        ).setApplicationName("Re:Work").atRoot(accountEntity).build()
    }

    protected fun createTask(accountEntity: AccountEntity): Tasks {

        val credential = createCredential(accountEntity)
        val transport = NetHttpTransport()
        return Tasks.Builder(
            transport,
            GsonFactory.getDefaultInstance(),
            credential
        ).setApplicationName("Re:Work").atRoot(accountEntity).build()
    }

    protected fun createDrive(accountEntity: AccountEntity): Drive {
        val credential = createCredential(accountEntity)
        val transport = NetHttpTransport()
        return Drive.Builder(
            transport,
            GsonFactory.getDefaultInstance(),
            credential
        ).setApplicationName("Re:Work").atRoot(accountEntity).build()
    }

    /** Points the client at the account's Google root URL when one is set; else Google's own hosts stay. */
    private fun <T : AbstractGoogleJsonClient.Builder> T.atRoot(account: AccountEntity): T = apply {
        // setRootUrl is called only when rootUrl returns a value; otherwise the builder keeps its
        // default root.
        rootUrl(mDomainFactory, account)?.let { setRootUrl(it) }
    }

    @Throws(JobCommonException::class)
    override suspend fun run(account: AccountEntity): Int {
        try {
            return runInternal(account)
        } catch (e: GoogleJsonResponseException) {
            try {
                // Logs the parsed error body when Google sent one, falling back to the exception
                // message.
                LogTimber.tag("Gmail").w("exception %s", e.details?.toPrettyString() ?: e.message.toString())
                // Only 401 triggers a refresh. Other status codes, such as 403 or 500, rerun
                // runInternal with the same token.
                if (e.statusCode == 401) {
                    mDomainFactory.authenticationManager.refreshAccessToken(account)
                }
                return runInternal(account)
            } catch (exception: Exception) {
                throw wrapFailure(exception)
            }
        } catch (e: AuthenticationFailedException) {
            try {
                // Here the refresh happens unconditionally before the second attempt.
                mDomainFactory.authenticationManager.refreshAccessToken(account)
                return runInternal(account)
            } catch (exception: Exception) {
                throw wrapFailure(exception)
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
                LogTimber.tag(TAG).wtf(e, "Exception occurred in GmailJob #1.\n")
                // Both the isRetry check and isTrySyncAtException(e) must hold before a rerun.
                // Otherwise the original exception goes to the inner catch, so it too ends up
                // wrapped as a GoogleCommonException.
                if (isRetry && isTrySyncAtException(e)) {
                    return runInternal(account)
                } else {
                    throw e
                }

            } catch (exception: Exception) {
                throw wrapFailure(exception)
            }
        }
    }

    /**
     * Logs at wtf level, then wraps the cause together with mContext and TAG. Each path in run
     * that gives up throws this wrapper.
     */
    private fun wrapFailure(e: Exception): GoogleCommonException {
        LogTimber.tag(TAG).wtf(e, "Exception occurred in GmailJob #2.\n ")
        return GoogleCommonException(mContext, TAG, e)
    }

    /**
     * Subclasses may override this to decide per exception. The default ignores e and returns
     * mRetry.
     */
    protected open fun isTrySyncAtException(e: Exception?): Boolean {
        return mRetry
    }

    fun setTrySyncAtException(retry: Boolean) {
        mRetry = retry
    }

    @Throws(GoogleResponseException::class, AuthenticationFailedException::class, IOException::class)
    protected abstract suspend fun runInternal(account: AccountEntity): Int

    /**
     * A no-op hook that subclasses may override.
     */
    open fun interrupted() {}

    companion object {
        /**
         * Uses the simple name of AbstractJob itself, not the subclass, so logs from every job
         * share one tag.
         */
        private val TAG = AbstractJob::class.java.simpleName

        /**
         * The root URL of Google's APIs for [account]: its receive host auth address when that is
         * an http(s) URL (a local replacement), with a trailing slash; null for Google's own hosts.
         */
        @JvmStatic
        fun rootUrl(factory: DomainFactory, account: AccountEntity): String? {
            val address = (account.hostAuthRecv ?: factory.accountRepository.getOrCreateHostAuthRecv(account))?.address
            return address?.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }
                ?.let { if (it.endsWith("/")) it else "$it/" }
        }

        fun enableLogging() {
            // google-http-client logs its request and response traffic through the logger named
            // after HttpTransport. CONFIG level lets those records through.
            val logger = Logger.getLogger(HttpTransport::class.java.name)
            logger.level = Level.CONFIG
            // A handler is added only when the logger has none, so building many jobs does not
            // print each record several times.
            if (logger.handlers == null || logger.handlers.isEmpty()) {
                logger.addHandler(object : Handler() {
                    @Throws(SecurityException::class)
                    override fun close() {
                    }

                    override fun flush() {}
                    override fun publish(record: LogRecord) {
                        // Only records below INFO are forwarded to Android's log; INFO and higher
                        // are not forwarded by this handler. With the level at CONFIG, this means
                        // CONFIG records in practice.
                        if (record.level.intValue() < Level.INFO.intValue()) {
                            Log.i("GmailLog", record.message)
                        }
                    }
                })
            }
        }
    }
}
