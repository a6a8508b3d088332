/*
 * Holds a task or note row of SyncItem in mutable fields, copying each column once at construction
 * and writing the fields back through toRow. Without a row, every field starts at NO_ID, 0, false
 * or null. NoteProxy and TaskProxy share this shape and differ only in the entity interface they
 * add.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.SyncItem
import com.brivirix.hd3.domain.entity.CommonSyncEntity
import com.brivirix.hd3.domain.entity.Entity
import com.brivirix.hd3.domain.entity.NoteEntity
import com.brivirix.hd3.domain.entity.TaskEntity

/** A task or note over its SyncItem row (TodoList, Notes); toRow gives the row to save. */
open class SyncItemProxy(row: SyncItem? = null) : CommonSyncEntity {
    var id: Long = row?._id ?: Entity.NO_ID
    /**
     * Alias for id, so setting rawId also changes the id that toRow writes.
     */
    override var rawId: Long
        get() = id
        set(value) {
            id = value
        }
    var accountKey: Long = row?.accountKey ?: 0
    override var mailboxKey: Long = row?.mailboxKey ?: 0
    override var serverId: String? = row?.serverId
    var clientId: String? = row?.clientId
    var changeKey: String? = row?.changeKey
    var etag: String? = row?.etag
    var historyId: Long? = row?.historyId
    var originalServerId: String? = row?.originalServerId
    var subject: String? = row?.subject
    override var body: String? = row?.body
    var bodyType: Int = row?.bodyType?.toInt() ?: 0
    var size: Int = row?.size?.toInt() ?: 0
    var lastModifiedDate: Long = row?.lastModifiedDate ?: 0
    var createdDate: Long = row?.createdDate ?: 0
    var categories: String? = row?.categories
    var snippet: String? = row?.snippet
    var tag: String? = row?.tag
    override var status: Int = row?.status?.toInt() ?: 0
    override var tryCount: Int = row?.tryCount?.toInt() ?: 0
    override var syncFlags: Int = row?.syncFlags?.toInt() ?: 0
    override var flags: Int = row?.flags?.toInt() ?: 0
    /**
     * Only a stored 1 reads as true and any other value as false, here and for isDeleted; toRow
     * writes 1 or 0 back.
     */
    var syncDirty: Boolean = row?.syncDirty == 1L
    var isDeleted: Boolean = row?.isDeleted == 1L

    /**
     * The arguments are positional in the column order of the SyncItem constructor, so a new
     * column must be added at its place here and also read in the field initialisers.
     */
    fun toRow(): SyncItem = SyncItem(
        id, accountKey, mailboxKey, serverId, clientId, changeKey, etag, historyId, originalServerId, subject, body, bodyType.toLong(),
        size.toLong(), lastModifiedDate, createdDate, categories, snippet, tag, status.toLong(), tryCount.toLong(), syncFlags.toLong(),
        flags.toLong(), if (syncDirty) 1 else 0, if (isDeleted) 1 else 0,
    )
}

class NoteProxy(row: SyncItem? = null) : SyncItemProxy(row), NoteEntity

class TaskProxy(row: SyncItem? = null) : SyncItemProxy(row), TaskEntity
