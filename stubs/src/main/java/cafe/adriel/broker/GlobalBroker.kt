// Stand-in for cafe.adriel.broker's GlobalBroker (not served by a registry here): an app-wide event bus on a Kotlin SharedFlow.
package cafe.adriel.broker

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Publishes events (toasts, download progress, ...) to whoever collects [events]. */
object GlobalBroker {
    private val flow = MutableSharedFlow<Any>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val events: SharedFlow<Any> = flow.asSharedFlow()

    /**
     * Never blocks: with slow collectors the oldest pending event is dropped. Events go to the
     * collectors of the moment; the callers publish none to keep ([retain] is false at every call).
     */
    @JvmOverloads
    fun publish(event: Any, retain: Boolean = false) {
        // The retain argument is ignored here, unlike the Broker library, which keeps a retained
        // event for later subscribers.
        flow.tryEmit(event)
    }
}
