/*
 * Ordered sync phases keyed by integer codes; of maps any unmatched code to Unknown.
 */
package com.brivirix.hd3.domain.model

enum class InitSyncStatus(val value: Int) {
    Unknown(-1),

    InitSync(0),
    InitSyncDone(1),

    Prepare(2),
    PrepareDone(3),

    Sync(4),
    SyncDone(5);

    companion object {
        fun of(value: Int): InitSyncStatus {
            return entries.firstOrNull { it.value == value } ?: Unknown
        }
    }

    fun canUserSync() = this == PrepareDone || this == Sync || this == SyncDone

    /**
     * The comparison is inclusive, so Sync.isLessStep(Sync) is true because 4 <= 4.
     */
    fun isLessStep(step: InitSyncStatus) = value <= step.value
}
