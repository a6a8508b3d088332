/*
 * Holds the settings the UI observes as state flows. Each flow is seeded from the preference store
 * when the object is built, and only the changeTo methods change it, writing the store before the
 * flow. One-off events go out on shared flows that keep no replay, so a collector sees only what
 * is emitted after it subscribes. Sync errors live in a state flow list. That list is fed directly
 * through raiseSyncError and also by collectSyncError from the global broker, which must be
 * running in some coroutine for bus errors to appear.
 */
package com.brivirix.hd3.data.manager

import cafe.adriel.broker.GlobalBroker
import com.brivirix.hd3.domain.locale.AiLanguage
import com.brivirix.hd3.domain.manager.AppStateManager
import com.brivirix.hd3.domain.manager.SyncError
import com.brivirix.hd3.domain.model.DateFormatOption
import com.brivirix.hd3.domain.model.TimeFormatOption
import com.brivirix.hd3.domain.model.eventbus.EventNotification
import com.brivirix.hd3.domain.model.eventbus.SystemEvent
import com.brivirix.hd3.domain.model.notification.UserNotificationReceived
import com.brivirix.hd3.domain.model.virtual.Account
import com.brivirix.hd3.domain.repository.PreferenceRepository
import com.rework.foundation.model.migration.MigrationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import java.util.Locale

/**
 * The app-wide state: display settings read from and written to the preferences, the app's
 * coroutine scope, and the folder, notification, system and sync-error events.
 */
class AppStateManagerImpl(private val preferences: PreferenceRepository) : AppStateManager {

    /**
     * A SupervisorJob lets one failed child end without cancelling the others; destroy cancels the
     * whole scope, after which nothing launched in it runs.
     */
    override val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override val locale = MutableStateFlow<String?>(preferences.locale)
    override val aiLanguage = MutableStateFlow<AiLanguage?>(preferences.aiLanguage)
    /**
     * The stored value is an enum ordinal, and one outside the entries yields null rather than an
     * exception. Because ordinals are persisted, reordering DateFormatOption or TimeFormatOption
     * changes what saved settings mean.
     */
    override val dateFormat = MutableStateFlow<DateFormatOption?>(DateFormatOption.entries.getOrNull(preferences.dateFormatOption))
    override val timeFormat = MutableStateFlow<TimeFormatOption?>(TimeFormatOption.entries.getOrNull(preferences.timeFormatOption))
    override val emailMigrationState = MutableStateFlow<MigrationState?>(null)

    /**
     * With no replay, a tryEmit while nobody subscribes drops the value. With subscribers, tryEmit
     * fails and drops the value once 16 are waiting for the slowest one, because the default
     * overflow policy suspends and tryEmit cannot.
     */
    override val notificationObservable = MutableSharedFlow<UserNotificationReceived>(extraBufferCapacity = 16)
    override val notifyFolderList = MutableSharedFlow<Long>(extraBufferCapacity = 16)
    override val systemEvent = MutableSharedFlow<SystemEvent>(extraBufferCapacity = 16)
    override val notifySyncError = MutableStateFlow<List<SyncError>>(emptyList())

    override fun notifyFolderListChanged(accountId: Long) {
        // The Boolean from tryEmit is ignored, so a dropped folder-list notice goes unnoticed.
        notifyFolderList.tryEmit(accountId)
    }

    override suspend fun changeToLocale(locale: Locale) {
        preferences.locale = locale.toLanguageTag()
        // Reads the tag back from the store, so the flow carries what the store kept rather than
        // the Locale passed in.
        this.locale.value = preferences.locale
    }

    override suspend fun changeToAiLanguage(lang: AiLanguage) {
        preferences.aiLanguage = lang
        aiLanguage.value = lang
    }

    override suspend fun changeToDateFormat(dateFormat: DateFormatOption) {
        preferences.dateFormatOption = dateFormat.ordinal
        this.dateFormat.value = dateFormat
    }

    override suspend fun changeToTimeFormat(timeFormat: TimeFormatOption) {
        preferences.timeFormatOption = timeFormat.ordinal
        this.timeFormat.value = timeFormat
    }

    override fun onNotificationReceived(action: UserNotificationReceived) {
        notificationObservable.tryEmit(action)
    }

    /** The account's sync start and end notices for the given kind, as the engines publish them. */
    override suspend fun isSyncing(account: Account, mailboxKind: Int): Flow<EventNotification.SyncNotification> =
        GlobalBroker.events.filterIsInstance<EventNotification.SyncNotification>()
            .filter { it.accountKey == account.id && mailboxKind in it.mailboxKind }

    override fun raiseSyncError(event: SyncError) {
        // Removing before appending keeps at most one equal entry and moves a repeated error to
        // the end: raising a on [a, b] gives [b, a].
        notifySyncError.update { errors -> errors - event + event }
    }

    override fun clearSyncError(event: SyncError) {
        notifySyncError.update { it - event }
    }

    override fun destroy() {
        appScope.cancel()
    }

    override fun updateEmailMigrationState(state: MigrationState?) {
        emailMigrationState.value = state
    }

    override fun clearErrorAll() {
        notifySyncError.value = emptyList()
    }

    /** Raises each sync error published on the app's event bus, until the scope ends. */
    override suspend fun collectSyncError() {
        // Suspends for as long as the broker's flow keeps delivering, so it needs a coroutine of
        // its own.
        GlobalBroker.events.filterIsInstance<SyncError>().collect { raiseSyncError(it) }
    }
}
