/*
 * Stores online meetings in the OnlineMeeting table as JSON, one row for each identity, service
 * type and account, through the private store, which updates that row when it exists and otherwise
 * inserts one. Service accounts are handled by OnlineMeetingPrefs, built with the given cypher.
 * confirmOnlineMeeting moves a meeting from its screen identity to the event's series id and
 * clears dirty; confirmRemoveOnlineMeeting marks matching rows as deleted. Open screen identities
 * sit in a synchronized in-memory set that clearData empties along with the accounts and rows.
 */
package com.brivirix.hd3.data.repository

import android.content.Context
import app.rendavan.desktop.schema.OnlineMeeting
import com.brivirix.hd3.data.database.RendaVanDatabase
import com.brivirix.hd3.domain.entity.OnlineMeetingEntity
import com.brivirix.hd3.domain.model.OnlineMeetingAccount
import com.brivirix.hd3.domain.model.OnlineMeetingArg
import com.brivirix.hd3.domain.model.OnlineMeetingResult
import com.brivirix.hd3.domain.model.OnlineMeetingType
import com.brivirix.hd3.domain.preference.OnlineMeetingPrefs
import com.brivirix.hd3.domain.repository.OnlineMeetingRepository
import com.brivirix.nfm.NFMCypher
import org.json.JSONObject
import java.util.Collections

/**
 * The online meetings made for events, in the OnlineMeeting table, and the accounts of the meeting
 * services that sign in on their own (OnlineMeetingPrefs). A meeting is saved under the identity of
 * the screen that made it, dirty, until the event is saved with it (confirmOnlineMeeting): then it
 * stands under the event's series id. The screens that are open are kept in memory.
 */
