package com.brivirix.hd3.domain.model

/**
 * Task status used by EWS
 */
enum class EWSTaskStatus {
    /**
     * Five task states; NotStarted has ordinal 0.
     */
    NotStarted,
    InProgress,
    Completed,
    WaitingOnOthers,
    Deferred
}
