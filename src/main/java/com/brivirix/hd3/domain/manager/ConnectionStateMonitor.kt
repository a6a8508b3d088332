/*
 * Declares starting and closing a connection monitor, with availability callbacks.
 */
package com.brivirix.hd3.domain.manager

interface ConnectionStateMonitor {
    interface Callback {
        fun onAvailable()

        fun onUnavailable()
    }

    fun startMonitor()

    fun closeMonitor()
}
