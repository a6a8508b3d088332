/*
 * Holds no state and only namespaces SyncMode, which IEWSSyncState.getSyncMode returns.
 */
package com.brivirix.hd3.domain.model.ews

/**
 * Exchange Web Services sync.
 */
object EWSSync {
    /** What one sync run does: send local changes, fetch server changes, or read availability. */
    enum class SyncMode {
        UpSync,
        DownSync,
        Availability,
    }
}
