/*
 * Holds one pending message move as a MessageMoveEntity, built from a stored MessageMove row by
 * from.
 */
package com.brivirix.hd3.data.model

import app.rendavan.desktop.schema.MessageMove
import com.brivirix.hd3.domain.entity.MessageMoveEntity

/**
 * One MessageMove row as a [MessageMoveEntity]: the message, its server id, and the folders it
 * moves from and to. [id] is the row's id, NO_ID for a move not stored.
 */
class MessageMoveProxy(
    override var messageId: Long,
    override var serverId: String?,
    var id: Long,
    override var tryCount: Int,
    override var sourceFolderKey: Long,
    override var destFolderKey: Long,
    var sourceFolderId: String?,
    override var destFolderId: String,
    override var isRemoteMessage: Boolean,
) : MessageMoveEntity {
    companion object {
        /**
         * A null destination server id becomes an empty string, tryCount is narrowed to Int, and
         * any nonzero remoteMessage, such as 1 or 2, counts as true.
         */
        fun from(row: MessageMove): MessageMoveProxy = MessageMoveProxy(
            row.messageKey, row.messageServerId, row._id, row.tryCount.toInt(), row.srcFolderKey,
            row.dstFolderKey, row.srcFolderServerId, row.dstFolderServerId ?: "", row.remoteMessage != 0L
        )
    }
}
