/*
 * Reads connectivity from the system ConnectivityManager on every call. It also keeps a separate
 * reachability flag that only setOSNetworkReachabilityState changes. That setter tells the
 * registered callbacks about each transition. waitForConnectivity builds a waiter that registers
 * itself as one of those callbacks and blocks on a latch until onAvailable or stop releases it.
 * The other methods derive timeouts, token updates and HTTP clients from account data and the
 * factories given to the constructor.
 */
package com.brivirix.hd3.data.manager

import android.content.Context
import android.net.ConnectivityManager
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.manager.ConnectionStateMonitor
import com.brivirix.hd3.domain.manager.NetworkManager
import com.brivirix.hd3.domain.manager.WaitForConnection
import com.brivirix.hd3.domain.model.NetworkInfo
import com.brivirix.hd3.domain.oauth.TokenData
import com.brivirix.hd3.domain.oauth.updater.ITokenUpdateFactory
import com.brivirix.hd3.domain.oauth.updater.NxAuthTokenUpdater
import com.brivirix.hd3.domain.platform.IHttpClient
import com.brivirix.hd3.domain.platform.cypher.SecureString
import com.brivirix.hd3.domain.platform.cypher.toSecureString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.InetAddress
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * The connection as Android's ConnectivityManager reports it, the reachability state that the
 * connection monitors keep; token updates and HTTP clients come from the factories handed in.
 */
