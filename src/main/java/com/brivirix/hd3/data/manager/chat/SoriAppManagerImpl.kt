/*
 * Signs in to the chat service and keeps the result in memory. getLoginToken stores the token and
 * the realtime socket's address, and loginCache reuses the token while it is valid. Push counts
 * per room are kept in a concurrent map; they are counted only while subscribed and can be cleared
 * by room or all at once.
 */
package com.brivirix.hd3.data.manager.chat

import android.content.Context
import android.util.Range
import com.brivirix.hd3.data.manager.vendor.VendorApi
import com.brivirix.hd3.domain.chat.SoriAppManager
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.chat.SoriToken
import com.brivirix.hd3.domain.repository.AccountRepository
import com.brivirix.hd3.domain.repository.ChatAppRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * Sign-in to the chat service (its token and the address of its realtime socket) and the chat's
 * notification counts. Push delivery is a plain stand-in: subscribing is remembered only.
 */
internal class SoriAppManagerImpl(
    private val api: () -> VendorApi,
    private val accounts: AccountRepository,
    private val rooms: () -> ChatAppRepository,
) : SoriAppManager {
    @Volatile
    private var token: SoriToken? = null

    /** The realtime socket's address, as the last sign-in gave it. */
    @Volatile
    var socketUrl: String? = null
        private set

    private val notifications = ConcurrentHashMap<String, Int>()

    @Volatile
    private var subscribed = false

    override fun getLoginToken(account: AccountEntity): SoriToken {
        // Each call signs in anew, and the socket address is replaced before the token is built.
        val reply = api().postObject("login")
        socketUrl = reply.getString("socket")
        // The token's validity is the range from validFrom to validTo in the reply.
        return SoriToken(reply.getString("accessToken"), reply.getString("userId"), Range(reply.getLong("validFrom"), reply.getLong("validTo")))
            .also { token = it }
    }

    override suspend fun loginCache(force: Boolean): SoriToken? {
        // The cached token is reused unless force is set or the token is no longer valid at the
        // current time.
        token?.takeIf { !force && it.isValid(System.currentTimeMillis()) }?.let { return it }
        // Without a workspace account there is nothing to sign in with, so null is returned.
        return getLoginToken(accounts.getWorkspaceAccountOrNull() ?: return null)
    }

    override suspend fun initializeOrUpdate() {
        loginCache(force = true)
    }

    override fun notificationCountInCache(roomId: String): Int = notifications[roomId] ?: 0

    /** The rooms with unread messages, or [roomId]'s notifications. */
    override fun getNotifications(account: AccountEntity, roomId: String?): Int =
        if (roomId == null) rooms().unreadCount() else notificationCountInCache(roomId)

    override fun subscribe(): Boolean {
        subscribed = true
        return true
    }

    override fun unsubscribe(): Boolean {
        subscribed = false
        return true
    }

    /**
     * Besides clearing the memory cache, this also stops counting pushes.
     */
    override fun clearData() {
        clearMemoryCache()
        subscribed = false
    }

    override fun clearMemoryCache() {
        token = null
        socketUrl = null
        notifications.clear()
    }

    override fun isChatNotification(data: Map<String, String?>): Boolean = data["type"] == "chat" && data["roomId"] != null

    /** Counts a pushed chat message for its room, while pushes are subscribed to. */
    override fun notificationChat(context: Context, title: String?, body: String?, receivedTime: Long?, data: Map<String, String?>) {
        val roomId = data["roomId"] ?: return
        // merge starts a room's count at 1 and adds 1 for each later push, so three pushes for one
        // room give 3.
        if (subscribed && isChatNotification(data)) notifications.merge(roomId, 1, Int::plus)
    }

    /** Forgets [roomId]'s notifications once they are seen. */
    fun clearNotifications(roomId: String) {
        notifications.remove(roomId)
    }
}
