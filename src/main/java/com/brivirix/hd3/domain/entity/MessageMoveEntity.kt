/*
 * Describes one message to be moved between two folders, with its server id and retry count.
 */
package com.brivirix.hd3.domain.entity

interface MessageMoveEntity {
    var serverId: String?
    var tryCount: Int
    var sourceFolderKey: Long
    var destFolderKey: Long
    var destFolderId: String
    var messageId: Long
    var isRemoteMessage: Boolean
}
