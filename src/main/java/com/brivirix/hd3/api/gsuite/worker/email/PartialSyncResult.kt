/*
 * Holds a partial sync's change count and status; hasNext() is true only for changes with status
 * zero.
 */
package com.brivirix.hd3.api.gsuite.worker.email

data class PartialSyncResult(
    val changeCount: Int,
    val status: Int) {

    fun hasNext() : Boolean {
        return changeCount > 0 && status == 0
    }
}
