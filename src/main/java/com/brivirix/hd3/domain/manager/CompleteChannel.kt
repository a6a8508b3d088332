/*
 * Sends one value through the channel from a coroutine launched in the given scope, then closes
 * the channel so receivers stop after that value.
 */
package com.brivirix.hd3.domain.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class CompleteChannel<T>(val scope: CoroutineScope, val channel: Channel<T>) {
    fun complete(value: T) {
        scope.launch {
            channel.send(value)
            channel.close()
        }
    }
}
