package com.brivirix.hd3.domain.entity.consts

/**
 * Values used for account's sync interval.
 */
object AccountSyncInterval {
    /**
     * Negative values name modes, so they cannot collide with a positive interval such as
     * DEFAULT_SYNC_INTERVAL.
     */
    const val CHECK_INTERVAL_NEVER = -1
    const val CHECK_INTERVAL_PUSH = -2
    const val CHECK_INTERVAL_PEAK = -3
    const val DEFAULT_SYNC_INTERVAL = 5
}
