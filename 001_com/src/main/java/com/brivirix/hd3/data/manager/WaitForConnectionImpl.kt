package com.brivirix.hd3.data.manager

import com.brivirix.hd3.domain.manager.WaitForConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Holds the calling thread until the network is reachable, or until [stop].
 */
class WaitForConnectionImpl(private val reachable: StateFlow<Boolean>) : WaitForConnection {
    private val stopped = MutableStateFlow(false)

    override fun waiting() = runBlocking {
        combine(reachable, stopped) { connected, stop -> connected || stop }.first { it }
        Unit
    }

    override fun stop() {
        stopped.value = true
    }
}
