/*
 * Mutable sync bookkeeping: ids, mailbox key, retry count, sync flags, status, body and flags.
 */
package com.brivirix.hd3.domain.entity

interface CommonSyncEntity {
    var rawId: Long
    var mailboxKey: Long
    var tryCount: Int
    var syncFlags: Int
    var serverId: String?
    var body: String?
    var status: Int
    var flags: Int
}