class OnlineMeetingRepositoryImpl(
    context: Context,
    private val database: RendaVanDatabase,
    cypher: NFMCypher,
) : OnlineMeetingRepository {
    /**
     * Created once, with the given cypher, for the lifetime of the repository.
     */
    private val prefs = OnlineMeetingPrefs.create(context, cypher)
    private val queries get() = database.onlineMeetingQueries
    /**
     * LinkedHashSet keeps screens in the order they were added, and the wrapper makes each single
     * add and remove thread-safe.
     */
    private val activeScreenIds = Collections.synchronizedSet(LinkedHashSet<String>())

    /**
     * Copying happens under the set's own lock, because iterating a synchronized set does not lock
     * it by itself.
     */
    override fun getActiveScreenIds(): List<String> = synchronized(activeScreenIds) { activeScreenIds.toList() }

    override suspend fun restoreAccounts(): List<OnlineMeetingAccount> = prefs.getSignInTypes().mapNotNull { prefs.loadAccount(it) }

    override fun hasAccount(type: OnlineMeetingType): Boolean = prefs.hasAccount(type)

    override suspend fun removeAccount(type: OnlineMeetingType) = prefs.removeAccount(type)

    override fun updateAccount(account: OnlineMeetingAccount) = prefs.updateAccount(account)

    override fun clearData() {
        // Every signed-in service type is removed, not only the first.
        prefs.getSignInTypes().forEach { prefs.removeAccount(it) }
        queries.deleteAll()
        activeScreenIds.clear()
    }

    override fun loadAccount(type: OnlineMeetingType): OnlineMeetingAccount? = prefs.loadAccount(type)

    /** Keeps the meeting that the screen [identify] made, replacing the one it made before with that service and account. */
    override fun saveOnlineMeeting(identify: String, type: OnlineMeetingType, args: OnlineMeetingArg, result: OnlineMeetingResult) {
        store(identify, type, args, result, dirty = true)
    }

    /**
     * The lookup key is identity, the service's ordinal and the account, the same key that store
     * uses.
     */
    override fun restoreOnlineMeeting(type: OnlineMeetingType, accountId: Long, identify: String): OnlineMeetingEntity? =
        queries.findMeeting(identify, type.ordinal.toLong(), accountId).executeAsOneOrNull()?.let(::OnlineMeetingRow)

    override fun removeMeeting(meetingId: Long) = queries.deleteById(meetingId)

    override fun updateTryCount(meeting: OnlineMeetingEntity) = queries.updateTryCount(meeting.tryCount.toLong(), meeting.rawId)

    /** The event is saved with the meeting of [identify]: it now stands under [seriesId], no longer dirty. */
    override fun confirmOnlineMeeting(identify: String, meetingType: OnlineMeetingType, seriesId: Long?, args: OnlineMeetingArg, result: OnlineMeetingResult?) {
        val saved = queries.findMeeting(identify, meetingType.ordinal.toLong(), args.accountId).executeAsOneOrNull()
        // A given result wins. Otherwise the meeting saved under the screen's identity is parsed
        // from its JSON. When there is neither, nothing is stored.
        val meeting = result ?: saved?.meetingInfo?.let(::resultOf) ?: return
        // The screen-identity row is deleted first; otherwise a dirty copy would remain beside the
        // row stored under the series id.
        saved?.let { queries.deleteById(it._id) }
        // With no series id, the meeting stays under the screen identity but is no longer dirty.
        store(seriesId?.toString() ?: identify, meetingType, args, meeting, dirty = false)
    }

    /** The event [seriesId] is removed with its meeting: the meeting is marked to be removed from its service. */
    override fun confirmRemoveOnlineMeeting(seriesId: Long?, meetingType: OnlineMeetingType, meetingResult: OnlineMeetingResult) {
        // A null series id matches every identity, so every row of this type that holds the same
        // meeting id is marked.
        queries.findMeetingsByType(meetingType.ordinal.toLong()).executeAsList()
            .filter { (seriesId == null || it.identity == seriesId.toString()) && it.meetingInfo?.let(::resultOf)?.id == meetingResult.id }
            .forEach { queries.markDeleted(it._id) }
    }

    override fun addActiveScreenId(currentIdentify: String?) {
        // Null identities are ignored, and adding the same one twice keeps a single entry.
        currentIdentify?.let { activeScreenIds.add(it) }
    }

    override fun removeActiveScreenId(currentIdentify: String?) {
        currentIdentify?.let { activeScreenIds.remove(it) }
    }

    override fun getSignInCount(): Int = prefs.getSignInCount()

    override fun getSignInMeetingType(): OnlineMeetingType? = prefs.getSignInTypes().firstOrNull()

    private fun store(identity: String, type: OnlineMeetingType, args: OnlineMeetingArg, result: OnlineMeetingResult, dirty: Boolean) {
        val now = System.currentTimeMillis()
        // An existing row for identity, type and account is updated in place, so a screen never
        // holds two meetings for the same service and account.
        val saved = queries.findMeeting(identity, type.ordinal.toLong(), args.accountId).executeAsOneOrNull()
        val dirtyFlag = if (dirty) 1L else 0L
        if (saved != null) queries.updateMeeting(identity, jsonOf(result), args.toJson(), dirtyFlag, now, saved._id)
        else queries.insert(identity, args.accountId, type.ordinal.toLong(), jsonOf(result), args.toJson(), dirtyFlag, now)
    }

    /**
     * In org.json, putting null removes the key, so a meeting without a password or extra data is
     * written without those keys.
     */
    private fun jsonOf(result: OnlineMeetingResult) = JSONObject().put("id", result.id).put("meetingCode", result.meetingCode).put("joinUrl", result.joinUrl)
        .put("hostUrl", result.hostUrl).put("password", result.password).put("extraData", result.extraData).toString()

    private fun resultOf(json: String) = JSONObject(json).let {
        // Because absent keys come back as null rather than an empty string, a result survives the
        // round trip through jsonOf unchanged.
        OnlineMeetingResult(it.getLong("id"), it.getString("meetingCode"), it.getString("joinUrl"), it.getString("hostUrl"),
            it.optString("password").takeIf { _ -> it.has("password") }, it.optString("extraData").takeIf { _ -> it.has("extraData") })
    }

    /** A row as the entity; its meeting and arguments read from their JSON. */
    private inner class OnlineMeetingRow(row: OnlineMeeting) : OnlineMeetingEntity {
        override var rawId = row._id
        override var identity = row.identity
        override var accountKey = row.accountKey
        /**
         * The service type is stored by ordinal, so reordering OnlineMeetingType's entries changes
         * what the stored rows mean.
         */
        override var meetingType = OnlineMeetingType.entries[row.meetingType.toInt()]
        override var meetingInfo = row.meetingInfo?.let(::resultOf)
        override var meetingArg = OnlineMeetingArg.create(row.meetingArg)
        override var tryCount = row.tryCount.toInt()
        override var deleteFlag = row.deleteFlag != 0L
        override var dirty = row.dirty != 0L
        override var timestamp = row.timestamp
    }
}
