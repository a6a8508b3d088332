/*
 * Manages SoriToken login, notification subscription, per-room notification counts and cached
 * data. As an FcmNotificationHandler it also receives chat pushes, and isChatNotification tests a
 * push data map.
 */
package com.brivirix.hd3.domain.chat

import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.model.chat.SoriToken

interface SoriAppManager : FcmNotificationHandler {
    fun getLoginToken(account: AccountEntity): SoriToken
    /**
     * Unlike getLoginToken, this may return null; force defaults to false.
     */
    suspend fun loginCache(force: Boolean = false): SoriToken?

    suspend fun initializeOrUpdate()
    fun notificationCountInCache(roomId: String): Int
    fun getNotifications(account: AccountEntity, roomId: String?): Int
    fun subscribe(): Boolean
    fun unsubscribe(): Boolean

    fun clearData()
    fun clearMemoryCache()
    fun isChatNotification(data: Map<String, String?>): Boolean
}
