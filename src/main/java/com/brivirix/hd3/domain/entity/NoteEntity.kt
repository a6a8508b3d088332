/*
 * Describes one synced note: the CommonSyncEntity members plus account, subject, size, dates,
 * categories, snippet, tag, etag and dirty and deleted markers.
 */
package com.brivirix.hd3.domain.entity

import com.brivirix.hd3.domain.packageName

interface NoteEntity: Entity, CommonSyncEntity {
    override var mailboxKey: Long
    override var status: Int
    override var tryCount: Int
    override var syncFlags: Int
    override var serverId: String?
    override var body: String?
    override var flags: Int
    var accountKey: Long
    var changeKey: String?
    var subject: String?
    var bodyType: Int
    var size: Int
    var lastModifiedDate: Long
    var createdDate: Long
    var categories: String?
    var snippet: String?
    var tag: String?
    var syncDirty: Boolean
    var isDeleted: Boolean
    var etag: String?

    companion object {
        // Built once when the companion is initialized, by appending ".providers.notes" to
        // packageName; the authority getter returns this same string.
        val AUTHORITY = packageName + ".providers.notes"
        const val SNIPPET_MAX_SIZE = 500

        @JvmStatic
        val authority: String
            get() = AUTHORITY
    }
}
