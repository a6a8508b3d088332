/*
 * An implementation answers both calls for one run; getSyncMode decides what the run does.
 */
package com.brivirix.hd3.domain.model.ews

/**
 * What an Exchange Web Services sync adapter tells the sync job about the run it asks for.
 */
interface IEWSSyncState {
    fun getSyncMode(): EWSSync.SyncMode

    /** The ActiveSync protocol version the converted result is built for. */
    fun getConnectedEASVersion(): Double
}
