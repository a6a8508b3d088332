/*
 * Adds IMAP job scheduling with a reason string, and cancel-all scheduling.
 */
package com.brivirix.hd3.domain.manager

interface ImapPushJobCreator: ImapBasePushJobCreator {
    fun scheduleImapCancelAllJob()

    fun scheduleImapJob(
        nextIntervalSec: Int,
        updateCurrent: Boolean,
        reason: String
    )
}
