/*
 * Gathers app-wide state and event streams. Preferences such as locale, AI language, date format
 * and time format are nullable StateFlows, each with a suspend changeTo... setter. Folder-list
 * changes, system events and received user notifications travel through SharedFlows. Sync errors
 * sit in a StateFlow list, alongside raiseSyncError, clearSyncError, clearErrorAll and the
 * suspending collectSyncError. appScope exposes a coroutine scope for callers.
 */
package com.brivirix.hd3.domain.manager

import com.brivirix.hd3.domain.locale.AiLanguage
import com.brivirix.hd3.domain.model.DateFormatOption
import com.brivirix.hd3.domain.model.TimeFormatOption
import com.brivirix.hd3.domain.model.eventbus.EventNotification
import com.brivirix.hd3.domain.model.eventbus.SystemEvent
import com.brivirix.hd3.domain.model.notification.UserNotificationReceived
import com.brivirix.hd3.domain.model.virtual.Account
import com.rework.foundation.model.migration.MigrationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Locale

interface AppStateManager {
    /**
     * Every preference StateFlow here is nullable, so collectors must handle a null value.
     */
    val locale: StateFlow<String?>
    val aiLanguage: StateFlow<AiLanguage?>
    val dateFormat: StateFlow<DateFormatOption?>
    val timeFormat: StateFlow<TimeFormatOption?>
    val emailMigrationState: StateFlow<MigrationState?>

    val notificationObservable: SharedFlow<UserNotificationReceived>
    val notifyFolderList: SharedFlow<Long>
    val systemEvent: SharedFlow<SystemEvent>
    val notifySyncError: StateFlow<List<SyncError>>

    val appScope: CoroutineScope

    fun notifyFolderListChanged(accountId: Long)
    suspend fun changeToLocale(locale: Locale)
    suspend fun changeToAiLanguage(lang: AiLanguage)
    suspend fun changeToDateFormat(dateFormat: DateFormatOption)
    suspend fun changeToTimeFormat(timeFormat: TimeFormatOption)

    fun onNotificationReceived(action: UserNotificationReceived)
    /**
     * The Flow itself is nullable, so callers must check for null before collecting sync
     * notifications for that account and mailbox kind.
     */
    suspend fun isSyncing(account: Account, mailboxKind: Int): Flow<EventNotification.SyncNotification>?
    fun raiseSyncError(event: SyncError)
    fun clearSyncError(event: SyncError)
    fun destroy()
    fun updateEmailMigrationState(state: MigrationState?)
    fun clearErrorAll()
    suspend fun collectSyncError()
}
