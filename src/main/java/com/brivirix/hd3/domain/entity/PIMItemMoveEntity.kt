/*
 * Pending move of one item from a source folder to a destination folder, with a retry count. The
 * destination key and server id stay writable while the other fields are read-only.
 */
package com.brivirix.hd3.domain.entity

interface PIMItemMoveEntity {
  var lastId: Long
  val tryCount: Int
  val itemKey: Long
  val srcFolderKey: Long
  var dstFolderKey: Long
  val serverId: String?
  val mailboxKind: Int
  var dstFolderServerId: String

  companion object {
    const val STATUS_NONE = 0L
  }
}
