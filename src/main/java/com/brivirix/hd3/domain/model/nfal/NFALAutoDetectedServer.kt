/*
 * Groups a detected server type with its optional URL and incoming and outgoing hosts.
 */
package com.brivirix.hd3.domain.model.nfal

data class NFALAutoDetectedServer(
    val type: NFALAutoDetectServerType,
    val serverUrl: String?,
    val incomingServer: NFALAutoDetectHostAuth?,
    val outgoingServer: NFALAutoDetectHostAuth?
)