@Suppress("DEPRECATION")
class NetworkManagerImpl(
    private val context: Context,
    private val tokenUpdateFactory: () -> ITokenUpdateFactory,
    private val httpClientFactory: (Properties) -> IHttpClient
) : NetworkManager {

    /**
     * A getter, so the service is looked up on every access; this also lets reachability use it
     * during construction.
     */
    private val connectivity get() = context.getSystemService(ConnectivityManager::class.java)
    /**
     * Copy-on-write lets callbacks be added or removed while the setter iterates; that loop sees
     * the list as it was when it began.
     */
    private val callbacks = CopyOnWriteArrayList<ConnectionStateMonitor.Callback>()
    /**
     * Seeded from the system state at construction; after that only the setter moves it, so it can
     * differ from getNetworkConnected.
     */
    private val reachability = MutableStateFlow(getNetworkConnected())

    private val activeNetwork get() = connectivity?.activeNetworkInfo

    override fun isRoaming(): Boolean = activeNetwork?.isRoaming == true

    /** Sockets here time out on writes as well as reads. */
    override fun isWriteTimedoutSupported(): Boolean = true

    /**
     * Only the active network counts, so Wi-Fi connected while mobile is active reads false.
     */
    override fun getWifiConnected(): Boolean =
        activeNetwork?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    override fun getNetworkConnected(): Boolean = activeNetwork?.isConnected == true

    override fun getOsNetworkReachabilityState(): StateFlow<Boolean> = reachability

    /** Roaming, and either the account's policy asks for manual sync then or its user turned roaming sync off. */
    override fun isManualSyncWhenRoaming(account: AccountEntity?): Boolean =
        account != null && isRoaming() && (account.policy?.requireManualSyncWhenRoaming == true || !account.userSyncWhenRoaming)

    /**
     * The updater runs synchronously on the caller's thread; a null result gives null, otherwise
     * the packed auth string and the access token.
     */
    override fun getTokenUpdate(
        extra1: SecureString?,
        extra2: SecureString?,
        hostAuthId: Long,
        accountId: Long,
        userName: String?,
        tokenData: TokenData,
        force: Boolean
    ): Pair<SecureString?, SecureString?>? =
        NxAuthTokenUpdater(context, tokenUpdateFactory(), extra1, extra2, hostAuthId, accountId, userName, tokenData, force)
            .run()?.let { Pair(it.authPackedString, it.accessToken) }

    override fun createHttpClient(properties: Properties): IHttpClient = httpClientFactory(properties)

    /**
     * isMobile is true only for TYPE_MOBILE.
     */
    override fun getActiveNetworkInfo(): NetworkInfo? = activeNetwork?.let {
        NetworkInfo(it.typeName, it.type == ConnectivityManager.TYPE_MOBILE, it.isRoaming)
    }

    /**
     * Null when there is no ConnectivityManager or the status is not one of the three.
     */
    override fun getRestrictBackgroundStatus(): String? = when (connectivity?.restrictBackgroundStatus) {
        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> "Disabled"
        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "Whitelisted"
        ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> "Enabled"
        else -> null
    }

    /**
     * A display name "MOBILE" that is mobile and roaming gives "MOBILE mobile roaming".
     */
    override fun getSimpleNetworkInfo(info: NetworkInfo?): String? = info?.let {
        it.displayName + (if (it.isMobile) " mobile" else "") + (if (it.isRoaming) " roaming" else "")
    }

    /**
     * 30 s, plus the time the data takes at 64 KiB/s on a mobile network or 256 KiB/s on any other,
     * kept under the send-mail maximum when [useMaxLimit] is set.
     */
    override fun getProperDisconnectTimeout(
        sendDataSize: Long,
        maximumSendMailTimeoutSec: Int,
        useMaxLimit: Boolean,
        info: NetworkInfo?
    ): Long {
        // 65,536 bytes per second on mobile, 262,144 otherwise.
        val bytesPerSecond = if (info?.isMobile == true) 64 * 1024L else 256 * 1024L
        // Multiplying before dividing keeps whole milliseconds: 1 MiB on mobile gives 30,000 +
        // 1,048,576,000 / 65,536 = 46,000 ms.
        val timeout = 30_000L + sendDataSize * 1000 / bytesPerSecond
        // A 40 s maximum cuts those 46,000 ms to 40,000; a maximum of 0 makes the timeout 0.
        return if (useMaxLimit) minOf(timeout, maximumSendMailTimeoutSec * 1000L) else timeout
    }

    /** The provider's access token that the account platform keeps for the account (on behalf of its user). */
    override fun retrieveOBOToken(account: AccountEntity, hostAuth: HostAuthEntity?): SecureString? =
        (hostAuth ?: account.hostAuthRecv)?.nfalToken?.pAccessToken?.toSecureString()

    /** Throws UnknownHostException when the name doesn't resolve. */
    override fun isReachable(hostName: String) {
        // The address is discarded; only whether the lookup throws matters.
        InetAddress.getByName(hostName)
    }

    /** waiting() blocks until the network is connected or stop() is called. */
    override fun waitForConnectivity(): WaitForConnection = object : WaitForConnection, ConnectionStateMonitor.Callback {
        // A count of one: the first of stop or onAvailable releases the wait, and any later
        // countDown does nothing.
        private val connected = CountDownLatch(1)

        override fun waiting() {
            // Registered before the state is checked, so a connection that comes between the check
            // and await still releases the latch.
            registerCallback(this)
            try {
                // Checks the system state, while the wake-up comes from the reachability setter.
                if (!getNetworkConnected()) connected.await()
            } finally {
                // Unregistered on return or interruption, so a finished waiter gets no more
                // callbacks.
                unregisterCallback(this)
            }
        }

        // Can be called from another thread to end waiting without a connection.
        override fun stop() = connected.countDown()

        override fun onAvailable() = connected.countDown()

        override fun onUnavailable() {}
    }

    override fun registerCallback(callback: ConnectionStateMonitor.Callback) {
        callbacks += callback
    }

    override fun unregisterCallback(callback: ConnectionStateMonitor.Callback) {
        callbacks -= callback
    }

    /** Tells the registered callbacks when the state changes. */
    override fun setOSNetworkReachabilityState(isConnected: Boolean) {
        // A repeated value is dropped, so callbacks hear only transitions.
        if (reachability.value == isConnected) return
        reachability.value = isConnected
        // Callbacks run on the setter's thread, one after another.
        callbacks.forEach { if (isConnected) it.onAvailable() else it.onUnavailable() }
    }
}
