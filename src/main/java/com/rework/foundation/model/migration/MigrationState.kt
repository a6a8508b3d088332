/*
 * Reports a migration's status together with migrated and total message counts, both zero until
 * set.
 */
package com.rework.foundation.model.migration

/** Progress of an email migration into the hosted mailbox. */
data class MigrationState(val status: Status, val migratedCount: Int = 0, val totalCount: Int = 0) {
    enum class Status {
        Ready,
        Running,
        Completed,
        Failed
    }
}
