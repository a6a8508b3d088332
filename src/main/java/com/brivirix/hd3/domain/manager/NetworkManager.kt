/*
 * Declares the network contract: connectivity queries, a reachability StateFlow with a setter that
 * feeds it, token refresh, HTTP client creation, disconnect timeouts and connection callbacks.
 * NetworkInfo from getActiveNetworkInfo may be null, and the methods that read it take a nullable
 * value.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.HostAuthEntity
import com.brivirix.hd3.domain.model.NetworkInfo
import com.brivirix.hd3.domain.oauth.TokenData
import com.brivirix.hd3.domain.platform.IHttpClient
import com.brivirix.hd3.domain.platform.cypher.SecureString
import kotlinx.coroutines.flow.StateFlow
import java.util.Properties

interface NetworkManager {

    fun isRoaming(): Boolean

    fun isWriteTimedoutSupported(): Boolean

    fun getWifiConnected(): Boolean

    fun getNetworkConnected(): Boolean

    /**
     * Read side of the reachability state; setOSNetworkReachabilityState is the write side, so
     * collectors see values pushed through that setter.
     */
    fun getOsNetworkReachabilityState(): StateFlow<Boolean>

    fun isManualSyncWhenRoaming(account: AccountEntity?): Boolean

    /**
     * Both the pair and each of its SecureString halves are nullable, so callers must check the
     * whole result and each element.
     */
    fun getTokenUpdate(
        extra1: SecureString?,
        extra2: SecureString?,
        hostAuthId: Long,
        accountId: Long,
        userName: String?,
        tokenData: TokenData,
        force: Boolean
    ): Pair<SecureString?, SecureString?>?

    fun createHttpClient(properties: Properties): IHttpClient

    /**
     * Its nullable result can go straight into getSimpleNetworkInfo or getProperDisconnectTimeout,
     * since both take NetworkInfo?.
     */
    fun getActiveNetworkInfo(): NetworkInfo?

    fun getRestrictBackgroundStatus(): String?

    fun getSimpleNetworkInfo(info: NetworkInfo?): String?

    fun getProperDisconnectTimeout(
        sendDataSize: Long,
        maximumSendMailTimeoutSec: Int,
        useMaxLimit: Boolean,
        info: NetworkInfo?
    ): Long

    fun retrieveOBOToken(account: AccountEntity, hostAuth: HostAuthEntity?): SecureString?

    fun isReachable(hostName: String)

    /**
     * Returns a WaitForConnection object, so waiting is driven through that object rather than by
     * blocking in this call.
     */
    fun waitForConnectivity(): WaitForConnection

    /**
     * Pair each registration with unregisterCallback using the same callback instance.
     */
    fun registerCallback(callback: ConnectionStateMonitor.Callback)

    fun unregisterCallback(callback: ConnectionStateMonitor.Callback)

    fun setOSNetworkReachabilityState(isConnected: Boolean)
}
