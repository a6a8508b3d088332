/*
 * Declares the app's background-work entry points: device and token updates, direct push resume,
 * chat room sync and notification actions, delayed send and sync, engine lifecycle, app config
 * refresh and cleanup of unlinked data. It also hands out the protocol-specific job creators (EWS,
 * IMAP push, sync, Gmail push), with getPushJobCreator choosing one by an integer protocol type.
 */
package com.brivirix.hd3.domain.manager

import android.os.Bundle
import com.brivirix.hd3.domain.entity.AccountEntity
import com.brivirix.hd3.domain.entity.MailboxEntity
import com.brivirix.hd3.domain.entity.MessageEntity
import com.brivirix.hd3.domain.model.RequestUpdateAccountDevice
import com.brivirix.hd3.domain.model.chat.ChatNotificationAction
import com.brivirix.hd3.domain.model.chat.ChatNotificationArgs

interface JobWorkerManager {

    /**
     * The accountId defaults to -1 and delay to false, so updateDevice() with no arguments is a
     * valid call.
     */
    fun updateDevice(accountId: Long = -1, delay: Boolean = false)

    fun updateOboToken(accountId: Long = -1)

    fun subscribe(accountId: Long)

    fun requestOnlineMeeting()

    fun resumeDirectPush(accountEmail: String, fcmPush: Boolean)

    fun requestUpdateAccountDevice(
        account: AccountEntity,
        requestUpdateAccountDevice: RequestUpdateAccountDevice
    )

    fun syncPendingAccountDevice()

    fun syncRoom()

    fun syncRoomByScheduled(forceSync: Boolean)

    fun clearUnlinkedChatMessage()

    fun notificationAction(
        args: ChatNotificationArgs,
        message: String?,
        action: ChatNotificationAction
    )

    fun resumeChat(reconnect: Boolean)

    /**
     * The only suspend function in this interface, so it must be called from a coroutine.
     */
    suspend fun migrationStart()

    fun restartChat()

    fun broadcastRestriction()

    fun appConfigChanged()

    fun getEwsJobCreator(): EwsJobCreator

    fun getImapPushJobCreator(): ImapPushJobCreator

    fun getSyncJobCreator(): SyncJobCreator

    fun getGmailPushJobCreator(): GmailPushJobCreator

    fun startSendMailDelay(message: MessageEntity)

    fun startDelaySync(mailbox: MailboxEntity)

    fun killEngine()

    fun startEngine()

    fun stopEngine()

    fun requestResync(intent: Bundle)

    /**
     * Return the push job creator for the account protocol type
     *
     * @param protocolType Account protocol type.
     */
    fun getPushJobCreator(protocolType: Int): ImapBasePushJobCreator

    fun resumeEngine()

    fun refreshAppConfig()

    fun clearUnlinkedAccountData()

    fun scheduleAppUpdateCheck(polling: Boolean)

    fun scheduleFolderHierarchy()

    fun initEngine()

    fun restartSuspendAiSummary()
}
