/*
 * Defines a suspending handler that receives an action string and its Bundle of extras.
 */
package com.brivirix.hd3.domain.engine

import android.os.Bundle

interface EngineWorker {
    suspend fun handleWork(action: String, extra: Bundle)
}
