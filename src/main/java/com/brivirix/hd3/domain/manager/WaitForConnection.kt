/*
 * Declares waiting for a connection and stopping that wait.
 */
package com.brivirix.hd3.domain.manager

interface WaitForConnection {

    fun waiting()

    fun stop()
}
